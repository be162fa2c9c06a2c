/*
 * Builds Volley requests for GET, POST, PUT, DELETE and image downloads, adds them to a
 * RequestQueue supplied by the caller, and reports results to a single NetworkRequestListener.
 * Authentication state lives in public fields that every request's getHeaders reads at send time.
 * Whenever a response carries a CEMAToken header, its value replaces authorizationToken, so later
 * requests send the new token. Before each request except performGETRequestWithCompleteUrl, the
 * URL scheme is rewritten to http or https from a flag in shared preferences. Static helpers check
 * connectivity and resolve a host name through Application.executeOn blocks.
 */
package com.gardatix.pinpoint.library.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.utils.FileLog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequest {

    public static final String BASIC = "Basic";

    private static final String TAG = NetworkRequest.class.getSimpleName();
    /**
     * 120 * 1000 = 120000 ms. With a backoff multiplier of 1.0, Volley adds the current timeout
     * times the multiplier after each failure, so the four attempts allow 120 s, 240 s, 480 s and
     * 960 s.
     */
    private static final int NETWORK_REQUEST_TIMEOUT = (120 * 1000);
    private static final int NETWORK_REQUEST_RETRIES = 3;

    private static final String AUTHORIZATION = "Authorization";
    /**
     * The same name is used both as an outgoing request header and as the response header that
     * updates authorizationToken.
     */
    private static final String TOKEN = "CEMAToken";
    private static final String ROOM = "RmPtr";
    private static final String GOOGLE = "GoogleEmail";

    /**
     * This may be null; every callback checks it before use, so responses are then dropped
     * silently.
     */
    private NetworkRequestListener mListener;
    private RequestQueue mRequestQueue = null;
    private static InetAddress mINet = null;

    /**
     * Volley reads these fields inside getHeaders each time it sends a request. A change made
     * after a request is queued therefore still affects that request if it has not been sent yet.
     */
    public String authorizationCredentials = null;
    public String authorizationToken = null;
    public String googleHeader = null;
    public String roomHeader = null;
    public String bookingPromptHeader = null;
    /**
     * When non-empty, this map replaces the Authorization and CEMAToken choice entirely. It is
     * copied into a new map first, so the extra headers put afterwards do not change it.
     */
    public HashMap<String, String> federatedHeaders = null;

    public NetworkRequest(RequestQueue requestQueue, NetworkRequestListener listener) {
        mRequestQueue = requestQueue;
        mListener = listener;
    }
    /**
     * The tag sets the request's kind, such as "GET_REQUEST", so cancelPendingRequests can later
     * drop every request of that kind.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        mRequestQueue.add(request);
    }
    /**
     * With a null queue this does nothing; otherwise Volley cancels every queued request whose tag
     * matches.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
    /**
     * Sends the URL exactly as given, with no SSL rewrite and no authentication headers. It
     * delivers the raw body string and passes an empty string as the token.
     */
    public void performGETRequestWithCompleteUrl(String completeURL) {
        FileLog.i(TAG, "GET Request: " + completeURL);
        StringRequest request = new StringRequest(Request.Method.GET, completeURL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String rdpDomainName) {
                    if (mListener != null) {
                        mListener.onNetworkRequestSuccess(rdpDomainName, "");
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (mListener != null) {
                        mListener.onNetworkRequestFailure(volleyError);
                    }
                }
            }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Cache-Control", "no-cache, no-store");
                return headers;
            }
        };
        // Each request method uses the same timeout, retry count and multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(NETWORK_REQUEST_TIMEOUT, NETWORK_REQUEST_RETRIES, 1.0f));
        addToRequestQueue(request, "GET_REQUEST_ABSOLUTE");
    }
    public void performGETRequest(String urlString) {

        // The http or https scheme is chosen from the stored SSL flag before the request is built.
        urlString = convertURLBaseOnSSLState(urlString);
        FileLog.i(TAG, "GET Request: " + urlString);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, urlString, (JSONObject) null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (mListener != null) {
                        // Volley calls parseNetworkResponse before this listener, so
                        // authorizationToken already holds any token the response just returned.
                        mListener.onNetworkRequestSuccess(jsonObject.toString(), authorizationToken);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (mListener != null) {
                        mListener.onNetworkRequestFailure(volleyError);
                    }
                }
            }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Authentication priority is: federated headers, then Basic credentials, then the
                // token. For example, with no federated headers and authorizationCredentials set
                // to "abc", the header sent is "Authorization: Basic abc" and the token is left
                // out.
                HashMap<String, String> headers;
                if ((federatedHeaders != null) && (federatedHeaders.size() > 0)) {
                    headers = new HashMap<String, String>(federatedHeaders);
                }
                else {
                    headers = new HashMap<String, String>();
                    if (authorizationCredentials != null) {
                        headers.put(AUTHORIZATION, BASIC + " " + authorizationCredentials);
                    }
                    else if (authorizationToken != null) {
                        headers.put(TOKEN, authorizationToken);
                    }
                }
                // Only GET adds a charset to Accept, a Cache-Control header and the room header.
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Cache-Control", "no-cache, no-store");
                if (googleHeader != null) {
                    headers.put(GOOGLE, googleHeader);
                }
                if (roomHeader != null) {
                    headers.put(ROOM, roomHeader);
                }
                return headers;
            }

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    Map<String, String> tempHeaders = response.headers;
                    if (tempHeaders.get(TOKEN) != null) {
                        authorizationToken = tempHeaders.get(TOKEN);
                    }
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // Decoding and JSON errors become a ParseError, which reaches the error
                    // listener and then onNetworkRequestFailure.
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(NETWORK_REQUEST_TIMEOUT, NETWORK_REQUEST_RETRIES, 1.0f));
        addToRequestQueue(request, "GET_REQUEST");
    }
    public void performPOSTRequest(String urlString, String json){

        urlString = convertURLBaseOnSSLState(urlString);
        FileLog.i(TAG, "POST Request: " + urlString);

        // The body stays null unless the json string parses into a JSONObject.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            // Unparseable JSON is sent without a body
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urlString, jsonObject,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (mListener != null) {
                        mListener.onNetworkRequestSuccess(jsonObject.toString(), authorizationToken);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (mListener != null) {
                        mListener.onNetworkRequestFailure(volleyError);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers;
                    if ((federatedHeaders != null) && (federatedHeaders.size() > 0)) {
                        headers = new HashMap<String, String>(federatedHeaders);
                    }
                    else {
                        headers = new HashMap<String, String>();
                        if (authorizationCredentials != null) {
                            headers.put(AUTHORIZATION, BASIC + " " + authorizationCredentials);
                        }
                        else if (authorizationToken != null) {
                            headers.put(TOKEN, authorizationToken);
                        }
                    }
                    // POST sends the booking prompt header but not the room header or
                    // Cache-Control.
                    headers.put("Accept", "application/json");
                    if (googleHeader != null){
                        headers.put(GOOGLE, googleHeader);
                    }
                    if (bookingPromptHeader != null) {
                        headers.put("CEMAPromptBookMeeting", bookingPromptHeader);
                    }
                    return headers;
                }

                @Override
                protected Response parseNetworkResponse(NetworkResponse response) {
                    try {
                        Map<String, String> tempHeaders = response.headers;
                        if (tempHeaders.get(TOKEN) != null) {
                            authorizationToken = tempHeaders.get(TOKEN);
                        }
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }
            };
        // Same retry policy as the other requests; this request is tagged "POST_REQUEST".
        request.setRetryPolicy(new DefaultRetryPolicy(NETWORK_REQUEST_TIMEOUT, NETWORK_REQUEST_RETRIES, 1.0f));
        addToRequestQueue(request, "POST_REQUEST");
    }
    public void performPUTRequest(String urlString, String json){

        urlString = convertURLBaseOnSSLState(urlString);
        FileLog.i(TAG, "PUT Request: " + urlString);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            // Unparseable JSON is sent without a body
        }
        // PUT builds its headers like POST without the booking prompt header, and like GET without
        // the room header.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, urlString, jsonObject,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (mListener != null) {
                        mListener.onNetworkRequestSuccess(jsonObject.toString(), authorizationToken);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (mListener != null) {
                        mListener.onNetworkRequestFailure(volleyError);
                    }
                }
            }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers;
                if ((federatedHeaders != null) && (federatedHeaders.size() > 0)) {
                    headers = new HashMap<String, String>(federatedHeaders);
                }
                else {
                    headers = new HashMap<String, String>();
                    if (authorizationCredentials != null) {
                        headers.put(AUTHORIZATION, BASIC + " " + authorizationCredentials);
                    }
                    else if (authorizationToken != null) {
                        headers.put(TOKEN, authorizationToken);
                    }
                }
                // PUT sends Accept and the Google header but neither the room nor the booking
                // prompt header.
                headers.put("Accept", "application/json");
                if (googleHeader != null) {
                    headers.put(GOOGLE, googleHeader);
                }
                return headers;
            }

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    Map<String, String> tempHeaders = response.headers;
                    // A token in a PUT response also updates authorizationToken for later
                    // requests.
                    if (tempHeaders.get(TOKEN) != null) {
                        authorizationToken = tempHeaders.get(TOKEN);
                    }
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(NETWORK_REQUEST_TIMEOUT, NETWORK_REQUEST_RETRIES, 1.0f));
        addToRequestQueue(request, "PUT_REQUEST");
    }
    /**
     * DELETE sends no body and uses the same authentication choice and token capture as the other
     * JSON requests.
     */
    public void performDELETERequest(String urlString) {

        urlString = convertURLBaseOnSSLState(urlString);
        FileLog.i(TAG, "DELETE Request: " + urlString);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, urlString, (JSONObject)null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (mListener != null) {
                        mListener.onNetworkRequestSuccess(jsonObject.toString(), authorizationToken);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (mListener != null) {
                        mListener.onNetworkRequestFailure(volleyError);
                    }
                }
            }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers;
                if ((federatedHeaders != null) && (federatedHeaders.size() > 0)) {
                    headers = new HashMap<String, String>(federatedHeaders);
                }
                else {
                    headers = new HashMap<String, String>();
                    if (authorizationCredentials != null) {
                        headers.put(AUTHORIZATION, BASIC + " " + authorizationCredentials);
                    }
                    else if (authorizationToken != null) {
                        headers.put(TOKEN, authorizationToken);
                    }
                }
                // DELETE sends only Accept and the optional Google header on top of
                // authentication.
                headers.put("Accept", "application/json");
                if (googleHeader != null){
                    headers.put(GOOGLE, googleHeader);
                }
                return headers;
            }

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    Map<String, String> tempHeaders = response.headers;
                    if (tempHeaders.get(TOKEN) != null) {
                        authorizationToken = tempHeaders.get(TOKEN);
                    }
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(NETWORK_REQUEST_TIMEOUT, NETWORK_REQUEST_RETRIES, 1.0f));
        addToRequestQueue(request, "DELETE_REQUEST");
    }
    /**
     * Checks only whether the active network is connected or connecting, not whether a server
     * answers.
     */
    public static boolean isReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network this logs "Not Reachable"; a network that exists but is neither
        // connected nor connecting logs nothing.
        if (info == null) {
            FileLog.i(TAG, "Not Reachable");
        }
        else if (info.isConnectedOrConnecting()) {
            FileLog.i(TAG, "Reachable");
        }
        // Returns false for both a missing network and an idle one.
        return (info != null && info.isConnectedOrConnecting());
    }

    /**
     * Resolves the domain inside one Application.executeOn block and reports the result from a
     * second block. The listener is always called, either with an IP address string or with false
     * and null.
     */
    public static void resolveHostForDomain(final String domain, final NetworkRequestListener listener) {
        Application.executeOn(0, new ICBlock() {
            public void run() {
                InetAddress inet = null;
                try {
                    // getByName can block while a DNS lookup runs, which is why it sits inside an
                    // executeOn block rather than running on the caller's thread.
                    inet = InetAddress.getByName(domain);
                } catch (UnknownHostException e) {
                    // Unresolved host leaves the address null
                }
                // A final copy is needed because the inner anonymous class can only capture final
                // variables.
                final InetAddress resolved = inet;

                Application.executeOn(3, new ICBlock() {
                    public void run() {
                        if ((resolved != null) && (resolved.getHostAddress() != null)) {
                            String hostIPAddress = resolved.getHostAddress().toString();
                            FileLog.d(TAG, "Resolved :<" + hostIPAddress + ">");
                            listener.onHostResolution(true, hostIPAddress);
                        } else {
                            listener.onHostResolution(false, null);
                        }
                    }
                });
            }
        });
    }
    /**
     * Downloads an image and delivers it to onFileDownloadSuccess as PNG bytes. It uses the same
     * authentication headers as the JSON requests, runs at IMMEDIATE priority and bypasses
     * Volley's cache.
     */
    public void downloadFile(String urlString){

        urlString = convertURLBaseOnSSLState(urlString);
        FileLog.i(TAG, "DOWNLOAD Request: " + urlString);
        // A max width and height of 0 and 0 tell Volley's ImageRequest not to scale the decoded
        // bitmap. RGB_565 uses 2 bytes per pixel and has no alpha channel.
        ImageRequest request = new ImageRequest(urlString,
            new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(final Bitmap bitmap) {
                    // Compressing the bitmap to PNG is handed to an executeOn block instead of
                    // running inside the response callback.
                    Application.executeOn(0, new ICBlock() {
                        public void run() {
                            if (mListener != null) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // PNG is lossless, so Android ignores the quality value of 100
                                // here.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] pngData = stream.toByteArray();
                                mListener.onFileDownloadSuccess(pngData);
                            }
                        }
                    });
                }
            }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Download failures use the same failure callback as the JSON requests, so the
                    // listener cannot tell them apart by method.
                    if (mListener != null) {
                        mListener.onNetworkRequestFailure(volleyError);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers;
                    if ((federatedHeaders != null) && (federatedHeaders.size() > 0)) {
                        headers = new HashMap<String, String>(federatedHeaders);
                    }
                    else {
                        headers = new HashMap<String, String>();
                        if (authorizationCredentials != null) {
                            headers.put(AUTHORIZATION, BASIC + " " + authorizationCredentials);
                        }
                        else if (authorizationToken != null) {
                            headers.put(TOKEN, authorizationToken);
                        }
                    }
                    headers.put("Accept", "application/json");
                    if (googleHeader != null) {
                        headers.put(GOOGLE, googleHeader);
                    }
                    return headers;
                }

                @Override
                public Request.Priority getPriority() {
                    // IMMEDIATE lets this request be dispatched ahead of queued requests with a
                    // lower priority.
                    return Request.Priority.IMMEDIATE;
                }
            };
        // Disabling the cache makes each call fetch the image from the network again.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(NETWORK_REQUEST_TIMEOUT, NETWORK_REQUEST_RETRIES, 1.0f));
        addToRequestQueue(request, "DOWNLOAD_REQUEST");
    }

    /**
     * Reads the flag from the "PinPoint_Preferences" file. When the "sslstateresult" key was never
     * stored, it returns true, so https is the default.
     */
    private boolean getSSLStateValue() {
        SharedPreferences sharedPreferences = Application.getInstance().getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("sslstateresult")) {
            return sharedPreferences.getBoolean("sslstateresult", false);
        } else {
            return true;
        }
    }
    private String convertURLBaseOnSSLState(String urlString) {
        boolean sslState = getSSLStateValue();
        if (sslState) {
            urlString = urlString.replace("http://", "https://");
        }
        else {
            urlString = urlString.replace("https://", "http://");
        }
        return urlString;
    }
}
