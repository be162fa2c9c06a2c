package com.gardatix.pinpoint.library.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.location.PinPointLocation;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.APIConfiguration;
import com.gardatix.pinpoint.model.APIResult;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.APIUser;
import com.gardatix.pinpoint.model.APIVersion;
import com.gardatix.pinpoint.model.BeaconConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the workplace (Fusion) server. Every request goes through {@link NetworkRequest}; results
 * come back as the model/API* classes. The REST paths the app uses are all in this class, under
 * "<domain>/fusion/api" (or the ServerURLPath that the version check returns).
 */
public class FusionManager {

    private static final String TAG = FusionManager.class.getSimpleName();

    private static final String PREFERENCES = "PinPoint_Preferences";
    private static final String API_PATH = "/fusion/api";
    private static final String APP_TYPE = "PinPoint";
    private static final int CLIENT_API_VERSION = 2;
    private static final String VERSION_MATCH = "S_VERSION_MATCH";
    private static final String STREET_VIEW_URL = "https://maps.googleapis.com/maps/api/streetview";

    private static FusionManager instance = null;

    private final Context mContext;
    private final RequestQueue mRequestQueue;
    private final CachedResourcesManager mCachedResourcesManager;
    private final Gson mGson = new Gson();

    private boolean mUserIsLoggedOn = false;
    private String mFusionDomain = null;
    private String mUserName = "";
    private String mAuthorizationToken = null;
    private Integer mFusionServerAPIVersion = null;

    private FusionManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(mContext.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
        mCachedResourcesManager = new CachedResourcesManager(mContext);
    }

    public static synchronized FusionManager getInstance(Context context) {
        if (instance == null) {
            instance = new FusionManager(context);
        }
        return instance;
    }

    public static synchronized FusionManager getInstance() {
        return getInstance(Application.getInstance());
    }

    public boolean getmUserIsLoggedOn() {
        return mUserIsLoggedOn;
    }

    public void setmUserIsLoggedOn(boolean userIsLoggedOn) {
        mUserIsLoggedOn = userIsLoggedOn;
    }

    /** The ServerVersionID of the last version check, null before one succeeded. */
    public Integer getFusionServerAPIVersion() {
        return mFusionServerAPIVersion;
    }

    public APIUser getCachedUserResource() {
        return mCachedResourcesManager.getCachedUserResource();
    }

    /** Forgets the cached user, configuration and beacons and the server session. */
    public void clearAllCachedResources() {
        mCachedResourcesManager.clearAllCachedResources();
        mAuthorizationToken = null;
        mFusionDomain = null;
        mUserName = "";
        mFusionServerAPIVersion = null;
    }

    /**
     * Finds the server for a user: the Fusion domain of the advanced settings when usePreferredDomain,
     * else the domain of the user's e-mail address. Succeeds with the domain once its host resolves.
     */
    public void resolveFusionDomainUsingUserName(String userName, boolean usePreferredDomain, final FusionListener listener) {
        String domain = "";
        if (usePreferredDomain) {
            domain = preferences().getString("Fusion_Domain_Host", "").trim();
        } else if (userName != null && userName.indexOf('@') >= 0) {
            domain = userName.substring(userName.lastIndexOf('@') + 1).trim();
        }
        if (domain.length() == 0) {
            listener.onFusionRequestFailure(mContext.getString(R.string.CANNOT_CONTACT_SERVER), null);
            return;
        }
        final String fusionDomain = domain;
        mUserName = userName != null ? userName : "";
        FileLog.i(TAG, "Resolving Fusion domain: " + fusionDomain);
        NetworkRequest.resolveHostForDomain(Uri.parse("http://" + fusionDomain).getHost(), new NetworkRequestListener() {
            @Override
            public void onHostResolution(boolean isSuccess, String hostIPAddress) {
                if (isSuccess) {
                    mFusionDomain = fusionDomain;
                    preferences().edit().putString("Fusion_Directory_Domain_Host", fusionDomain).commit();
                    listener.onFusionRequestSuccessful(fusionDomain, hostIPAddress, 0);
                } else {
                    listener.onFusionRequestFailure(mContext.getString(R.string.CANNOT_CONTACT_SERVER), null);
                }
            }

            @Override
            public void onNetworkRequestSuccess(String response, String authorizationToken) { }

            @Override
            public void onNetworkRequestFailure(VolleyError volleyError) { }

            @Override
            public void onFileDownloadSuccess(byte[] imageBuffer) { }
        });
    }

