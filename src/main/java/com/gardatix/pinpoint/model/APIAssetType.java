/*
 * Carries one asset type entry, made of ID, Name and Desc strings, which Gson fills from the JSON
 * keys named in the annotations; it is read through getters, setters or chainable with-methods. No
 * field is required or checked, so any of the three may be null after deserialization.
 */
package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.builder.ToStringBuilder;

public class APIAssetType {

    @SerializedName("ID")
    @Expose
    private String ID;
    @SerializedName("Name")
    @Expose
    private String Name;
    @SerializedName("Desc")
    @Expose
    private String Desc;

    /**
     * 
     * @return
     *     The ID
     */
    public String getID() {
        return ID;
    }

    /**
     * 
     * @param ID
     *     The ID
     */
    public void setID(String ID) {
        this.ID = ID;
    }

    public APIAssetType withID(String ID) {
        this.ID = ID;
        return this;
    }

    /**
     * 
     * @return
     *     The Name
     */
    public String getName() {
        return Name;
    }

    /**
     * 
     * @param Name
     *     The Name
     */
    public void setName(String Name) {
        this.Name = Name;
    }

    public APIAssetType withName(String Name) {
        this.Name = Name;
        return this;
    }

    /**
     * 
     * @return
     *     The Desc
     */
    public String getDesc() {
        return Desc;
    }

    /**
     * 
     * @param Desc
     *     The Desc
     */
    public void setDesc(String Desc) {
        this.Desc = Desc;
    }

    public APIAssetType withDesc(String Desc) {
        this.Desc = Desc;
        return this;
    }

    /**
     * Lists all three fields by reflection and prints null ones as <null>, which makes a missing
     * JSON key visible in log output.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
