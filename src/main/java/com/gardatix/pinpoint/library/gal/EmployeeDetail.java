package com.gardatix.pinpoint.library.gal;

/**
 * A directory (GAL) entry found by a search.
 */
public class EmployeeDetail {
    private final String displayName;
    private final String email;

    public EmployeeDetail(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
