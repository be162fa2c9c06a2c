/*
 * Stand-in for an Exchange ActiveSync server (README, "Stand-ins"): the part the workplace app's
 * directory search uses. Over HTTPS with a self-signed certificate made at start, at
 * /Microsoft-Server-ActiveSync: OPTIONS tells the protocol versions; POST Cmd=Provision hands out a
 * temporary policy key and, on its acknowledgement, the final one; POST Cmd=Search with Store "GAL"
 * answers the people of its data file whose name or address starts with the query (449 until the
 * device is provisioned). Every request needs Basic credentials DOMAIN\\user of the data file.
 */
package com.gardatix.activesyncstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class ActiveSyncServer {
    static final int PROVISION = 14 * 64 + 5, POLICIES = PROVISION + 1, POLICY = PROVISION + 2,
            POLICY_TYPE = PROVISION + 3, POLICY_KEY = PROVISION + 4, PROVISION_STATUS = PROVISION + 6;
    static final int SEARCH = 15 * 64 + 5, STORE = 15 * 64 + 7, NAME = 15 * 64 + 8, QUERY = 15 * 64 + 9,
            RANGE = 15 * 64 + 11, STATUS = 15 * 64 + 12, RESPONSE = 15 * 64 + 13, RESULT = 15 * 64 + 14,
            PROPERTIES = 15 * 64 + 15, TOTAL = 15 * 64 + 16;
    static final int GAL_DISPLAY_NAME = 16 * 64 + 5, GAL_EMAIL = 16 * 64 + 15;

    private final JsonObject data;
    private final HttpsServer server;
    private final Set<String> temporaryKeys = ConcurrentHashMap.newKeySet();
    private final Set<String> policyKeys = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    public ActiveSyncServer(int port, JsonObject data) throws Exception {
        this.data = data;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        server.createContext("/Microsoft-Server-ActiveSync", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static JsonObject defaultData() throws IOException {
        try (Reader reader = new InputStreamReader(ActiveSyncServer.class.getResourceAsStream("/activesync-data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        JsonObject data = args.length > 1
                ? JsonParser.parseString(Files.readString(Paths.get(args[1]))).getAsJsonObject() : defaultData();
        ActiveSyncServer server = new ActiveSyncServer(port, data);
        server.start();
        System.out.println("ActiveSync stand-in on https://127.0.0.1:" + server.port() + "/Microsoft-Server-ActiveSync");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ActiveSync\"");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            if ("OPTIONS".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().add("MS-ASProtocolVersions", data.get("versions").getAsString());
                exchange.getResponseHeaders().add("MS-ASProtocolCommands", "Provision,Search");
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            String query = exchange.getRequestURI().getQuery();
            String command = query == null ? "" : query.replaceAll(".*(^|&)Cmd=([A-Za-z]*).*", "$2");
            Wbxml request;
            try (InputStream in = exchange.getRequestBody()) {
                request = Wbxml.parse(in.readAllBytes());
            }
            Wbxml answer;
            if (command.equals("Provision")) {
                answer = provision(request);
            } else if (command.equals("Search")) {
                if (!policyKeys.contains(String.valueOf(exchange.getRequestHeaders().getFirst("X-MS-PolicyKey")))) {
                    exchange.sendResponseHeaders(449, -1);
                    return;
                }
                answer = search(request);
            } else {
                exchange.sendResponseHeaders(501, -1);
                return;
            }
            byte[] body = answer.toBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.ms-sync.wbxml");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String login = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = login.indexOf(':');
        if (colon < 0) {
            return false;
        }
        String account = login.substring(0, colon);
        String password = login.substring(colon + 1);
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            // domain and user name as Windows compares them, the password exactly
            if (account.equalsIgnoreCase(user.get("domain").getAsString() + "\\" + user.get("user").getAsString())
                    && password.equals(user.get("password").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** First call: a temporary key; acknowledgement with that key: the final key. */
    private Wbxml provision(Wbxml request) {
        String acknowledged = request.textOf(POLICY_KEY);
        String key = String.valueOf(1 + random.nextInt(Integer.MAX_VALUE - 1));
        String status = "1";
        if (acknowledged == null) {
            temporaryKeys.add(key);
        } else if (temporaryKeys.remove(acknowledged)) {
            policyKeys.add(key);
        } else {
            status = "2";
        }
        String policyType = request.textOf(POLICY_TYPE);
        return new Wbxml(PROVISION).add(Wbxml.leaf(PROVISION_STATUS, "1")).add(new Wbxml(POLICIES).add(new Wbxml(POLICY)
                .add(Wbxml.leaf(POLICY_TYPE, policyType == null ? "MS-EAS-Provisioning-WBXML" : policyType))
                .add(Wbxml.leaf(PROVISION_STATUS, status)).add(Wbxml.leaf(POLICY_KEY, key))));
    }

    /** The directory entries whose address, name or a word of the name starts with the query. */
    private Wbxml search(Wbxml request) {
        String query = String.valueOf(request.textOf(QUERY)).toLowerCase(Locale.ROOT).trim();
        Wbxml store = new Wbxml(STORE).add(Wbxml.leaf(STATUS, "1"));
        int count = 0;
        JsonArray directory = data.getAsJsonArray("directory");
        for (JsonElement element : directory) {
            JsonObject person = element.getAsJsonObject();
            String name = person.get("displayName").getAsString();
            String email = person.get("email").getAsString();
            boolean matches = email.toLowerCase(Locale.ROOT).startsWith(query);
            for (String word : name.toLowerCase(Locale.ROOT).split(" ")) {
                matches |= word.startsWith(query);
            }
            matches |= name.toLowerCase(Locale.ROOT).startsWith(query);
            if (matches && count < 100) {
                store.add(new Wbxml(RESULT).add(new Wbxml(PROPERTIES)
                        .add(Wbxml.leaf(GAL_DISPLAY_NAME, name)).add(Wbxml.leaf(GAL_EMAIL, email))));
                count++;
            }
        }
        if (count > 0) {
            store.add(Wbxml.leaf(RANGE, "0-" + (count - 1)));
        }
        store.add(Wbxml.leaf(TOTAL, String.valueOf(count)));
        return new Wbxml(SEARCH).add(Wbxml.leaf(STATUS, "1")).add(new Wbxml(RESPONSE).add(store));
    }

    private static SSLContext selfSignedContext() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        X500Name subject = new X500Name("CN=localhost");
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                subject, BigInteger.valueOf(now), new Date(now - 86_400_000L), new Date(now + 365 * 86_400_000L), subject,
                keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("activesync", keys.getPrivate(), new char[0], new X509Certificate[] {certificate});
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
