/*
 * Holds one room record that Gson maps to and from JSON, using the key in each field's
 * SerializedName annotation. Gson builds it through the implicit no-arg constructor, so the list
 * fields and Bookable keep their initial values when a key is missing from the input. Every
 * property has a getter, a setter and a with-method. The with-method does the same assignment as
 * the setter and returns this, so calls can be chained on one instance. Nothing here validates or
 * derives values: each method only reads or writes its own field. toString dumps all fields
 * reflectively for logging.
 */
package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * The class has no explicit constructor, so the implicit public no-arg one is the only way to
 * create it. Both `new APIRoom()` and Gson go through it, which is why the initialisers below
 * always run before any value is assigned.
 */
public class APIRoom {

    /**
     * Every field carries Expose, so even a Gson built with excludeFieldsWithoutExposeAnnotation
     * reads and writes all of them. The string in SerializedName is the JSON key, not the Java
     * name. Renaming a Java field keeps the wire format, but editing an annotation string changes
     * which key is matched.
     */
    @SerializedName("RenvoDexInfo")
    @Expose
    private String RenvoDexInfo;
    /**
     * Starts as an empty list, so a room read from JSON without an Assets key can be iterated at
     * once. The setter and with-method store whatever they are given, including null, and that
     * replaces this default.
     */
    @SerializedName("Assets")
    @Expose
    private List<Asset> Assets = new ArrayList<Asset>();
    /**
     * A boxed Boolean with no initialiser, so it stays null until set or read. This differs from
     * Bookable, which starts false. Unboxing a null value, for example in `if
     * (room.getAvailability())`, throws NullPointerException. By default Gson also leaves null
     * fields out of its output.
     */
    @SerializedName("Availability")
    @Expose
    private Boolean Availability;
    @SerializedName("Description")
    @Expose
    private String Description;
    @SerializedName("EndPointType")
    @Expose
    private String EndPointType;
    @SerializedName("GroupwareProviderType")
    @Expose
    private String GroupwareProviderType;
    @SerializedName("GroupwareUsername")
    @Expose
    private String GroupwareUsername;
    /**
     * Kept exactly as received. No parsing or time-zone handling happens here, so any comparison
     * needs the caller to parse the string.
     */
    @SerializedName("LastModified")
    @Expose
    private String LastModified;
    @SerializedName("Location")
    @Expose
    private String Location;
    @SerializedName("ParentNodeID")
    @Expose
    private String ParentNodeID;
    @SerializedName("Region")
    @Expose
    private String Region;
    @SerializedName("RoomCategory")
    @Expose
    private String RoomCategory;
    @SerializedName("RoomID")
    @Expose
    private String RoomID;
    @SerializedName("RoomName")
    @Expose
    private String RoomName;
    @SerializedName("SMTPAddress")
    @Expose
    private String SMTPAddress;
    @SerializedName("TimeZoneID")
    @Expose
    private String TimeZoneID;
    /**
     * A boxed Integer that is null when the key is absent. Arithmetic or comparison through
     * unboxing must check for null first.
     */
    @SerializedName("Capacity")
    @Expose
    private Integer Capacity;
    /**
     * Gson fills this with APIAppointment objects built from the nested JSON array. The empty
     * default means a room with no Appointments key reports zero appointments rather than null.
     */
    @SerializedName("Appointments")
    @Expose
    private List<APIAppointment> Appointments = new ArrayList<APIAppointment>();
    /**
     * The Integer fields FutureAvailability and BookedUntil, and the String fields
     * FutureScheduledTime and BookedUntilTime, are set independently. This class never computes
     * one from another, so each must be filled by whoever builds the room.
     */
    @SerializedName("FutureAvailability")
    @Expose
    private Integer FutureAvailability;
    @SerializedName("BookedUntil")
    @Expose
    private Integer BookedUntil;
    /**
     * Longitude and Latitude are boxed Doubles taken straight from the JSON numbers. Either can be
     * null on its own, so code that needs a point should check both.
     */
    @SerializedName("Longitude")
    @Expose
    private Double Longitude;
    @SerializedName("Latitude")
    @Expose
    private Double Latitude;
    @SerializedName("AssociatedBLDIDs")
    @Expose
    private List<AssociatedBLDID> AssociatedBLDIDs = new ArrayList<AssociatedBLDID>();
    @SerializedName("AdjacentToLocation")
    @Expose
    private String AdjacentToLocation;
    @SerializedName("RoomImageURLs")
    @Expose
    private List<RoomImageURL> RoomImageURLs = new ArrayList<RoomImageURL>();
    /**
     * Unlike the other Booleans it starts as false. When the key is absent the getter gives false
     * rather than null, and Gson writes `"Bookable": false` for a room whose flag was never set.
     * Passing null to the setter still makes it null.
     */
    @SerializedName("Bookable")
    @Expose
    private Boolean Bookable = false;
    @SerializedName("FutureScheduledTime")
    @Expose
    private String FutureScheduledTime;
    @SerializedName("BookedUntilTime")
    @Expose
    private String BookedUntilTime;
    /**
     * The only field with a lower-case Java name. The JSON key is still "Nearby" through
     * SerializedName. It is boxed so it can be null when the key is missing, while its accessors
     * below use the primitive boolean.
     */
    @SerializedName("Nearby")
    @Expose
    private Boolean nearby;