    /**
     * Asks the server whether it serves this app at this API version. S_VERSION_MATCH succeeds with the
     * APIVersion; any other ResultStatus fails with that status and the APIVersion.
     */
    public void checkVersionSupported(final FusionListener listener) {
        String url = domainURL() + "/version?AppType=" + APP_TYPE + "&APIVersion=" + CLIENT_API_VERSION
                + "&UserName=" + Uri.encode(mUserName);
        new FusionRequest(listener) {
            @Override
            void onResult(String response, APIResult result) {
                APIVersion version = result.getAPIVersions().get(0);
                String status = version.getResultStatus();
                FileLog.i(TAG, "Version check: " + status);
                if (VERSION_MATCH.equals(status)) {
                    mFusionServerAPIVersion = version.getServerVersionID();
                    listener.onFusionRequestSuccessful(version, status, 0);
                } else {
                    listener.onFusionRequestFailure(status != null ? status : networkError(), version);
                }
            }
        }.create().performGETRequest(url);
    }

    /**
     * Signs in with Basic credentials, or with the federated (Azure AD) headers when there are any. The
     * server answers with the CEMAToken session header that every later request carries.
     */
    public void authenticateWithParameters(String userName, String password, HashMap<String, String> federatedHeaders,
                                           final FusionListener listener) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("UserName", userName);
        body.put("AppType", APP_TYPE);
        body.put("DeviceName", Build.MODEL);

        mAuthorizationToken = null;
        NetworkRequest request = new FusionRequest(listener) {
            @Override
            void onResult(String response, APIResult result) {
                if (mAuthorizationToken == null) {
                    listener.onFusionRequestFailure(networkError(), null);
                    return;
                }
                listener.onFusionRequestSuccessful(result, result.getStatus(), 0);
            }
        }.create();
        if (federatedHeaders != null && federatedHeaders.size() > 0) {
            request.federatedHeaders = federatedHeaders;
        } else {
            String credentials = userName + ":" + (password != null ? password : "");
            request.authorizationCredentials = Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        request.performPOSTRequest(apiURL() + "/authenticate", body.toString());
    }

    /** The sites, their rooms and the rooms' beacons. Falls back on the cached copy when offline. */
    public void getBeaconsDictionary(final FusionListener listener) {
        new FusionRequest(listener) {
            @Override
            void onResponse(String response) {
                BeaconConfig beacons = mGson.fromJson(response, BeaconConfig.class);
                mCachedResourcesManager.cacheBeaconsResource(response);
                listener.onFusionRequestSuccessful(beacons, response, 0);
            }

            @Override
            Object cached() {
                return mCachedResourcesManager.getCachedBeaconsResource();
            }
        }.create().performGETRequest(apiURL() + "/beacons");
    }

    /** The signed-in user; the answer is cached for getCachedUserResource. */
    public void searchForUser(final FusionListener listener) {
        new UserRequest(listener).create().performGETRequest(apiURL() + "/users/current");
    }

    /** Saves the user's favourites, default location, subject and searches on the server. */
    public void updateUserWithUser(APIUser user, final FusionListener listener) {
        new UserRequest(listener).create().performPUTRequest(apiURL() + "/users/current", mGson.toJson(user, APIUser.class));
    }

