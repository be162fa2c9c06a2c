package com.gardatix.pinpoint.model;

/**
 * One row of a search summary: what was searched for and the value chosen.
 */
public class SearchModel {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
