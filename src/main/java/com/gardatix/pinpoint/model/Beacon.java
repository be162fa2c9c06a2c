/*
 * Gson-mapped record of one beacon: name, id, major and minor strings, uuid, area id, a serialized
 * range state and an update time, plus a second range state kept only in memory. The one-argument
 * setter and withBeaconState write the serialized beaconState, while the two-argument
 * setBeaconState compares against and updates only currentBeaconState, so the two states move
 * independently.
 */
package com.gardatix.pinpoint.model;

import com.gardatix.pinpoint.library.Tuple;
import com.gardatix.pinpoint.library.beacons.BeaconRangeState;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Beacon {
    @SerializedName("beaconName")
    @Expose
    private String beaconName;
    @SerializedName("beaconId")
    @Expose
    private Integer beaconId;
    /**
     * Major and minor are strings here but Integer in AssociatedBLDID, so moving values between
     * the two types needs a conversion.
     */
    @SerializedName("imajor")
    @Expose
    private String imajor;
    @SerializedName("iminor")
    @Expose
    private String iminor;
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("areaId")
    @Expose
    private Integer areaId;

    /**
     * Starts as BS_IDLE when the object is built through its no-argument constructor; a
     * "beaconState" key in the JSON replaces it.
     */
    @SerializedName("beaconState")
    @Expose
    private BeaconRangeState beaconState = BeaconRangeState.BS_IDLE;
    /**
     * Set to the creation time in epoch milliseconds and kept unless the JSON or a setter supplies
     * another value.
     */
    @SerializedName("lastUpdateTimestamp")
    @Expose
    private Long lastUpdateTimestamp = System.currentTimeMillis();

    private BeaconRangeState currentBeaconState = BeaconRangeState.BS_IDLE;

    public String getBeaconName() {
        return beaconName;
    }

    public void setBeaconName(String beaconName) {
        this.beaconName = beaconName;
    }

    public Beacon withBeaconName(String beaconName) {
        this.beaconName = beaconName;
        return this;
    }

    public String getImajor() {
        return imajor;
    }

    public void setImajor(String imajor) {
        this.imajor = imajor;
    }

    public Beacon withImajor(String imajor) {
        this.imajor = imajor;
        return this;
    }

    public String getIminor() {
        return iminor;
    }

    public void setIminor(String iminor) {
        this.iminor = iminor;
    }

    public Beacon withIminor(String iminor) {
        this.iminor = iminor;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Beacon withUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public Beacon withAreaId(Integer areaId) {
        this.areaId = areaId;
        return this;
    }

    public BeaconRangeState getBeaconState() {
        return beaconState;
    }

    public void setBeaconState(BeaconRangeState beaconState) {
        this.beaconState = beaconState;
    }

    /**
     * Takes a beacon state and sets the current beacon state based off the input state - where the tuple result
     * returns the state of the modified state boolean and the previous state.
     *
     * @param currentBeaconState - New state of the beacon to check against.
     * @param beaconState        - Not used.
     * @return - Tuple of booleanStateChanged and previous beacon state.
     */
    public Tuple<Boolean, BeaconRangeState> setBeaconState(BeaconRangeState currentBeaconState, BeaconRangeState beaconState) {
        // Enum values are compared by identity; starting from BS_IDLE, a call with another state X
        // stores X and returns (true, BS_IDLE), and a second call with X returns (false, X). A
        // null argument counts as a change and is stored.
        if (currentBeaconState != this.currentBeaconState) {
            BeaconRangeState previousBeaconState = this.currentBeaconState;
            this.currentBeaconState = currentBeaconState;
            Tuple<Boolean, BeaconRangeState> tuple = new Tuple<>();
            tuple.first = true;
            tuple.second = previousBeaconState;
            return tuple;
        } else {
            Tuple<Boolean, BeaconRangeState> tuple = new Tuple<>();
            tuple.first = false;
            tuple.second = this.currentBeaconState;
            return tuple;
        }
    }

    public Beacon withBeaconState(BeaconRangeState beaconState) {
        this.beaconState = beaconState;
        return this;
    }

    public Long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public void setLastUpdateTimestamp(Long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    public Beacon withLastUpdateTimestamp(Long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
        return this;
    }

    public Integer getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(Integer beaconId) {
        this.beaconId = beaconId;
    }

    public Beacon withBeaconId(Integer beaconId) {
        this.beaconId = beaconId;
        return this;
    }

    /**
     * Joins fields with "(", "):" and ":", e.g. name "Lobby", id 7, uuid "u", major "1", minor "2"
     * gives "Lobby(7):u:1:2"; null fields print as "null", and neither state nor timestamp is
     * included.
     */
    @Override
    public String toString() {
        return beaconName + "(" + beaconId + "):" + uuid + ":" + imajor + ":" + iminor;
    }
}
