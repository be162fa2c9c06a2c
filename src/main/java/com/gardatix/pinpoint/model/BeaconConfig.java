/*
 * Gson-mapped configuration holding a list of Entry objects and one string, each with a getter, a
 * setter and a chainable with-method.
 */
package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class BeaconConfig {

    /**
     * Starts as an empty ArrayList, so getEntries returns a list rather than null until setEntries
     * or withEntries replaces it, possibly with null. The getter hands back this same list, so
     * callers that add to it change the config.
     */
    @SerializedName("entries")
    @Expose
    private List<Entry> entries = new ArrayList<Entry>();
    @SerializedName("CemaBeaconConfig")
    @Expose
    private String CemaBeaconConfig;

    /**
     * @return The entries
     */
    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * @param entries The entries
     */
    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    public BeaconConfig withEntries(List<Entry> entries) {
        this.entries = entries;
        return this;
    }

    /**
     * @return The CemaBeaconConfig
     */
    public String getCemaBeaconConfig() {
        return CemaBeaconConfig;
    }

    /**
     * @param CemaBeaconConfig The CemaBeaconConfig
     */
    public void setCemaBeaconConfig(String CemaBeaconConfig) {
        this.CemaBeaconConfig = CemaBeaconConfig;
    }

    public BeaconConfig withCemaBeaconConfig(String CemaBeaconConfig) {
        this.CemaBeaconConfig = CemaBeaconConfig;
        return this;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
