/*
 * Part of the receiver stand-in (README, "Stand-ins"): the canvas service of the screen-sharing app,
 * JSON-RPC 2.0 over WebSocket with TLS (port 58887, subprotocol com.gardatix.renvodex.v1).
 *
 * Wire, as comm/transport/SenderTransportChannel and the communicationlib framing send it: each
 * WebSocket message holds one frame, a start frame ('S', type, total size, message id, sequence,
 * payload size, payload) or a continuation frame ('C', message id, sequence, payload size, payload),
 * 32 KiB of payload at most. The client sends text messages holding the frame as
 * java.util.Arrays.toString(bytes) and reads binary messages; replies and events go out as binary
 * frames with the message type of the client's last message.
 *
 * Requests: method "<instance>.<command>" (RpcCommandSenderImpl), the command being an
 * app/rpc2/CanvasCommand name in any case (registerCanvasUser, renameUser and respondToRequest are
 * taken too), params shaped as canvas/requests/*Input (RegisterCanvas: {"canvasUserInfo": CanvasUser}
 * or the CanvasUser itself; RespondToCanvasRequest: "status" Approve or Reject). Results are shaped as
 * app/rpc2 CanvasOperationResult, CanvasUserResponse, ReceiverConfig, RpcUserList, SourceUserStateList.
 * Events (notifications, named after the client's ResultConsumer callbacks): Canvas.CanvasStatusChanged
 * (RpcCanvasStatusEventArgs), Canvas.StatesChanged (ReceiverStateID, SourceUserStates,
 * CanvasCapabilities), Canvas.UserListChanged (RpcUserListChangedEventArgs), Canvas.CanvasRequest
 * (RpcCanvasRequestEventArgs).
 * The first user registered moderates: its SessionDelegation (AutoApprove, AskMe, AutoDeny) decides
 * the StartPresentation that the other users send; AskMe sends it a CanvasRequest to answer.
 * A user registered from the address of a running mirror stream (MirrorServer) plays while it runs.
 */
