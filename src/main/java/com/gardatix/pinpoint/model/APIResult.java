/*
 * Is the envelope Gson fills from one JSON response: eight typed lists, one per kind of record,
 * plus Message, Status, PageNumber and TotalRecords. Each list starts empty, so a response
 * carrying only API_Rooms leaves the other seven as empty lists. Callers can iterate any list
 * without a null check, unless a setter or an explicit JSON null has put null there. Nothing links
 * the lists to each other or checks their sizes against TotalRecords, and no method here
 * interprets Status or Message.
 */
package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class APIResult {

    /**
     * The element type of each list decides which class Gson builds for every array entry, because
     * the generic type is kept on the field declaration. Changing a list's element type changes
     * how that JSON array is read.
     */
    @SerializedName("API_Rooms")
    @Expose
    private List<APIRoom> APIRooms = new ArrayList<APIRoom>();
    @SerializedName("API_Appointments")
    @Expose
    private List<APIAppointment> APIAppointments = new ArrayList<APIAppointment>();
    @SerializedName("API_AssetTypes")
    @Expose
    private List<APIAssetType> APIAssetTypes = new ArrayList<APIAssetType>();
    @SerializedName("API_EndpointTypes")
    @Expose
    private List<APIEndpointType> APIEndpointTypes = new ArrayList<APIEndpointType>();
    @SerializedName("API_RoomCategories")
    @Expose
    private List<APIRoomCategory> APIRoomCategories = new ArrayList<APIRoomCategory>();
    @SerializedName("API_Users")
    @Expose
    private List<APIUser> APIUsers = new ArrayList<APIUser>();
    @SerializedName("API_Configurations")
    @Expose
    private List<APIConfiguration> APIConfigurations = new ArrayList<APIConfiguration>();
    @SerializedName("API_Versions")
    @Expose
    private List<APIVersion> APIVersions = new ArrayList<APIVersion>();
    /**
     * Message and Status are plain strings, and their values are not checked against any fixed set
     * here.
     */
    @SerializedName("Message")
    @Expose
    private String Message;
    /**
     * PageNumber and TotalRecords are boxed, so a response without them leaves null, and unboxing
     * either into an int without a check throws NullPointerException. Nothing here relates them to
     * the size of any list.
     */
    @SerializedName("PageNumber")
    @Expose
    private Integer PageNumber;
    @SerializedName("Status")
    @Expose
    private String Status;
    @SerializedName("TotalRecords")
    @Expose
    private Integer TotalRecords;

    /**
     * 
     * @return
     *     The APIRooms
     */
    public List<APIRoom> getAPIRooms() {
        // Returns the stored list, so a caller that adds or removes rooms changes this result for
        // every later reader; every other list getter here behaves the same way.
        return APIRooms;
    }

    /**
     * 
     * @param APIRooms
     *     The API_Rooms
     */
    public void setAPIRooms(List<APIRoom> APIRooms) {
        // Stores the given list by reference, so later changes the caller makes to it show through
        // getAPIRooms, and null replaces the empty default.
        this.APIRooms = APIRooms;
    }

    /**
     * The with-methods assign on this instance and return it, so a chain such as new
     * APIResult().withStatus(s).withAPIRooms(list) builds one object. They share the setters'
     * by-reference and null behaviour.
     */
    public APIResult withAPIRooms(List<APIRoom> APIRooms) {
        this.APIRooms = APIRooms;
        return this;
    }

    /**
     * 
     * @return
     *     The APIAppointments
     */
    public List<APIAppointment> getAPIAppointments() {
        return APIAppointments;
    }

    /**
     * 
     * @param APIAppointments
     *     The API_Appointments
     */
    public void setAPIAppointments(List<APIAppointment> APIAppointments) {
        this.APIAppointments = APIAppointments;
    }

    public APIResult withAPIAppointments(List<APIAppointment> APIAppointments) {
        this.APIAppointments = APIAppointments;
        return this;
    }

    /**
     * 
     * @return
     *     The APIAssetTypes
     */
    public List<APIAssetType> getAPIAssetTypes() {
        return APIAssetTypes;
    }

    /**
     * 
     * @param APIAssetTypes
     *     The API_AssetTypes
     */
    public void setAPIAssetTypes(List<APIAssetType> APIAssetTypes) {
        this.APIAssetTypes = APIAssetTypes;
    }

    public APIResult withAPIAssetTypes(List<APIAssetType> APIAssetTypes) {
        this.APIAssetTypes = APIAssetTypes;
        return this;
    }

    /**
     * 
     * @return
     *     The APIEndpointTypes
     */
    public List<APIEndpointType> getAPIEndpointTypes() {
        return APIEndpointTypes;
    }

    /**
     * 
     * @param APIEndpointTypes
     *     The API_EndpointTypes
     */
    public void setAPIEndpointTypes(List<APIEndpointType> APIEndpointTypes) {
        this.APIEndpointTypes = APIEndpointTypes;
    }

    public APIResult withAPIEndpointTypes(List<APIEndpointType> APIEndpointTypes) {
        this.APIEndpointTypes = APIEndpointTypes;
        return this;
    }

    /**
     * 
     * @return
     *     The APIRoomCategories
     */
    public List<APIRoomCategory> getAPIRoomCategories() {
        return APIRoomCategories;
    }

    /**
     * 
     * @param APIRoomCategories
     *     The API_RoomCategories
     */
    public void setAPIRoomCategories(List<APIRoomCategory> APIRoomCategories) {
        this.APIRoomCategories = APIRoomCategories;
    }

    public APIResult withAPIRoomCategories(List<APIRoomCategory> APIRoomCategories) {
        this.APIRoomCategories = APIRoomCategories;
        return this;
    }

    /**
     * 
     * @return
     *     The APIUsers
     */
    public List<APIUser> getAPIUsers() {
        return APIUsers;
    }

    /**
     * 
     * @param APIUsers
     *     The API_Users
     */
    public void setAPIUsers(List<APIUser> APIUsers) {
        this.APIUsers = APIUsers;
    }

    public APIResult withAPIUsers(List<APIUser> APIUsers) {
        this.APIUsers = APIUsers;
        return this;
    }

    /**
     * 
     * @return
     *     The APIConfigurations
     */
    public List<APIConfiguration> getAPIConfigurations() {
        return APIConfigurations;
    }

    /**
     * 
     * @param APIConfigurations
     *     The API_Configurations
     */
    public void setAPIConfigurations(List<APIConfiguration> APIConfigurations) {
        this.APIConfigurations = APIConfigurations;
    }

    public APIResult withAPIConfigurations(List<APIConfiguration> APIConfigurations) {
        this.APIConfigurations = APIConfigurations;
        return this;
    }

    /**
     * 
     * @return
     *     The APIVersions
     */
    public List<APIVersion> getAPIVersions() {
        return APIVersions;
    }

    /**
     * 
     * @param APIVersions
     *     The API_Versions
     */
    public void setAPIVersions(List<APIVersion> APIVersions) {
        this.APIVersions = APIVersions;
    }

    public APIResult withAPIVersions(List<APIVersion> APIVersions) {
        this.APIVersions = APIVersions;
        return this;
    }

    /**
     * 
     * @return
     *     The Message
     */
    public String getMessage() {
        return Message;
    }

    /**
     * 
     * @param Message
     *     The Message
     */
    public void setMessage(String Message) {
        this.Message = Message;
    }

    public APIResult withMessage(String Message) {
        this.Message = Message;
        return this;
    }

    /**
     * 
     * @return
     *     The PageNumber
     */
    public Integer getPageNumber() {
        return PageNumber;
    }

    /**
     * 
     * @param PageNumber
     *     The PageNumber
     */
    public void setPageNumber(Integer PageNumber) {
        this.PageNumber = PageNumber;
    }

    public APIResult withPageNumber(Integer PageNumber) {
        this.PageNumber = PageNumber;
        return this;
    }

    /**
     * 
     * @return
     *     The Status
     */
    public String getStatus() {
        return Status;
    }

    /**
     * 
     * @param Status
     *     The Status
     */
    public void setStatus(String Status) {
        this.Status = Status;
    }

    public APIResult withStatus(String Status) {
        this.Status = Status;
        return this;
    }

    /**
     * 
     * @return
     *     The TotalRecords
     */
    public Integer getTotalRecords() {
        // May be null, and it is not derived from or checked against the lengths of the lists
        // above.
        return TotalRecords;
    }

    /**
     * 
     * @param TotalRecords
     *     The TotalRecords
     */
    public void setTotalRecords(Integer TotalRecords) {
        this.TotalRecords = TotalRecords;
    }

    public APIResult withTotalRecords(Integer TotalRecords) {
        this.TotalRecords = TotalRecords;
        return this;
    }

    /**
     * reflectionToString prints every field, and each list through its own toString, which calls
     * toString on every element. A result holding many records therefore produces one very long
     * line.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