    /**
     * 
     * @return
     *     The RenvoDexInfo
     */
    public String getRenvoDexInfo() {
        return RenvoDexInfo;
    }

    /**
     * 
     * @param RenvoDexInfo
     *     The RenvoDexInfo
     */
    public void setRenvoDexInfo(String RenvoDexInfo) {
        this.RenvoDexInfo = RenvoDexInfo;
    }

    /**
     * Assigns the field on this same object and returns it, without making a copy. For example,
     * `new APIRoom().withRoomID(id).withRoomName(name)` yields one room with both fields set.
     */
    public APIRoom withRenvoDexInfo(String RenvoDexInfo) {
        this.RenvoDexInfo = RenvoDexInfo;
        return this;
    }

    /**
     * 
     * @return
     *     The Assets
     */
    public List<Asset> getAssets() {
        // Returns the stored list itself, not a copy. Adding to or removing from the result
        // changes this room and what Gson later writes for it.
        return Assets;
    }

    /**
     * 
     * @param Assets
     *     The Assets
     */
    public void setAssets(List<Asset> Assets) {
        // Stores the caller's list reference, so later changes to that list show up here. Passing
        // null replaces the empty default, and getAssets then returns null.
        this.Assets = Assets;
    }

    public APIRoom withAssets(List<Asset> Assets) {
        this.Assets = Assets;
        return this;
    }

    /**
     * 
     * @return
     *     The Availability
     */
    public Boolean getAvailability() {
        return Availability;
    }

    /**
     * 
     * @param Availability
     *     The Availability
     */
    public void setAvailability(Boolean Availability) {
        this.Availability = Availability;
    }

    public APIRoom withAvailability(Boolean Availability) {
        this.Availability = Availability;
        return this;
    }

    /**
     * 
     * @return
     *     The Description
     */
    public String getDescription() {
        return Description;
    }

    /**
     * 
     * @param Description
     *     The Description
     */
    public void setDescription(String Description) {
        this.Description = Description;
    }

    public APIRoom withDescription(String Description) {
        this.Description = Description;
        return this;
    }

    /**
     * 
     * @return
     *     The EndPointType
     */
    public String getEndPointType() {
        return EndPointType;
    }

    /**
     * 
     * @param EndPointType
     *     The EndPointType
     */
    public void setEndPointType(String EndPointType) {
        this.EndPointType = EndPointType;
    }

    public APIRoom withEndPointType(String EndPointType) {
        this.EndPointType = EndPointType;
        return this;
    }

