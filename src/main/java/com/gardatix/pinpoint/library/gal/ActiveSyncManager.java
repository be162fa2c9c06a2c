package com.gardatix.pinpoint.library.gal;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An account on an Exchange ActiveSync server: finds the protocol version the server speaks,
 * provisions the device for a policy key and searches the global address list (GAL).
 */
public class ActiveSyncManager {
    static final int PROVISION = 14 * 64 + 5;
    static final int POLICY_TYPE = 14 * 64 + 8;
    static final int POLICY_KEY = 14 * 64 + 9;
    static final int PROVISION_STATUS = 14 * 64 + 11;
    static final int SEARCH = 15 * 64 + 5;
    static final int SEARCH_STORE = 15 * 64 + 7;
    static final int SEARCH_NAME = 15 * 64 + 8;
    static final int SEARCH_QUERY = 15 * 64 + 9;
    static final int SEARCH_OPTIONS = 15 * 64 + 10;
    static final int SEARCH_RANGE = 15 * 64 + 11;
    static final int SEARCH_STATUS = 15 * 64 + 12;
    static final int SEARCH_RESULT = 15 * 64 + 14;
    static final int GAL_DISPLAY_NAME = 16 * 64 + 5;
    static final int GAL_EMAIL_ADDRESS = 16 * 64 + 15;

    /** The versions this client speaks, oldest first. */
    private static final String[] VERSIONS = { "2.5", "12.0", "12.1", "14.0", "14.1" };
    private static final int HTTP_NEEDS_PROVISIONING = 449;

    private final Context mContext;
    private final String mServerName;
    private final String mDomain;
    private final String mUserName;
    private final String mPassword;
    private final boolean mUseSSL;
    private final boolean mAcceptAllCerts;
    private String mPolicyKey;
    private String mActiveSyncVersion;
    private String mDeviceId;
    private ArrayList<EmployeeDetail> mList = new ArrayList<>();

    public ActiveSyncManager(Context context, String serverName, String domain, String userName, String password,
                             boolean useSSL, boolean acceptAllCerts, String policyKey, String activeSyncVersion,
                             String deviceId) {
        mContext = context.getApplicationContext();
        mServerName = serverName;
        mDomain = domain;
        mUserName = userName;
        mPassword = password;
        mUseSSL = useSSL;
        mAcceptAllCerts = acceptAllCerts;
        mPolicyKey = policyKey;
        mActiveSyncVersion = activeSyncVersion;
        mDeviceId = deviceId;
    }

    /**
     * Checks the account and picks a device id; false when there is no server or user.
     */
    public boolean Initialize() {
        if (TextUtils.isEmpty(mServerName) || TextUtils.isEmpty(mUserName)) {
            return false;
        }
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(mDeviceId)) {
                mDeviceId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        return true;
    }

    public ArrayList<EmployeeDetail> getList() {
        return mList;
    }

    public void setList(ArrayList<EmployeeDetail> list) {
        mList = list;
    }

    /**
     * Asks the server (OPTIONS) which versions it speaks and keeps the newest one this client
     * speaks too. Returns the HTTP status.
     */
    public int getExchangeServerVersion() throws IOException {
        HttpURLConnection connection = CommandRequest.open(CommandRequest.serverUri(mServerName, mUseSSL), "OPTIONS", mAcceptAllCerts);
        connection.setRequestProperty("Authorization", CommandRequest.basicCredentials(mDomain, mUserName, mPassword));
        String versions = connection.getHeaderField("MS-ASProtocolVersions");
        int status = connection.getResponseCode();
        connection.disconnect();
        if (versions != null) {
            for (String version : VERSIONS) {
                for (String offered : versions.split(",")) {
                    if (offered.trim().equals(version)) {
                        mActiveSyncVersion = version;
                    }
                }
            }
        }
        return status;
    }

    /**
     * Provisions the device: asks for the policy, then acknowledges it with the temporary key and
     * keeps the final policy key. Returns the ActiveSync status (1 is success), or the HTTP status
     * when the server refused the request.
     */
    public int provisionDevice() throws IOException {
        final String policyType = new AckProvisionRequest(mServerName, mDeviceId, mUseSSL, mActiveSyncVersion,
                mAcceptAllCerts, "", "", false).getPolicyType();
        CommandRequest.Response response = command("Provision", serializer -> serializer.start(PROVISION)
                .start(PROVISION + 1).start(PROVISION + 2).data(POLICY_TYPE, policyType).end().end().end()).execute();
        if (response.statusCode != HttpURLConnection.HTTP_OK) {
            return response.statusCode;
        }
        WbxmlElement answer = WbxmlElement.parse(response.body);
        String status = answer.textOf(PROVISION_STATUS);
        if (!"1".equals(status)) {
            return status == null ? 0 : Integer.parseInt(status.trim());
        }
        AckProvisionRequest ack = new AckProvisionRequest(mServerName, mDeviceId, mUseSSL, mActiveSyncVersion,
                mAcceptAllCerts, "0", answer.textOf(POLICY_KEY), false);
        ack.setCredentials(mDomain, mUserName, mPassword);
        response = ack.execute();
        if (response.statusCode != HttpURLConnection.HTTP_OK) {
            return response.statusCode;
        }
        answer = WbxmlElement.parse(response.body);
        mPolicyKey = answer.textOf(POLICY_KEY);
        status = answer.textOf(PROVISION_STATUS);
        return status == null ? 0 : Integer.parseInt(status.trim());
    }

    /**
     * Searches the GAL for the name; the list then holds the people found (up to 100). Returns
     * how many were found.
     */
    public int searchGAL(final String name) throws IOException {
        Body search = serializer -> serializer.start(SEARCH).start(SEARCH_STORE)
                .data(SEARCH_NAME, "GAL").data(SEARCH_QUERY, name)
                .start(SEARCH_OPTIONS).data(SEARCH_RANGE, "0-99").end().end().end();
        CommandRequest.Response response = command("Search", search).execute();
        if (response.statusCode == HTTP_NEEDS_PROVISIONING && provisionDevice() == 1) {
            response = command("Search", search).execute();
        }
        List<EmployeeDetail> found = new ArrayList<>();
        if (response.statusCode == HttpURLConnection.HTTP_OK && response.body.length > 0) {
            for (WbxmlElement result : WbxmlElement.parse(response.body).findAll(SEARCH_RESULT, new ArrayList<>())) {
                String email = result.textOf(GAL_EMAIL_ADDRESS);
                if (!TextUtils.isEmpty(email)) {
                    String displayName = result.textOf(GAL_DISPLAY_NAME);
                    found.add(new EmployeeDetail(TextUtils.isEmpty(displayName) ? email : displayName, email));
                }
            }
        }
        mList.clear();
        mList.addAll(found);
        return found.size();
    }

    private interface Body {
        void write(Serializer serializer) throws IOException;
    }

    private CommandRequest command(String command, final Body body) {
        CommandRequest request = new CommandRequest(mServerName, mDeviceId, mUseSSL, mActiveSyncVersion, mAcceptAllCerts, mPolicyKey) {
            @Override
            protected void generateWBXMLPayload() throws IOException {
                Serializer serializer = new Serializer();
                body.write(serializer);
                serializer.done();
                setWbxmlBytes(serializer.toByteArray());
            }
        };
        request.setUri(request.getUri() + command);
        request.setCredentials(mDomain, mUserName, mPassword);
        return request;
    }
}
