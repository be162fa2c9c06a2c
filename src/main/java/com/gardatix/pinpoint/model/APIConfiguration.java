/*
 * Holds one configuration record that Gson maps from JSON: four strings, a Boolean and a list of
 * strings. RegexStrings starts as an empty ArrayList, so an instance built directly, or from JSON
 * lacking that key, reads back an empty list rather than null, while every other field stays null
 * until set. The getter hands out the stored list itself, so the object and its caller share one
 * list. Setters and with-methods assign the same fields, and toString reflects over all of them.
 */
package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class APIConfiguration {

    @SerializedName("CompanyName")
    @Expose
    private String CompanyName;
    @SerializedName("ConfigurationID")
    @Expose
    private String ConfigurationID;
    @SerializedName("DefaultProvider")
    @Expose
    private String DefaultProvider;
    @SerializedName("DefaultSubject")
    @Expose
    private String DefaultSubject;
    /**
     * Boolean so that an absent key is null rather than false; code reading it must decide what
     * null means before unboxing.
     */
    @SerializedName("SSLValidation")
    @Expose
    private Boolean SSLValidation;
    /**
     * Holds plain strings; nothing here compiles them as patterns, so a malformed pattern only
     * surfaces when some caller compiles it with java.util.regex.
     */
    @SerializedName("RegexStrings")
    @Expose
    private List<String> RegexStrings = new ArrayList<String>();

    /**
     * 
     * @return
     *     The ConfigurationID
     */
    public String getConfigurationID() {
        return ConfigurationID;
    }

    /**
     * 
     * @param ConfigurationID
     *     The ConfigurationID
     */
    public void setConfigurationID(String ConfigurationID) {
        this.ConfigurationID = ConfigurationID;
    }

    public APIConfiguration withConfigurationID(String ConfigurationID) {
        this.ConfigurationID = ConfigurationID;
        return this;
    }

    /**
     * 
     * @return
     *     The SSLValidation
     */
    public Boolean getSSLValidation() {
        return SSLValidation;
    }

    /**
     * 
     * @param SSLValidation
     *     The SSLValidation
     */
    public void setSSLValidation(Boolean SSLValidation) {
        this.SSLValidation = SSLValidation;
    }

    public APIConfiguration withSSLValidation(Boolean SSLValidation) {
        this.SSLValidation = SSLValidation;
        return this;
    }

    /**
     * 
     * @return
     *     The CompanyName
     */
    public String getCompanyName() {
        return CompanyName;
    }

    /**
     * 
     * @param CompanyName
     *     The CompanyName
     */
    public void setCompanyName(String CompanyName) {
        this.CompanyName = CompanyName;
    }

    public APIConfiguration withCompanyName(String CompanyName) {
        this.CompanyName = CompanyName;
        return this;
    }

    /**
     * 
     * @return
     *     The DefaultSubject
     */
    public String getDefaultSubject() {
        return DefaultSubject;
    }

    /**
     * 
     * @param DefaultSubject
     *     The DefaultSubject
     */
    public void setDefaultSubject(String DefaultSubject) {
        this.DefaultSubject = DefaultSubject;
    }

    public APIConfiguration withDefaultSubject(String DefaultSubject) {
        this.DefaultSubject = DefaultSubject;
        return this;
    }

    /**
     * 
     * @return
     *     The DefaultProvider
     */
    public String getDefaultProvider() {
        return DefaultProvider;
    }

    /**
     * 
     * @param DefaultProvider
     *     The DefaultProvider
     */
    public void setDefaultProvider(String DefaultProvider) {
        this.DefaultProvider = DefaultProvider;
    }

    public APIConfiguration withDefaultProvider(String DefaultProvider) {
        this.DefaultProvider = DefaultProvider;
        return this;
    }

    /**
     * 
     * @return
     *     The RegexStrings
     */
    public List<String> getRegexStrings() {
        // Returns the live list, not a copy: adding to or clearing the result changes this object,
        // and the change shows on every later call.
        return RegexStrings;
    }

    /**
     * 
     * @param RegexStrings
     *     The RegexStrings
     */
    public void setRegexStrings(List<String> RegexStrings) {
        // Stores the caller's list by reference and accepts null, which replaces the empty
        // default, so later getRegexStrings calls may return null.
        this.RegexStrings = RegexStrings;
    }

    /**
     * Assigns on this instance and returns it for chaining, with the same by-reference and null
     * behaviour as setRegexStrings.
     */
    public APIConfiguration withRegexStrings(List<String> RegexStrings) {
        this.RegexStrings = RegexStrings;
        return this;
    }

    /**
     * Prints every field by reflection; the list appears through its own toString, so each pattern
     * string is shown in full.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
