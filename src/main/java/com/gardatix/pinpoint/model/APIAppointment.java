/*
 * Holds one appointment record that Gson maps to and from a JSON object, using the quoted keys in
 * the SerializedName annotations, so the Java field names matter only where they differ from those
 * keys. Every field is a nullable String, Integer or Boolean that stays null when its key is
 * absent, and no method parses, validates or converts a value. The plain setters and the chainable
 * with-methods write the same field, so both styles can be mixed on one instance. toString
 * reflects over all the fields, which suits logging.
 */
package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.builder.ToStringBuilder;

public class APIAppointment {

    /**
     * Gson matches the JSON key "AltID" through this annotation, not through the field name.
     * Expose only matters when the Gson instance is built to exclude fields without it; in that
     * case, dropping the annotation would silently skip this field when reading and when writing.
     */
    @SerializedName("AltID")
    @Expose
    private String AltID;
    /**
     * Attendees arrives and is kept as one string, not a list, and this class never splits it into
     * separate entries.
     */
    @SerializedName("Attendees")
    @Expose
    private String Attendees;
    /**
     * End, Start and LastModified are kept as the raw strings the JSON carries. Nothing here
     * parses them, ties them to TimeZoneId or checks that End comes after Start, so any ordering
     * or duration arithmetic needs its own parsing.
     */
    @SerializedName("End")
    @Expose
    private String End;
    /**
     * EventOrMeeting, MeetingType and NotifyAction are boxed Integers, so a missing key stays null
     * instead of becoming 0. Unboxing them into an int without a null check throws
     * NullPointerException, and no range or set of allowed values is enforced here.
     */
    @SerializedName("EventOrMeeting")
    @Expose
    private Integer EventOrMeeting;
    /**
     * The key "GW_MeetingID" has an underscore the field name lacks. Renaming this field leaves
     * the JSON format unchanged, while editing the annotation string changes which key is read and
     * written; RVMeetingID and "RV_MeetingID" work the same way.
     */
    @SerializedName("GW_MeetingID")
    @Expose
    private String GWMeetingID;
    /**
     * Boolean rather than boolean, so an absent key reads back as null, which callers must tell
     * apart from false before using it in a condition.
     */
    @SerializedName("IsPrivate")
    @Expose
    private Boolean IsPrivate;
    @SerializedName("LastModified")
    @Expose
    private String LastModified;
    @SerializedName("Location")
    @Expose
    private String Location;
    @SerializedName("MeetingComment")
    @Expose
    private String MeetingComment;
    @SerializedName("MeetingSubject")
    @Expose
    private String MeetingSubject;
    @SerializedName("MeetingType")
    @Expose
    private Integer MeetingType;
    @SerializedName("NotifyAction")
    @Expose
    private Integer NotifyAction;
    @SerializedName("Organizer")
    @Expose
    private String Organizer;
    /**
     * RRule is stored verbatim and never interpreted by this class.
     */
    @SerializedName("RRule")
    @Expose
    private String RRule;
    @SerializedName("RV_MeetingID")
    @Expose
    private String RVMeetingID;
    @SerializedName("RoomID")
    @Expose
    private String RoomID;
    @SerializedName("Start")
    @Expose
    private String Start;
    /**
     * TimeZoneId is held as an unvalidated string; nothing here resolves it or applies it to Start
     * or End.
     */
    @SerializedName("TimeZoneId")
    @Expose
    private String TimeZoneId;

    /**
     * 
     * @return
     *     The AltID
     */
    public String getAltID() {
        return AltID;
    }

    /**
     * 
     * @param AltID
     *     The AltID
     */
    public void setAltID(String AltID) {
        this.AltID = AltID;
    }

    /**
     * Each with-method assigns the field on this same instance and returns it, so a chain such as
     * new APIAppointment().withRoomID(r).withStart(s) builds one object rather than copies.
     * Passing null clears the field just as the setter does.
     */
    public APIAppointment withAltID(String AltID) {
        this.AltID = AltID;
        return this;
    }

    /**
     * 
     * @return
     *     The Attendees
     */
    public String getAttendees() {
        return Attendees;
    }

    /**
     * 
     * @param Attendees
     *     The Attendees
     */
    public void setAttendees(String Attendees) {
        this.Attendees = Attendees;
    }

    public APIAppointment withAttendees(String Attendees) {
        this.Attendees = Attendees;
        return this;
    }

    /**
     * 
     * @return
     *     The End
     */
    public String getEnd() {
        return End;
    }

    /**
     * 
     * @param End
     *     The End
     */
    public void setEnd(String End) {
        this.End = End;
    }

    public APIAppointment withEnd(String End) {
        this.End = End;
        return this;
    }

    /**
     * 
     * @return
     *     The EventOrMeeting
     */
    public Integer getEventOrMeeting() {
        return EventOrMeeting;
    }

    /**
     * 
     * @param EventOrMeeting
     *     The EventOrMeeting
     */
    public void setEventOrMeeting(Integer EventOrMeeting) {
        this.EventOrMeeting = EventOrMeeting;
    }

    public APIAppointment withEventOrMeeting(Integer EventOrMeeting) {
        this.EventOrMeeting = EventOrMeeting;
        return this;
    }

    /**
     * 
     * @return
     *     The GWMeetingID
     */
    public String getGWMeetingID() {
        return GWMeetingID;
    }

    /**
     * 
     * @param GWMeetingID
     *     The GW_MeetingID
     */
    public void setGWMeetingID(String GWMeetingID) {
        this.GWMeetingID = GWMeetingID;
    }

    public APIAppointment withGWMeetingID(String GWMeetingID) {
        this.GWMeetingID = GWMeetingID;
        return this;
    }

