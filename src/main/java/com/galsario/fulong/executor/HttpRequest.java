/*
 * Collects everything one HTTP call needs through chained setters that each return this, for an
 * executor to read back through the getters. buildUri combines the base URI with an optional path
 * override or suffix and the encoded query parameters. getBodyBytes produces the payload from
 * either a raw body or the form parameters. A new request uses GET and the UTF8 charset, and
 * setUri must come before setFullPath or setRelativePath because it clears both.
 */
package com.galsario.fulong.executor;

import android.text.TextUtils;

import com.galsario.fulong.json.FulongCustomHttpHeader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

public class HttpRequest {
    private String token;
    private String origin;
    private String contentType;
    private String cookie;
    private String fullPath;
    private String accountId;
    private String deviceId;
    private String relativePath;
    private String language;
    private FulongCustomHttpHeader headers;
    private String bodyText;
    private String platform;
    private String rawBody;
    private String charset;
    private String accept;
    private HttpMethod method;
    private URI uri;
    /**
     * Kept as ordered lists of pairs rather than maps, so a name can be added more than once and
     * every copy is encoded in insertion order.
     */
    private final List<SimpleEntry<String, String>> queryParams;
    private final List<SimpleEntry<String, String>> formParams;
    private static final String DEFAULT_ENCODING = HttpRequest.ENCODING_UTF8;
    public static final int DEFAULT_TIMEOUT = 5000;
    public static final String CONTENT_TYPE_XML = "application/xml";
    public static final String CONTENT_TYPE_JSON = "application/json;charset=utf-8";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    private static final String PARAM_SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";
    public static final String ENCODING_UTF8 = "UTF8";
    public static final String ENCODING_ISO_8859_1 = "ISO-8859-1";

    public HttpRequest() {
        queryParams = new ArrayList();
        formParams = new ArrayList();
        charset = HttpRequest.DEFAULT_ENCODING;
        method = HttpMethod.GET;
    }

    public HttpRequest setAccept(String accept) {
        this.accept = accept;
        return this;
    }

    public HttpRequest setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public HttpRequest addFormParam(String name, String value) {
        formParams.add(new SimpleEntry<>(name, value));
        return this;
    }

    public HttpRequest setBodyText(String bodyText) {
        this.bodyText = bodyText;
        return this;
    }

    public String getBodyText() {
        return bodyText;
    }

    /**
     * Joins pairs as name=value separated by &, URL-encoding both sides in the given charset, e.g.
     * (q, a b) and (x, 1) become q=a+b&x=1. An empty list gives an empty string, and a null name
     * or value makes URLEncoder throw.
     */
    private String encodeParams(List<SimpleEntry<String, String>> params, String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();

        for (SimpleEntry<String, String> entry : params) {
            if (sb.length() > 0) {
                sb.append(PARAM_SEPARATOR);
            }
            sb.append(URLEncoder.encode(entry.getKey(), charset));
            sb.append(KEY_VALUE_SEPARATOR);
            sb.append(URLEncoder.encode(entry.getValue(), charset));
        }
        return sb.toString();
    }

    /**
     * Requires setUri to have been called first, since uri is dereferenced without a null check.
     */
    public URI buildUri() {
        try {
            StringBuilder queryString = new StringBuilder();
            // The base URI's own query, as returned decoded by getQuery, comes first and the added
            // parameters follow after an &, e.g. a=1 plus (b, c d) gives a=1&b=c+d.
            if (!TextUtils.isEmpty(uri.getQuery())) {
                queryString.append(uri.getQuery());
            }
            String tmpQuery = encodeParams(queryParams, charset);
            if (!TextUtils.isEmpty(tmpQuery)) {
                if (queryString.length() > 0) {
                    queryString.append(PARAM_SEPARATOR);
                }
                queryString.append(tmpQuery);
            }
            // fullPath replaces the base path entirely while relativePath is appended to it, and
            // fullPath wins when both are set. Example: base path /api/ with relativePath v1/items
            // gives /api//v1/items, which the replace below turns into /api/v1/items.
            StringBuilder path = new StringBuilder(uri.getPath());
            if (!TextUtils.isEmpty(fullPath)) {
                path = new StringBuilder();
                path.append(File.separator);
                path.append(fullPath);
            } else if (!TextUtils.isEmpty(relativePath)) {
                path.append(File.separator);
                path.append(relativePath);
            }
            // The multi-argument URI constructor quotes characters that are not legal in each
            // component; user info, host, port and fragment come unchanged from the base URI.
            return new URI(uri.getScheme(),
                    uri.getUserInfo(),
                    uri.getHost(),
                    uri.getPort(),
                    path.toString().replace("//", "/"),
                    queryString.toString(),
                    uri.getFragment());
        } catch (URISyntaxException e) {
            // Checked failures become AssertionError, so a bad charset name or an unbuildable URI
            // surfaces as an Error that catch (Exception) blocks do not catch.
            throw new AssertionError(e);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Resets both path fields, so any path set earlier is dropped; set the URI first and the path
     * afterwards.
     */
    public HttpRequest setUri(URI uri) {
        this.uri = uri;
        this.fullPath = null;
        this.relativePath = null;
        return this;
    }

    public HttpRequest addQueryParam(String name, String value) {
        queryParams.add(new SimpleEntry<>(name, value));
        return this;
    }

    public HttpRequest setCharset(String name) {
        this.charset = name;
        return this;
    }

    public HttpRequest setFullPath(String fullPath) {
        this.fullPath = fullPath;
        return this;
    }

    public HttpRequest setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public HttpRequest setRelativePath(String relativePath) {
        this.relativePath = relativePath;
        return this;
    }

    public HttpRequest setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public HttpRequest setRawBody(String rawBody) {
        this.rawBody = rawBody;
        return this;
    }

    public HttpRequest setCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    public HttpRequest setOrigin(String origin) {
        this.origin = origin;
        return this;
    }

    public HttpRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public HttpRequest setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public HttpRequest setHeaders(final FulongCustomHttpHeader headers) {
        this.headers = headers;
        return this;
    }

    public HttpRequest setLanguage(String language) {
        this.language = language;
        return this;
    }

    public HttpRequest setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    /**
     * A non-empty rawBody takes precedence and is encoded in charset; otherwise the form
     * parameters are encoded, and with none the result is an empty array. URL-encoded output is
     * plain ASCII, so the default-charset getBytes call does not alter it.
     */
    public byte[] getBodyBytes() throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(rawBody)) {
            return rawBody.getBytes(charset);
        }
        final String paramStr = encodeParams(formParams, charset);
        return paramStr.getBytes();
    }

    public HttpMethod getMethod() {
        return method;
    }

    public FulongCustomHttpHeader getHeaders() {
        return headers;
    }

    public URI getUri() {
        return uri;
    }

    public String getAccept() {
        return accept;
    }

    public String getCookie() {
        return cookie;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getPlatform() {
        return platform;
    }

    public String getOrigin() {
        return origin;
    }

    public String getToken() {
        return token;
    }

    public String getLanguage() {
        return language;
    }

    public String getAccountId() {
        return accountId;
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
