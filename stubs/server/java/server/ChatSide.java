/*
 * The stub server's chat side: a Socket.IO server (netty-socketio, which speaks the Engine.IO 4 /
 * Socket.IO 5 protocol of the app's socket.io-client 2.1) on its own port of 127.0.0.1, working
 * on the same data as the HTTP side ("rooms", "messages", "users"). A socket is the data file's
 * current user unless its handshake names another ("userId" query parameter). Rooms are one-to-one
 * (the current user and the room's "userId") or groups (the current user and the room's "members");
 * a room's "unreadCount" is the current user's.
 * The sayAs/typingAs/readAs methods let a test act as another user of the data file.
 */
package server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.util.Map;

public class ChatSide {

    /** Where the app finds the chat server (read by the app's ChatRepository). */
    public static final String URL_PROPERTY = "hub.chatUrl";

    private final StubServer s;
    private final SocketIOServer io;
    private final ObjectMapper mapper = new ObjectMapper();
    private final int port;

    interface Event {
        void on(SocketIOClient client, int userId, JsonObject data);
    }

    ChatSide(StubServer s) throws Exception {
        this.s = s;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setBossThreads(1);
        config.setWorkerThreads(1);
        // Long-polling only: the client's upgrade to a websocket could stall (probe answered, its
        // pending poll never completed), holding every event it sent in its write buffer.
        config.setTransports(Transport.POLLING);
        io = new SocketIOServer(config);
        on("message:send", (c, user, d) -> say(user, d));
        on("messages:read", (c, user, d) -> read(user, d.getAsJsonArray("messageIds")));
        on("messages:delete", (c, user, d) -> {
            for (JsonElement id : d.getAsJsonArray("messageIds")) {
                JsonObject m = find("messages", id.getAsString());
                if (m != null && m.get("from").getAsInt() == user) {
                    m.addProperty("isDeleted", true);
                    m.addProperty("message", "This message was deleted");
                    m.addProperty("rawMessage", "This message was deleted");
                    m.remove("attachment");
                    toRoom(m.get("roomId").getAsString(), "message:updated", out(m));
                }
            }
        });
        on("typing:start", (c, user, d) -> typing(user, d.get("roomId").getAsString(), "typing:start"));
        on("typing:stop", (c, user, d) -> typing(user, d.get("roomId").getAsString(), "typing:stop"));
        on("room:join", (c, user, d) -> {
            c.joinRoom(d.get("roomId").getAsString());
            c.sendEvent("room:joined", plain(d));
            history(c, d.get("roomId").getAsString());
        });
        on("room:leave", (c, user, d) -> {
            c.leaveRoom(d.get("roomId").getAsString());
            c.sendEvent("room:left", plain(d));
        });
        on("room:info", (c, user, d) -> {
            JsonObject room = find("rooms", d.get("roomId").getAsString());
            c.sendEvent("room:info", plain(room == null ? d : room));
        });
        on("room:read", (c, user, d) -> {
            JsonObject room = find("rooms", d.get("roomId").getAsString());
            if (room != null && user == me()) {
                room.addProperty("unreadCount", 0);
            }
        });
        on("room:sync", (c, user, d) -> history(c, d.get("roomId").getAsString()));
        on("room:create", (c, user, d) -> c.sendEvent("room:created", plain(create(d.getAsJsonArray("userId")))));
        io.start();
        System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + port);
    }

    /** Stops in the background: netty's graceful shutdown waits a quiet period first. */
    void stop() {
        Thread stopper = new Thread(io::stop, "chat-side-stop");
        stopper.setDaemon(true);
        stopper.start();
    }

    /** A message from the user (as a test acting as that user): stored, then sent to the room. */
    public JsonObject sayAs(int userId, String roomId, String text) {
        JsonObject d = new JsonObject();
        d.addProperty("roomId", roomId);
        d.addProperty("type", "text");
        d.addProperty("message", text);
        d.addProperty("rawMessage", text);
        synchronized (s) {
            return say(userId, d);
        }
    }

    public void typingAs(int userId, String roomId, boolean start) {
        synchronized (s) {
            typing(userId, roomId, start ? "typing:start" : "typing:stop");
        }
    }

    /** The user reads every message of the room that others sent. */
    public void readAs(int userId, String roomId) {
        JsonArray ids = new JsonArray();
        synchronized (s) {
            for (JsonElement e : s.list("messages")) {
                if (e.getAsJsonObject().get("roomId").getAsString().equals(roomId)) {
                    ids.add(e.getAsJsonObject().get("id"));
                }
            }
            read(userId, ids);
        }
    }

    /** The room's messages, oldest first, to one socket (on joining the room and on a sync). */
    private void history(SocketIOClient client, String roomId) {
        for (JsonElement e : s.list("messages")) {
            if (e.getAsJsonObject().get("roomId").getAsString().equals(roomId)) {
                client.sendEvent("message:updated", out(e.getAsJsonObject()));
            }
        }
    }

    private void on(String event, Event handler) {
        io.addEventListener(event, Map.class, (client, data, ack) -> {
            synchronized (s) {
                handler.on(client, userOf(client), JsonParser.parseString(mapper.writeValueAsString(data)).getAsJsonObject());
            }
        });
    }

    private int userOf(SocketIOClient client) {
        String id = client.getHandshakeData().getSingleUrlParam("userId");
        return id == null ? me() : Integer.parseInt(id);
    }

    private int me() {
        return s.db.get("currentUser").getAsInt();
    }

    private JsonObject find(String list, String id) {
        return StubServer.find(s.list(list), id);
    }

    private JsonObject say(int userId, JsonObject d) {
        JsonObject room = find("rooms", d.get("roomId").getAsString());
        if (room == null || !isMember(userId, room.get("id").getAsString())) {
            throw new IllegalArgumentException("Not a member of room " + d.get("roomId"));
        }
        for (JsonElement e : s.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (d.has("localMessageId") && d.get("localMessageId").equals(m.get("localMessageId"))) {
                toRoom(room.get("id").getAsString(), "message:new", out(m));
                return m;
            }
        }
        JsonObject m = d.deepCopy();
        m.addProperty("id", String.valueOf(s.list("messages").size() + 1));
        m.addProperty("from", userId);
        m.addProperty("status", 0);
        m.addProperty("roomType", "individual");
        m.addProperty("sentDate", StubServer.now());
        if (d.has("urlPreview") && d.get("urlPreview").isJsonPrimitive()) {
            m.add("urlPreview", JsonParser.parseString(d.get("urlPreview").getAsString()));
        }
        String text = d.get("message").getAsString();
        if (!"text".equals(d.get("type").getAsString()) && text.contains("=")) {
            JsonObject upload = find("uploads", text.substring(text.indexOf('=') + 1));
            if (upload == null) {
                throw new IllegalArgumentException("No upload " + text);
            }
            m.add("attachment", upload);
        }
        s.list("messages").add(m);
        room.addProperty("lastMessage", "text".equals(d.get("type").getAsString()) ? text : d.get("type").getAsString());
        room.addProperty("timestamp", m.get("sentDate").getAsString());
        room.addProperty("lastFrom", userId);
        if (userId != me()) {
            room.addProperty("unreadCount", room.get("unreadCount").getAsInt() + 1);
        }
        toRoom(room.get("id").getAsString(), "message:new", out(m));
        return m;
    }

    /** Read receipts: messages of others become read (1) and their senders are told. */
    private void read(int userId, JsonArray ids) {
        for (JsonElement id : ids) {
            JsonObject m = find("messages", id.getAsString());
            if (m != null && m.get("from").getAsInt() != userId && m.get("status").getAsInt() != 1) {
                m.addProperty("status", 1);
                toRoom(m.get("roomId").getAsString(), "message:updated", out(m));
            }
        }
    }

    private void typing(int userId, String roomId, String event) {
        JsonObject user = find("users", String.valueOf(userId));
        JsonObject data = new JsonObject();
        data.addProperty("roomId", roomId);
        data.addProperty("userId", userId);
        data.addProperty("userName", user.get("firstName").getAsString());
        JsonObject wrapped = new JsonObject();
        wrapped.add("data", data);
        for (SocketIOClient c : io.getAllClients()) {
            if (userOf(c) != userId && isMember(userOf(c), roomId)) {
                c.sendEvent(event, plain(wrapped));
            }
        }
    }

    /**
     * The one-to-one room of the current user and the given user, created when there is none; for
     * several users a new group room of them all, named by their first names.
     */
    private JsonObject create(JsonArray userIds) {
        JsonObject answer = new JsonObject();
        if (userIds.size() > 1) {
            JsonObject room = new JsonObject();
            JsonArray members = new JsonArray();
            StringBuilder name = new StringBuilder();
            for (JsonElement id : userIds) {
                JsonObject user = find("users", id.getAsString());
                if (!chattable(user)) {
                    answer.addProperty("permissionDenied", true);
                    return answer;
                }
                members.add(user.get("userId"));
                name.append(name.length() > 0 ? ", " : "").append(user.get("firstName").getAsString());
            }
            room.addProperty("id", "r" + (s.list("rooms").size() + 1));
            room.addProperty("name", name.toString());
            room.add("members", members);
            room.addProperty("unreadCount", 0);
            s.list("rooms").add(room);
            return created(answer, room, "group");
        }
        JsonObject other = userIds.size() == 1 ? find("users", userIds.get(0).getAsString()) : null;
        if (!chattable(other)) {
            answer.addProperty("permissionDenied", true);
            return answer;
        }
        JsonObject room = null;
        for (JsonElement e : s.list("rooms")) {
            if (other.get("userId").equals(e.getAsJsonObject().get("userId"))) {
                room = e.getAsJsonObject();
            }
        }
        if (room == null) {
            room = new JsonObject();
            room.addProperty("id", "r" + (s.list("rooms").size() + 1));
            room.addProperty("name", other.get("firstName").getAsString() + " " + other.get("lastName").getAsString());
            room.add("userId", other.get("userId"));
            room.addProperty("unreadCount", 0);
            s.list("rooms").add(room);
        }
        return created(answer, room, "individual");
    }

    /** A user of the data file other than the current one, with chat not turned off. */
    private boolean chattable(JsonObject user) {
        return user != null && user.get("userId").getAsInt() != me()
                && !(user.has("chatEnabled") && !user.get("chatEnabled").getAsBoolean());
    }

    /** The answer to room:create: the room as the app reads it (Room). */
    private JsonObject created(JsonObject answer, JsonObject room, String type) {
        JsonObject created = new JsonObject();
        created.add("roomId", room.get("id"));
        created.add("userId", room.get("userId"));
        created.addProperty("roomType", type);
        created.add("roomName", room.get("name"));
        JsonArray rooms = new JsonArray();
        rooms.add(created);
        answer.add("rooms", rooms);
        return answer;
    }

    private boolean isMember(int userId, String roomId) {
        JsonObject room = find("rooms", roomId);
        return room != null && (userId == me() || (room.has("members")
                ? room.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(userId))
                : userId == room.get("userId").getAsInt()));
    }

    private void toRoom(String roomId, String event, Object payload) {
        for (SocketIOClient c : io.getAllClients()) {
            if (isMember(userOf(c), roomId)) {
                c.sendEvent(event, payload);
            }
        }
    }

    /** A stored message as the app reads it (MessageHistory): the sender in full under "from". */
    private Object out(JsonObject m) {
        JsonObject copy = m.deepCopy();
        copy.add("from", find("users", m.get("from").getAsString()));
        return plain(copy);
    }

    private Object plain(JsonElement json) {
        try {
            return mapper.readValue(json.toString(), Object.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