    public void downloadConfiguration(final FusionListener listener) {
        new FusionRequest(listener) {
            @Override
            void onResult(String response, APIResult result) {
                APIConfiguration configuration = result.getAPIConfigurations().get(0);
                mCachedResourcesManager.cacheConfigurationResource(configuration);
                listener.onFusionRequestSuccessful(configuration, response, 0);
            }

            @Override
            Object cached() {
                return mCachedResourcesManager.getCachedConfigurationResource();
            }
        }.create().performGETRequest(apiURL() + "/configuration");
    }

    public void searchForAssetTypes(final FusionListener listener) {
        new FusionRequest(listener) {
            @Override
            void onResult(String response, APIResult result) {
                listener.onFusionRequestSuccessful(new ArrayList<>(result.getAPIAssetTypes()), response, result.getAPIAssetTypes().size());
            }
        }.create().performGETRequest(apiURL() + "/assettypes");
    }

    public void searchForRoomCategories(final FusionListener listener) {
        new FusionRequest(listener) {
            @Override
            void onResult(String response, APIResult result) {
                listener.onFusionRequestSuccessful(new ArrayList<>(result.getAPIRoomCategories()), response, result.getAPIRoomCategories().size());
            }
        }.create().performGETRequest(apiURL() + "/roomcategories");
    }

    /** Rooms in (and then around) a region path, one page; availability is AvailableNow, AvailableFifteen or AvailableThirty. */
    public void searchForRoomsWithRegionPath(String regionPath, int pageNumber, int pageSize, String lastRoomID,
                                             String availability, FusionListener listener) {
        StringBuilder query = new StringBuilder();
        appendParameter(query, "RegionPath", regionPath);
        searchForRooms("/nearbyrooms?", query, false, null, pageNumber, pageSize, lastRoomID, availability, listener);
    }

    /** Rooms beside a room (its region first), one page. */
    public void searchForRoomsWithAdjacentRoomID(String roomID, int pageNumber, int pageSize, String lastRoomID,
                                                 String availability, FusionListener listener) {
        StringBuilder query = new StringBuilder();
        appendParameter(query, "AdjacentRoomID", roomID);
        searchForRooms("/nearbyrooms?", query, false, null, pageNumber, pageSize, lastRoomID, availability, listener);
    }

    /**
     * Rooms matching the search form's parameters (RoomName/RoomID as APIRoom JSON, RoomLocation as
     * PinPointLocation JSON, RegionPath, Capacity, RoomCategory, AssetTypes, EndPointType and the
     * AvailibilityStart/AvailibilityEnd window), one page. saveSearch makes the server keep the search
     * as the user's last one, and under the tag when there is one.
     */
    public void searchForRoomsWithParameters(HashMap<String, String> parameters, boolean saveSearch, String tag,
                                             int pageNumber, int pageSize, String lastRoomID, String availability,
                                             FusionListener listener) {
        HashMap<String, String> search = parameters != null ? parameters : new HashMap<String, String>();
        StringBuilder query = new StringBuilder();
        String roomJson = search.get("RoomName") != null && search.get("RoomName").length() > 0 ? search.get("RoomName") : search.get("RoomID");
        APIRoom room = fromJson(roomJson, APIRoom.class);
        if (room != null) {
            appendParameter(query, "RoomID", room.getRoomID());
            appendParameter(query, "InternalRoomName", room.getRoomName());
        }
        for (String key : new String[]{"RegionPath", "Capacity", "RoomCategory", "AssetTypes", "EndPointType"}) {
            appendParameter(query, key, search.get(key));
        }
        PinPointLocation location = fromJson(search.get("RoomLocation"), PinPointLocation.class);
        if (location != null && location.getmLocation() != null) {
            appendParameter(query, "Latitude", String.valueOf(location.getmLocation().getLatitude()));
            appendParameter(query, "Longitude", String.valueOf(location.getmLocation().getLongitude()));
        }
        appendParameter(query, "AvailibilityStart", search.get("AvailibilityStart"));
        appendParameter(query, "AvailibilityEnd", search.get("AvailibilityEnd"));
        searchForRooms("/rooms?", query, saveSearch, tag, pageNumber, pageSize, lastRoomID, availability, listener);
    }

