/*
 * Signs a user in to Azure Active Directory through ADAL and Volley, and builds the request
 * headers that the app sends later. startAuthenticationWithParameters runs a fixed chain: first an
 * Office 365 token, then an Azure AD Graph token with the user's profile, and then, when a
 * security group is configured, a Graph query of the user's memberships.
 * checkGroupMembersForMatchWithSecurityGroup walks those memberships one request at a time until a
 * display name matches. Each step runs inside the previous step's callback, adds entries to the
 * shared mHeadersMap and reports through AzureListener.
 * checkExpirationAndRefreshTokensWithListener reuses the client ID, resource and user name saved
 * by that chain to renew the tokens once the cached Graph token has expired, and clearCache drops
 * the tokens, the cookies and those saved values.
 */
package com.gardatix.pinpoint.library.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.utils.CompletionBlock;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.APIVersion;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.microsoft.aad.adal.ADALError;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationException;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.AuthenticationSettings;
import com.microsoft.aad.adal.DefaultTokenCacheStore;
import com.microsoft.aad.adal.PromptBehavior;
import com.microsoft.aad.adal.TokenCacheItem;
import com.microsoft.aad.adal.UserInfo;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance serves the whole process. getInstance(Context) must run first, because the
 * no-argument getInstance throws IllegalStateException until an instance exists.
 */
@SuppressWarnings("unused")
public class AzureADManager {
    protected static final String TAG = "AzureADManager";
    /**
     * This is the common authority endpoint, so users of any tenant can sign in through it. The
     * cache lookup in checkExpirationAndRefreshTokensWithListener matches tokens by this exact
     * string.
     */
    private static final String AUTHORITY_URL = "https://login.windows.net/common";
    private static final String GRAPH_URL_STRING = "https://graph.windows.net/";
    static final String LOG_STATUS_FORMAT = "Status:%s Expires:%s Access Token: %s";
    /**
     * getInstance(Context) creates the instance. Both getInstance methods are synchronized, so two
     * threads cannot create two instances.
     */
    private static AzureADManager instance = null;
    /**
     * Holds the context from the latest getInstance(Context) call. acquireToken casts it to
     * Activity, so that call must have passed an Activity before any token request starts.
     */
    private Context mContext;
    /**
     * Built from the application context when the instance is first created, so the queue is not
     * tied to whichever Activity is later stored in mContext.
     */
    private RequestQueue mRequestQueue;
    /**
     * Resources of the context passed at first creation. getInstance(Context) does not refresh
     * this field when it swaps mContext.
     */
    private Resources resources;

    // Values needed for Authentication
    private String mResourceForOffice365 = null;
    /**
     * startAuthenticationWithParameters saves the client ID, redirect URI, tenant and user name,
     * and checkExpirationAndRefreshTokensWithListener reuses them; clearCache sets all of them
     * back to null.
     */
    private String mClientID = null;
    private String mRedirectURI = null;
    private String mTenantString = null;
    private String mUserName = null;
    /**
     * Holds the headers built during one sign-in run, under the keys CEMATokenO365, CEMAADToken,
     * CEMAUserADEmail, CEMAUserADUPN and CEMAUserADName. Each run creates a new map, and that same
     * map object is handed to the listener.
     */
    private HashMap<String, String> mHeadersMap = null;
    // Authentication Context
    private AuthenticationContext mAuthenticationContext = null;

    /**
     * Creates the request queue, the ADAL context and the process-wide ADAL timeouts. Only
     * getInstance(Context) calls this constructor.
     */
    private AzureADManager(Context context) {
        mContext = context;
        // HurlStack makes Volley use HttpURLConnection for its network calls.
        mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext(), new HurlStack());
        resources = mContext.getResources();

        // The AuthenticationContext will be used for the different methods, created here for
        // reusability
        try {
            // The third argument turns on authority validation. If construction throws, the field
            // stays null, and each public method tries again to create it before use.
            mAuthenticationContext = new AuthenticationContext(mContext, AUTHORITY_URL, true);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        // high timeouts so requests over a poor connection are not cut short
        AuthenticationSettings.INSTANCE.setReadTimeOut(60000);
        // Both timeouts are in milliseconds, so 60000 gives each ADAL read and connect 60 seconds.
        // AuthenticationSettings.INSTANCE is shared, so this applies to every ADAL call in the
        // process.
        AuthenticationSettings.INSTANCE.setConnectTimeOut(60000);

    }

