/*
 * Carries one endpoint type entry with an ID, a name and a description, all strings, which Gson
 * fills from the JSON keys in the annotations. Here the field names equal their keys, so renaming
 * a field alone leaves the wire format intact, but changing an annotation string does not. None of
 * the values is checked, and any may be null when its key is absent.
 */
package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.builder.ToStringBuilder;

public class APIEndpointType {

    @SerializedName("EndpointTypeID")
    @Expose
    private String EndpointTypeID;
    @SerializedName("EndpointTypeName")
    @Expose
    private String EndpointTypeName;
    @SerializedName("EndpointTypeDesc")
    @Expose
    private String EndpointTypeDesc;

    /**
     * 
     * @return
     *     The EndpointTypeID
     */
    public String getEndpointTypeID() {
        return EndpointTypeID;
    }

    /**
     * 
     * @param EndpointTypeID
     *     The EndpointTypeID
     */
    public void setEndpointTypeID(String EndpointTypeID) {
        this.EndpointTypeID = EndpointTypeID;
    }

    /**
     * Assigns on this instance and returns it, so several with-calls chain on one object instead
     * of producing copies.
     */
    public APIEndpointType withEndpointTypeID(String EndpointTypeID) {
        this.EndpointTypeID = EndpointTypeID;
        return this;
    }

    /**
     * 
     * @return
     *     The EndpointTypeName
     */
    public String getEndpointTypeName() {
        return EndpointTypeName;
    }

    /**
     * 
     * @param EndpointTypeName
     *     The EndpointTypeName
     */
    public void setEndpointTypeName(String EndpointTypeName) {
        this.EndpointTypeName = EndpointTypeName;
    }

    public APIEndpointType withEndpointTypeName(String EndpointTypeName) {
        this.EndpointTypeName = EndpointTypeName;
        return this;
    }

    /**
     * 
     * @return
     *     The EndpointTypeDesc
     */
    public String getEndpointTypeDesc() {
        return EndpointTypeDesc;
    }

    /**
     * 
     * @param EndpointTypeDesc
     *     The EndpointTypeDesc
     */
    public void setEndpointTypeDesc(String EndpointTypeDesc) {
        this.EndpointTypeDesc = EndpointTypeDesc;
    }

    public APIEndpointType withEndpointTypeDesc(String EndpointTypeDesc) {
        this.EndpointTypeDesc = EndpointTypeDesc;
        return this;
    }

    /**
     * Uses reflection to print all three fields, showing absent ones as <null>.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
