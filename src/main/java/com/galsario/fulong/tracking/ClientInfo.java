/*
 * Carries the description of the client that prefixes every tracking report, rendered as a
 * comma-separated key=value list. Fields start with defaults and are overridden through the
 * setters before toString is called.
 */
package com.galsario.fulong.tracking;

import android.text.TextUtils;

public class ClientInfo {

    /**
     * apiVersion, protocol and app have no setters, so they always render with these defaults.
     */
    private String apiVersion = "3";

    private String protocol = "2";

    private String app = "1";

    private String appVersion = "0.0.0.0";

    private String clientId = "";

    private String osType = "2";

    private String osVersion = "0";

    private String devType = "0";




    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String toString() {
        // toString refuses to render without a client id or with device type still at its default
        // "0"; both must be set first.
        if (TextUtils.isEmpty(clientId)) {
            throw new AssertionError("clientId (UUID) should not be null");
        }

        if ("0".equals(devType)) {
            throw new AssertionError("clientDevType should not be 0");
        }

        StringBuilder anex = new StringBuilder();
        anex.append("ver").append("=").append(apiVersion).append(",");
        anex.append("p").append("=").append(protocol).append(",");
        anex.append("a").append("=").append(app).append(",");
        anex.append("v").append("=").append(appVersion).append(",");
        anex.append("id").append("=").append(clientId).append(",");
        anex.append("os").append("=").append(osType).append(",");
        anex.append("osver").append("=").append(osVersion).append(",");
        anex.append("d").append("=").append(devType);
        return anex.toString();
    }
}
