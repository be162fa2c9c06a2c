/*
 * Holds one user record that Gson maps to and from JSON through each field's SerializedName key.
 * Its list and map fields start empty, so they survive a missing key. Its nested FavoriteRoomList
 * holds full APIRoom objects, which Gson builds with the same rules as a top-level room. Getters
 * return the stored objects themselves, and setters and with-methods store the reference they are
 * given, so collections are shared with callers rather than copied. With-methods return this for
 * chaining, and toString prints everything reflectively.
 */
package com.gardatix.pinpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Created through the implicit no-arg constructor by both callers and Gson, which is why the
 * collection initialisers below are in place before any value is assigned.
 */
public class APIUser {

    @SerializedName("UserID")
    @Expose
    private String UserID;
    @SerializedName("UserName")
    @Expose
    private String UserName;
    @SerializedName("UserGroup")
    @Expose
    private String UserGroup;
    @SerializedName("PreferredRoom")
    @Expose
    private String PreferredRoom;
    @SerializedName("PreferredLocation")
    @Expose
    private String PreferredLocation;
    @SerializedName("TimeZoneID")
    @Expose
    private String TimeZoneID;
    @SerializedName("TimeFormat")
    @Expose
    private String TimeFormat;
    @SerializedName("ExchangeAccount")
    @Expose
    private String ExchangeAccount;
    @SerializedName("FriendlyUserName")
    @Expose
    private String FriendlyUserName;
    /**
     * Starts empty, so a user read without SavedSearches has an iterable list. The plain strings
     * here and the SavedSearchesWithTag entries below are independent fields, and nothing in this
     * class keeps them consistent.
     */
    @SerializedName("SavedSearches")
    @Expose
    private List<String> SavedSearches = new ArrayList<String>();
    @SerializedName("SavedSearchesWithTags")
    @Expose
    private List<SavedSearchesWithTag> SavedSearchesWithTags = new ArrayList<SavedSearchesWithTag>();
    /**
     * Declared as Object, so Gson fills it with its generic types: maps for JSON objects, lists
     * for arrays, Double for numbers, and String or Boolean otherwise. The same applies to
     * PreferredAsset below. When writing, Gson uses whatever runtime type has been stored.
     */
    @SerializedName("Actions")
    @Expose
    private Object Actions;
    @SerializedName("PreferredAsset")
    @Expose
    private Object PreferredAsset;
    @SerializedName("Subject")
    @Expose
    private String Subject;
    @SerializedName("FavoriteRooms")
    @Expose
    private List<String> FavoriteRooms = new ArrayList<String>();
    /**
     * Holds full APIRoom objects, while FavoriteRooms above holds plain strings. Each is read and
     * set on its own, and nothing in this class keeps the two in step.
     */
    @SerializedName("FavoriteRoomList")
    @Expose
    private List<APIRoom> FavoriteRoomList = new ArrayList<APIRoom>();
    @SerializedName("UserIPAddress")
    @Expose
    private String UserIPAddress;
    /**
     * Declared as the concrete HashMap, so the setter and with-method accept only a HashMap, and
     * Gson builds a HashMap from a JSON object of key to boolean. A value inside the map can still
     * be null if the JSON gives null for a key.
     */
    @SerializedName("Cards")
    @Expose
    private HashMap<String, Boolean> Cards = new HashMap<String, Boolean>();

    /**
     * 
     * @return
     *     The UserID
     */
    public String getUserID() {
        return UserID;
    }

    /**
     * 
     * @param UserID
     *     The UserID
     */
    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public APIUser withUserID(String UserID) {
        this.UserID = UserID;
        return this;
    }

    /**
     * 
     * @return
     *     The UserName
     */
    public String getUserName() {
        return UserName;
    }

    /**
     * 
     * @param UserName
     *     The UserName
     */
    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public APIUser withUserName(String UserName) {
        this.UserName = UserName;
        return this;
    }

    /**
     * 
     * @return
     *     The UserGroup
     */
    public String getUserGroup() {
        return UserGroup;
    }

    /**
     * 
     * @param UserGroup
     *     The UserGroup
     */
    public void setUserGroup(String UserGroup) {
        this.UserGroup = UserGroup;
    }