    /**
     * 
     * @return
     *     The GroupwareProviderType
     */
    public String getGroupwareProviderType() {
        return GroupwareProviderType;
    }

    /**
     * 
     * @param GroupwareProviderType
     *     The GroupwareProviderType
     */
    public void setGroupwareProviderType(String GroupwareProviderType) {
        this.GroupwareProviderType = GroupwareProviderType;
    }

    public APIRoom withGroupwareProviderType(String GroupwareProviderType) {
        this.GroupwareProviderType = GroupwareProviderType;
        return this;
    }

    /**
     * 
     * @return
     *     The GroupwareUsername
     */
    public String getGroupwareUsername() {
        return GroupwareUsername;
    }

    /**
     * 
     * @param GroupwareUsername
     *     The GroupwareUsername
     */
    public void setGroupwareUsername(String GroupwareUsername) {
        this.GroupwareUsername = GroupwareUsername;
    }

    public APIRoom withGroupwareUsername(String GroupwareUsername) {
        this.GroupwareUsername = GroupwareUsername;
        return this;
    }

    /**
     * 
     * @return
     *     The LastModified
     */
    public String getLastModified() {
        return LastModified;
    }

    /**
     * 
     * @param LastModified
     *     The LastModified
     */
    public void setLastModified(String LastModified) {
        this.LastModified = LastModified;
    }

    public APIRoom withLastModified(String LastModified) {
        this.LastModified = LastModified;
        return this;
    }

    /**
     * 
     * @return
     *     The Location
     */
    public String getLocation() {
        return Location;
    }

    /**
     * 
     * @param Location
     *     The Location
     */
    public void setLocation(String Location) {
        this.Location = Location;
    }

    public APIRoom withLocation(String Location) {
        this.Location = Location;
        return this;
    }

    /**
     * 
     * @return
     *     The ParentNodeID
     */
    public String getParentNodeID() {
        return ParentNodeID;
    }

    /**
     * 
     * @param ParentNodeID
     *     The ParentNodeID
     */
    public void setParentNodeID(String ParentNodeID) {
        this.ParentNodeID = ParentNodeID;
    }

    public APIRoom withParentNodeID(String ParentNodeID) {
        this.ParentNodeID = ParentNodeID;
        return this;
    }

    /**
     * 
     * @return
     *     The Region
     */
    public String getRegion() {
        return Region;
    }

    /**
     * 
     * @param Region
     *     The Region
     */
    public void setRegion(String Region) {
        this.Region = Region;
    }

    public APIRoom withRegion(String Region) {
        this.Region = Region;
        return this;
    }

    /**
     * 
     * @return
     *     The RoomID
     */
    public String getRoomID() {
        return RoomID;
    }

    /**
     * 
     * @param RoomID
     *     The RoomID
     */
    public void setRoomID(String RoomID) {
        this.RoomID = RoomID;
    }

    public APIRoom withRoomID(String RoomID) {
        this.RoomID = RoomID;
        return this;
    }

    /**
     * 
     * @return
     *     The RoomCategory
     */
    public String getRoomCategory() {
        return RoomCategory;
    }

    /**
     * 
     * @param RoomCategory
     *     The RoomCategory
     */
    public void setRoomCategory(String RoomCategory) {
        this.RoomCategory = RoomCategory;
    }

    public APIRoom withRoomCategory(String RoomCategory) {
        this.RoomCategory = RoomCategory;
        return this;
    }

    /**
     * 
     * @return
     *     The RoomName
     */
    public String getRoomName() {
        return RoomName;
    }

    /**
     * 
     * @param RoomName
     *     The RoomName
     */
    public void setRoomName(String RoomName) {
        this.RoomName = RoomName;
    }

    public APIRoom withRoomName(String RoomName) {
        this.RoomName = RoomName;
        return this;
    }

    /**
     * 
     * @return
     *     The SMTPAddress
     */
    public String getSMTPAddress() {
        return SMTPAddress;
    }

