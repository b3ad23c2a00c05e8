package server;

import static server.StubServer.fail;
import static server.StubServer.find;
import static server.StubServer.ok;
import static server.StubServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The endpoints that the stub server serves, a group for each part of the app. */
final class Routes {

    private Routes() {
    }

    static void register(StubServer s) {
        start(s);
        notifications(s);
        chat(s);
        social(s);
        home(s);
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

    /** The social tab: channels (list, one, join, leave, join request) and the social feed. */
    private static void social(StubServer s) {
        s.on("GET", "social/channels", c -> {
            JsonArray visible = new JsonArray();
            for (JsonElement e : s.list("channels")) {
                if (!e.getAsJsonObject().get("hidden").getAsBoolean()) {
                    visible.add(e);
                }
            }
            return ok(visible);
        });
        s.on("GET", "social/channels/{id}", c -> {
            JsonObject channel = find(s.list("channels"), c.params.get(0));
            return channel == null ? fail(404, "No such channel") : ok(channel);
        });
        s.on("POST", "social/channels/{id}/join", c -> membership(s, c.params.get(0), true));
        s.on("DELETE", "social/channels/{id}/leave-channel", c -> membership(s, c.params.get(0), false));
        s.on("POST", "social/channels/{id}/join-request", c -> {
            JsonObject channel = find(s.list("channels"), c.params.get(0));
            if (channel == null) {
                return fail(404, "No such channel");
            }
            // status true asks to join: the request waits for the channel's owner (status 1, pending).
            boolean ask = c.body != null && c.body.getAsJsonObject().get("status").getAsBoolean();
            channel.addProperty("status", ask ? 1 : 0);
            return ok(channel);
        });
        // offset is the page index; sort 1 newest, 2 my feed (joined channels), 3 most replies.
        s.on("GET", "feed/social", c -> {
            String channelIds = c.q("socialChannelIds", "");
            String sort = c.q("sort", "1");
            List<JsonObject> posts = new ArrayList<>();
            for (JsonElement e : s.list("posts")) {
                JsonObject post = expand(s, e.getAsJsonObject());
                JsonObject channel = post.getAsJsonObject("channel");
                String channelId = channel.get("id").getAsString();
                if (!channelIds.isEmpty() ? !("," + channelIds + ",").contains("," + channelId + ",")
                        : sort.equals("2") && !channel.get("joined").getAsBoolean()) {
                    continue;
                }
                posts.add(post);
            }
            posts.sort(sort.equals("3") ? Comparator.comparingInt((JsonObject p) -> -p.get("commentCount").getAsInt())
                    : Comparator.comparing((JsonObject p) -> p.get("postedOn").getAsString()).reversed());
            JsonArray feed = new JsonArray();
            for (JsonObject post : posts) {
                JsonObject item = new JsonObject();
                item.addProperty("type", "social");
                item.add("data", post);
                feed.add(item);
            }
            int limit = Integer.parseInt(c.q("limit", "10"));
            c.query.put("offset", String.valueOf(Integer.parseInt(c.q("offset", "0")) * limit));
            return page(feed, c);
        });
    }

    /** The home tab: the featured carousel and the unified feed (content, posts), newest first. */
    private static void home(StubServer s) {
        s.on("GET", "app/feed/content/featured", c -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : s.list("contents")) {
                if (e.getAsJsonObject().get("featured").getAsBoolean()) {
                    items.add(e.getAsJsonObject());
                }
            }
            items.sort(Comparator.comparing((JsonObject o) -> o.get("publishedOn").getAsString()).reversed());
            JsonArray featured = new JsonArray();
            for (JsonObject o : items) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "type", "title", "image"}) {
                    item.add(key, o.get(key));
                }
                featured.add(item);
            }
            return ok(featured);
        });
        s.on("GET", "unifiedfeed", c -> unified(s, c, false));
        s.on("GET", "feed/content", c -> unified(s, c, true));
    }

    /** Feed entries (newest id first) with their content or post as data; offset is the page index. */
    private static StubServer.Reply unified(StubServer s, StubServer.Call c, boolean contentOnly) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : s.list("feed")) {
            entries.add(e.getAsJsonObject());
        }
        entries.sort(Comparator.comparingInt((JsonObject o) -> -o.get("id").getAsInt()));
        JsonArray feed = new JsonArray();
        for (JsonObject entry : entries) {
            String type = entry.get("type").getAsString();
            JsonObject data = type.equals("social") ? find(s.list("posts"), entry.get("itemId").getAsString())
                    : find(s.list("contents"), entry.get("itemId").getAsString());
            if (data == null || contentOnly && type.equals("social")) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            item.add("data", type.equals("social") ? expand(s, data) : data);
            feed.add(item);
        }
        int limit = Integer.parseInt(c.q("limit", "10"));
        c.query.put("offset", String.valueOf(Integer.parseInt(c.q("offset", "0")) * limit));
        return page(feed, c);
    }

    private static StubServer.Reply membership(StubServer s, String id, boolean join) {
        JsonObject channel = find(s.list("channels"), id);
        if (channel == null) {
            return fail(404, "No such channel");
        }
        if (!join && !channel.get("leaveAllowed").getAsBoolean()) {
            return fail(403, "This channel cannot be left");
        }
        channel.addProperty("joined", join);
        channel.addProperty("member", join);
        channel.addProperty("subscribed", join);
        channel.addProperty("status", 0);
        return ok(channel);
    }

    /** A post as the app reads it: its channel and author filled in from their lists. */
    private static JsonObject expand(StubServer s, JsonObject post) {
        JsonObject out = post.deepCopy();
        JsonObject channel = find(s.list("channels"), post.getAsJsonObject("channel").get("id").getAsString());
        JsonObject author = find(s.list("users"), post.getAsJsonObject("createdBy").get("id").getAsString());
        out.add("channel", channel == null ? post.get("channel") : channel);
        out.add("createdBy", author == null ? post.get("createdBy") : author);
        return out;
    }

    /** The notifications tab: the inbox newest first (offset is the page index), seen marks, delete. */
    private static void notifications(StubServer s) {
        s.on("GET", "notification", c -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : s.list("notifications")) {
                items.add(e.getAsJsonObject());
            }
            items.sort(Comparator.comparing((JsonObject n) -> n.get("createdTime").getAsString()).reversed());
            JsonArray inbox = new JsonArray();
            items.forEach(inbox::add);
            int limit = Integer.parseInt(c.q("limit", "10"));
            c.query.put("offset", String.valueOf(Integer.parseInt(c.q("offset", "0")) * limit));
            return page(inbox, c);
        });
        // A campaign's items with their content as data; opening it marks the notification read.
        s.on("GET", "notification/{id}/feed", c -> {
            JsonObject n = find(s.list("notifications"), c.params.get(0));
            if (n == null || !n.has("campaign")) {
                return fail(404, "No such campaign");
            }
            n.addProperty("isRead", true);
            JsonArray items = new JsonArray();
            for (JsonElement e : n.getAsJsonArray("campaign")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.add("data", find(s.list("contents"), item.remove("contentId").getAsString()));
                items.add(item);
            }
            int limit = Integer.parseInt(c.q("limit", "10"));
            c.query.put("offset", String.valueOf(Integer.parseInt(c.q("offset", "0")) * limit));
            StubServer.Reply page = page(items, c);
            JsonObject details = new JsonObject();
            details.add("items", page.data);
            return new StubServer.Reply(200, details, page.meta, null);
        });
        s.on("PATCH", "notification/multiple-view", c -> {
            JsonArray marked = new JsonArray();
            for (JsonElement e : c.body.getAsJsonArray()) {
                JsonObject n = find(s.list("notifications"), e.getAsJsonObject().get("notificationId").getAsString());
                if (n != null) {
                    n.addProperty("viewed", true);
                    JsonObject mark = new JsonObject();
                    mark.add("notificationId", n.get("id"));
                    mark.addProperty("isViewed", true);
                    marked.add(mark);
                }
            }
            return ok(marked);
        });
        // Without ids (delete all) every notification goes.
        s.on("DELETE", "notification/delete-all", c -> {
            JsonObject req = c.body == null ? new JsonObject() : c.body.getAsJsonObject();
            JsonArray ids = req.has("ids") && !req.get("ids").isJsonNull() ? req.getAsJsonArray("ids") : null;
            JsonArray deleted = new JsonArray();
            JsonArray all = s.list("notifications");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonElement id = all.get(i).getAsJsonObject().get("id");
                if (ids == null || ids.size() == 0 || ids.contains(id)) {
                    deleted.add(id);
                    all.remove(i);
                }
            }
            JsonObject result = new JsonObject();
            result.add("ids", deleted);
            return ok(result);
        });
    }

    /** The messages tab: one row per room of the signed-in user, with the other user, found by name. */
    private static void chat(StubServer s) {
        s.on("GET", "chat/list", c -> {
            String search = c.q("search", "").toLowerCase();
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.list("rooms")) {
                JsonObject room = e.getAsJsonObject();
                JsonObject user = find(s.list("users"), room.get("userId").getAsString());
                if (user != null && (user.get("firstName").getAsString() + " " + user.get("lastName").getAsString()).toLowerCase().contains(search)) {
                    JsonObject row = user.deepCopy();
                    row.add("roomId", room.get("id"));
                    rows.add(row);
                }
            }
            return page(rows, c);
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
