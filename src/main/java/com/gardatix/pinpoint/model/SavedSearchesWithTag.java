/*
 * Gson-mapped pair of a tag string and a description string, each with a getter, a setter and a
 * with-method that returns this, so new SavedSearchesWithTag().withTag("t").withDescription("d")
 * fills both on one instance. Absent keys leave fields null.
 */
package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.builder.ToStringBuilder;

public class SavedSearchesWithTag {

    @SerializedName("Tag")
    @Expose
    private String Tag;
    @SerializedName("Description")
    @Expose
    private String Description;

    /**
     * @return The Tag
     */
    public String getTag() {
        return Tag;
    }

    /**
     * @param Tag The Tag
     */
    public void setTag(String Tag) {
        this.Tag = Tag;
    }

    public SavedSearchesWithTag withTag(String Tag) {
        this.Tag = Tag;
        return this;
    }

    /**
     * @return The Description
     */
    public String getDescription() {
        return Description;
    }

    /**
     * @param Description The Description
     */
    public void setDescription(String Description) {
        this.Description = Description;
    }

    public SavedSearchesWithTag withDescription(String Description) {
        this.Description = Description;
        return this;
    }

    /**
     * Output is built reflectively from both fields, so it changes automatically if fields are
     * added.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