    /**
     * 
     * @param SMTPAddress
     *     The SMTPAddress
     */
    public void setSMTPAddress(String SMTPAddress) {
        this.SMTPAddress = SMTPAddress;
    }

    public APIRoom withSMTPAddress(String SMTPAddress) {
        this.SMTPAddress = SMTPAddress;
        return this;
    }

    /**
     * 
     * @return
     *     The TimeZoneID
     */
    public String getTimeZoneID() {
        return TimeZoneID;
    }

    /**
     * 
     * @param TimeZoneID
     *     The TimeZoneID
     */
    public void setTimeZoneID(String TimeZoneID) {
        this.TimeZoneID = TimeZoneID;
    }

    public APIRoom withTimeZoneID(String TimeZoneID) {
        this.TimeZoneID = TimeZoneID;
        return this;
    }

    /**
     * 
     * @return
     *     The Capacity
     */
    public Integer getCapacity() {
        return Capacity;
    }

    /**
     * 
     * @param Capacity
     *     The Capacity
     */
    public void setCapacity(Integer Capacity) {
        this.Capacity = Capacity;
    }

    public APIRoom withCapacity(Integer Capacity) {
        this.Capacity = Capacity;
        return this;
    }

    /**
     * 
     * @return
     *     The Appointments
     */
    public List<APIAppointment> getAppointments() {
        // Like the other list getters, this gives back the live list, so editing it alters the
        // room's appointments in place.
        return Appointments;
    }

    /**
     * 
     * @param Appointments
     *     The Appointments
     */
    public void setAppointments(List<APIAppointment> Appointments) {
        this.Appointments = Appointments;
    }

    public APIRoom withAppointments(List<APIAppointment> Appointments) {
        this.Appointments = Appointments;
        return this;
    }

    /**
     * 
     * @return
     *     The FutureAvailability
     */
    public Integer getFutureAvailability() {
        return FutureAvailability;
    }

    /**
     * 
     * @param FutureAvailability
     *     The FutureAvailability
     */
    public void setFutureAvailability(Integer FutureAvailability) {
        this.FutureAvailability = FutureAvailability;
    }

    public APIRoom withFutureAvailability(Integer FutureAvailability) {
        this.FutureAvailability = FutureAvailability;
        return this;
    }

    /**
     * 
     * @return
     *     The BookedUntil
     */
    public Integer getBookedUntil() {
        return BookedUntil;
    }

    /**
     * 
     * @param BookedUntil
     *     The BookedUntil
     */
    public void setBookedUntil(Integer BookedUntil) {
        this.BookedUntil = BookedUntil;
    }

    public APIRoom withBookedUntil(Integer BookedUntil) {
        this.BookedUntil = BookedUntil;
        return this;
    }

    /**
     * 
     * @return
     *     The Longitude
     */
    public Double getLongitude() {
        return Longitude;
    }

    /**
     * 
     * @param Longitude
     *     The Longitude
     */
    public void setLongitude(Double Longitude) {
        this.Longitude = Longitude;
    }

    public APIRoom withLongitude(Double Longitude) {
        this.Longitude = Longitude;
        return this;
    }

    /**
     * 
     * @return
     *     The Latitude
     */
    public Double getLatitude() {
        return Latitude;
    }

    /**
     * 
     * @param Latitude
     *     The Latitude
     */
    public void setLatitude(Double Latitude) {
        this.Latitude = Latitude;
    }

    public APIRoom withLatitude(Double Latitude) {
        this.Latitude = Latitude;
        return this;
    }

    /**
     * 
     * @return
     *     The AssociatedBLDIDs
     */
    public List<AssociatedBLDID> getAssociatedBLDIDs() {
        return AssociatedBLDIDs;
    }

    /**
     * 
     * @param AssociatedBLDIDs
     *     The AssociatedBLDIDs
     */
    public void setAssociatedBLDIDs(List<AssociatedBLDID> AssociatedBLDIDs) {
        this.AssociatedBLDIDs = AssociatedBLDIDs;
    }

