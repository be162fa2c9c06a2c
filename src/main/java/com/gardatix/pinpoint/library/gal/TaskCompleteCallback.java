package com.gardatix.pinpoint.library.gal;

/**
 * Told the outcome of a connection check: success, the HTTP status (or -101 SSL peer unverified,
 * -102 unknown host, -103 timed out), the ActiveSync status of the provisioning and an error text.
 */
public interface TaskCompleteCallback {
    void taskComplete(boolean taskStatus, int statusCode, int requestStatus, String errorString);
}
