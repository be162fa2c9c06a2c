/*
 * Holds the connection, credential and device settings for the client: server protocol, host and
 * port, account name and password with the auth strings derived from them, client and device
 * details, and a TLS socket factory. The Context constructor fills device values (system version,
 * unique id, hardware address, start time, default SSL factory). The Builder sets the rest through
 * private static setters, and build() copies the result through the private copy constructor,
 * which rejects a null client version, system version, unique id or device name. The static
 * useHttps flag, shared by every instance, picks the scheme setServerUrl adds when a URL has none.
 */
package com.galsario.fulong;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.galsario.fulong.json.FulongCustomHttpHeader;
import com.galsario.fulong.keystore.CipherBean;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FulongContext {
    /**
     * Same logger name as HwAddressUtil, so both write to one log tag.
     */
    private static final Logger LOG = LoggerFactory.getLogger("ST-Fulong");
    /**
     * Static, so setUseHttps changes the scheme chosen by every later setServerUrl call on any
     * instance; contexts whose URL was already parsed keep their protocol.
     */
    private static boolean useHttps = true;

    private StreamMode streamMode;
    private AccountType accountType;
    private ProductType productType;
    private String productName;
    private String protocol;
    private String host;
    /**
     * -1 means unset; setServerUrl replaces it with the URL's port or a 80/443 default, and
     * getPort asserts it is no longer -1.
     */
    private int port = -1;
    private String username;
    private String password;
    /**
     * basicAuth and derivedKey are filled lazily by their getters, and like authHeader are reset
     * to null by the instance and Builder username and password setters, so they are rebuilt from
     * the current credentials.
     */
    private String basicAuth;
    private String authHeader;
    private String derivedKey;
    private CipherBean keyStore;
    private String clientName;
    private String clientVersion;
    private String deviceName;
    private String uniqueId;
    /**
     * Set once in each constructor and copied unchanged by build(), so every context built from
     * one Builder carries the same twelve-character value.
     */
    public  final String hwAddress;
    private String systemVersion;
    private String deviceModel;

    private boolean verbose = false;
    private TabId platform = TabId.ANDROID;
    /**
     * Uptime in milliseconds when the Context constructor ran; copies keep it, so a built context
     * reports when its Builder was created, not when build() was called.
     */
    private long startTime;
    private boolean keepAlive = false;
    private SSLSocketFactory sslSocketFactory;
    public FulongCustomHttpHeader customHeader;
    /**
     * Used by build() and Builder(FulongContext) so each result is a separate object; reference
     * fields such as the key store, socket factory and custom header point to the same objects in
     * both copies rather than being duplicated.
     */
    private FulongContext(FulongContext fulongContext) {
        if (fulongContext == null) {
            throw new IllegalArgumentException("fulongContext should not be NULL");
        }
        this.streamMode = fulongContext.streamMode;
        this.accountType = fulongContext.accountType;
        this.productType = fulongContext.productType;
        this.productName = fulongContext.productName;

        this.protocol = fulongContext.protocol;
        this.host = fulongContext.host;
        this.port = fulongContext.port;

        this.username = fulongContext.username;
        this.password = fulongContext.password;
        this.basicAuth =fulongContext.basicAuth;
        this.authHeader = fulongContext.authHeader;
        this.derivedKey = fulongContext.derivedKey;
        this.keyStore = fulongContext.keyStore;

        this.deviceModel = fulongContext.deviceModel;

        this.clientName = fulongContext.clientName;
        this.keepAlive = fulongContext.keepAlive;
        // The Context constructor never sets clientVersion or deviceName, so a Builder started
        // from a Context must set both before build() or this check throws
        // IllegalArgumentException.
        if (fulongContext.clientVersion == null) {
            throw new IllegalArgumentException("Client version should not be NULL");
        }
        this.clientVersion = fulongContext.clientVersion;

        if (fulongContext.systemVersion == null) {
            throw new IllegalArgumentException("System version should not be NULL");
        }
        this.systemVersion = fulongContext.systemVersion;

        this.platform = fulongContext.platform;

        // Normally filled by DeviceUuid in the Context constructor; only a Builder
        // setUniqueId(null) makes this check fail.
        if (fulongContext.uniqueId == null) {
            throw new IllegalArgumentException("UUID should not be NULL");
        }
        this.uniqueId = fulongContext.uniqueId;

        if (fulongContext.deviceName == null) {
            throw new IllegalArgumentException("Device name should not be NULL");
        }
        this.deviceName = fulongContext.deviceName;

        this.verbose = fulongContext.verbose;
        this.startTime = fulongContext.startTime;
        this.hwAddress = fulongContext.hwAddress;
        this.sslSocketFactory = fulongContext.sslSocketFactory;

        this.customHeader = fulongContext.customHeader;
     }

    /**
     * Fills only device-derived fields; username, password, server URL, client version, device
     * name, account and stream settings stay unset until a setter or the Builder supplies them.
     */
    public FulongContext(Context context) {
        FulongContext.LOG.info("Fulong version r:{}-{}", "35", 296);

        systemVersion = Build.VERSION.RELEASE;


        startTime=SystemClock.uptimeMillis();
        try {
            // A null ANDROID_ID makes getBytes throw; the catch below only logs it and
            // construction continues.
            String androidId= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(androidId.getBytes());
            byte[] md = mdInst.digest();
            StringBuffer strBuffer = new StringBuffer();
            for (int i = 0; i< md.length; i++) {
                // %02x with Locale.US writes each byte as two lowercase hex digits, so the 16-byte
                // MD5 digest becomes a 32-character string.
                strBuffer.append(String.format(Locale.US, "%02x",md[i]));
            }
            uniqueId = strBuffer.toString();
        }catch (Exception ex){
            FulongContext.LOG.error("Generate uniqueId failed\n",ex);
        }
        // the digest above is replaced by the id from DeviceUuid
        uniqueId = DeviceUuid.getUniqueId(context);
        // HwAddressUtil reads ANDROID_ID again and returns it cut or zero-padded to 12 characters,
        // or twelve zeros if reading fails.
        this.hwAddress = HwAddressUtil.getHwAddress(context);

        // Starts with the platform default factory; setSslSocketFactory on the context or Builder
        // replaces it.
        this.sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
     }

    public String getUsername() {
        return this.username;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public void setAccountType(final AccountType accountType) {
        this.accountType = accountType;
    }

    public void setStreamMode(final StreamMode streamMode) {
        this.streamMode = streamMode;
    }

    public void setProductType(final ProductType productType) {
        this.productType = productType;
    }

    public void setPlatform(final TabId platform) {
        this.platform = platform;
    }

    public void setCustomHeader(final FulongCustomHttpHeader customHeader) {
        this.customHeader = customHeader;
    }

    public void setKeyStore(final CipherBean keyStore) {
        this.keyStore = keyStore;
    }

    /**
     * The three cached strings all encode the old name, so they are cleared; an auth header made
     * by setCredentials is dropped too and must be set again after this call.
     */
    public void setUsername(final String username) {
        this.authHeader = null;
        this.basicAuth = null;
        this.derivedKey = null;
        this.username = username;
    }

    public void setSslSocketFactory(final SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public void setKeepAlive(final boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Same reset as setUsername, since the password is part of both basic auth and the derived
     * key.
     */
    public void setPassword(final String password) {
        this.authHeader = null;
        this.basicAuth = null;
        this.derivedKey = null;
        this.password = password;
    }

    public CipherBean getKeyStore() {
        return this.keyStore;
    }

    public void setServerUrl(String url) {
        // Assigned before parsing, so a malformed URL leaves host as the raw string while protocol
        // and port keep their earlier values, and a null url leaves host null.
        this.host = url;

        if (url != null) {
            try {
                // A URL with no scheme would make new URL throw MalformedURLException, so one is
                // prepended based on the static flag.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    if (FulongContext.useHttps) {
                        url = "https://" + url;
                    } else {
                        url = "http://" + url;
                    }
                }

                URL parsedUrl = new URL(url);
                this.protocol = parsedUrl.getProtocol();
                this.host = parsedUrl.getHost();
                int portNo;
                // an explicitly set port is only replaced by a valid port from the URL
                if (this.port == -1) {
                    portNo = parsedUrl.getPort();
                    // The char literal compares as 65535, so only an explicit port up to 65535 is
                    // taken; -1 means the URL carries no port.
                    if (portNo != -1 && portNo <= '\uffff') {
                        this.port = portNo;
                    } else {
                        // Any protocol other than http, including https, falls back to 443.
                        if (this.protocol.equalsIgnoreCase("http")) {
                            this.port = 80;
                        } else {
                            this.port = 443;
                        }
                    }
                } else {
                    // Example: after setPort(9000), srv keeps 9000, while srv:8443 switches to
                    // 8443.
                    portNo = parsedUrl.getPort();
                    if (portNo != -1 && portNo <= '\uffff') {
                        this.port = portNo;
                    }
                }
            } catch (MalformedURLException ex) {
                // Parse failures are only logged; callers get no exception and must check host,
                // protocol and port themselves.
                FulongContext.LOG.error("Exception\n", ex);
            }
        }

    }

    public void setVerbose(final boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Encrypts the basic auth string with the key store's key and caches it; returns null while
     * there is no valid key store. Changing the key store later does not clear a cached value,
     * only the username and password setters do.
     */
    public String getDerivedKey() {
        if (this.derivedKey == null && this.keyStore != null && this.keyStore.isValid()) {
            AesCipher aesCipher = new AesCipher(this.keyStore.getKey(), 256);
            this.derivedKey = aesCipher.encrypt(this.getBasicAuth());
        }

        return this.derivedKey;
    }

    /**
     * Encodes username:token in Base64 with flag 2 (NO_WRAP), so the header has no line breaks; a
     * null or empty token leaves the header null. It reads the current username, so set the name
     * first, since a later username or password change clears the header.
     */
    public void setCredentials(final String token) {
        this.authHeader = null;
        if (!TextUtils.isEmpty(token)) {
            this.authHeader = Base64.encodeToString((this.username + ":" + token).getBytes(), 2);
        }

    }

    /**
     * Gives method:index from a valid key store, for example method M and index 3 give M:3, and
     * null when the key store is absent or invalid.
     */
    public String getCredentials() {
        return this.keyStore == null ? null : (this.keyStore != null && this.keyStore.isValid() ? this.keyStore.getMethod() + ":" + this.keyStore.getIndex() : null);
    }

    public void setClientVersion(final String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * assert statements run only when assertions are enabled, so otherwise this and the other
     * asserting getters can return null, or -1 from getPort.
     */
    public String getHost() {
        assert this.host != null;

        return this.host;
    }

    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Stays -1 until setPort or a setServerUrl call that parses without error.
     */
    public int getPort() {
        assert this.port != -1;

        return this.port;
    }

    public void setUniqueId(final String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getProtocol() {
        assert this.protocol != null;

        return this.protocol;
    }

    public void setAuthHeader(final String authHeader) {
        this.authHeader = authHeader;
    }

    /**
     * Lazily builds and caches Base64(username:password) with NO_WRAP; a null part is concatenated
     * as the text null, so username u with no password encodes u:null.
     */
    public String getBasicAuth() {
        if (this.basicAuth == null) {
            this.basicAuth = Base64.encodeToString((this.username + ":" + this.password).getBytes(), 2);
        }

        return this.basicAuth;
    }

    public void setProductName(final String productName) {
        this.productName = productName;
    }

    public String getAuthHeader() {
        return this.authHeader;
    }

    public void setClientName(final String clientName) {
        this.clientName = clientName;
    }

    public String getClientVersion() {
        assert this.clientVersion != null;

        return this.clientVersion;
    }

    public void setDeviceModel(final String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public FulongCustomHttpHeader getCustomHeader() {
        return this.customHeader;
    }

    public void setSystemVersion(final String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getDeviceName() {
        assert this.deviceName != null;

        return this.deviceName;
    }

    public String getUniqueId() {
        assert this.uniqueId != null;

        return this.uniqueId;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return this.sslSocketFactory;
    }

    public TabId getPlatform() {
        return this.platform;
    }

    /**
     * Returns the enum constant's name, e.g. business; with assertions off a null account type
     * throws NullPointerException on toString.
     */
    public String getAccountType() {
        assert this.accountType != null;

        return this.accountType.toString();
    }

    public String getStreamMode() {
        assert this.streamMode != null;

        return this.streamMode.toString();
    }

    /**
     * Falls back from the explicit name to the product type's constant name, e.g. STP, and finally
     * to an empty string.
     */
    public String getProductName() {
        return this.productName != null ? this.productName : (this.productType != null ? this.productType.toString() : "");
    }

    public String getClientName() {
        return this.clientName;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public String getSystemVersion() {
        assert this.systemVersion != null;

        return this.systemVersion;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public boolean isKeepAlive() {
        return this.keepAlive;
    }

    public boolean isVerbose() {
        return this.verbose;
    }

    /**
     * Private static setters the Builder uses to write fields directly; each returns the value it
     * stored. Unlike the instance setUsername and setPassword they clear nothing, so the Builder
     * clears the cached auth strings itself before calling them.
     */
    private static AccountType setAccountType(FulongContext context, AccountType accountType) {
        context.accountType = accountType;
        return accountType;
    }

    private static StreamMode setStreamMode(FulongContext context, StreamMode streamMode) {
        context.streamMode = streamMode;
        return streamMode;
    }

    private static ProductType setProductType(FulongContext context, ProductType productType) {
        context.productType = productType;
        return productType;
    }

    private static TabId setPlatform(FulongContext context, TabId platform) {
        context.platform = platform;
        return platform;
    }

    private static CipherBean setKeyStore(FulongContext context, CipherBean keyStore) {
        context.keyStore = keyStore;
        return keyStore;
    }

    /**
     * The Builder calls this and setDerivedKey only with null, to drop cached values.
     */
    private static String setBasicAuth(FulongContext context, String basicAuth) {
        context.basicAuth = basicAuth;
        return basicAuth;
    }

    private static String setDerivedKey(FulongContext context, String derivedKey) {
        context.derivedKey = derivedKey;
        return derivedKey;
    }

    private static String setUsername(FulongContext context, String username) {
        context.username = username;
        return username;
    }

    private static String setPassword(FulongContext context, String password) {
        context.password = password;
        return password;
    }

    private static String setClientName(FulongContext context, String clientName) {
        context.clientName = clientName;
        return clientName;
    }

    private static String setClientVersion(FulongContext context, String clientVersion) {
        context.clientVersion = clientVersion;
        return clientVersion;
    }

    private static String setDeviceName(FulongContext context, String deviceName) {
        context.deviceName = deviceName;
        return deviceName;
    }

    private static String setUniqueId(FulongContext context, String uniqueId) {
        context.uniqueId = uniqueId;
        return uniqueId;
    }

    private static String setAuthHeader(FulongContext context, String authHeader) {
        context.authHeader = authHeader;
        return authHeader;
    }

    private static String setProductName(FulongContext context, String productName) {
        context.productName = productName;
        return productName;
    }

    private static String setDeviceModel(FulongContext context, String deviceModel) {
        context.deviceModel = deviceModel;
        return deviceModel;
    }

    private static String setSystemVersion(FulongContext context, String systemVersion) {
        context.systemVersion = systemVersion;
        return systemVersion;
    }

    private static SSLSocketFactory setSslSocketFactory(FulongContext context, SSLSocketFactory sslSocketFactory) {
        context.sslSocketFactory = sslSocketFactory;
        return sslSocketFactory;
    }

    private static boolean setVerbose(FulongContext context, boolean verbose) {
        context.verbose = verbose;
        return verbose;
    }

    private static boolean setKeepAlive(FulongContext context, boolean keepAlive) {
        context.keepAlive = keepAlive;
        return keepAlive;
    }

    /**
     * Affects only later setServerUrl calls, on every instance and Builder.
     */
    public static void setUseHttps(final boolean https) {
        useHttps = https;
    }

    /**
     * toString on these enums gives the constant name, which getAccountType, getStreamMode and
     * getProductName return.
     */
    public static enum AccountType {
        galsario2,
        business;

        private AccountType() {
        }
    }

    public static enum ProductType {
        STP,
        STB,
        STE,
        STA,
        STV,
        STL,
        WB2,
        STG_RMC,
        GH360,
        SOS,
        RMM;

        private ProductType() {
        }
    }

    public static enum StreamMode {
        SRC,
        SRS,
        SMC,
        SMX,
        ASRS;

        private StreamMode() {
        }
    }

    /**
     * Writes go to a private working copy and build() returns a fresh copy, so the builder can
     * keep changing or build again without altering contexts it already returned.
     */
    public static class Builder {
        private final FulongContext config;

        /**
         * Copies the given context, leaving it unchanged; the copy constructor's checks run here,
         * so the source must already have client version, system version, unique id and device
         * name.
         */
        public Builder(final FulongContext config) {
            this.config = new FulongContext(config);
        }

        /**
         * The working copy lacks client version and device name, so both must be set before
         * build().
         */
        public Builder(final Context context) {
            this.config = new FulongContext(context);
        }

        /**
         * Clears the same three cached auth strings as the instance setter before storing the new
         * name.
         */
        public FulongContext.Builder setUsername(final String username) {
            FulongContext.setBasicAuth(this.config, (String)null);
            FulongContext.setAuthHeader(this.config, (String)null);
            FulongContext.setDerivedKey(this.config, (String)null);
            FulongContext.setUsername(this.config, username);
            return this;
        }

        public FulongContext.Builder setPassword(final String password) {
            FulongContext.setBasicAuth(this.config, (String)null);
            FulongContext.setAuthHeader(this.config, (String)null);
            FulongContext.setDerivedKey(this.config, (String)null);
            FulongContext.setPassword(this.config, password);
            return this;
        }

        /**
         * Delegates to the instance parser, so useHttps is read now rather than at build(); the
         * Builder has no port setter, so the port comes from the URL or the 80/443 default unless
         * copied from an earlier context.
         */
        public FulongContext.Builder setServerUrl(final String url) {
            this.config.setServerUrl(url);
            return this;
        }

        /**
         * Reads the username already stored, so call setUsername before this; a later setUsername
         * or setPassword drops the header.
         */
        public FulongContext.Builder setCredentials(final String token) {
            this.config.setCredentials(token);
            return this;
        }

        public FulongContext.Builder setAuthHeader(final String authHeader) {
            FulongContext.setAuthHeader(this.config, authHeader);
            return this;
        }

        public FulongContext.Builder setClientName(final String clientName) {
            FulongContext.setClientName(this.config, clientName);
            return this;
        }

        public FulongContext.Builder setClientVersion(final String clientVersion) {
            FulongContext.setClientVersion(this.config, clientVersion);
            return this;
        }

        public FulongContext.Builder setSystemVersion(final String systemVersion) {
            FulongContext.setSystemVersion(this.config, systemVersion);
            return this;
        }

        public FulongContext.Builder setAccountType(final FulongContext.AccountType accountType) {
            FulongContext.setAccountType(this.config, accountType);
            return this;
        }

        public FulongContext.Builder setDeviceName(final String deviceName) {
            FulongContext.setDeviceName(this.config, deviceName);
            return this;
        }

        public FulongContext.Builder setDeviceModel(final String deviceModel) {
            FulongContext.setDeviceModel(this.config, deviceModel);
            return this;
        }

        public FulongContext.Builder setUniqueId(final String uniqueId) {
            FulongContext.setUniqueId(this.config, uniqueId);
            return this;
        }

        public FulongContext.Builder setStreamMode(final FulongContext.StreamMode streamMode) {
            FulongContext.setStreamMode(this.config, streamMode);
            return this;
        }

        public FulongContext.Builder setProductType(final FulongContext.ProductType productType) {
            FulongContext.setProductType(this.config, productType);
            return this;
        }

        public FulongContext.Builder setProductName(final String productName) {
            FulongContext.setProductName(this.config, productName);
            return this;
        }

        public FulongContext.Builder setVerbose(final boolean verbose) {
            FulongContext.setVerbose(this.config, verbose);
            return this;
        }

        public FulongContext.Builder setSslSocketFactory(final SSLSocketFactory sslSocketFactory) {
            FulongContext.setSslSocketFactory(this.config, sslSocketFactory);
            return this;
        }

        public FulongContext.Builder setKeepAlive(final boolean keepAlive) {
            FulongContext.setKeepAlive(this.config, keepAlive);
            return this;
        }

        public FulongContext.Builder setKeyStore(final CipherBean keyStore) {
            FulongContext.setKeyStore(this.config, keyStore);
            return this;
        }

        public FulongContext.Builder setPlatform(TabId platform) {
            FulongContext.setPlatform(this.config, platform);
            return this;
        }

        /**
         * Throws IllegalArgumentException through the copy constructor when a required field is
         * still null.
         */
        public FulongContext build() {
            return new FulongContext(this.config);
        }
    }

    /**
     * Single-bit int masks meant to be combined with |; for example BIT_0 | BIT_2 gives 0x05.
     */
    public static class ConnectFlags {
        public static final int NONE      = 0x00;
        public static final int BIT_0    = 0x01;
        public static final int BIT_1    = 0x02;
        public static final int BIT_2     = 0x04;
        public static final int BIT_3     = 0x08;
        public static final int BIT_4   = 0x10;
    }


    /**
     * As a long, INT_SIGN_BIT has bits 31 through 63 set, the int sign bit widened with sign
     * extension; LOW_FOUR_BITS (15) masks bits 0 to 3.
     */
    public static class LongFlags {
        public static final long NONE = 0L;
        public static final long BIT_0 = 1L;
        public static final long BIT_1 = 2L;
        public static final long BIT_2 = 4L;
        public static final long BIT_3 = 8L;
        public static final long BIT_5 = 32L;
        public static final long BIT_6 = 64L;
        public static final long BIT_7 = 128L;
        public static final long BIT_8 = 256L;
        public static final long BIT_9 = 512L;
        public static final long BIT_10 = 1024L;
        public static final long BIT_11 = 2048L;
        public static final long BIT_12 = 4096L;
        public static final long BIT_18 = 262144L;
        public static final long BIT_19 = 524288L;
        public static final long BIT_20 = 1048576L;
        public static final long BIT_21 = 2097152L;
        public static final long BIT_22 = 4194304L;
        public static final long BIT_23 = 8388608L;
        public static final long BIT_24 = 16777216L;
        public static final long BIT_25 = 33554432L;
        public static final long BIT_26 = 67108864L;
        public static final long BIT_27 = 134217728L;
        public static final long BIT_28 = 268435456L;
        public static final long BIT_29 = 536870912L;
        public static final long BIT_30 = 1073741824L;
        public static final long INT_SIGN_BIT = -2147483648L;
        public static final long LOW_FOUR_BITS = 15L;
    }


    /**
     * Masks for bits 0 to 7, so any combination fits in one byte, at most 255.
     */
    public static class PlatformFlags {
        public static final int NONE = 0;
        public static final int BIT_0 = 1;
        public static final int BIT_1 = 2;
        public static final int BIT_2 = 4;
        public static final int BIT_3 = 8;
        public static final int BIT_4 = 16;
        public static final int BIT_5 = 32;
        public static final int BIT_6 = 64;
        public static final int BIT_7 = 128;
    }
}
