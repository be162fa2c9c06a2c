/*
 * Holds the values Gson reads from a JSON object under keys such as ServerURLPath, ServerVersionID
 * and TenantString, as one flat set of strings plus one Integer and one Boolean. No field has an
 * initial value, so anything missing from the JSON stays null. Each property has a getter, a
 * setter and a with-method that assigns on this instance and returns it for chaining. None of the
 * methods checks, parses or combines values, and toString reports every field reflectively.
 */
package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.builder.ToStringBuilder;

public class APIVersion {

    /**
     * Every field has Expose and a SerializedName equal to its Java name, so Gson matches JSON
     * keys exactly as written here, including case. Changing an annotation string changes which
     * key is read.
     */
    @SerializedName("ServerURLPath")
    @Expose
    private String ServerURLPath;
    @SerializedName("ClientURLPath")
    @Expose
    private String ClientURLPath;
    @SerializedName("ResultStatus")
    @Expose
    private String ResultStatus;
    @SerializedName("FusionBuildNumber")
    @Expose
    private String FusionBuildNumber;
    /**
     * A boxed Integer without a default. It is null when the key is absent, so numeric comparisons
     * must check for null before unboxing.
     */
    @SerializedName("ServerVersionID")
    @Expose
    private Integer ServerVersionID;
    /**
     * A boxed Boolean that is null rather than false when absent. `if (v.getFederatedUser())`
     * throws NullPointerException in that case, while `Boolean.TRUE.equals(...)` treats null as
     * false.
     */
    @SerializedName("FederatedUser")
    @Expose
    private Boolean FederatedUser;
    @SerializedName("CloudClientID")
    @Expose
    private String CloudClientID;
    @SerializedName("RedirectURI")
    @Expose
    private String RedirectURI;
    @SerializedName("Office365ResourceURL")
    @Expose
    private String Office365ResourceURL;
    @SerializedName("TenantString")
    @Expose
    private String TenantString;
    @SerializedName("SecurityGroup")
    @Expose
    private String SecurityGroup;
    @SerializedName("InstallerSecurityGroup")
    @Expose
    private String InstallerSecurityGroup;
    @SerializedName("SmtpHostAddress")
    @Expose
    private String SmtpHostAddress;

    /**
     * 
     * @return
     *     The ServerURLPath
     */
    public String getServerURLPath() {
        return ServerURLPath;
    }

    /**
     * 
     * @param ServerURLPath
     *     The ServerURLPath
     */
    public void setServerURLPath(String ServerURLPath) {
        this.ServerURLPath = ServerURLPath;
    }

    /**
     * Assigns on this same object and returns it, so a caller can chain, for example `new
     * APIVersion().withServerURLPath(p).withServerVersionID(n)`.
     */
    public APIVersion withServerURLPath(String ServerURLPath) {
        this.ServerURLPath = ServerURLPath;
        return this;
    }

    /**
     * 
     * @return
     *     The ClientURLPath
     */
    public String getClientURLPath() {
        return ClientURLPath;
    }

    /**
     * 
     * @param ClientURLPath
     *     The ClientURLPath
     */
    public void setClientURLPath(String ClientURLPath) {
        this.ClientURLPath = ClientURLPath;
    }

    public APIVersion withClientURLPath(String ClientURLPath) {
        this.ClientURLPath = ClientURLPath;
        return this;
    }

    /**
     * 
     * @return
     *     The ResultStatus
     */
    public String getResultStatus() {
        return ResultStatus;
    }

    /**
     * 
     * @param ResultStatus
     *     The ResultStatus
     */
    public void setResultStatus(String ResultStatus) {
        this.ResultStatus = ResultStatus;
    }

    public APIVersion withResultStatus(String ResultStatus) {
        this.ResultStatus = ResultStatus;
        return this;
    }

    /**
     * 
     * @return
     *     The FusionBuildNumber
     */
    public String getFusionBuildNumber() {
        return FusionBuildNumber;
    }

    /**
     * 
     * @param FusionBuildNumber
     *     The FusionBuildNumber
     */
    public void setFusionBuildNumber(String FusionBuildNumber) {
        this.FusionBuildNumber = FusionBuildNumber;
    }

    public APIVersion withFusionBuildNumber(String FusionBuildNumber) {
        this.FusionBuildNumber = FusionBuildNumber;
        return this;
    }

    /**
     * 
     * @return
     *     The ServerVersionID
     */
    public Integer getServerVersionID() {
        return ServerVersionID;
    }

    /**
     * 
     * @param ServerVersionID
     *     The ServerVersionID
     */
    public void setServerVersionID(Integer ServerVersionID) {
        this.ServerVersionID = ServerVersionID;
    }