    public APIRoom withAssociatedBLDIDs(List<AssociatedBLDID> AssociatedBLDIDs) {
        this.AssociatedBLDIDs = AssociatedBLDIDs;
        return this;
    }

    /**
     * 
     * @return
     *     The AdjacentToLocation
     */
    public String getAdjacentToLocation() {
        return AdjacentToLocation;
    }

    /**
     * 
     * @param AdjacentToLocation
     *     The AdjacentToLocation
     */
    public void setAdjacentToLocation(String AdjacentToLocation) {
        this.AdjacentToLocation = AdjacentToLocation;
    }

    public APIRoom withAdjacentToLocation(String AdjacentToLocation) {
        this.AdjacentToLocation = AdjacentToLocation;
        return this;
    }

    /**
     * 
     * @return
     *     The RoomImageURLs
     */
    public List<RoomImageURL> getRoomImageURLs() {
        return RoomImageURLs;
    }

    /**
     * 
     * @param RoomImageURLs
     *     The RoomImageURLs
     */
    public void setRoomImageURLs(List<RoomImageURL> RoomImageURLs) {
        this.RoomImageURLs = RoomImageURLs;
    }

    public APIRoom withRoomImageURLs(List<RoomImageURL> RoomImageURLs) {
        this.RoomImageURLs = RoomImageURLs;
        return this;
    }

    /**
     * 
     * @return
     *     The Bookable
     */
    public Boolean getBookable() {
        // Returns the boxed value. It is false by default, but can be null after setBookable(null)
        // or withBookable(null).
        return Bookable;
    }

    /**
     * 
     * @param Bookable
     *     The Bookable
     */
    public void setBookable(Boolean Bookable) {
        this.Bookable = Bookable;
    }

    public APIRoom withBookable(Boolean Bookable) {
        this.Bookable = Bookable;
        return this;
    }

    /**
     * 
     * @return
     *     The FutureScheduledTime
     */
    public String getFutureScheduledTime() {
        return FutureScheduledTime;
    }

    /**
     * 
     * @param FutureScheduledTime
     *     The FutureScheduledTime
     */
    public void setFutureScheduledTime(String FutureScheduledTime) {
        this.FutureScheduledTime = FutureScheduledTime;
    }

    public APIRoom withFutureScheduledTime(String FutureScheduledTime) {
        this.FutureScheduledTime = FutureScheduledTime;
        return this;
    }

    /**
     * 
     * @return
     *     The BookedUntilTime
     */
    public String getBookedUntilTime() {
        return BookedUntilTime;
    }

    /**
     * 
     * @param BookedUntilTime
     *     The BookedUntilTime
     */
    public void setBookedUntilTime(String BookedUntilTime) {
        this.BookedUntilTime = BookedUntilTime;
    }

    public APIRoom withBookedUntilTime(String BookedUntilTime) {
        this.BookedUntilTime = BookedUntilTime;
        return this;
    }
    /**
     * Collapses the three possible field states into a primitive. Null, for a room read without a
     * Nearby key, gives false. Boolean.FALSE gives false, and Boolean.TRUE gives true. Callers
     * therefore cannot tell "absent" apart from "false".
     */
    public boolean getNearby() {
        return nearby != null && nearby;
    }

    /**
     *
     * @param nearby
     *     The Nearby
     */
    public void setNearby(boolean nearby) {
        // The primitive parameter is autoboxed, so after any call to this setter or withNearby the
        // field is non-null. It can only be null if nothing has assigned it.
        this.nearby = nearby;
    }

    /**
     * Same assignment as setNearby, then returns this for chaining.
     */
    public APIRoom withNearby(boolean nearby) {
        this.nearby = nearby;
        return this;
    }

    @Override
    public String toString() {
        // Uses commons-lang reflection to print the class name, identity hash and every non-static
        // field by its Java name. Lists print through their own toString, so nested assets,
        // appointments and image entries appear inline.
        return ToStringBuilder.reflectionToString(this);
    }

}
