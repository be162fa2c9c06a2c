/*
 * Carries one Gson-mapped record of a UUID string, three Integer values keyed MajorID, MinorID and
 * Power, and a name string, each reachable through a getter, a setter and a chainable with-method
 * that returns this. Nothing is checked or defaulted, so absent keys leave fields null.
 */
package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.builder.ToStringBuilder;

public class AssociatedBLDID {

    @SerializedName("UUID")
    @Expose
    private String UUID;
    /**
     * The three numeric fields are Integer wrappers, so a missing JSON key gives null, and
     * unboxing such a value to int throws NullPointerException; check before arithmetic.
     */
    @SerializedName("MajorID")
    @Expose
    private Integer MajorID;
    @SerializedName("MinorID")
    @Expose
    private Integer MinorID;
    @SerializedName("Power")
    @Expose
    private Integer Power;
    @SerializedName("BlueToothName")
    @Expose
    private String BlueToothName;

    /**
     * @return The UUID
     */
    public String getUUID() {
        return UUID;
    }

    /**
     * @param UUID The UUID
     */
    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public AssociatedBLDID withUUID(String UUID) {
        this.UUID = UUID;
        return this;
    }

    /**
     * @return The MajorID
     */
    public Integer getMajorID() {
        return MajorID;
    }

    /**
     * @param MajorID The MajorID
     */
    public void setMajorID(Integer MajorID) {
        this.MajorID = MajorID;
    }

    /**
     * Changes this instance in place and returns it; new
     * AssociatedBLDID().withMajorID(1).withMinorID(2) ends with MajorID 1 and MinorID 2 on the
     * same object.
     */
    public AssociatedBLDID withMajorID(Integer MajorID) {
        this.MajorID = MajorID;
        return this;
    }

    /**
     * @return The MinorID
     */
    public Integer getMinorID() {
        return MinorID;
    }

    /**
     * @param MinorID The MinorID
     */
    public void setMinorID(Integer MinorID) {
        this.MinorID = MinorID;
    }

    public AssociatedBLDID withMinorID(Integer MinorID) {
        this.MinorID = MinorID;
        return this;
    }

    /**
     * @return The Power
     */
    public Integer getPower() {
        return Power;
    }

    /**
     * @param Power The Power
     */
    public void setPower(Integer Power) {
        this.Power = Power;
    }

    public AssociatedBLDID withPower(Integer Power) {
        this.Power = Power;
        return this;
    }

    /**
     * @return The BlueToothName
     */
    public String getBlueToothName() {
        return BlueToothName;
    }

    /**
     * @param BlueToothName The BlueToothName
     */
    public void setBlueToothName(String BlueToothName) {
        this.BlueToothName = BlueToothName;
    }

    public AssociatedBLDID withBlueToothName(String BlueToothName) {
        this.BlueToothName = BlueToothName;
        return this;
    }

    /**
     * Reflective output lists every declared field, with unset ones shown as null markers.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
