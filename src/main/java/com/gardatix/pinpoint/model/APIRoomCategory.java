/*
 * Pairs a CategoryID string with a CategoryName string, which Gson maps to JSON keys of the same
 * names. Both stay null until set or read. Each with-method assigns its field on this instance and
 * returns it, so calls can be chained.
 */
package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.builder.ToStringBuilder;

public class APIRoomCategory {

    @SerializedName("CategoryID")
    @Expose
    private String CategoryID;
    @SerializedName("CategoryName")
    @Expose
    private String CategoryName;

    /**
     * 
     * @return
     *     The CategoryID
     */
    public String getCategoryID() {
        return CategoryID;
    }

    /**
     * 
     * @param CategoryID
     *     The CategoryID
     */
    public void setCategoryID(String CategoryID) {
        this.CategoryID = CategoryID;
    }

    public APIRoomCategory withCategoryID(String CategoryID) {
        this.CategoryID = CategoryID;
        return this;
    }

    /**
     * 
     * @return
     *     The CategoryName
     */
    public String getCategoryName() {
        return CategoryName;
    }

    /**
     * 
     * @param CategoryName
     *     The CategoryName
     */
    public void setCategoryName(String CategoryName) {
        this.CategoryName = CategoryName;
    }

    public APIRoomCategory withCategoryName(String CategoryName) {
        this.CategoryName = CategoryName;
        return this;
    }

    @Override
    public String toString() {
        // Prints both fields by their Java names through commons-lang reflection, with null shown
        // for any that were never set.
        return ToStringBuilder.reflectionToString(this);
    }

}
