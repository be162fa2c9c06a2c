/*
 * Models one asset record read from or written to JSON with Gson, where each private field is
 * bound to a JSON key of the same spelling by @SerializedName and marked @Expose so it is kept
 * when Gson is set to handle only exposed fields. Every property has a plain getter, a void setter
 * and a with-method that sets the value and returns the same instance, so several fields can be
 * filled in one expression. No field is validated or defaulted, so any key missing from the JSON
 * leaves its field null.
 */
package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.builder.ToStringBuilder;

public class Asset {

    /**
     * IDs, names, tag and serial number are all held as strings, so equality checks between assets
     * must use equals rather than ==.
     */
    @SerializedName("AssetID")
    @Expose
    private String AssetID;
    @SerializedName("AssetName")
    @Expose
    private String AssetName;
    @SerializedName("AssetTag")
    @Expose
    private String AssetTag;
    @SerializedName("AssetTypeID")
    @Expose
    private String AssetTypeID;
    @SerializedName("AssetTypeName")
    @Expose
    private String AssetTypeName;
    @SerializedName("RoomID")
    @Expose
    private String RoomID;
    @SerializedName("SerialNumber")
    @Expose
    private String SerialNumber;
    /**
     * Status is the only numeric field and uses the Integer wrapper, so it is null rather than 0
     * when the JSON has no "Status" key; unboxing it into an int without a check throws
     * NullPointerException.
     */
    @SerializedName("Status")
    @Expose
    private Integer Status;

    /**
     * @return The AssetID
     */
    public String getAssetID() {
        return AssetID;
    }

    /**
     * @param AssetID The AssetID
     */
    public void setAssetID(String AssetID) {
        this.AssetID = AssetID;
    }

    /**
     * Mutates this object and returns it, e.g. new Asset().withAssetID("A1").withAssetName("Desk")
     * yields one Asset holding both values, not a copy.
     */
    public Asset withAssetID(String AssetID) {
        this.AssetID = AssetID;
        return this;
    }

    /**
     * @return The AssetName
     */
    public String getAssetName() {
        return AssetName;
    }

    /**
     * @param AssetName The AssetName
     */
    public void setAssetName(String AssetName) {
        this.AssetName = AssetName;
    }

    public Asset withAssetName(String AssetName) {
        this.AssetName = AssetName;
        return this;
    }

    /**
     * @return The AssetTag
     */
    public String getAssetTag() {
        return AssetTag;
    }

    /**
     * @param AssetTag The AssetTag
     */
    public void setAssetTag(String AssetTag) {
        this.AssetTag = AssetTag;
    }

    public Asset withAssetTag(String AssetTag) {
        this.AssetTag = AssetTag;
        return this;
    }

    /**
     * @return The AssetTypeID
     */
    public String getAssetTypeID() {
        return AssetTypeID;
    }

    /**
     * @param AssetTypeID The AssetTypeID
     */
    public void setAssetTypeID(String AssetTypeID) {
        this.AssetTypeID = AssetTypeID;
    }

    public Asset withAssetTypeID(String AssetTypeID) {
        this.AssetTypeID = AssetTypeID;
        return this;
    }

    /**
     * @return The AssetTypeName
     */
    public String getAssetTypeName() {
        return AssetTypeName;
    }

    /**
     * @param AssetTypeName The AssetTypeName
     */
    public void setAssetTypeName(String AssetTypeName) {
        this.AssetTypeName = AssetTypeName;
    }

    public Asset withAssetTypeName(String AssetTypeName) {
        this.AssetTypeName = AssetTypeName;
        return this;
    }

    /**
     * @return The RoomID
     */
    public String getRoomID() {
        return RoomID;
    }

    /**
     * @param RoomID The RoomID
     */
    public void setRoomID(String RoomID) {
        this.RoomID = RoomID;
    }

    public Asset withRoomID(String RoomID) {
        this.RoomID = RoomID;
        return this;
    }

    /**
     * @return The SerialNumber
     */
    public String getSerialNumber() {
        return SerialNumber;
    }

    /**
     * @param SerialNumber The SerialNumber
     */
    public void setSerialNumber(String SerialNumber) {
        this.SerialNumber = SerialNumber;
    }

    public Asset withSerialNumber(String SerialNumber) {
        this.SerialNumber = SerialNumber;
        return this;
    }

    /**
     * @return The Status
     */
    public Integer getStatus() {
        return Status;
    }

    /**
     * @param Status The Status
     */
    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    public Asset withStatus(Integer Status) {
        this.Status = Status;
        return this;
    }

    /**
     * Builds the text reflectively from every declared field, so fields added later appear without
     * editing this method.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