    /** One room with its appointments from now to windowMinutes ahead (the rest of the day when null). */
    public void searchForRoomWithRoomIdAndAppointmentWindow(String roomID, Integer windowMinutes, final FusionListener listener) {
        String url = apiURL() + "/rooms/" + Uri.encode(roomID) + (windowMinutes != null ? "?AppointmentWindow=" + windowMinutes : "");
        new FusionRequest(listener) {
            @Override
            void onResult(String response, APIResult result) {
                listener.onFusionRequestSuccessful(result.getAPIRooms().get(0), response, 1);
            }
        }.create().performGETRequest(url);
    }

    /** The server's appointment with this groupware id, held in the room with this e-mail address or location. */
    public void searchForAppointmentWithAppointmentIdAndRoomInfo(String appointmentID, String roomEmail, String location,
                                                                 final FusionListener listener) {
        StringBuilder query = new StringBuilder();
        appendParameter(query, "AppointmentID", appointmentID);
        appendParameter(query, "RoomEmail", roomEmail);
        appendParameter(query, "Location", location);
        new FusionRequest(listener) {
            @Override
            void onResult(String response, APIResult result) {
                listener.onFusionRequestSuccessful(result.getAPIAppointments().get(0), response, 1);
            }
        }.create().performGETRequest(apiURL() + "/appointments?" + query);
    }