    /**
     * The first call creates the instance. Later calls keep the existing queue, ADAL context and
     * saved sign-in values and only swap in the new context, which makes the current Activity the
     * one used for sign-in prompts.
     */
    public static synchronized AzureADManager getInstance(Context context) {
        if (instance == null) {
            instance = new AzureADManager(context);
        } else {
            instance.mContext = context;
        }

        return instance;
    }

    /**
     * For callers with no context at hand. It returns the instance only after getInstance(Context)
     * has created it.
     */
    public static synchronized AzureADManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(AzureADManager.class.getSimpleName()
                    + " is not initialized, call getInstance(..) method first.");
        }

        return instance;
    }

    /**
     * Starts a full sign-in for userName using the settings in api. The steps run strictly in
     * order, each inside the previous callback: the Office 365 token, then the Graph token and
     * user profile, then the optional security-group check. Failures go to onAzureRequestFailure;
     * success calls onAzureRequestSuccessful with mHeadersMap, null and true.
     */
    public void startAuthenticationWithParameters(final String userName, APIVersion api,
                                                  final AzureListener listener) {
        FileLog.d(TAG, "Starting Authentication with parameters");
        // Recreates the ADAL context if the constructor could not build it. Errors here are only
        // logged, and the acquireToken call below needs the field to be set.
        if (mAuthenticationContext == null) {
            FileLog.d(TAG, "Authentication context null");
            try {
                FileLog.d(TAG, "Creating context using Authority URL: " + AUTHORITY_URL);
                mAuthenticationContext = new AuthenticationContext(mContext, AUTHORITY_URL, true);
                FileLog.d(TAG, "context created");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                FileLog.d(TAG, e.getLocalizedMessage());
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
                FileLog.d(TAG, e.getLocalizedMessage());
            }
        }
        // Check if we have needed parameters
        if (userName == null || api == null) {
            // A null user name or APIVersion is rejected before any field changes, so the values
            // saved earlier stay as they were.
            listener.onAzureRequestFailure(
                    mContext.getResources().getString(R.string.PARAMETERS_MISSING_MESSAGE), null);
            return;
        }
        // Check if all important values are existing in the APIVersion object
        final String groupName = api.getSecurityGroup();
        // The values are saved to fields before they are validated, so even a rejected call
        // replaces the values that checkExpirationAndRefreshTokensWithListener uses later.
        mResourceForOffice365 = api.getOffice365ResourceURL();
        mClientID = api.getCloudClientID();
        mRedirectURI = api.getRedirectURI();
        mTenantString = api.getTenantString();
        mUserName = userName;
        // The two constant URLs are not empty, so only the Office 365 resource, client ID,
        // redirect URI, user name and tenant can fail this check. Null and the empty string both
        // count as empty.
        if (TextUtils.isEmpty(AUTHORITY_URL)
                || TextUtils.isEmpty(GRAPH_URL_STRING)
                || TextUtils.isEmpty(mResourceForOffice365)
                || TextUtils.isEmpty(mClientID)
                || TextUtils.isEmpty(mRedirectURI)
                || TextUtils.isEmpty(mUserName)
                || TextUtils.isEmpty(mTenantString)) {

            listener.onAzureRequestFailure(
                    mContext.getResources().getString(R.string.PARAMETERS_MISSING_MESSAGE), null);

            return;
        }
        final String graphAPIURL = GRAPH_URL_STRING + mTenantString;
        FileLog.d(TAG, "----------------------------------------------------");
        FileLog.d(TAG, "Authentication Parameters");
        FileLog.d(TAG, "Authority url: " + AUTHORITY_URL);
        FileLog.d(TAG, "Resource for AD Authentication: " + GRAPH_URL_STRING);
        FileLog.d(TAG, "Security group: " + groupName);
        FileLog.d(TAG, "Resource for office 365: " + mResourceForOffice365);
        FileLog.d(TAG, "Client ID: " + mClientID);
        FileLog.d(TAG, "Redirect URI: " + mRedirectURI);
        FileLog.d(TAG, "Tenant String: " + mTenantString);
        FileLog.d(TAG, "Graph API URL: " + graphAPIURL);
        FileLog.d(TAG, "Username: " + mUserName);
        FileLog.d(TAG, "----------------------------------------------------");

        // Uses a fresh map for each run, so headers from an earlier sign-in do not mix with this
        // one.
        mHeadersMap = new HashMap<>();
        FileLog.d(TAG, "Acquiring Token using Resource for office 365, " +
                "Client ID, Redirect URI, and Username");
        // First step: a token for the Office 365 resource. PromptBehavior.Auto lets ADAL answer
        // from its cache or refresh token when it can and show the sign-in page only when it must.
        // The null argument passes no extra query parameters.
        mAuthenticationContext.acquireToken((Activity) mContext, mResourceForOffice365, mClientID,
                mRedirectURI, mUserName, PromptBehavior.Auto,
                null, new AuthenticationCallback<AuthenticationResult>() {
                    @Override
                    public void onError(Exception exc) {
                        FileLog.e(TAG, "Callback returned error", exc);
                        // A cancelled sign-in gets an extra log line but is otherwise reported
                        // like any other error, using the exception's message.
                        if (exc instanceof AuthenticationException) {
                            AuthenticationException adalExc = (AuthenticationException) exc;
                            FileLog.e(TAG, "Authentication error:" + adalExc.getCode().name());
                            if (adalExc.getCode() == ADALError.AUTH_FAILED_CANCELLED) {
                                FileLog.d(TAG, "Cancelled");
                            }
                        }
                        FileLog.d(TAG, "Authentication error:" + exc.getMessage());
                        listener.onAzureRequestFailure(exc.getMessage(), null);
                    }

                    @Override
                    public void onSuccess(AuthenticationResult authenticationResult) {
                        FileLog.d(TAG, "Request has result");
                        // A result without a usable token counts as a failure, and its error
                        // description becomes the failure message.
                        if (authenticationResult == null
                                || authenticationResult.getAccessToken() == null
                                || authenticationResult.getAccessToken().isEmpty()) {

                            FileLog.d(TAG, "Token is empty");
                            if (authenticationResult != null) {
                                FileLog.d(TAG, "Error code:"
                                        + authenticationResult.getErrorCode() + " Description:"
                                        + authenticationResult.getErrorDescription());
                                listener.onAzureRequestFailure(
                                        authenticationResult.getErrorDescription(), null);
                            }

                        } else {
                            FileLog.d(TAG, "Request is successful");
                            // Only the status and expiry reach the log; the token itself is
                            // replaced by three asterisks.
                            String accessTokenLog = String.format("Status:%s Expires:%s " +
                                            "Access Token: %s",
                                    authenticationResult.getStatus(),
                                    authenticationResult.getExpiresOn().toString(),
                                    "***");

                            FileLog.d(TAG, accessTokenLog);
                            // Stores the Office 365 token before the second request starts, so the
                            // map holds it once the chain succeeds.
                            mHeadersMap.put("CEMATokenO365", authenticationResult.getAccessToken());
                            FileLog.d(TAG, "Acquiring token using Resource for " +
                                    "AD Authentication, Client ID, Redirect URI, and Username");
                            // Second step, which starts only after the first token arrived: a
                            // token for the Graph resource, using the same client, redirect URI
                            // and user. Its user info supplies the profile headers, and its token
                            // authorizes the Graph calls below.
                            mAuthenticationContext.acquireToken((Activity) mContext,
                                    GRAPH_URL_STRING, mClientID, mRedirectURI, mUserName,
                                    PromptBehavior.Auto, null,
                                    new AuthenticationCallback<AuthenticationResult>() {
                                        @Override
                                        public void onError(Exception exc) {
                                            FileLog.e(TAG, "Callback returned error", exc);
                                            if (exc instanceof AuthenticationException) {
                                                AuthenticationException adalExc =
                                                        (AuthenticationException) exc;
                                                FileLog.e(TAG, "Authentication error:"
                                                        + adalExc.getCode().name());
                                                if (adalExc.getCode() ==
                                                        ADALError.AUTH_FAILED_CANCELLED) {
                                                    FileLog.d(TAG, "Cancelled");
                                                }
                                            }
                                            FileLog.d(TAG, "Authentication error:"
                                                    + exc.getMessage());
                                            // Errors in the second step are reported the same way.
                                            // The Office 365 token already stored stays in the
                                            // map, but the listener receives only the message.
                                            listener.onAzureRequestFailure(exc.getMessage(), null);
                                        }

                                        @Override
                                        public void onSuccess(
                                                AuthenticationResult authenticationResult) {
                                            FileLog.d(TAG, "Request has result");
                                            // Applies the same empty-token rule as the first step.
                                            if (authenticationResult == null
                                                    || authenticationResult.getAccessToken() == null
                                                    || authenticationResult.getAccessToken().isEmpty()) {
                                                FileLog.d(TAG, "Token is empty");
                                                if (authenticationResult != null) {
                                                    FileLog.d(TAG, "Error code:"
                                                            + authenticationResult.getErrorCode()
                                                            + " Description:"
                                                            + authenticationResult.getErrorDescription());
                                                    listener.onAzureRequestFailure(authenticationResult.getErrorDescription(), null);
                                                }
                                            } else {
                                                FileLog.d(TAG, "Request is successful");
                                                String accessTokenLog = String.format("Status:%s "
                                                                + "Expires:%s Access Token: %s",
                                                        authenticationResult.getStatus(),
                                                        authenticationResult.getExpiresOn().toString(),
                                                        "***");

                                                FileLog.d(TAG, accessTokenLog);
                                                // Stores the Graph token under its own key, next to
                                                // the Office 365 token.
                                                mHeadersMap.put("CEMAADToken",
                                                        authenticationResult.getAccessToken());
                                                String userId;
                                                final UserInfo info = authenticationResult.getUserInfo();
                                                if (info != null) {
                                                    FileLog.d(TAG, "Result has user info");
                                                    String userMail = info.getDisplayableId();
                                                    // The email and UPN headers are both read from
                                                    // getDisplayableId, so the two carry the same value.
                                                    // The name header holds only the given name.
                                                    String userUPN = info.getDisplayableId();
                                                    String userFullName = info.getGivenName();
                                                    // All three values must be non-empty. Otherwise the
                                                    // run stops with a failure, and no membership
                                                    // request is made.
                                                    if (userMail == null || userMail.length() == 0 ||
                                                            userUPN == null || userUPN.length() == 0 ||
                                                            userFullName == null || userFullName.length() == 0) {

                                                        listener.onAzureRequestFailure(
                                                                "Failure retrieving user information needed for authentication", null);
                                                        return;
                                                    }

                                                    mHeadersMap.put("CEMAUserADEmail", userMail);
                                                    mHeadersMap.put("CEMAUserADUPN", userUPN);
                                                    mHeadersMap.put("CEMAUserADName", userFullName);
                                                    FileLog.d(TAG, "Username, AD Email " +
                                                            "and AD UPN retrieved and saved successfully");

                                                    // With no group configured, sign-in succeeds here
                                                    // without any Graph request, and the map holds all
                                                    // five headers.
                                                    if (groupName == null || groupName.length() == 0) {
                                                        FileLog.d(TAG, "No security group to check");
                                                        // Request was successful
                                                        listener.onAzureRequestSuccessful(mHeadersMap, null,
                                                                true);
                                                        return;
                                                    }

                                                    // The user ID addresses the membership query;
                                                    // without it the group check cannot run, so the run
                                                    // fails.
                                                    userId = info.getUserId();
                                                    if (userId == null || userId.length() == 0) {
                                                        listener.onAzureRequestFailure(
                                                                "Failure retrieving user information needed for authentication",
                                                                null);
                                                        return;
                                                    }

                                                    FileLog.d(TAG, "Requesting users using graphAPIURL, " +
                                                            "and user ID");
                                                    String urlString = graphAPIURL
                                                            + "/users/" + userId
                                                            + "/$links/memberOf?api-version=1.6";

                                                    // The null JSON body makes this a plain GET. The
                                                    // subclass below supplies the bearer header and its
                                                    // own body parsing.
                                                    JsonObjectRequest cemaDataRequest = new JsonObjectRequest(
                                                            Request.Method.GET,
                                                            urlString,
                                                            (JSONObject) null,
                                                            new Response.Listener<JSONObject>() {
                                                                @Override
                                                                public void onResponse(JSONObject response) {
                                                                    FileLog.d(TAG, "Request has result");

                                                                    // The response is serialized again and read with
                                                                    // Gson, so that the value array comes back as a list
                                                                    // of maps, each holding one membership link under
                                                                    // the key url.
                                                                    String jsonString = response.toString();
                                                                    Gson gson = new Gson();
                                                                    ArrayList<LinkedTreeMap> membersArray;
                                                                    FileLog.d(TAG, "Trying to get Linked Tree Map from response");
                                                                    try {
                                                                        LinkedTreeMap cemaObject = gson.fromJson(jsonString, LinkedTreeMap.class);
                                                                        // A missing value key yields null here, which is
                                                                        // treated below like an empty list.
                                                                        membersArray = (ArrayList<LinkedTreeMap>) cemaObject.get("value");
                                                                    } catch (JsonSyntaxException ex) {
                                                                        FileLog.d(TAG, "fromJson: " + ex.getLocalizedMessage());
                                                                        membersArray = null;
                                                                    }

                                                                    // No memberships, or a body that Gson could not
                                                                    // read, means the user cannot be in the group.
                                                                    if (membersArray == null
                                                                            || membersArray.size() == 0) {
                                                                        listener.onAzureRequestFailure(
                                                                                mContext.getResources().getString(R.string.NOT_IN_SECURITY),
                                                                                null);
                                                                        return;
                                                                    }
                                                                    // Passes the Graph token on, so each membership
                                                                    // lookup is authorized the same way as this query.
                                                                    final String token = authenticationResult.getAccessToken();

                                                                    // The list is non-empty at this point.
                                                                    // checkGroupMembersForMatchWithSecurityGroup needs
                                                                    // that, because it reads element 0 first.
                                                                    checkGroupMembersForMatchWithSecurityGroup(membersArray,
                                                                            groupName, token,
                                                                            new CompletionBlock() {
                                                                                @Override
                                                                                public void onCompletion(
                                                                                        Object object) {
                                                                                    // The block receives a Boolean, which is true when
                                                                                    // some membership's display name equals groupName.
                                                                                    boolean isInSecurity = (Boolean) object;
                                                                                    if (isInSecurity) {
                                                                                        listener.onAzureRequestSuccessful(mHeadersMap,
                                                                                                null, true);
                                                                                    } else {
                                                                                        listener.onAzureRequestFailure(mContext.getResources().getString(R.string.NOT_IN_SECURITY),
                                                                                                null);
                                                                                    }
                                                                                }
                                                                            });

                                                                }
                                                            },
                                                            new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError error) {
                                                                    if (error != null) {
                                                                        FileLog.e(TAG, "Response failed with error: " + error.getLocalizedMessage());
                                                                    }
                                                                    // Reports a fixed message whatever the cause, so the
                                                                    // underlying Volley error appears only in the log.
                                                                    listener.onAzureRequestFailure("Failure retrieving user memberships for security check", null);
                                                                }
                                                            }

                                                    ) {
                                                        @Override
                                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                                            Map<String, String> headers = new HashMap<String, String>();
                                                            headers.put("accept", "application/json");
                                                            headers.put("content-type", "application/json");
                                                            // Authorization uses the Graph token from the second
                                                            // step. The other two headers ask for JSON and
                                                            // declare it.
                                                            headers.put("Authorization", "Bearer " + authenticationResult.getAccessToken());
                                                            return headers;
                                                        }

                                                        @Override
                                                        protected Response parseNetworkResponse(NetworkResponse response) {
                                                            try {
                                                                // Decodes the body with the charset named in the
                                                                // Content-Type header. Volley's HttpHeaderParser
                                                                // falls back to ISO-8859-1 when no charset is given.
                                                                String jsonString =
                                                                        new String(response.data,
                                                                                HttpHeaderParser.parseCharset(response.headers));
                                                                // The cache entry comes from the response headers. A
                                                                // body that is not a JSON object, including an empty
                                                                // one, throws JSONException, which becomes a
                                                                // ParseError delivered to the error listener.
                                                                return Response.success(new JSONObject(jsonString),
                                                                        HttpHeaderParser.parseCacheHeaders(response));
                                                            } catch (UnsupportedEncodingException e) {
                                                                return Response.error(new ParseError(e));
                                                            } catch (JSONException je) {
                                                                return Response.error(new ParseError(je));
                                                            }
                                                        }
                                                    };

                                                    // Sets a 5000 ms first timeout, up to 3 retries and
                                                    // a backoff multiplier of 1.0. Volley adds the
                                                    // timeout times the multiplier after each try, so
                                                    // the attempts get 5000, 10000, 20000 and 40000 ms.
                                                    cemaDataRequest.setRetryPolicy(
                                                            new DefaultRetryPolicy(5000, 3, 1.0f));
                                                    // The tag lets callers cancel these GETs as a group
                                                    // by calling RequestQueue.cancelAll with the same
                                                    // tag.
                                                    cemaDataRequest.setTag("GET_REQUEST_SPECIAL");
                                                    // Volley performs the request off the main thread
                                                    // and delivers the listener callbacks on the main
                                                    // thread.
                                                    mRequestQueue.add(cemaDataRequest);
                                                } else {
                                                    // A Graph result without user info cannot fill the
                                                    // profile headers, so the run fails.
                                                    listener.onAzureRequestFailure("Failure retrieving user information needed for authentication", null);
                                                }

                                            }
                                        }
                                    });

                        }
                    }
                });

    }

    // Fetches the group of the first membership and compares its display name with the
    // security group; on mismatch the remaining memberships are checked one by one
    private void checkGroupMembersForMatchWithSecurityGroup(final ArrayList<LinkedTreeMap>
                                                                    memberships, final String securityGroup, final String accessToken,
                                                            final CompletionBlock block) {
        FileLog.d(TAG, "Checking group members for match with security group");
        // Copies the list so that removing the head below does not change the caller's list; each
        // recursive call works on its own shorter copy.
        final ArrayList<LinkedTreeMap> membershipList = new ArrayList<LinkedTreeMap>(memberships);
        // Element 0 must exist: the caller checks for emptiness, and the recursion below continues
        // only while elements remain. A membership without a url ends the whole search with false,
        // without looking at later entries.
        String curl = (String) membershipList.get(0).get("url");
        if (curl == null || curl.length() == 0) {
            FileLog.d(TAG, "No URL from membership");
            block.onCompletion(false);
            return;
        }

        // The version is appended with a question mark, so the link url is expected to carry no
        // query of its own.
        curl += "?api-version=1.6";
        FileLog.d(TAG, "Requesting API-Version 1.6");

        // Fetches the directory object behind the link; its JSON carries the displayName compared
        // below.
        JsonObjectRequest cemaDataRequest = new JsonObjectRequest(Request.Method.GET, curl,
                (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                FileLog.d(TAG, "Request has response");

                String jsonString = response.toString();
                Gson gson = new Gson();
                HashMap<String, String> membersHash = null;
                FileLog.d(TAG, "attempting to get hashmap from response");
                try {
                    // JSON that Gson cannot read leaves the map null, which then counts as a
                    // mismatch.
                    membersHash = gson.fromJson(jsonString, HashMap.class);
                } catch (
                        JsonSyntaxException ex) {
                    FileLog.d(TAG, "fromJson: " + ex.getLocalizedMessage());
                    membersHash = null;
                }

                String cmpString = null;
                if (membersHash == null) {
                    cmpString = null;
                } else {
                    cmpString = membersHash.get("displayName");
                }
                // The comparison is exact and case-sensitive, and a missing name counts as a
                // mismatch.
                if (cmpString == null || !cmpString.equals(securityGroup)) {
                    FileLog.d(TAG, "Group displayname doesnt match security group");
                    // For example, three memberships where only the second matches take two
                    // requests: the first mismatches and is removed, and the call on the
                    // two-element remainder matches and reports true.
                    membershipList.remove(0);
                    if (membershipList.size() > 0) {
                        // check the remaining memberships
                        checkGroupMembersForMatchWithSecurityGroup(membershipList,
                                securityGroup, accessToken, new CompletionBlock() {
                                    @Override
                                    public void onCompletion(Object object) {
                                        // Passes the nested result straight up, so the original
                                        // caller's block receives the final answer.
                                        block.onCompletion(object);
                                    }
                                });
                    } else {
                        // The last membership was checked without a match.
                        block.onCompletion(false);
                    }
                } else {
                    block.onCompletion(true);
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            FileLog.e(TAG, "Response failed with error: " + error.getLocalizedMessage());
                        }
                        // A failed request for one membership ends the search with false instead
                        // of moving on to the next membership.
                        block.onCompletion(false);
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("accept", "application/json");
                headers.put("content-type", "application/json");
                // Uses the Graph token handed in by the caller.
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString =
                            new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(new JSONObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (
                        JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        // Uses the same retry schedule and tag as the membership query.
        cemaDataRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        cemaDataRequest.setTag("GET_REQUEST_SPECIAL");
        mRequestQueue.add(cemaDataRequest);

    }

    /**
     * Renews both tokens only when the cached Graph token for the saved client ID has expired.
     * Otherwise it reports success with null headers and false and makes no request. It relies on
     * the values saved by an earlier startAuthenticationWithParameters call, and it runs no
     * security-group check.
     */
    public void checkExpirationAndRefreshTokensWithListener(final AzureListener listener) {
        if (mAuthenticationContext == null) {
            try {
                mAuthenticationContext = new AuthenticationContext(mContext, AUTHORITY_URL, true);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }
        // Takes the first cached item issued by AUTHORITY_URL to mClientID for the Graph resource.
        // After clearCache, mClientID is null, so equals never matches and the method reports
        // false.
        TokenCacheItem userToken = null;
        // The cast expects ADAL's default cache store, whose getAll iterates over every cached
        // token item.
        DefaultTokenCacheStore cache = (DefaultTokenCacheStore) mAuthenticationContext.getCache();
        Iterator postIterator = cache.getAll();
        while (postIterator.hasNext()) {
            TokenCacheItem tempToken = (TokenCacheItem) postIterator.next();
            if (tempToken != null && tempToken.getAuthority() != null
                    && tempToken.getClientId() != null && tempToken.getResource() != null
                    && tempToken.getAuthority().equals(AUTHORITY_URL)
                    && tempToken.getClientId().equals(mClientID)
                    && tempToken.getResource().equals(GRAPH_URL_STRING)) {
                userToken = tempToken;
                break;
            }
        }

        // The false flag with null headers means nothing was refreshed: there was no matching
        // token, no expiry date, or a token that is still valid.
        if (userToken == null) {
            listener.onAzureRequestSuccessful(null, null, false);
        } else {
            if (userToken.getExpiresOn() == null) {
                listener.onAzureRequestSuccessful(null, null, false);
            } else {
                // ADAL's TokenCacheItem.isTokenExpired judges the stored expiry date against the
                // current time.
                boolean isTokenExpired = TokenCacheItem.isTokenExpired(userToken.getExpiresOn());
                if (!isTokenExpired) {
                    listener.onAzureRequestSuccessful(null, null, false);
                } else {
                    // Starts a new header map for the renewal, which repeats the two token
                    // requests of a full sign-in using the saved values.
                    mHeadersMap = new HashMap<>();
                    // Requests the Office 365 token first and then the Graph token inside its
                    // callback, in the same order as startAuthenticationWithParameters.
                    mAuthenticationContext.acquireToken((Activity) mContext, mResourceForOffice365,
                            mClientID, mRedirectURI, mUserName, PromptBehavior.Auto,
                            null, new AuthenticationCallback<AuthenticationResult>() {
                                @Override
                                public void onError(Exception exc) {
                                    FileLog.e(TAG, "Callback returned error", exc);
                                    if (exc instanceof AuthenticationException) {
                                        AuthenticationException adalExc = (AuthenticationException) exc;
                                        FileLog.e(TAG, "Authentication error:" + adalExc.getCode().name());
                                        if (adalExc.getCode() == ADALError.AUTH_FAILED_CANCELLED) {
                                            FileLog.d(TAG, "Cancelled");
                                        }
                                    }
                                    FileLog.d(TAG, "Authentication error:" + exc.getMessage());
                                    listener.onAzureRequestFailure(exc.getMessage(), null);
                                }

                                @Override
                                public void onSuccess(AuthenticationResult authenticationResult) {
                                    FileLog.d(TAG, "Callback has result");
                                    if (authenticationResult == null
                                            || authenticationResult.getAccessToken() == null
                                            || authenticationResult.getAccessToken().isEmpty()) {

                                        FileLog.d(TAG, "Token is empty");
                                        if (authenticationResult != null) {
                                            FileLog.d(TAG, "Error code:"
                                                    + authenticationResult.getErrorCode()
                                                    + " Description:"
                                                    + authenticationResult.getErrorDescription());
                                            listener.onAzureRequestFailure(
                                                    authenticationResult.getErrorDescription(), null);
                                        }

                                    } else {
                                        String accessTokenLog = String.format("Status:%s Expires:%s "
                                                        + "Access Token: %s", authenticationResult.getStatus(),
                                                authenticationResult.getExpiresOn().toString(),
                                                "***");

                                        FileLog.d(TAG, accessTokenLog);
                                        // Stores the Office 365 token before the Graph token is
                                        // requested, so both end up in the renewed map.
                                        mHeadersMap.put("CEMATokenO365", authenticationResult.getAccessToken());
                                        mAuthenticationContext.acquireToken((Activity) mContext, GRAPH_URL_STRING,
                                                mClientID, mRedirectURI, mUserName, PromptBehavior.Auto,
                                                null, new AuthenticationCallback<AuthenticationResult>() {
                                                    @Override
                                                    public void onError(Exception exc) {
                                                        FileLog.e(TAG, "Callback returned error", exc);
                                                        if (exc instanceof AuthenticationException) {
                                                            AuthenticationException adalExc =
                                                                    (AuthenticationException) exc;
                                                            FileLog.e(TAG, "Authentication error:"
                                                                    + adalExc.getCode().name());
                                                            if (adalExc.getCode() ==
                                                                    ADALError.AUTH_FAILED_CANCELLED) {
                                                                FileLog.d(TAG, "Cancelled");
                                                            }
                                                        }
                                                        FileLog.d(TAG, "Authentication error:"
                                                                + exc.getMessage());
                                                        listener.onAzureRequestFailure(exc.getMessage(), null);
                                                    }

                                                    @Override
                                                    public void onSuccess(AuthenticationResult authenticationResult) {
                                                        FileLog.d(TAG, "Callback has result");
                                                        if (authenticationResult == null
                                                                || authenticationResult.getAccessToken() == null
                                                                || authenticationResult.getAccessToken().isEmpty()) {

                                                            FileLog.d(TAG, "Token is empty");
                                                            if (authenticationResult != null) {
                                                                FileLog.d(TAG, "Error code:"
                                                                        + authenticationResult.getErrorCode() +
                                                                        " Description:" + authenticationResult.getErrorDescription());
                                                                listener.onAzureRequestFailure(
                                                                        authenticationResult.getErrorDescription(), null);
                                                            }
                                                        } else {
                                                            FileLog.d(TAG, String.format("Status:%s Expires:%s "
                                                                            + "Access Token: %s",
                                                                    authenticationResult.getStatus(),
                                                                    authenticationResult.getExpiresOn().toString(),
                                                                    "***"));
                                                            // Stores the renewed Graph token under the same key
                                                            // that a full sign-in uses.
                                                            mHeadersMap.put("CEMAADToken",
                                                                    authenticationResult.getAccessToken());
                                                            String userId;
                                                            // The profile headers follow the same non-empty
                                                            // rules as in a full sign-in, and the renewed map is
                                                            // reported with the true flag.
                                                            final UserInfo info = authenticationResult.getUserInfo();
                                                            if (info != null) {
                                                                String userMail = info.getDisplayableId();
                                                                String userUPN = info.getDisplayableId();
                                                                String userFullName = info.getGivenName();
                                                                if (userMail == null || userMail.length() == 0 ||
                                                                        userUPN == null || userUPN.length() == 0 ||
                                                                        userFullName == null || userFullName.length() == 0) {

                                                                    listener.onAzureRequestFailure(
                                                                            "Failure retrieving user information needed for authentication", null);
                                                                } else {
                                                                    mHeadersMap.put("CEMAUserADEmail", userMail);
                                                                    mHeadersMap.put("CEMAUserADUPN", userUPN);
                                                                    mHeadersMap.put("CEMAUserADName", userFullName);
                                                                    // Request was successful
                                                                    listener.onAzureRequestSuccessful(mHeadersMap,
                                                                            null, true);
                                                                }

                                                            } else {
                                                                // Without user info the profile headers cannot be
                                                                // rebuilt, so the renewal fails.
                                                                listener.onAzureRequestFailure("Failure retrieving user information needed for authentication", null);
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                }
                            });
                }
            }
        }
    }


    /**
     * Signs the user out locally. ADAL tokens and WebView cookies go first, then the saved sign-in
     * values, so a later expiry check finds nothing to renew and a new sign-in must supply fresh
     * parameters.
     */
    public void clearCache() {
        removeTokens();
        removeCookies();

        mResourceForOffice365 = null;
        mClientID = null;
        mRedirectURI = null;
        mTenantString = null;
        mUserName = null;
        mHeadersMap = null;
    }

    /**
     * Must be called from the hosting Activity's onActivityResult so that ADAL can finish an
     * interactive sign-in it started there. Before the ADAL context exists, the result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mAuthenticationContext != null) {
            mAuthenticationContext.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clears every WebView cookie in the app, not only those of the sign-in pages, so the next
     * interactive sign-in starts without the previous session.
     */
    private void removeCookies() {
        // CookieSyncManager.getInstance throws unless createInstance ran first, so this call must
        // stay ahead of the sync below.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // Flushes the cookie removal to persistent storage.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Removes every token in ADAL's cache, for all users and resources. It creates the ADAL
     * context first if the constructor could not.
     */
    public void removeTokens() {
        if (mAuthenticationContext == null) {
            try {
                mAuthenticationContext = new AuthenticationContext(mContext, AUTHORITY_URL, true);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }
        mAuthenticationContext.getCache().removeAll();
    }

}
