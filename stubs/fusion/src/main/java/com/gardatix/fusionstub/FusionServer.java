/*
 * Stand-in for the workplace (Fusion) server, the REST API that the workplace app's FusionManager
 * calls. It serves /fusion/api/... over plain HTTP from its own data file (fusion-data.json: users with
 * passwords, sites, rooms, appointments, beacons, asset types, room categories, configuration) and does
 * the work itself: checks the app's API version, the user's password and session token, filters and
 * pages rooms, works out availability from the appointments, keeps the user's updates and saved
 * searches while it runs. Appointment times in the data file are minutes from the server's start.
 * Start: mvn -q -f stubs/fusion exec:java [-Dexec.args="PORT [DATA_FILE]"] (port 8085 by default).
 */
package com.gardatix.fusionstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class FusionServer {
    static final String API = "/fusion/api";
    private static final long MINUTE = 60_000L;
    private static final double NEARBY_METERS = 200;
    private static final String[] SEARCH_CRITERIA = {"RoomID", "InternalRoomName", "RegionPath", "Capacity",
            "RoomCategory", "AssetTypes", "EndPointType", "Latitude", "Longitude"};

    /** The data file as loaded; the running server changes its users. */
    public final JsonObject data;
    private final HttpServer http;
    private final long startTime = System.currentTimeMillis();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    private FusionServer(int port, JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(API, this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static FusionServer start(int port) throws IOException {
        try (Reader reader = new InputStreamReader(FusionServer.class.getResourceAsStream("/fusion-data.json"), StandardCharsets.UTF_8)) {
            return new FusionServer(port, JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public static FusionServer start(int port, String dataFile) throws IOException {
        return new FusionServer(port, JsonParser.parseString(Files.readString(Paths.get(dataFile))).getAsJsonObject());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        FusionServer server = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("Fusion stand-in listening on http://127.0.0.1:" + server.port() + API);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(API.length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (path.equals("/version")) {
                send(exchange, 200, version(exchange, query));
                return;
            }
            if (path.equals("/authenticate")) {
                authenticate(exchange);
                return;
            }
            JsonObject user = sessionUser(exchange);
            if (user == null) {
                send(exchange, 401, failure("F_NOT_AUTHENTICATED", "Your session has ended. Please sign in again."));
            } else if (path.equals("/beacons")) {
                send(exchange, 200, beacons());
            } else if (path.equals("/users/current") && method.equals("PUT")) {
                updateUser(user, JsonParser.parseString(body(exchange)).getAsJsonObject());
                send(exchange, 200, result("API_Users", userJson(user, baseURL(exchange))));
            } else if (path.equals("/users/current")) {
                send(exchange, 200, result("API_Users", userJson(user, baseURL(exchange))));
            } else if (path.equals("/configuration")) {
                send(exchange, 200, result("API_Configurations", data.get("configuration")));
            } else if (path.equals("/assettypes")) {
                send(exchange, 200, result("API_AssetTypes", data.get("assetTypes")));
            } else if (path.equals("/roomcategories")) {
                send(exchange, 200, result("API_RoomCategories", data.get("roomCategories")));
            } else if (path.equals("/rooms") || path.equals("/nearbyrooms")) {
                send(exchange, 200, searchRooms(user, query, baseURL(exchange), path.equals("/nearbyrooms")));
            } else if (path.startsWith("/rooms/")) {
                room(exchange, decode(path.substring("/rooms/".length())), query);
            } else if (path.equals("/appointments")) {
                appointment(exchange, query);
            } else if (path.startsWith("/images/")) {
                image(exchange, decode(path.substring("/images/".length())), query);
            } else {
                send(exchange, 404, failure("F_NOT_FOUND", "No such resource: " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, failure("F_UNHANDLED_ERROR", String.valueOf(e.getMessage())));
        }
    }

    // Version: compares the app's API version and type with what this server supports.
    private JsonObject version(HttpExchange exchange, Map<String, String> query) {
        JsonObject version = data.getAsJsonObject("version");
        int clientVersion = toInt(query.get("APIVersion"), 0);
        String status;
        if (!contains(version.getAsJsonArray("AppTypes"), query.get("AppType"))) {
            status = "F_FUSION_BAD_APP_TYPE";
        } else if (clientVersion < version.get("MinClientVersion").getAsInt()) {
            status = "S_PHONE_TOO_OLD";
        } else if (clientVersion > version.get("ServerVersionID").getAsInt()) {
            status = "F_FUSION_TOO_OLD";
        } else {
            status = "S_VERSION_MATCH";
        }
        JsonObject user = findUser(query.get("UserName"));
        JsonObject answer = new JsonObject();
        answer.addProperty("ResultStatus", status);
        answer.addProperty("ServerVersionID", version.get("ServerVersionID").getAsInt());
        answer.addProperty("FusionBuildNumber", version.get("FusionBuildNumber").getAsString());
        answer.addProperty("ClientURLPath", version.get("ClientURLPath").getAsString());
        answer.addProperty("SmtpHostAddress", version.get("SmtpHostAddress").getAsString());
        answer.addProperty("ServerURLPath", baseURL(exchange));
        answer.addProperty("FederatedUser", user != null && user.has("FederatedUser") && user.get("FederatedUser").getAsBoolean());
        JsonObject result = result("API_Versions", answer);
        result.addProperty("Status", status);
        return result;
    }

    // Basic user:password; answers with a CEMAToken session header.
    private void authenticate(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = null;
        if (authorization != null && authorization.startsWith("Basic ")) {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = credentials.indexOf(':');
            JsonObject candidate = colon > 0 ? findUser(credentials.substring(0, colon)) : null;
            if (candidate != null && candidate.get("Password").getAsString().equals(credentials.substring(colon + 1))) {
                user = candidate;
            }
        }
        if (user == null) {
            send(exchange, 401, failure("F_AUTHENTICATION_FAILED", "The user name or password is incorrect."));
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.get("UserName").getAsString());
        exchange.getResponseHeaders().add("CEMAToken", token);
        JsonObject result = result("API_Users", userJson(user, baseURL(exchange)));
        result.addProperty("Status", "S_AUTHENTICATED");
        send(exchange, 200, result);
    }

    private JsonObject sessionUser(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("CEMAToken");
        return token != null && sessions.containsKey(token) ? findUser(sessions.get(token)) : null;
    }

    private JsonObject findUser(String userName) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("UserName").getAsString().equalsIgnoreCase(String.valueOf(userName))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userJson(JsonObject user, String baseURL) {
        JsonObject answer = user.deepCopy();
        answer.remove("Password");
        for (String list : new String[]{"FavoriteRooms", "SavedSearches", "SavedSearchesWithTags"}) {
            if (!answer.has(list)) {
                answer.add(list, new JsonArray());
            }
        }
        JsonArray favorites = new JsonArray();
        for (JsonElement roomID : answer.getAsJsonArray("FavoriteRooms")) {
            JsonObject room = findRoom(roomID.getAsString());
            if (room != null) {
                favorites.add(roomJson(room, baseURL, false, null));
            }
        }
        answer.add("FavoriteRoomList", favorites);
        return answer;
    }

    private synchronized void updateUser(JsonObject user, JsonObject update) {
        for (String field : new String[]{"FavoriteRooms", "PreferredLocation", "PreferredRoom", "Subject", "TimeZoneID",
                "TimeFormat", "SavedSearches", "SavedSearchesWithTags"}) {
            if (update.has(field)) {
                user.add(field, update.get(field));
            }
        }
    }

    private JsonObject beacons() {
        JsonArray entries = new JsonArray();
        for (JsonElement siteElement : data.getAsJsonArray("sites")) {
            JsonObject site = siteElement.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("siteId", site.get("siteId"));
            entry.add("buldingName", site.get("buldingName"));
            entry.add("uuid", site.get("uuid"));
            JsonArray rooms = new JsonArray();
            for (JsonElement roomElement : data.getAsJsonArray("rooms")) {
                JsonObject room = roomElement.getAsJsonObject();
                if (room.get("siteId").equals(site.get("siteId"))) {
                    JsonObject beaconRoom = new JsonObject();
                    beaconRoom.add("roomID", room.get("RoomID"));
                    beaconRoom.add("roomName", room.get("RoomName"));
                    beaconRoom.add("siteId", room.get("siteId"));
                    beaconRoom.add("areaId", room.get("areaId"));
                    beaconRoom.add("parentAreaId", room.get("siteId"));
                    JsonArray beacons = new JsonArray();
                    for (JsonElement ids : room.getAsJsonArray("Beacons")) {
                        JsonObject beacon = new JsonObject();
                        String major = ids.getAsJsonArray().get(0).getAsString();
                        String minor = ids.getAsJsonArray().get(1).getAsString();
                        beacon.addProperty("beaconName", room.get("RoomName").getAsString() + " " + minor);
                        beacon.addProperty("beaconId", Integer.parseInt(minor));
                        beacon.addProperty("imajor", major);
                        beacon.addProperty("iminor", minor);
                        beacon.add("uuid", site.get("uuid"));
                        beacon.add("areaId", room.get("areaId"));
                        beacons.add(beacon);
                    }
                    beaconRoom.add("beacons", beacons);
                    rooms.add(beaconRoom);
                }
            }
            entry.add("rooms", rooms);
            entries.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("CemaBeaconConfig", "1");
        answer.add("entries", entries);
        return answer;
    }

    // Rooms near a RegionPath or an AdjacentRoomID (all rooms, the near ones first), or matching the
    // search form's criteria; free in the AvailibilityStart/End window, else for the Availability minutes
    // from now; paged.
    private JsonObject searchRooms(JsonObject user, Map<String, String> query, String baseURL, boolean nearbySearch) {
        long now = System.currentTimeMillis();
        long from = parseTime(query.get("AvailibilityStart"), -1);
        long to = parseTime(query.get("AvailibilityEnd"), -1);
        if (from < 0 || to < from) {
            String availability = query.getOrDefault("Availability", "");
            int minutes = availability.equals("AvailableThirty") ? 30 : availability.equals("AvailableFifteen") ? 15
                    : availability.equals("AvailableNow") ? 0 : -1;
            from = minutes < 0 ? -1 : now;
            to = now + minutes * MINUTE;
        }
        JsonObject adjacent = query.containsKey("AdjacentRoomID") ? findRoom(query.get("AdjacentRoomID")) : null;
        String region = query.getOrDefault("RegionPath", adjacent != null ? siteOf(adjacent).get("buldingName").getAsString() : "");
        double latitude = toDouble(query.get("Latitude")), longitude = toDouble(query.get("Longitude"));

        List<JsonObject> matches = new ArrayList<>();
        Map<JsonObject, Double> distances = new LinkedHashMap<>();
        for (JsonElement element : data.getAsJsonArray("rooms")) {
            JsonObject room = element.getAsJsonObject();
            if (room == adjacent || (!nearbySearch && !region.isEmpty() && !inRegion(room, region)) || !matchesCriteria(room, query)
                    || (from >= 0 && !isFree(room, from, to))) {
                continue;
            }
            double distance = Double.isNaN(latitude) ? Double.NaN
                    : meters(latitude, longitude, room.get("Latitude").getAsDouble(), room.get("Longitude").getAsDouble());
            distances.put(room, distance);
            matches.add(room);
        }
        Comparator<JsonObject> order = Comparator.comparing((JsonObject room) -> !isNearby(room, region, distances.get(room)));
        if (!Double.isNaN(latitude)) {
            order = order.thenComparing(distances::get);
        }
        matches.sort(order);

        int pageNumber = Math.max(1, toInt(query.get("PageNumber"), 1));
        int pageSize = Math.max(1, toInt(query.get("PageSize"), 20));
        JsonArray page = new JsonArray();
        for (int i = (pageNumber - 1) * pageSize; i < Math.min(matches.size(), pageNumber * pageSize); i++) {
            JsonObject room = matches.get(i);
            page.add(roomJson(room, baseURL, isNearby(room, region, distances.get(room)), null));
        }
        if ("true".equals(query.get("SaveSearch"))) {
            saveSearch(user, query);
        }
        JsonObject result = result("API_Rooms", page);
        result.addProperty("PageNumber", pageNumber);
        result.addProperty("TotalRecords", matches.size());
        return result;
    }

    private boolean matchesCriteria(JsonObject room, Map<String, String> query) {
        if (query.containsKey("RoomID") && !room.get("RoomID").getAsString().equals(query.get("RoomID"))) {
            return false;
        }
        if (query.containsKey("InternalRoomName") && !query.containsKey("RoomID")
                && !room.get("RoomName").getAsString().toLowerCase(Locale.ROOT).contains(query.get("InternalRoomName").toLowerCase(Locale.ROOT))) {
            return false;
        }
        if (room.get("Capacity").getAsInt() < toInt(query.get("Capacity"), 0)) {
            return false;
        }
        // the search screen sends the category's name, the saved searches its id
        if (query.containsKey("RoomCategory") && !room.get("RoomCategory").getAsString().equals(categoryID(query.get("RoomCategory")))) {
            return false;
        }
        if (query.containsKey("EndPointType") && !query.get("EndPointType").equals(string(room, "EndPointType", ""))) {
            return false;
        }
        if (query.containsKey("AssetTypes")) {
            for (String wanted : query.get("AssetTypes").split(",")) {
                // The app asks for the screen-sharing receiver under the product name
                String typeID = wanted.trim().equals("RenvoDex") ? assetTypeID("PresentationGateway") : wanted.trim();
                if (!contains(room.getAsJsonArray("AssetTypes"), typeID)) {
                    return false;
                }
            }
        }
        return true;
    }

    private synchronized void saveSearch(JsonObject user, Map<String, String> query) {
        StringBuilder search = new StringBuilder();
        for (String key : SEARCH_CRITERIA) {
            if (query.containsKey(key)) {
                search.append(search.length() == 0 ? "rooms?" : "&").append(key).append('=')
                        .append(URLEncoder.encode(query.get(key), StandardCharsets.UTF_8));
            }
        }
        if (search.length() == 0) {
            return;
        }
        JsonArray saved = new JsonArray();
        saved.add(search.toString());
        for (JsonElement older : user.has("SavedSearches") ? user.getAsJsonArray("SavedSearches") : new JsonArray()) {
            if (!older.getAsString().equals(search.toString()) && saved.size() < 10) {
                saved.add(older);
            }
        }
        user.add("SavedSearches", saved);
        String tag = query.get("Tag");
        if (tag != null) {
            JsonArray tagged = new JsonArray();
            for (JsonElement older : user.has("SavedSearchesWithTags") ? user.getAsJsonArray("SavedSearchesWithTags") : new JsonArray()) {
                if (!older.getAsJsonObject().get("Tag").getAsString().equals(tag)) {
                    tagged.add(older);
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("Tag", tag);
            entry.addProperty("Description", search.toString());
            tagged.add(entry);
            user.add("SavedSearchesWithTags", tagged);
        }
    }

    // One room, with its appointments from now to AppointmentWindow minutes ahead (else the rest of the day).
    private void room(HttpExchange exchange, String roomID, Map<String, String> query) throws IOException {
        JsonObject room = findRoom(roomID);
        if (room == null) {
            send(exchange, 404, failure("F_ROOM_NOT_FOUND", "The space " + roomID + " was not found."));
            return;
        }
        long now = System.currentTimeMillis();
        long windowEnd = query.containsKey("AppointmentWindow") ? now + toInt(query.get("AppointmentWindow"), 0) * MINUTE
                : (now / (24 * 60 * MINUTE) + 1) * 24 * 60 * MINUTE;
        send(exchange, 200, result("API_Rooms", roomJson(room, baseURL(exchange), false, new long[]{now, windowEnd})));
    }

    private void appointment(HttpExchange exchange, Map<String, String> query) throws IOException {
        String id = query.getOrDefault("AppointmentID", "");
        for (JsonElement element : data.getAsJsonArray("appointments")) {
            JsonObject appointment = element.getAsJsonObject();
            JsonObject room = findRoom(appointment.get("RoomID").getAsString());
            boolean sameRoom = query.containsKey("RoomEmail") ? string(room, "SMTPAddress", "").equalsIgnoreCase(query.get("RoomEmail"))
                    : !query.containsKey("Location") || query.get("Location").contains(room.get("RoomName").getAsString());
            if (id.equals(string(appointment, "GW_MeetingID", null)) && sameRoom) {
                send(exchange, 200, result("API_Appointments", appointmentJson(appointment)));
                return;
            }
        }
        send(exchange, 404, failure("F_APPOINTMENT_NOT_FOUND", "The meeting was not found."));
    }

    // A room picture: a solid colour block at the width asked for.
    private void image(HttpExchange exchange, String roomID, Map<String, String> query) throws IOException {
        JsonObject room = findRoom(roomID);
        if (room == null || !room.has("ImageColor")) {
            send(exchange, 404, failure("F_IMAGE_NOT_FOUND", "No picture for " + roomID));
            return;
        }
        int width = Math.min(1024, Math.max(16, toInt(query.get("Width"), 320)));
        BufferedImage picture = new BufferedImage(width, width * 5 / 8, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(room.get("ImageColor").getAsString()).getRGB();
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        exchange.getResponseBody().write(png.toByteArray());
        exchange.close();
    }

    private JsonObject roomJson(JsonObject room, String baseURL, boolean nearby, long[] window) {
        long now = System.currentTimeMillis();
        JsonObject site = siteOf(room);
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"RoomID", "RoomName", "Capacity", "RoomCategory", "SMTPAddress", "Latitude", "Longitude", "EndPointType"}) {
            if (room.has(field)) {
                answer.add(field, room.get(field));
            }
        }
        String provider = string(room, "GroupwareProviderType", "Exchange");
        answer.addProperty("GroupwareProviderType", provider);
        answer.addProperty("Bookable", !provider.equals("NonBookable"));
        answer.add("Region", site.get("buldingName"));
        answer.add("Location", site.get("buldingName"));
        answer.addProperty("TimeZoneID", "UTC");
        answer.addProperty("LastModified", iso(now));
        answer.addProperty("Nearby", nearby);
        JsonArray assets = new JsonArray();
        for (JsonElement typeID : room.getAsJsonArray("AssetTypes")) {
            JsonObject asset = new JsonObject();
            asset.addProperty("AssetID", room.get("RoomID").getAsString() + "-" + typeID.getAsString());
            asset.addProperty("AssetTypeID", typeID.getAsString());
            asset.addProperty("AssetTypeName", assetTypeName(typeID.getAsString()));
            asset.addProperty("AssetName", assetTypeName(typeID.getAsString()));
            asset.add("RoomID", room.get("RoomID"));
            asset.addProperty("Status", 1);
            assets.add(asset);
        }
        answer.add("Assets", assets);
        JsonArray beacons = new JsonArray();
        for (JsonElement ids : room.getAsJsonArray("Beacons")) {
            JsonObject beacon = new JsonObject();
            beacon.add("UUID", site.get("uuid"));
            beacon.add("MajorID", ids.getAsJsonArray().get(0));
            beacon.add("MinorID", ids.getAsJsonArray().get(1));
            beacons.add(beacon);
        }
        answer.add("AssociatedBLDIDs", beacons);
        JsonArray images = new JsonArray();
        if (room.has("ImageColor")) {
            JsonObject image = new JsonObject();
            image.add("ID", room.get("RoomID"));
            image.addProperty("URL", baseURL + "/images/" + room.get("RoomID").getAsString());
            image.addProperty("Name", room.get("RoomName").getAsString() + ".png");
            image.addProperty("Desc", "ImageDefault");
            image.add("RoomID", room.get("RoomID"));
            image.addProperty("RoomImageDefaultURL", true);
            images.add(image);
        }
        answer.add("RoomImageURLs", images);

        boolean free = isFree(room, now, now);
        answer.addProperty("Availability", free);
        long edge = free ? nextStart(room, now) : bookedUntil(room, now);
        if (edge > 0) {
            answer.addProperty(free ? "FutureScheduledTime" : "BookedUntilTime", iso(edge));
        }
        if (window != null) {
            JsonArray appointments = new JsonArray();
            for (JsonObject appointment : appointmentsOf(room)) {
                long[] span = span(appointment);
                if (span[0] < window[1] && span[1] > window[0]) {
                    appointments.add(appointmentJson(appointment));
                }
            }
            answer.add("Appointments", appointments);
        }
        return answer;
    }

    private JsonObject appointmentJson(JsonObject appointment) {
        long[] span = span(appointment);
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"GW_MeetingID", "RoomID", "MeetingSubject", "Organizer", "Attendees"}) {
            answer.add(field, appointment.get(field));
        }
        answer.addProperty("Start", iso(span[0]));
        answer.addProperty("End", iso(span[1]));
        answer.add("Location", findRoom(appointment.get("RoomID").getAsString()).get("RoomName"));
        answer.addProperty("TimeZoneId", "UTC");
        answer.addProperty("IsPrivate", false);
        answer.addProperty("MeetingType", 0);
        return answer;
    }

    private List<JsonObject> appointmentsOf(JsonObject room) {
        List<JsonObject> appointments = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("appointments")) {
            if (element.getAsJsonObject().get("RoomID").equals(room.get("RoomID"))) {
                appointments.add(element.getAsJsonObject());
            }
        }
        return appointments;
    }

    private long[] span(JsonObject appointment) {
        long start = startTime + appointment.get("Start").getAsLong() * MINUTE;
        return new long[]{start, start + appointment.get("Minutes").getAsLong() * MINUTE};
    }

    /** No appointment of the room overlaps [from, to] (the instant from when to == from). */
    private boolean isFree(JsonObject room, long from, long to) {
        for (JsonObject appointment : appointmentsOf(room)) {
            long[] span = span(appointment);
            if (span[0] <= from ? span[1] > from : span[0] < to) {
                return false;
            }
        }
        return true;
    }

    private long nextStart(JsonObject room, long now) {
        long next = 0;
        for (JsonObject appointment : appointmentsOf(room)) {
            long start = span(appointment)[0];
            if (start > now && (next == 0 || start < next)) {
                next = start;
            }
        }
        return next;
    }

    /** The end of the bookings that hold the room from now on, back-to-back ones included. */
    private long bookedUntil(JsonObject room, long now) {
        long until = now;
        for (boolean extended = true; extended; ) {
            extended = false;
            for (JsonObject appointment : appointmentsOf(room)) {
                long[] span = span(appointment);
                if (span[0] <= until && span[1] > until) {
                    until = span[1];
                    extended = true;
                }
            }
        }
        return until;
    }

    private boolean isNearby(JsonObject room, String region, Double distance) {
        return distance != null && !distance.isNaN() ? distance <= NEARBY_METERS : !region.isEmpty() && inRegion(room, region);
    }

    private boolean inRegion(JsonObject room, String region) {
        String path = region.endsWith("/") ? region.substring(0, region.length() - 1) : region;
        String roomRegion = siteOf(room).get("buldingName").getAsString();
        return !path.isEmpty() && (roomRegion.equals(path) || roomRegion.startsWith(path + "/"));
    }

    private JsonObject siteOf(JsonObject room) {
        for (JsonElement site : data.getAsJsonArray("sites")) {
            if (site.getAsJsonObject().get("siteId").equals(room.get("siteId"))) {
                return site.getAsJsonObject();
            }
        }
        throw new IllegalStateException("Room " + room.get("RoomID") + " has no site");
    }

    private JsonObject findRoom(String roomID) {
        for (JsonElement room : data.getAsJsonArray("rooms")) {
            if (room.getAsJsonObject().get("RoomID").getAsString().equals(roomID)) {
                return room.getAsJsonObject();
            }
        }
        return null;
    }

    private String assetTypeName(String typeID) {
        for (JsonElement type : data.getAsJsonArray("assetTypes")) {
            if (type.getAsJsonObject().get("ID").getAsString().equals(typeID)) {
                return type.getAsJsonObject().get("Name").getAsString();
            }
        }
        return typeID;
    }

    private String assetTypeID(String name) {
        for (JsonElement type : data.getAsJsonArray("assetTypes")) {
            if (type.getAsJsonObject().get("Name").getAsString().equals(name)) {
                return type.getAsJsonObject().get("ID").getAsString();
            }
        }
        return name;
    }

    private String categoryID(String nameOrID) {
        for (JsonElement category : data.getAsJsonArray("roomCategories")) {
            if (category.getAsJsonObject().get("CategoryName").getAsString().equals(nameOrID)) {
                return category.getAsJsonObject().get("CategoryID").getAsString();
            }
        }
        return nameOrID;
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String baseURL(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort()) + API;
    }

    private static JsonObject result(String listName, JsonElement items) {
        JsonArray list = items.isJsonArray() ? items.getAsJsonArray() : new JsonArray();
        if (!items.isJsonArray()) {
            list.add(items);
        }
        JsonObject result = new JsonObject();
        result.add(listName, list);
        result.addProperty("Status", "S_OK");
        return result;
    }

    private static JsonObject failure(String status, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("Status", status);
        result.addProperty("Message", message);
        return result;
    }

    private void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0 && equals < pair.length() - 1) {
                    query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String string(JsonObject object, String field, String fallback) {
        return object != null && object.has(field) ? object.get(field).getAsString() : fallback;
    }

    private static int toInt(String text, int fallback) {
        try {
            return text != null ? Integer.parseInt(text.trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double toDouble(String text) {
        try {
            return text != null ? Double.parseDouble(text) : Double.NaN;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }

    /** UTC ISO text, with or without the Z; fallback when absent or unreadable. */
    private static long parseTime(String text, long fallback) {
        if (text == null) {
            return fallback;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return fallback;
        }
    }
}