    public APIVersion withServerVersionID(Integer ServerVersionID) {
        this.ServerVersionID = ServerVersionID;
        return this;
    }

    /**
     * 
     * @return
     *     The FederatedUser
     */
    public Boolean getFederatedUser() {
        // Returns the boxed value unchanged, so null, true and false are all possible results.
        return FederatedUser;
    }

    /**
     * 
     * @param FederatedUser
     *     The FederatedUser
     */
    public void setFederatedUser(Boolean FederatedUser) {
        this.FederatedUser = FederatedUser;
    }

    public APIVersion withFederatedUser(Boolean FederatedUser) {
        this.FederatedUser = FederatedUser;
        return this;
    }

    /**
     * 
     * @return
     *     The CloudClientID
     */
    public String getCloudClientID() {
        return CloudClientID;
    }

    /**
     * 
     * @param CloudClientID
     *     The CloudClientID
     */
    public void setCloudClientID(String CloudClientID) {
        this.CloudClientID = CloudClientID;
    }

    public APIVersion withCloudClientID(String CloudClientID) {
        this.CloudClientID = CloudClientID;
        return this;
    }

    /**
     * 
     * @return
     *     The RedirectURI
     */
    public String getRedirectURI() {
        return RedirectURI;
    }

    /**
     * 
     * @param RedirectURI
     *     The RedirectURI
     */
    public void setRedirectURI(String RedirectURI) {
        this.RedirectURI = RedirectURI;
    }

    public APIVersion withRedirectURI(String RedirectURI) {
        this.RedirectURI = RedirectURI;
        return this;
    }

    /**
     * 
     * @return
     *     The Office365ResourceURL
     */
    public String getOffice365ResourceURL() {
        return Office365ResourceURL;
    }

    /**
     * 
     * @param Office365ResourceURL
     *     The Office365ResourceURL
     */
    public void setOffice365ResourceURL(String Office365ResourceURL) {
        this.Office365ResourceURL = Office365ResourceURL;
    }

    public APIVersion withOffice365ResourceURL(String Office365ResourceURL) {
        this.Office365ResourceURL = Office365ResourceURL;
        return this;
    }

    /**
     * 
     * @return
     *     The TenantString
     */
    public String getTenantString() {
        return TenantString;
    }

    /**
     * 
     * @param TenantString
     *     The TenantString
     */
    public void setTenantString(String TenantString) {
        this.TenantString = TenantString;
    }

    public APIVersion withTenantString(String TenantString) {
        this.TenantString = TenantString;
        return this;
    }

    /**
     * 
     * @return
     *     The SecurityGroup
     */
    public String getSecurityGroup() {
        return SecurityGroup;
    }

    /**
     * 
     * @param SecurityGroup
     *     The SecurityGroup
     */
    public void setSecurityGroup(String SecurityGroup) {
        this.SecurityGroup = SecurityGroup;
    }

    public APIVersion withSecurityGroup(String SecurityGroup) {
        this.SecurityGroup = SecurityGroup;
        return this;
    }

    /**
     * 
     * @return
     *     The SmtpHostAddress
     */
    public String getSmtpHostAddress() {
        return SmtpHostAddress;
    }

    /**
     * 
     * @param SmtpHostAddress
     *     The SmtpHostAddress
     */
    public void setSmtpHostAddress(String SmtpHostAddress) {
        this.SmtpHostAddress = SmtpHostAddress;
    }

    public APIVersion withSmtpHostAddress(String SmtpHostAddress) {
        this.SmtpHostAddress = SmtpHostAddress;
        return this;
    }

    /**
     * 
     * @return
     *     The InstallerSecurityGroup
     */
    public String getInstallerSecurityGroup() {
        return InstallerSecurityGroup;
    }

    /**
     * 
     * @param InstallerSecurityGroup
     *     The InstallerSecurityGroup
     */
    public void setInstallerSecurityGroup(String InstallerSecurityGroup) {
        this.InstallerSecurityGroup = InstallerSecurityGroup;
    }

    /**
     * Same assignment as setInstallerSecurityGroup, then returns this for chaining.
     */
    public APIVersion withInstallerSecurityGroup(String InstallerSecurityGroup) {
        this.InstallerSecurityGroup = InstallerSecurityGroup;
        return this;
    }

    @Override
    public String toString() {
        // Dumps the class name and every field by Java name through commons-lang reflection, so
        // everything held here, such as RedirectURI and CloudClientID, appears in any logged
        // output.
        return ToStringBuilder.reflectionToString(this);
    }

}