    /** A room image (a RoomImageURL's URL, or an image id) scaled to width; succeeds with a Bitmap. */
    public void downloadImageWithImageId(String imageURL, int width, final FusionListener listener) {
        String url = imageURL.startsWith("http") ? imageURL : apiURL() + "/images/" + Uri.encode(imageURL);
        url += (url.contains("?") ? "&" : "?") + "Width=" + width;
        final String requestURL = url;
        new FusionRequest(listener) {
            @Override
            public void onFileDownloadSuccess(byte[] imageBuffer) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length);
                if (bitmap != null) {
                    listener.onFusionRequestSuccessful(bitmap, requestURL, imageBuffer.length);
                } else {
                    listener.onFusionRequestFailure(networkError(), null);
                }
            }
        }.create().downloadFile(requestURL);
    }

    /** The Street View picture of an address; succeeds with the Bitmap and the picture's size in bytes. */
    public void downloadImageFromGoogleStreetView(String location, int width, int height, final FusionListener listener) {
        final String url = STREET_VIEW_URL + "?size=" + width + "x" + height + "&location=" + Uri.encode(location);
        final int[] imageSize = {0};
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                listener.onFusionRequestSuccessful(bitmap, url, imageSize[0]);
            }
        }, width, height, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFusionRequestFailure(messageForError(error), null);
            }
        }) {
            @Override
            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                imageSize[0] = response.data != null ? response.data.length : 0;
                return super.parseNetworkResponse(response);
            }
        };
        mRequestQueue.add(request);
    }

    private void searchForRooms(String path, StringBuilder query, boolean saveSearch, String tag, int pageNumber, int pageSize,
                                String lastRoomID, String availability, final FusionListener listener) {
        appendParameter(query, "PageNumber", String.valueOf(pageNumber));
        appendParameter(query, "PageSize", String.valueOf(pageSize));
        appendParameter(query, "LastRoomID", lastRoomID);
        appendParameter(query, "Availability", availability);
        if (saveSearch) {
            appendParameter(query, "SaveSearch", "true");
            appendParameter(query, "Tag", tag);
        }
        new FusionRequest(listener) {
            @Override
            void onResult(String response, APIResult result) {
                List<APIRoom> rooms = result.getAPIRooms();
                int totalRecords = result.getTotalRecords() != null ? result.getTotalRecords() : rooms.size();
                listener.onFusionRequestSuccessful(new ArrayList<>(rooms), response, totalRecords);
            }
        }.create().performGETRequest(apiURL() + path + query);
    }

    private static void appendParameter(StringBuilder query, String name, String value) {
        if (value != null && value.length() > 0) {
            query.append(query.length() > 0 ? "&" : "").append(name).append('=').append(Uri.encode(value));
        }
    }

    private <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return mGson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
            return null;
        }
    }

    private SharedPreferences preferences() {
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The server found by resolveFusionDomainUsingUserName (http or https by the SSL setting). */
    private String domainURL() {
        String domain = mFusionDomain != null ? mFusionDomain : preferences().getString("Fusion_Directory_Domain_Host", "");
        return "https://" + domain + API_PATH;
    }

    /** The URL the version check returned, else the domain's. */
    private String apiURL() {
        String completeURL = preferences().getString("Fusion_Complete_URL", "");
        while (completeURL.endsWith("/")) {
            completeURL = completeURL.substring(0, completeURL.length() - 1);
        }
        return completeURL.length() > 0 ? completeURL : domainURL();
    }

    private String networkError() {
        return mContext.getString(R.string.NETWORK_ERROR);
    }

    /** OFFLINE_MESSAGE without a network, the server's Message when it sent one, else NETWORK_ERROR. */
    private String messageForError(VolleyError error) {
        if (!NetworkRequest.isReachable(mContext)) {
            return mContext.getString(R.string.OFFLINE_MESSAGE);
        }
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            APIResult result = fromJson(new String(error.networkResponse.data, StandardCharsets.UTF_8), APIResult.class);
            if (result != null && result.getMessage() != null && result.getMessage().length() > 0) {
                return result.getMessage();
            }
        }
        return networkError();
    }

    /** One request: parses the answer into an APIResult (onResult) or handles it raw (onResponse). */
    private abstract class FusionRequest implements NetworkRequestListener {
        final FusionListener listener;

        FusionRequest(FusionListener listener) {
            this.listener = listener;
        }

        NetworkRequest create() {
            NetworkRequest request = new NetworkRequest(mRequestQueue, this);
            request.authorizationToken = mAuthorizationToken;
            return request;
        }

        void onResponse(String response) {
            onResult(response, mGson.fromJson(response, APIResult.class));
        }

        void onResult(String response, APIResult result) { }

        /** What a request answers from the cache when the device is offline; null for none. */
        Object cached() {
            return null;
        }

        @Override
        public void onNetworkRequestSuccess(String response, String authorizationToken) {
            if (authorizationToken != null) {
                mAuthorizationToken = authorizationToken;
            }
            try {
                onResponse(response);
            } catch (JsonSyntaxException | IndexOutOfBoundsException | NullPointerException e) {
                FileLog.w(TAG, "Unexpected answer: " + response);
                listener.onFusionRequestFailure(networkError(), null);
            }
        }

        @Override
        public void onNetworkRequestFailure(VolleyError volleyError) {
            String message = messageForError(volleyError);
            FileLog.w(TAG, "Request failed: " + message);
            Object cachedResource = message.equals(mContext.getString(R.string.OFFLINE_MESSAGE)) ? cached() : null;
            if (cachedResource != null) {
                listener.onFusionRequestSuccessful(cachedResource, message, 0);
            } else {
                listener.onFusionRequestFailure(message, null);
            }
        }

        @Override
        public void onFileDownloadSuccess(byte[] imageBuffer) { }

        @Override
        public void onHostResolution(boolean isSuccess, String hostIPAddress) { }
    }

    private class UserRequest extends FusionRequest {
        UserRequest(FusionListener listener) {
            super(listener);
        }

        @Override
        void onResult(String response, APIResult result) {
            APIUser user = result.getAPIUsers().get(0);
            mCachedResourcesManager.cacheUserResource(user);
            listener.onFusionRequestSuccessful(user, response, 1);
        }

        @Override
        Object cached() {
            return mCachedResourcesManager.getCachedUserResource();
        }
    }
}
