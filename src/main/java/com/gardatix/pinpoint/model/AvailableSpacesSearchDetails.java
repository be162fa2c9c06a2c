/*
 * Mutable holder of search results whose constructor gives the list, path, room and time non-null
 * starting values.
 */
package com.gardatix.pinpoint.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class to hold the available results of the search areas.
 */
public class AvailableSpacesSearchDetails {

    public ArrayList<APIRoom> availableSpaces;
    public String regionPath;
    public APIRoom detectedRoom;
    public Date searchTimeStamp;
    /**
     * Page number and record count start at 0.
     */
    public int pageNumber;
    public int totalRecords;

    public AvailableSpacesSearchDetails() {
        availableSpaces = new ArrayList<>();
        regionPath = "";
        detectedRoom = new APIRoom();
        searchTimeStamp = new Date();
    }

}
