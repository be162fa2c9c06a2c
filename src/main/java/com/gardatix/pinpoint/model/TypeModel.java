/*
 * Holds three strings with getters and setters.
 */
package com.gardatix.pinpoint.model;

public class TypeModel {
    /**
     * Fields have package access, so classes in this package can read or change them without the
     * accessors; all start null.
     */
    String mSelectedCalId;
    String mTypeName;
    String mTypeValue;

    public String getmSelectedCalId() {
        return mSelectedCalId;
    }

    public void setmSelectedCalId(String mSelectedCalId) {
        this.mSelectedCalId = mSelectedCalId;
    }

    public String getmTypeName() {
        return mTypeName;
    }

    public void setmTypeName(String mTypeName) {
        this.mTypeName = mTypeName;
    }

    public String getmTypeValue() {
        return mTypeValue;
    }

    public void setmTypeValue(String mTypeValue) {
        this.mTypeValue = mTypeValue;
    }
}
