/*
 * Gson-mapped description of one room image: an id, a URL, name and description strings, the room
 * it belongs to, and two Boolean flags keyed for default room-image and floor-plan use. Each field
 * has a getter, a setter and a with-method that returns this for chaining, and none is validated.
 */
package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.builder.ToStringBuilder;

public class RoomImageURL {

    /**
     * Declared as Object, so Gson's default handling stores whatever JSON value appears, e.g. a
     * number arrives as a Double such as 12.0 and a string as a String; callers must check the
     * runtime type before casting.
     */
    @SerializedName("ID")
    @Expose
    private Object ID;
    @SerializedName("URL")
    @Expose
    private String URL;
    @SerializedName("Name")
    @Expose
    private String Name;
    @SerializedName("Desc")
    @Expose
    private String Desc;
    @SerializedName("RoomID")
    @Expose
    private String RoomID;
    /**
     * Boolean wrappers are null when the key is absent, and unboxing null into boolean throws
     * NullPointerException, so test with Boolean.TRUE.equals(...) or a null check.
     */
    @SerializedName("RoomImageDefaultURL")
    @Expose
    private Boolean RoomImageDefaultURL;
    @SerializedName("FloorPlanDefaultURL")
    @Expose
    private Boolean FloorPlanDefaultURL;

    /**
     * @return The ID
     */
    public Object getID() {
        return ID;
    }

    /**
     * @param ID The ID
     */
    public void setID(Object ID) {
        this.ID = ID;
    }

    /**
     * Accepts any object, so a value set here may differ in type from one Gson produced for the
     * same field.
     */
    public RoomImageURL withID(Object ID) {
        this.ID = ID;
        return this;
    }

    /**
     * @return The URL
     */
    public String getURL() {
        return URL;
    }

    /**
     * @param URL The URL
     */
    public void setURL(String URL) {
        this.URL = URL;
    }

    public RoomImageURL withURL(String URL) {
        this.URL = URL;
        return this;
    }

    /**
     * @return The Name
     */
    public String getName() {
        return Name;
    }

    /**
     * @param Name The Name
     */
    public void setName(String Name) {
        this.Name = Name;
    }

    public RoomImageURL withName(String Name) {
        this.Name = Name;
        return this;
    }

    /**
     * @return The Desc
     */
    public String getDesc() {
        return Desc;
    }

    /**
     * @param Desc The Desc
     */
    public void setDesc(String Desc) {
        this.Desc = Desc;
    }

    public RoomImageURL withDesc(String Desc) {
        this.Desc = Desc;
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

    public RoomImageURL withRoomID(String RoomID) {
        this.RoomID = RoomID;
        return this;
    }

    /**
     * @return The RoomImageDefaultURL
     */
    public Boolean getRoomImageDefaultURL() {
        return RoomImageDefaultURL;
    }

    /**
     * @param RoomImageDefaultURL The RoomImageDefaultURL
     */
    public void setRoomImageDefaultURL(Boolean RoomImageDefaultURL) {
        this.RoomImageDefaultURL = RoomImageDefaultURL;
    }

    public RoomImageURL withRoomImageDefaultURL(Boolean RoomImageDefaultURL) {
        this.RoomImageDefaultURL = RoomImageDefaultURL;
        return this;
    }

    /**
     * @return The FloorPlanDefaultURL
     */
    public Boolean getFloorPlanDefaultURL() {
        return FloorPlanDefaultURL;
    }

    /**
     * @param FloorPlanDefaultURL The FloorPlanDefaultURL
     */
    public void setFloorPlanDefaultURL(Boolean FloorPlanDefaultURL) {
        this.FloorPlanDefaultURL = FloorPlanDefaultURL;
    }

    public RoomImageURL withFloorPlanDefaultURL(Boolean FloorPlanDefaultURL) {
        this.FloorPlanDefaultURL = FloorPlanDefaultURL;
        return this;
    }

    /**
     * Prints every declared field reflectively, with the Object id shown through its own toString.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