package stubs.receiver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public final class CanvasService {
    public static final String PROTOCOL = "com.gardatix.renvodex.v1";
    private static final int FRAME_SIZE = 32 * 1024;
    private static final Map<String, String> ALIASES = Map.of(
            "registercanvasuser", "registercanvas", "renameuser", "renamecanvasuser", "respondtorequest", "respondtocanvasrequest");
    private static final String[] SESSION_CAPABILITIES = {"Swap", "MuteAll", "DockAll", "SessionControlAllowed", "DisconnectAll"};

    private final ReceiverStandIn receiver;
    private final Map<WebSocket, Peer> peers = new ConcurrentHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final AtomicInteger messageIds = new AtomicInteger();
    private final CountDownLatch started = new CountDownLatch(1);
    private Server server;
    private int stateSequence;

    CanvasService(ReceiverStandIn receiver) {
        this.receiver = receiver;
    }

    void start(int port) throws InterruptedException {
        server = new Server(new InetSocketAddress(ReceiverStandIn.LOOPBACK, port));
        server.setReuseAddr(true);
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(receiver.cert.sslContext));
        server.start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("canvas service did not start");
    }

    void stop() {
        try {
            server.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    int port() { return server.getPort(); }

    /** Registered users' names, in layout order. */
    public synchronized List<String> userNames() {
        List<String> names = new ArrayList<>();
        for (User user : users) names.add(user.name);
        return names;
    }

    /** The player state (Playing, Paused, Stopped) of the user of that name, or null. */
    public synchronized String playerState(String name) {
        for (User user : users) if (user.name.equals(name)) return user.player;
        return null;
    }

    /** Whether the user of that name is muted, shown full screen, or was denied its last request to present. */
    public synchronized boolean isMuted(String name) { return user(name).muted; }
    public synchronized boolean isFullScreen(String name) { return user(name).fullScreen; }
    public synchronized boolean isDenied(String name) { return user(name).denied; }

    /**
     * Another presenter in the room, registered as its own client would register it (the first user
     * registered moderates), but with no connection of its own.
     */
    public void addPresenter(String name, String policy) {
        JsonObject info = new JsonObject();
        info.addProperty("UUID", UUID.randomUUID().toString());
        info.addProperty("UserName", name);
        info.addProperty("SessionDelegation", policy);
        on(new Peer(), "registercanvas", info);
    }

    /** That presenter sends StartPresentation for itself, as its own client would. */
    public void requestPresentation(String name) {
        Peer peer = new Peer();
        JsonObject params = new JsonObject();
        synchronized (this) {
            peer.user = user(name);
            params.addProperty("sourceSessionId", peer.user.sessionId);
        }
        params.addProperty("transactionId", "stand-in-" + messageIds.incrementAndGet());
        on(peer, "startpresentation", params);
    }

    /** The sender's mirror stream from that address started or ended: the canvas user registered from there plays or stops. */
    void mirroring(InetAddress address, boolean playing) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            for (User user : users) {
                if (address.equals(user.address)) {
                    apply(playing ? "startpresentation" : "stoppresentation", user, new JsonObject());
                    events.add(changed(false));
                }
            }
        }
        for (Runnable event : events) event.run();
    }

    private void on(Peer peer, String command, JsonObject params) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            dispatch(peer, command, params, events);
        }
        for (Runnable event : events) event.run();
    }

    private User user(String name) {
        for (User user : users) if (user.name.equals(name)) return user;
        throw new IllegalArgumentException("no user " + name);
    }

    private final class Server extends WebSocketServer {
        Server(InetSocketAddress address) {
            super(address, Collections.singletonList(new Draft_6455(Collections.emptyList(),
                    Collections.singletonList(new Protocol(PROTOCOL)))));
            setDaemon(true);
        }

        @Override public void onStart() { started.countDown(); }
        @Override public void onOpen(WebSocket socket, ClientHandshake handshake) {
            Peer peer = new Peer();
            peer.address = socket.getRemoteSocketAddress().getAddress();
            peers.put(socket, peer);
            ReceiverStandIn.log("canvas", "client connected " + socket.getRemoteSocketAddress());
        }
        @Override public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            Peer peer = peers.remove(socket);
            if (peer != null && peer.user != null) {
                synchronized (CanvasService.this) {
                    users.remove(peer.user);
                    changed(true).run();
                }
            }
            ReceiverStandIn.log("canvas", "client left (" + code + ")");
        }
        @Override public void onMessage(WebSocket socket, String text) {
            String[] parts = text.trim().replaceAll("^\\[|\\]$", "").split(",");
            byte[] bytes = new byte[parts.length];
            for (int i = 0; i < parts.length; i++) bytes[i] = Byte.parseByte(parts[i].trim());
            onMessage(socket, ByteBuffer.wrap(bytes));
        }
        @Override public void onMessage(WebSocket socket, ByteBuffer frame) {
            Peer peer = peers.get(socket);
            if (peer != null) peer.frame(socket, frame);
        }
        @Override public void onError(WebSocket socket, Exception e) {
            ReceiverStandIn.log("canvas", "error: " + e);
            if (socket == null) started.countDown();
        }
    }

    private final class Peer {
        final Map<Integer, ByteArrayOutputStream> parts = new HashMap<>();
        final Map<Integer, Long> sizes = new HashMap<>();
        short type = 1;
        User user;
        InetAddress address;

        synchronized void frame(WebSocket socket, ByteBuffer buffer) {
            byte magic = buffer.get();
            if (magic == 'S') {
                type = buffer.getShort();
                long size = buffer.getLong();
                int id = buffer.getInt();
                parts.put(id, new ByteArrayOutputStream());
                sizes.put(id, size);
                append(socket, id, buffer);
            } else if (magic == 'C') {
                append(socket, buffer.getInt(), buffer);
            } else {
                ReceiverStandIn.log("canvas", "unknown frame " + magic);
            }
        }

        private void append(WebSocket socket, int id, ByteBuffer buffer) {
            buffer.getInt();
            buffer.getInt();
            ByteArrayOutputStream part = parts.get(id);
            if (part == null) return;
            part.write(buffer.array(), buffer.position(), buffer.remaining());
            if (part.size() >= sizes.get(id)) {
                parts.remove(id);
                sizes.remove(id);
                request(socket, this, part.toString(StandardCharsets.UTF_8));
            }
        }
    }

    private static final class User {
        final String uuid;
        final String sessionId = UUID.randomUUID().toString();
        final String connectedAt = OffsetDateTime.now().toString();
        final Map<String, JsonObject> commandStates = new LinkedHashMap<>();
        String name;
        String policy;
        String player = "Stopped";
        String playingAt = "";
        String dockedAt = "";
        boolean moderator, muted, fullScreen, connected = true;
        String pendingTransaction;
        boolean denied;
        InetAddress address;

        User(String uuid, String name, String policy) {
            this.uuid = uuid;
            this.name = name;
            this.policy = policy;
        }
    }

    private void request(WebSocket socket, Peer peer, String text) {
        ReceiverStandIn.log("canvas", "<- " + text);
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        JsonObject reply = new JsonObject();
        reply.addProperty("jsonrpc", "2.0");
        reply.add("id", message.get("id"));
        String method = message.has("method") ? message.get("method").getAsString() : "";
        String command = method.substring(method.lastIndexOf('.') + 1).toLowerCase();
        JsonElement params = message.get("params");
        List<Runnable> events = new ArrayList<>();
        JsonElement result;
        synchronized (this) {
            result = dispatch(peer, ALIASES.getOrDefault(command, command),
                    params instanceof JsonObject ? (JsonObject) params : new JsonObject(), events);
        }
        if (result == null) {
            JsonObject error = new JsonObject();
            error.addProperty("code", -32601);
            error.addProperty("message", "Unknown Method ( " + method + " )");
            reply.add("error", error);
        } else {
            reply.add("result", result);
        }
        send(socket, peer.type, reply);
        for (Runnable event : events) event.run();
    }

    private JsonElement dispatch(Peer peer, String command, JsonObject params, List<Runnable> events) {
        String transaction = string(params, "transactionId");
        User caller = peer.user;
        User target = find(string(params, "sourceSessionId"), caller);
        String status = "Success";
        String statusCode = null;
        boolean pending = false;
        switch (command) {
            case "registercanvas": {
                JsonObject info = params.has("canvasUserInfo") ? params.getAsJsonObject("canvasUserInfo") : params;
                JsonObject result = new JsonObject();
                if (receiver.hasCode() && !receiver.options.code.equals(string(info, "Passcode"))) {
                    result.addProperty("ReceiverStateID", stateId());
                    result.addProperty("CanvasUserSessionID", "");
                    result.addProperty("ResponseType", "AuthenticationFailed");
                    return result;
                }
                if (caller != null) users.remove(caller);
                User user = new User(string(info, "UUID"), string(info, "UserName"), string(info, "SessionDelegation"));
                user.moderator = users.stream().noneMatch(u -> u.moderator);
                user.address = peer.address;
                if (peer.address != null && receiver.mirror().streamingFrom(peer.address)) apply("startpresentation", user, info);
                users.add(user);
                peer.user = user;
                events.add(changed(true));
                result.addProperty("ReceiverStateID", stateId());
                result.addProperty("CanvasUserSessionID", user.sessionId);
                result.addProperty("ResponseType", "Success");
                return result;
            }
            case "deregistercanvasuser":
                if (caller == null) {
                    status = "InternalError";
                    statusCode = "E1012";
                } else {
                    users.remove(caller);
                    peer.user = null;
                    if (caller.moderator && !users.isEmpty()) users.get(0).moderator = true;
                    events.add(changed(true));
                }
                break;
            case "getrenvodexinformation":
                return information();
            case "getallcanvasusers": {
                JsonObject result = userList();
                result.addProperty("ReceiverStateID", stateId());
                return result;
            }
            case "getallcanvasuserstates": {
                JsonObject result = new JsonObject();
                result.addProperty("ReceiverStateID", stateId());
                result.add("SourceUserStates", userStates());
                return result;
            }
            case "startpresentation":
            case "pausepresentation":
            case "stoppresentation":
            case "mutepresentation":
            case "unmutepresentation":
            case "setfullscreenpresentation":
            case "disconnect":
            case "renamecanvasuser":
            case "docommand":
                if (target == null) {
                    status = "InternalError";
                    statusCode = "E1012";
                    break;
                }
                User moderator = users.stream().filter(u -> u.moderator).findFirst().orElse(null);
                if (command.equals("startpresentation") && !target.moderator && moderator != null && caller != moderator
                        && ("AskMe".equals(moderator.policy) || "AutoDeny".equals(moderator.policy))) {
                    target.denied = "AutoDeny".equals(moderator.policy);
                    if (target.denied) {
                        status = "Rejected";
                    } else {
                        target.pendingTransaction = transaction;
                        events.add(canvasRequest(moderator, target, transaction));
                        pending = true;
                    }
                    events.add(changed(false));
                    break;
                }
                apply(command, target, params);
                events.add(changed(command.equals("renamecanvasuser")));
                break;
            case "swappresentation": {
                List<Integer> playing = new ArrayList<>();
                for (int i = 0; i < users.size(); i++) if (users.get(i).player.equals("Playing")) playing.add(i);
                if (playing.size() >= 2) Collections.swap(users, playing.get(0), playing.get(1));
                events.add(changed(false));
                break;
            }
            case "requestcanvaslayoutchange": {
                List<User> order = new ArrayList<>();
                JsonElement positions = params.get("SessionPosition");
                if (positions instanceof JsonArray) {
                    for (JsonElement position : positions.getAsJsonArray()) {
                        User user = find(string(position.getAsJsonObject(), "SourceSessionID"), null);
                        if (user != null && !order.contains(user)) order.add(user);
                    }
                }
                for (User user : users) if (!order.contains(user)) order.add(user);
                users.clear();
                users.addAll(order);
                events.add(changed(false));
                break;
            }
            case "updatesessiondelegationoption":
                if (caller != null) caller.policy = string(params, "delegationOption");
                events.add(changed(false));
                break;
            case "respondtocanvasrequest": {
                String decision = string(params, "status");
                User requester = users.stream().filter(u -> u.pendingTransaction != null).findFirst().orElse(null);
                if (requester == null || caller == null || !caller.moderator) {
                    status = "Rejected";
                    break;
                }
                String requested = requester.pendingTransaction;
                requester.pendingTransaction = null;
                requester.denied = !"Approve".equalsIgnoreCase(decision);
                if (!requester.denied) apply("startpresentation", requester, params);
                events.add(status(requester, requester, requested, requester.denied ? "Rejected" : "Success", null));
                events.add(changed(false));
                break;
            }
            default:
                return null;
        }
        if (transaction != null && !pending) {
            events.add(0, status(caller, target, transaction, status, statusCode));
        }
        JsonObject result = new JsonObject();
        result.addProperty("ReceiverStateID", stateId());
        result.addProperty("TransactionID", transaction);
        result.addProperty("StatusCode", statusCode);
        result.addProperty("ResponseType", status);
        return result;
    }

    private void apply(String command, User user, JsonObject params) {
        String now = OffsetDateTime.now().toString();
        switch (command) {
            case "startpresentation": user.player = "Playing"; user.playingAt = now; user.denied = false; break;
            case "pausepresentation": user.player = "Paused"; break;
            case "stoppresentation": user.player = "Stopped"; user.dockedAt = now; break;
            case "mutepresentation": user.muted = true; break;
            case "unmutepresentation": user.muted = false; break;
            case "setfullscreenpresentation": user.fullScreen = params.has("setFullScreen") && params.get("setFullScreen").getAsBoolean(); break;
            case "disconnect": user.player = "Stopped"; user.connected = false; break;
            case "renamecanvasuser": user.name = string(params, "userName"); break;
            case "docommand": {
                JsonObject parameters = params.getAsJsonObject("parameters");
                JsonObject state = new JsonObject();
                state.add("FeatureType", parameters.get("featuresType"));
                state.addProperty("FeatureKey", string(parameters, "key"));
                state.addProperty("FeatureParam", string(parameters, "value"));
                user.commandStates.put(string(parameters, "key"), state);
                break;
            }
            default:
        }
        ReceiverStandIn.log("canvas", command + " for '" + user.name + "'");
    }

    private User find(String sessionId, User fallback) {
        for (User user : users) if (user.sessionId.equals(sessionId)) return user;
        return fallback;
    }

    private String stateId() {
        return Integer.toString(stateSequence);
    }

    /** Moves the state on and returns the events that tell the clients. */
    private Runnable changed(boolean userList) {
        stateSequence++;
        String stateId = stateId();
        JsonObject states = new JsonObject();
        states.addProperty("ReceiverStateID", stateId);
        states.add("SourceUserStates", userStates());
        states.add("CanvasCapabilities", capabilities());
        JsonObject list = userList();
        list.addProperty("ReceiverStateID", stateId);
        return () -> {
            if (userList) broadcast("Canvas.UserListChanged", list);
            broadcast("Canvas.StatesChanged", states);
        };
    }

    private Runnable status(User by, User of, String transaction, String status, String statusCode) {
        JsonObject entry = new JsonObject();
        entry.addProperty("RequestByUUID", by == null ? null : by.uuid);
        entry.addProperty("RequestForUUID", of == null ? null : of.uuid);
        entry.addProperty("TransactionID", transaction);
        entry.addProperty("StatusCode", statusCode);
        entry.addProperty("Status", status);
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject event = new JsonObject();
        event.addProperty("ReceiverStateID", stateId());
        event.add("Status", list);
        return () -> broadcast("Canvas.CanvasStatusChanged", event);
    }

    private Runnable canvasRequest(User moderator, User requester, String transaction) {
        JsonObject request = new JsonObject();
        request.addProperty("RequestForUUID", moderator.uuid);
        request.addProperty("RequestBy", requester.name);
        request.addProperty("TransactionID", transaction);
        request.addProperty("Type", "StartPresentation");
        JsonObject event = new JsonObject();
        event.addProperty("ReceiverStateID", stateId());
        event.add("Request", request);
        return () -> {
            for (Map.Entry<WebSocket, Peer> peer : peers.entrySet()) {
                if (peer.getValue().user == moderator) send(peer.getKey(), peer.getValue().type, notification("Canvas.CanvasRequest", event));
            }
        };
    }

    private JsonObject information() {
        JsonObject result = new JsonObject();
        result.addProperty("HostName", receiver.options.name);
        result.addProperty("UUID", receiver.uuid);
        result.addProperty("SystemName", "Receiver Stand-In");
        result.addProperty("PasscodeRequired", receiver.hasCode());
        JsonArray features = new JsonArray();
        for (String type : new String[] {"Connection", "Streaming", "Rename", "Moderation", "Move", "Mute"}) {
            features.add(feature(type));
        }
        result.add("Features", features);
        return result;
    }

    private JsonObject userList() {
        JsonArray list = new JsonArray();
        for (User user : users) list.add(user(user));
        JsonObject wrapped = new JsonObject();
        wrapped.add("Users", list);
        JsonObject result = new JsonObject();
        result.add("Users", wrapped);
        return result;
    }

    private JsonArray capabilities() {
        JsonArray restricted = new JsonArray();
        for (User user : users) if (!user.moderator) restricted.add(user(user));
        JsonArray result = new JsonArray();
        for (String capability : SESSION_CAPABILITIES) {
            JsonObject entry = new JsonObject();
            entry.addProperty("Capability", capability);
            entry.add("DisabledForUsers", restricted);
            entry.add("NotSupportedForUsers", new JsonArray());
            result.add(entry);
        }
        return result;
    }

    private JsonArray userStates() {
        int playing = (int) users.stream().filter(u -> u.player.equals("Playing")).count();
        int slot = 0;
        JsonArray result = new JsonArray();
        for (User user : users) {
            boolean shown = user.player.equals("Playing") || user.player.equals("Paused");
            int w = MirrorServer.WIDTH, h = MirrorServer.HEIGHT, left = 0, top = 0;
            if (shown && playing > 1 && !user.fullScreen) {
                w /= 2;
                h /= 2;
                left = slot % 2 * w;
                top = slot / 2 % 2 * h;
            }
            if (!shown) w = h = 0;
            if (shown) slot++;
            JsonObject window = new JsonObject();
            window.addProperty("Left", left);
            window.addProperty("Top", top);
            window.addProperty("Width", w);
            window.addProperty("Height", h);
            window.addProperty("Zorder", slot);
            window.addProperty("Radius", 0);
            window.addProperty("Angle", 0);
            JsonObject timestamps = new JsonObject();
            timestamps.addProperty("Connected", user.connectedAt);
            timestamps.addProperty("Docked", user.dockedAt);
            timestamps.addProperty("Playing", user.playingAt);
            JsonObject session = new JsonObject();
            session.addProperty("Type", user.player);
            session.addProperty("RenvoDexType", "Mirroring");
            session.addProperty("UserLabel", user.name);
            session.addProperty("Width", w);
            session.addProperty("Height", h);
            session.addProperty("Muted", user.muted);
            session.add("Timestamps", timestamps);
            session.addProperty("WindowPosition", user.fullScreen ? "FullScreen" : "NotFullScreen");
            session.add("SessionWindow", window);
            JsonObject sourced = new JsonObject();
            sourced.add("Session", session);
            sourced.addProperty("SourceSessionID", user.sessionId);
            JsonObject position = new JsonObject();
            position.addProperty("LayoutSequenceNumber", stateSequence);
            position.addProperty("DisplayWidth", MirrorServer.WIDTH);
            position.addProperty("DisplayHeight", MirrorServer.HEIGHT);
            position.add("SessionPosition", sourced);

            JsonArray features = new JsonArray();
            features.add(featureState("Streaming", user.player));
            features.add(featureState("Mute", user.muted ? "Mute" : "UnMute"));
            features.add(featureState("Move", user.fullScreen ? "FullScreen" : "NotFullScreen"));
            features.add(featureState("Connection", user.connected ? "Connected" : "Disconnected"));
            user.commandStates.values().forEach(features::add);
            JsonArray capabilities = new JsonArray();
            capabilities.add(capability("Play", !user.player.equals("Playing")));
            capabilities.add(capability("Pause", user.player.equals("Playing")));
            capabilities.add(capability("Dock", shown));
            capabilities.add(capability("Mute", !user.muted));
            capabilities.add(capability("UnMute", user.muted));
            capabilities.add(capability("FullScreen", shown));
            capabilities.add(capability("Disconnect", user.connected));
            JsonArray requests = new JsonArray();
            if (user.pendingTransaction != null || user.denied) {
                JsonObject request = new JsonObject();
                request.addProperty("RequestType", "StartPresentation");
                request.addProperty("IsProcessing", user.pendingTransaction != null);
                request.addProperty("IsDenied", user.denied);
                requests.add(request);
            }
            JsonObject state = new JsonObject();
            state.addProperty("SourceUserSessionID", user.sessionId);
            state.addProperty("CanvasUserName", user.name);
            state.add("SourceUserCanvasPosition", position);
            state.addProperty("UUID", user.uuid);
            state.add("FeatureStates", features);
            state.add("SourceCapabilities", capabilities);
            state.add("SourceRequestStatus", requests);
            result.add(state);
        }
        return result;
    }

    private static JsonObject user(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("UUID", user.uuid);
        json.addProperty("CanvasUserName", user.name);
        return json;
    }

    private static JsonObject feature(String type) {
        JsonObject feature = new JsonObject();
        feature.addProperty("Type", type);
        feature.addProperty("ApiVersion", 1);
        return feature;
    }

    private static JsonObject featureState(String type, String key) {
        JsonObject state = new JsonObject();
        state.add("FeatureType", feature(type));
        state.addProperty("FeatureKey", key);
        return state;
    }

    private static JsonObject capability(String name, boolean enabled) {
        JsonObject capability = new JsonObject();
        capability.addProperty("Capability", name);
        capability.addProperty("IsEnabled", enabled);
        capability.addProperty("IsSupported", true);
        return capability;
    }

    private static JsonObject notification(String method, JsonObject params) {
        JsonObject json = new JsonObject();
        json.addProperty("jsonrpc", "2.0");
        json.addProperty("method", method);
        json.add("params", params);
        return json;
    }

    private void broadcast(String method, JsonObject params) {
        JsonObject event = notification(method, params);
        for (Map.Entry<WebSocket, Peer> peer : peers.entrySet()) send(peer.getKey(), peer.getValue().type, event);
    }

    /** Sends one JSON message as start and continuation frames, each in a binary WebSocket message. */
    private void send(WebSocket socket, short type, JsonObject json) {
        ReceiverStandIn.log("canvas", "-> " + json);
        byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
        int id = messageIds.incrementAndGet() & 0xFFFF;
        int sequence = 1;
        for (int offset = 0; offset < data.length; offset += FRAME_SIZE, sequence++) {
            int length = Math.min(FRAME_SIZE, data.length - offset);
            ByteBuffer frame = ByteBuffer.allocate((sequence == 1 ? 23 : 13) + length);
            frame.put((byte) (sequence == 1 ? 'S' : 'C'));
            if (sequence == 1) {
                frame.putShort(type);
                frame.putLong(data.length);
            }
            frame.putInt(id).putInt(sequence).putInt(length).put(data, offset, length);
            if (socket.isOpen()) socket.send(frame.array());
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
