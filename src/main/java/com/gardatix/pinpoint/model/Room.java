/*
 * Gson-mapped room record holding its beacons, identifiers, site and area numbers, and a
 * last-update time, with a getter, setter and chainable with-method per field. An area range state
 * is kept beside them in memory; unlike Beacon, both its one-argument setter and
 * withBeaconAreaState write the same field that the two-argument setBeaconAreaState compares
 * against, so any of them shifts the baseline for the next change check.
 */
package com.gardatix.pinpoint.model;

import com.gardatix.pinpoint.library.Tuple;
import com.gardatix.pinpoint.library.beacons.BeaconRangeState;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class Room {

    /**
     * Starts as an empty ArrayList rather than null; getBeacons returns this same list, so adding
     * to the result changes the room, while setBeacons or withBeacons replace it outright,
     * possibly with null.
     */
    @SerializedName("beacons")
    @Expose
    private List<Beacon> beacons = new ArrayList<Beacon>();
    /**
     * The room id is a string while site, area and parent area ids are Integer, so a missing
     * numeric key yields null.
     */
    @SerializedName("roomID")
    @Expose
    private String roomID;
    @SerializedName("roomName")
    @Expose
    private String roomName;
    @SerializedName("siteId")
    @Expose
    private Integer siteId;
    @SerializedName("areaId")
    @Expose
    private Integer areaId;
    @SerializedName("parentAreaId")
    @Expose
    private Integer parentAreaId;
    /**
     * Defaults to the creation time in epoch milliseconds and is overwritten when the JSON has
     * "lastUpdatedTimestamp".
     */
    @SerializedName("lastUpdatedTimestamp")
    @Expose
    private Long lastUpdatedTimestamp = System.currentTimeMillis();

    /**
     * Carries no Gson annotations, so a Gson instance limited to exposed fields skips it; it
     * starts at BS_IDLE.
     */
    private BeaconRangeState currentBeaconAreaState = BeaconRangeState.BS_IDLE;

    /**
     * @return The beacons
     */
    public List<Beacon> getBeacons() {
        return beacons;
    }

    /**
     * @param beacons The beacons
     */
    public void setBeacons(List<Beacon> beacons) {
        this.beacons = beacons;
    }

    public Room withBeacons(List<Beacon> beacons) {
        this.beacons = beacons;
        return this;
    }

    /**
     * @return The roomID
     */
    public String getRoomID() {
        return roomID;
    }

    /**
     * @param roomID The roomID
     */
    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public Room withRoomID(String roomID) {
        this.roomID = roomID;
        return this;
    }

    /**
     * @return The roomName
     */
    public String getRoomName() {
        return roomName;
    }

    /**
     * @param roomName The roomName
     */
    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public Room withRoomName(String roomName) {
        this.roomName = roomName;
        return this;
    }

    /**
     * @return The siteId
     */
    public Integer getSiteId() {
        return siteId;
    }

    /**
     * @param siteId The siteId
     */
    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public Room withSiteId(Integer siteId) {
        this.siteId = siteId;
        return this;
    }

    /**
     * @return The parentAreaId
     */
    public Integer getParentAreaId() {
        return parentAreaId;
    }

    /**
     * @param parentAreaId The parentAreaId
     */
    public void setParentAreaId(Integer parentAreaId) {
        this.parentAreaId = parentAreaId;
    }

    public Room withParentAreaId(Integer parentAreaId) {
        this.parentAreaId = parentAreaId;
        return this;
    }

    public Long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public void setLastUpdatedTimestamp(Long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public Room withLastUpdatedTimestamp(Long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
        return this;
    }

    /**
     * Getter and setter names omit "current" but read and write currentBeaconAreaState.
     */
    public BeaconRangeState getBeaconAreaState() {
        return currentBeaconAreaState;
    }

    public void setBeaconAreaState(BeaconRangeState currentBeaconAreaState) {
        this.currentBeaconAreaState = currentBeaconAreaState;
    }

    /**
     * Takes a Beacon area state and sets the current area state based off the input area state - where the tuple result
     * returns the state of the modified state boolean and area previous state.
     *
     * @param currentBeaconAreaState - New state of the area to check against.
     * @param beaconAreaState        - Not used.
     * @return - Tuple of booleanStateChanged and previous Beacon Area state.
     */
    public Tuple<Boolean, BeaconRangeState> setBeaconAreaState(BeaconRangeState currentBeaconAreaState, BeaconRangeState beaconAreaState) {
        // Identity comparison of enum values: from BS_IDLE, passing state X stores X and returns
        // (true, BS_IDLE); passing X again returns (false, X). Null is treated as a change and
        // stored.
        if (currentBeaconAreaState != this.currentBeaconAreaState) {
            BeaconRangeState previousBeaconAreaState = this.currentBeaconAreaState;
            this.currentBeaconAreaState = currentBeaconAreaState;
            Tuple<Boolean, BeaconRangeState> tuple = new Tuple<>();
            tuple.first = true;
            tuple.second = previousBeaconAreaState;
            return tuple;
        } else {
            // When nothing changed, second repeats the current state, so callers must read first
            // to tell the two cases apart.
            Tuple<Boolean, BeaconRangeState> tuple = new Tuple<>();
            tuple.first = false;
            tuple.second = this.currentBeaconAreaState;
            return tuple;
        }
    }

    public Room withBeaconAreaState(BeaconRangeState currentBeaconAreaState) {
        this.currentBeaconAreaState = currentBeaconAreaState;
        return this;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public Room withAreaId(Integer areaId) {
        this.areaId = areaId;
        return this;
    }

    /**
     * Reflective text includes the beacon list through each Beacon's own toString, and the
     * in-memory area state.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