    public APIUser withUserGroup(String UserGroup) {
        this.UserGroup = UserGroup;
        return this;
    }

    /**
     * 
     * @return
     *     The PreferredRoom
     */
    public String getPreferredRoom() {
        return PreferredRoom;
    }

    /**
     * 
     * @param PreferredRoom
     *     The PreferredRoom
     */
    public void setPreferredRoom(String PreferredRoom) {
        this.PreferredRoom = PreferredRoom;
    }

    public APIUser withPreferredRoom(String PreferredRoom) {
        this.PreferredRoom = PreferredRoom;
        return this;
    }

    /**
     * 
     * @return
     *     The PreferredLocation
     */
    public String getPreferredLocation() {
        return PreferredLocation;
    }

    /**
     * 
     * @param PreferredLocation
     *     The PreferredLocation
     */
    public void setPreferredLocation(String PreferredLocation) {
        this.PreferredLocation = PreferredLocation;
    }

    public APIUser withPreferredLocation(String PreferredLocation) {
        this.PreferredLocation = PreferredLocation;
        return this;
    }

    /**
     * 
     * @return
     *     The TimeZoneID
     */
    public String getTimeZoneID() {
        return TimeZoneID;
    }

    /**
     * 
     * @param TimeZoneID
     *     The TimeZoneID
     */
    public void setTimeZoneID(String TimeZoneID) {
        this.TimeZoneID = TimeZoneID;
    }

    public APIUser withTimeZoneID(String TimeZoneID) {
        this.TimeZoneID = TimeZoneID;
        return this;
    }

    /**
     * 
     * @return
     *     The TimeFormat
     */
    public String getTimeFormat() {
        return TimeFormat;
    }

    /**
     * 
     * @param TimeFormat
     *     The TimeFormat
     */
    public void setTimeFormat(String TimeFormat) {
        this.TimeFormat = TimeFormat;
    }

    public APIUser withTimeFormat(String TimeFormat) {
        this.TimeFormat = TimeFormat;
        return this;
    }

    /**
     * 
     * @return
     *     The ExchangeAccount
     */
    public String getExchangeAccount() {
        return ExchangeAccount;
    }

    /**
     * 
     * @param ExchangeAccount
     *     The ExchangeAccount
     */
    public void setExchangeAccount(String ExchangeAccount) {
        this.ExchangeAccount = ExchangeAccount;
    }

    public APIUser withExchangeAccount(String ExchangeAccount) {
        this.ExchangeAccount = ExchangeAccount;
        return this;
    }

    /**
     * 
     * @return
     *     The FriendlyUserName
     */
    public String getFriendlyUserName() {
        return FriendlyUserName;
    }

    /**
     * 
     * @param FriendlyUserName
     *     The FriendlyUserName
     */
    public void setFriendlyUserName(String FriendlyUserName) {
        this.FriendlyUserName = FriendlyUserName;
    }

    public APIUser withFriendlyUserName(String FriendlyUserName) {
        this.FriendlyUserName = FriendlyUserName;
        return this;
    }

    /**
     * 
     * @return
     *     The SavedSearches
     */
    public List<String> getSavedSearches() {
        // Returns the live list. Adding a search through the result changes this user directly.
        return SavedSearches;
    }

    /**
     * 
     * @param SavedSearches
     *     The SavedSearches
     */
    public void setSavedSearches(List<String> SavedSearches) {
        this.SavedSearches = SavedSearches;
    }

    public APIUser withSavedSearches(List<String> SavedSearches) {
        this.SavedSearches = SavedSearches;
        return this;
    }

    /**
     * 
     * @return
     *     The SavedSearchesWithTags
     */
    public List<SavedSearchesWithTag> getSavedSearchesWithTags() {
        return SavedSearchesWithTags;
    }

    /**
     * 
     * @param SavedSearchesWithTags
     *     The SavedSearchesWithTags
     */
    public void setSavedSearchesWithTags(List<SavedSearchesWithTag> SavedSearchesWithTags) {
        this.SavedSearchesWithTags = SavedSearchesWithTags;
    }