    /**
     * 
     * @return
     *     The IsPrivate
     */
    public Boolean getIsPrivate() {
        return IsPrivate;
    }

    /**
     * 
     * @param IsPrivate
     *     The IsPrivate
     */
    public void setIsPrivate(Boolean IsPrivate) {
        this.IsPrivate = IsPrivate;
    }

    public APIAppointment withIsPrivate(Boolean IsPrivate) {
        this.IsPrivate = IsPrivate;
        return this;
    }

    /**
     * 
     * @return
     *     The LastModified
     */
    public String getLastModified() {
        return LastModified;
    }

    /**
     * 
     * @param LastModified
     *     The LastModified
     */
    public void setLastModified(String LastModified) {
        this.LastModified = LastModified;
    }

    public APIAppointment withLastModified(String LastModified) {
        this.LastModified = LastModified;
        return this;
    }

    /**
     * 
     * @return
     *     The Location
     */
    public String getLocation() {
        return Location;
    }

    /**
     * 
     * @param Location
     *     The Location
     */
    public void setLocation(String Location) {
        this.Location = Location;
    }

    public APIAppointment withLocation(String Location) {
        this.Location = Location;
        return this;
    }

    /**
     * 
     * @return
     *     The MeetingSubject
     */
    public String getMeetingSubject() {
        return MeetingSubject;
    }

    /**
     * 
     * @param MeetingSubject
     *     The MeetingSubject
     */
    public void setMeetingSubject(String MeetingSubject) {
        this.MeetingSubject = MeetingSubject;
    }

    public APIAppointment withMeetingSubject(String MeetingSubject) {
        this.MeetingSubject = MeetingSubject;
        return this;
    }

    /**
     * 
     * @return
     *     The MeetingComment
     */
    public String getMeetingComment() {
        return MeetingComment;
    }

    /**
     * 
     * @param MeetingComment
     *     The MeetingComment
     */
    public void setMeetingComment(String MeetingComment) {
        this.MeetingComment = MeetingComment;
    }

    public APIAppointment withMeetingComment(String MeetingComment) {
        this.MeetingComment = MeetingComment;
        return this;
    }

    /**
     * 
     * @return
     *     The MeetingType
     */
    public Integer getMeetingType() {
        return MeetingType;
    }

    /**
     * 
     * @param MeetingType
     *     The MeetingType
     */
    public void setMeetingType(Integer MeetingType) {
        this.MeetingType = MeetingType;
    }

    public APIAppointment withMeetingType(Integer MeetingType) {
        this.MeetingType = MeetingType;
        return this;
    }

    /**
     * 
     * @return
     *     The NotifyAction
     */
    public Integer getNotifyAction() {
        return NotifyAction;
    }

    /**
     * 
     * @param NotifyAction
     *     The NotifyAction
     */
    public void setNotifyAction(Integer NotifyAction) {
        this.NotifyAction = NotifyAction;
    }

    public APIAppointment withNotifyAction(Integer NotifyAction) {
        this.NotifyAction = NotifyAction;
        return this;
    }

    /**
     * 
     * @return
     *     The Organizer
     */
    public String getOrganizer() {
        return Organizer;
    }

    /**
     * 
     * @param Organizer
     *     The Organizer
     */
    public void setOrganizer(String Organizer) {
        this.Organizer = Organizer;
    }

    public APIAppointment withOrganizer(String Organizer) {
        this.Organizer = Organizer;
        return this;
    }

    /**
     * 
     * @return
     *     The RRule
     */
    public String getRRule() {
        return RRule;
    }

    /**
     * 
     * @param RRule
     *     The RRule
     */
    public void setRRule(String RRule) {
        this.RRule = RRule;
    }

    public APIAppointment withRRule(String RRule) {
        this.RRule = RRule;
        return this;
    }

    /**
     * 
     * @return
     *     The RVMeetingID
     */
    public String getRVMeetingID() {
        return RVMeetingID;
    }

    /**
     * 
     * @param RVMeetingID
     *     The RV_MeetingID
     */
    public void setRVMeetingID(String RVMeetingID) {
        this.RVMeetingID = RVMeetingID;
    }

    public APIAppointment withRVMeetingID(String RVMeetingID) {
        this.RVMeetingID = RVMeetingID;
        return this;
    }

    /**
     * 
     * @return
     *     The RoomID
     */
    public String getRoomID() {
        return RoomID;
    }

    /**
     * 
     * @param RoomID
     *     The RoomID
     */
    public void setRoomID(String RoomID) {
        this.RoomID = RoomID;
    }

    public APIAppointment withRoomID(String RoomID) {
        this.RoomID = RoomID;
        return this;
    }

    /**
     * 
     * @return
     *     The Start
     */
    public String getStart() {
        return Start;
    }

    /**
     * 
     * @param Start
     *     The Start
     */
    public void setStart(String Start) {
        this.Start = Start;
    }

    public APIAppointment withStart(String Start) {
        this.Start = Start;
        return this;
    }

    /**
     * 
     * @return
     *     The TimeZoneId
     */
    public String getTimeZoneId() {
        return TimeZoneId;
    }

    /**
     * 
     * @param TimeZoneId
     *     The TimeZoneId
     */
    public void setTimeZoneId(String TimeZoneId) {
        this.TimeZoneId = TimeZoneId;
    }

    public APIAppointment withTimeZoneId(String TimeZoneId) {
        this.TimeZoneId = TimeZoneId;
        return this;
    }

    /**
     * reflectionToString walks every declared field by reflection, so fields added later appear
     * without changes here, and null fields print as <null> rather than being skipped. The output
     * also includes free-text fields such as MeetingComment and Attendees in full.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
