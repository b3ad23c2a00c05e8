package server;

import static server.StubServer.fail;
import static server.StubServer.find;
import static server.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The endpoints that the stub server serves, a group for each part of the app. */
final class Routes {

    private Routes() {
    }

    static void register(StubServer s) {
        start(s);
    }

    /** The start: hub lookup, hub, style, terms, permissions, menus, counts and the new-items poll. */
    private static void start(StubServer s) {
        s.on("GET", "hub/domain", c -> {
            JsonObject hub = domain(s, c.q("search", ""));
            return hub == null ? fail(404, "No hub has this domain") : ok(hub);
        });
        s.on("POST", "update-legacy-token", c -> {
            if (domain(s, c.headers.get("tenant")) == null) {
                return fail(401, "Unknown hub");
            }
            JsonObject session = new JsonObject();
            session.addProperty("token", "token-" + c.headers.get("deviceid"));
            session.add("user", s.currentUser());
            return ok(session);
        });
        s.on("GET", "hub", c -> ok(s.db.get("hub")));
        s.on("GET", "ui", c -> ok(s.db.get("style")));
        s.on("GET", "tos", c -> ok(s.db.get("tos")));
        s.on("POST", "tos/{id}", c -> {
            JsonObject tos = s.db.getAsJsonObject("tos");
            if (!tos.get("id").getAsString().equals(c.params.get(0))) {
                return fail(409, "These terms are no longer current");
            }
            tos.addProperty("accepted", true);
            return ok(tos);
        });
        s.on("GET", "user/apppermission", c -> ok(s.db.get("permissions")));
        s.on("GET", "user/edit", c -> ok(s.currentUser()));
        s.on("GET", "user/{userId}", c -> {
            JsonObject user = find(s.list("users"), c.params.get(0));
            return user == null ? fail(404, "No such user") : ok(user);
        });
        s.on("POST", "user/activity", c -> {
            s.list("activities").add(c.body);
            return ok(c.body);
        });
        s.on("GET", "menu", c -> ok(s.list("menus")));
        s.on("GET", "menu/badges", c -> {
            JsonArray badges = new JsonArray();
            for (JsonElement m : s.list("menus")) {
                int menuId = m.getAsJsonObject().get("id").getAsInt();
                int count = 0;
                for (JsonElement n : s.list("notifications")) {
                    JsonObject o = n.getAsJsonObject();
                    if (o.has("menuId") && o.get("menuId").getAsInt() == menuId && !o.get("viewed").getAsBoolean()) {
                        count++;
                    }
                }
                JsonObject badge = new JsonObject();
                badge.addProperty("menuId", menuId);
                badge.addProperty("count", count);
                badges.add(badge);
            }
            return ok(badges);
        });
        s.on("GET", "notification/count", c -> {
            int unseen = 0;
            for (JsonElement n : s.list("notifications")) {
                if (!n.getAsJsonObject().get("viewed").getAsBoolean()) {
                    unseen++;
                }
            }
            int unread = 0;
            for (JsonElement r : s.list("rooms")) {
                JsonObject room = r.getAsJsonObject();
                unread += room.has("unreadCount") ? room.get("unreadCount").getAsInt() : 0;
            }
            JsonObject count = new JsonObject();
            count.addProperty("notificationCount", unseen);
            count.addProperty("chatCount", unread);
            return ok(count);
        });
        s.on("POST", "unifiedfeed/poll", c -> {
            JsonObject req = c.body == null ? new JsonObject() : c.body.getAsJsonObject();
            JsonObject out = new JsonObject();
            if (req.has("unifiedFeed")) {
                out.add("unifiedFeed", newer(s.list("feed"), req.getAsJsonObject("unifiedFeed"), "lastPostId"));
            }
            if (req.has("socialFeed")) {
                out.add("socialFeed", newer(s.list("posts"), req.getAsJsonObject("socialFeed"), "lastItemId"));
            }
            for (String check : new String[]{"mileStone", "recognition"}) {
                if (req.has(check)) {
                    JsonObject status = new JsonObject();
                    status.addProperty("completed", true);
                    out.add(check, status);
                }
            }
            return ok(out);
        });
    }

    private static JsonObject domain(StubServer s, String name) {
        for (JsonElement e : s.list("domains")) {
            if (e.getAsJsonObject().get("domain").getAsString().equalsIgnoreCase(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** How many items of a feed are newer (a higher id) than the last one the app has. */
    private static JsonObject newer(JsonArray items, JsonObject request, String lastIdField) {
        int lastId = request.has(lastIdField) ? request.get(lastIdField).getAsInt() : 0;
        int count = 0;
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsInt() > lastId) {
                count++;
            }
        }
        JsonObject poll = new JsonObject();
        poll.addProperty("completed", true);
        poll.addProperty("newCount", lastId == 0 ? 0 : count);
        return poll;
    }
}