    public APIUser withSavedSearchesWithTags(List<SavedSearchesWithTag> SavedSearchesWithTags) {
        this.SavedSearchesWithTags = SavedSearchesWithTags;
        return this;
    }

    /**
     * 
     * @return
     *     The Actions
     */
    public Object getActions() {
        // The result has no static type, so callers must check and cast it, for example to a Map
        // when the JSON held an object.
        return Actions;
    }

    /**
     * 
     * @param Actions
     *     The Actions
     */
    public void setActions(Object Actions) {
        this.Actions = Actions;
    }

    public APIUser withActions(Object Actions) {
        this.Actions = Actions;
        return this;
    }

    /**
     * 
     * @return
     *     The PreferredAsset
     */
    public Object getPreferredAsset() {
        return PreferredAsset;
    }

    /**
     * 
     * @param PreferredAsset
     *     The PreferredAsset
     */
    public void setPreferredAsset(Object PreferredAsset) {
        this.PreferredAsset = PreferredAsset;
    }

    public APIUser withPreferredAsset(Object PreferredAsset) {
        this.PreferredAsset = PreferredAsset;
        return this;
    }

    /**
     * 
     * @return
     *     The Subject
     */
    public String getSubject() {
        return Subject;
    }

    /**
     * 
     * @param Subject
     *     The Subject
     */
    public void setSubject(String Subject) {
        this.Subject = Subject;
    }

    public APIUser withSubject(String Subject) {
        this.Subject = Subject;
        return this;
    }

    /**
     * 
     * @return
     *     The FavoriteRooms
     */
    public List<String> getFavoriteRooms() {
        return FavoriteRooms;
    }

    /**
     * 
     * @param FavoriteRooms
     *     The FavoriteRooms
     */
    public void setFavoriteRooms(List<String> FavoriteRooms) {
        this.FavoriteRooms = FavoriteRooms;
    }

    public APIUser withFavoriteRooms(List<String> FavoriteRooms) {
        this.FavoriteRooms = FavoriteRooms;
        return this;
    }

    /**
     *
     * @return
     *     The FavoriteRoomList
     */
    public List<APIRoom> getFavoriteRoomList() {
        // The live list of nested rooms. Changes to the result, or to any room in it, change this
        // user's serialized form.
        return FavoriteRoomList;
    }

    /**
     *
     * @param FavoriteRoomList
     *     The FavoriteRoomList
     */
    public void setFavoriteRoomList(List<APIRoom> FavoriteRoomList) {
        this.FavoriteRoomList = FavoriteRoomList;
    }

    public APIUser withFavoriteRoomList(List<APIRoom> FavoriteRoomList) {
        this.FavoriteRoomList = FavoriteRoomList;
        return this;
    }

    /**
     * 
     * @return
     *     The UserIPAddress
     */
    public String getUserIPAddress() {
        return UserIPAddress;
    }

    /**
     * 
     * @param UserIPAddress
     *     The UserIPAddress
     */
    public void setUserIPAddress(String UserIPAddress) {
        this.UserIPAddress = UserIPAddress;
    }

    public APIUser withUserIPAddress(String UserIPAddress) {
        this.UserIPAddress = UserIPAddress;
        return this;
    }

    /**
     *
     * @return
     *     The Cards
     */
    public HashMap<String, Boolean> getCards() {
        // Returns the stored map itself, so a `put` on the result changes this user. A key that is
        // missing gives null from `get`, and unboxing that null fails.
        return Cards;
    }

    /**
     *
     * @param Cards
     *     The Cards
     */
    public void setCards(HashMap<String, Boolean> Cards) {
        this.Cards = Cards;
    }

    /**
     * Stores the given map reference under the Cards field, exactly as setCards does, then returns
     * this.
     */
    public APIUser withCards(HashMap<String, Boolean> cards) {
        this.Cards = cards;
        return this;
    }

    @Override
    public String toString() {
        // Prints every field reflectively. Because FavoriteRoomList holds APIRoom objects, each
        // favourite room's own reflective dump appears nested in the output.
        return ToStringBuilder.reflectionToString(this);
    }

}
