package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A site of the beacons configuration: its building name, beacon UUID and rooms.
 */
public class Entry {

    @SerializedName("buldingName")
    @Expose
    private String buldingName;
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("siteId")
    @Expose
    private Integer siteId;
    @SerializedName("rooms")
    @Expose
    private List<Room> rooms = new ArrayList<Room>();

    public String getBuldingName() {
        return buldingName;
    }

    public void setBuldingName(String buldingName) {
        this.buldingName = buldingName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
