package server;

import static server.StubServer.fail;
import static server.StubServer.find;
import static server.StubServer.now;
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
        search(s);
        milestones(s);
        chat(s);
        social(s);
        home(s);
        content(s);
        RewardRoutes.rewards(s);
        surveys(s);
        profile(s);
        giving(s);
    }

    /**
     * The profile and settings: saving the edited profile, the password (encrypted with the key
     * that hub/encryption hands out), the hub's languages and the user's choice, the referral code,
     * logout.
     */
    private static void profile(StubServer s) {
        java.security.KeyPair keys;
        try {
            keys = java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // The user's attribute keys that stand for the user's own fields.
        java.util.Map<String, String> fields = java.util.Map.of("firstname", "firstName", "lastname", "lastName", "title", "designation");
        s.on("PUT", "user/edit", c -> {
            JsonObject user = s.currentUser();
            JsonObject req = c.body.getAsJsonObject();
            // A list attribute comes as one entry per value under the same attributeId.
            java.util.Map<String, JsonArray> values = new java.util.LinkedHashMap<>();
            for (JsonElement e : req.has("attributes") ? req.getAsJsonArray("attributes") : new JsonArray()) {
                JsonObject a = e.getAsJsonObject();
                values.computeIfAbsent(a.get("attributeId").getAsString(), k -> new JsonArray()).add(a.get("value"));
            }
            for (java.util.Map.Entry<String, JsonArray> v : values.entrySet()) {
                JsonObject attribute = null;
                for (JsonElement e : user.getAsJsonArray("attributes")) {
                    attribute = e.getAsJsonObject().get("attributeId").getAsString().equals(v.getKey()) ? e.getAsJsonObject() : attribute;
                }
                if (attribute == null) {
                    return fail(400, "No such attribute: " + v.getKey());
                }
                boolean list = attribute.has("value") && attribute.get("value").isJsonArray();
                JsonArray given = v.getValue();
                String key = attribute.get("attributeKey").getAsString().toLowerCase();
                if (key.equals("location") || key.equals("department")) {
                    // A location or department is picked from the hub's searched list (GET location, GET department),
                    // not from the attribute's choices: the picked one becomes its only choice.
                    JsonArray picked = new JsonArray();
                    for (JsonElement g : v.getValue()) {
                        JsonElement id = g != null && g.isJsonObject() ? g.getAsJsonObject().get("id") : g;
                        JsonObject item = id == null || id.isJsonNull() ? null : find(s.list(key + "s"), id.getAsString());
                        if (item != null) {
                            JsonObject choice = new JsonObject();
                            choice.add("id", item.get("id"));
                            choice.add("attributeLabel", item.get("name"));
                            picked.add(choice);
                        }
                    }
                    attribute.add("choices", picked);
                }
                if ("reportToUser".equalsIgnoreCase(attribute.get("attributeName").getAsString())) {
                    // The report-to names a user by id (or as the {id, value} loaded): kept as that user and as its one choice.
                    JsonElement id = given.get(0).isJsonObject() ? given.get(0).getAsJsonObject().get("id") : given.get(0);
                    JsonObject boss = id.isJsonNull() ? null : find(s.list("users"), id.getAsString());
                    if (boss == null && !id.isJsonNull()) {
                        return fail(400, "No such user: " + id);
                    }
                    JsonArray choices = new JsonArray();
                    if (boss != null) {
                        JsonObject choice = new JsonObject();
                        choice.add("id", boss.get("id"));
                        choice.addProperty("attributeLabel", boss.get("firstName").getAsString() + " " + boss.get("lastName").getAsString());
                        choices.add(choice);
                    }
                    attribute.add("choices", choices);
                    attribute.add("user", boss == null ? com.google.gson.JsonNull.INSTANCE : boss.deepCopy());
                    if (boss != null) {
                        attribute.getAsJsonObject("user").remove("attributes");
                    }
                }
                if (attribute.has("choices")) {
                    // Choices come as ids (or as the {id, value} the app loaded) and are kept as {id, value}.
                    given = new JsonArray();
                    for (JsonElement e : attribute.getAsJsonArray("choices")) {
                        JsonObject choice = e.getAsJsonObject();
                        boolean picked = false;
                        for (JsonElement g : v.getValue()) {
                            JsonElement id = g != null && g.isJsonObject() ? g.getAsJsonObject().get("id") : g;
                            picked |= id != null && !id.isJsonNull() && id.getAsInt() == choice.get("id").getAsInt();
                        }
                        choice.addProperty("selected", picked);
                        if (picked) {
                            JsonObject value = new JsonObject();
                            value.add("id", choice.get("id"));
                            value.add("value", choice.get("attributeLabel"));
                            given.add(value);
                        }
                    }
                }
                attribute.add("value", list ? given : given.size() > 0 ? given.get(0) : com.google.gson.JsonNull.INSTANCE);
                String field = fields.get(attribute.get("attributeKey").getAsString().toLowerCase());
                if (field != null) {
                    user.add(field, given.get(0));
                }
            }
            for (JsonElement id : req.has("mediaIds") ? req.getAsJsonArray("mediaIds") : new JsonArray()) {
                JsonObject media = id.isJsonNull() ? null : find(s.list("media"), id.getAsString());
                // The photo upload (target "user") reports its url without a media id: the user's latest uploaded photo.
                for (JsonElement e : media == null && (id.isJsonNull() || id.getAsString().equals("0")) ? s.list("media") : new JsonArray()) {
                    JsonObject m = e.getAsJsonObject();
                    media = user.get("id").equals(m.get("userId")) && m.get("uploads").getAsInt() > 0 ? m : media;
                }
                if (media == null) {
                    return fail(400, "No such upload: " + id);
                }
                user.add("imageUrl", media.get("url"));
            }
            return ok(user);
        });
        s.on("GET", "hub/encryption", c -> {
            JsonObject key = new JsonObject();
            key.addProperty("key", java.util.Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            return ok(key);
        });
        s.on("PUT", "user/reset-password", c -> {
            JsonObject req = c.body.getAsJsonObject();
            s.list("passwordRequests").add(req);
            String[] given = new String[3];
            String[] names = {"oldPassword", "newPassword", "confirmPassword"};
            for (int i = 0; i < 3; i++) {
                given[i] = req.has(names[i]) ? req.get(names[i]).getAsString() : "";
                if (req.has("encrypted") && req.get("encrypted").getAsBoolean()) {
                    try {
                        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
                        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keys.getPrivate());
                        given[i] = new String(cipher.doFinal(java.util.Base64.getDecoder().decode(given[i])), java.nio.charset.StandardCharsets.UTF_8);
                    } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
                        return fail(400, "The password could not be decrypted");
                    }
                }
            }
            JsonObject user = s.currentUser();
            if (!given[0].equals(user.get("password").getAsString())) {
                return fail(400, "The current password is not correct");
            }
            if (!given[1].equals(given[2])) {
                return fail(400, "The new passwords do not match");
            }
            user.addProperty("password", given[1]);
            return ok(new JsonObject());
        });
        s.on("GET", "hub-language", c -> ok(s.list("languages")));
        s.on("PATCH", "user/{langCode}", c -> {
            for (JsonElement e : s.list("languages")) {
                if (e.getAsJsonObject().get("code").getAsString().equals(c.params.get(0))) {
                    s.currentUser().addProperty("language", c.params.get(0));
                    return ok(s.currentUser());
                }
            }
            return fail(404, "The hub has no such language");
        });
        s.on("GET", "hub/app-referral", c -> {
            JsonObject referral = s.db.getAsJsonObject("referral").deepCopy();
            referral.add("code", s.currentUser().get("referralCode"));
            return ok(referral);
        });
        // The kinds of notification the user takes; a save may name only kinds the user has.
        s.on("GET", "user/notification-permission", c -> {
            JsonObject settings = new JsonObject();
            settings.add("permissions", s.currentUser().get("notificationPermissions"));
            return ok(settings);
        });
        s.on("POST", "user/notification-permission", c -> {
            JsonObject kinds = s.currentUser().getAsJsonObject("notificationPermissions");
            JsonObject given = c.body.getAsJsonObject().getAsJsonObject("permissions");
            for (String kind : given.keySet()) {
                if (!kinds.has(kind)) {
                    return fail(400, "No such notification kind: " + kind);
                }
            }
            given.entrySet().forEach(e -> kinds.add(e.getKey(), e.getValue()));
            JsonObject settings = new JsonObject();
            settings.add("permissions", kinds);
            return ok(settings);
        });
        // A user's posts: the social posts, then the contents, the user created (newest first) as feed items.
        s.on("GET", "content/post/user/{userId}", c -> {
            if (find(s.list("users"), c.params.get(0)) == null) {
                return fail(404, "No such user");
            }
            JsonArray feed = new JsonArray();
            for (String list : List.of("posts", "contents")) {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonElement e : s.list(list)) {
                    JsonObject by = e.getAsJsonObject().getAsJsonObject("createdBy");
                    if (by != null && by.get("id").getAsString().equals(c.params.get(0))) {
                        mine.add(e.getAsJsonObject());
                    }
                }
                mine.sort(Comparator.comparingInt((JsonObject o) -> -o.get("id").getAsInt()));
                for (JsonObject data : mine) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", list.equals("posts") ? "social" : "content");
                    item.add("data", list.equals("posts") ? expand(s, data) : data);
                    feed.add(item);
                }
            }
            int limit = Integer.parseInt(c.q("limit", "10"));
            c.query.put("offset", String.valueOf(Integer.parseInt(c.q("offset", "0")) * limit));
            return page(feed, c);
        });
        // The activities that earn points ("how to earn points").
        s.on("GET", "user/activity", c -> ok(s.list("pointActivities")));
        s.on("GET", "logout", c -> {
            if (domain(s, c.headers.get("tenant")) == null) {
                return fail(401, "Unknown hub");
            }
            s.list("logouts").add(c.headers.get("deviceid"));
            return ok(new JsonObject());
        });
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
        // A user by id (digits only, so user/activity and the like stay apart).
        s.on("GET", "user/(\\d+)", c -> {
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
        // A channel's, a hashtag's or a user's posts, newest first; offset is the page index.
        s.on("GET", "social/posts", c -> {
            List<JsonObject> posts = new ArrayList<>();
            for (JsonElement e : s.list("posts")) {
                JsonObject post = expand(s, e.getAsJsonObject());
                if (c.query.containsKey("socialChannelId") && !post.getAsJsonObject("channel").get("id").getAsString().equals(c.q("socialChannelId", ""))
                        || c.query.containsKey("userId") && !post.getAsJsonObject("createdBy").get("id").getAsString().equals(c.q("userId", ""))
                        || c.query.containsKey("hashTag") && !post.get("postText").getAsString().toLowerCase().contains("#" + c.q("hashTag", "").toLowerCase())) {
                    continue;
                }
                posts.add(post);
            }
            posts.sort(Comparator.comparing((JsonObject p) -> p.get("postedOn").getAsString()).reversed());
            JsonArray list = new JsonArray();
            posts.forEach(list::add);
            int limit = Integer.parseInt(c.q("limit", "10"));
            c.query.put("offset", String.valueOf(Integer.parseInt(c.q("offset", "0")) * limit));
            return page(list, c);
        });
        // The users a post can mention, found by name; offset is the page index.
        s.on("GET", "social/posts/user", c -> {
            String search = c.q("search", "").toLowerCase();
            JsonArray users = new JsonArray();
            for (JsonElement e : s.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!u.get("id").getAsString().equals(s.db.get("currentUser").getAsString())
                        && (u.get("firstName").getAsString() + " " + u.get("lastName").getAsString()).toLowerCase().contains(search)) {
                    users.add(u);
                }
            }
            int limit = Integer.parseInt(c.q("limit", "10"));
            c.query.put("offset", String.valueOf(Integer.parseInt(c.q("offset", "0")) * limit));
            return page(users, c);
        });
        s.on("GET", "social/posts/link-preview", c -> {
            for (JsonElement e : s.list("linkPreviews")) {
                if (e.getAsJsonObject().get("url").getAsString().equals(c.q("url", ""))) {
                    return ok(e);
                }
            }
            return fail(404, "This link has no preview");
        });
        s.on("GET", "social/posts/{id}", c -> {
            JsonObject post = find(s.list("posts"), c.params.get(0));
            return post == null ? fail(404, "No such post") : ok(expand(s, post));
        });
        s.on("GET", "social/posts/{id}/translate", c -> {
            JsonObject post = find(s.list("posts"), c.params.get(0));
            String lang = c.q("lang", "en");
            if (post == null || !post.has("translations") || !post.getAsJsonObject("translations").has(lang)) {
                return fail(404, "This post has no translation");
            }
            JsonObject translation = new JsonObject();
            translation.add("translatedText", post.getAsJsonObject("translations").get(lang));
            return ok(translation);
        });
        s.on("POST", "social/posts", c -> {
            JsonObject body = c.body.getAsJsonObject();
            JsonObject channel = find(s.list("channels"), body.has("channelId") ? body.get("channelId").getAsString() : "11");
            if (channel == null || body.get("postText").getAsString().trim().isEmpty() && !body.has("mediaIds")) {
                return fail(channel == null ? 404 : 400, channel == null ? "No such channel" : "A post needs text or media");
            }
            JsonObject post = new JsonObject();
            post.addProperty("id", nextId(s.list("posts"), 301));
            JsonObject ref = new JsonObject();
            ref.add("id", channel.get("id"));
            post.add("channel", ref);
            ref = new JsonObject();
            ref.add("id", s.currentUser().get("id"));
            post.add("createdBy", ref);
            post.addProperty("postedOn", now());
            post.addProperty("likeCount", 0);
            post.addProperty("liked", false);
            post.addProperty("commentCount", 0);
            post.add("permissions", s.list("posts").get(0).getAsJsonObject().get("permissions"));
            writePost(s, post, body);
            s.list("posts").add(post);
            return ok(expand(s, post));
        });
        s.on("PUT", "social/posts/{id}", c -> {
            JsonObject post = find(s.list("posts"), c.params.get(0));
            if (post == null || !post.getAsJsonObject("createdBy").get("id").getAsString().equals(s.db.get("currentUser").getAsString())) {
                return fail(post == null ? 404 : 403, post == null ? "No such post" : "Only the author can edit a post");
            }
            writePost(s, post, c.body.getAsJsonObject());
            return ok(expand(s, post));
        });
        s.on("DELETE", "social/posts/{id}", c -> {
            JsonObject post = find(s.list("posts"), c.params.get(0));
            if (post == null || !post.getAsJsonObject("createdBy").get("id").getAsString().equals(s.db.get("currentUser").getAsString())) {
                return fail(post == null ? 404 : 403, post == null ? "No such post" : "Only the author can delete a post");
            }
            s.list("posts").remove(post);
            return ok(expand(s, post));
        });
    }

    /** A post's text, mentions (as tagged users), uploaded media and link preview from a create or edit request. */
    private static void writePost(StubServer s, JsonObject post, JsonObject body) {
        for (String key : new String[]{"postText", "rawText", "langCode", "urlPreview"}) {
            if (body.has(key)) {
                post.add(key, body.get(key));
            } else if (key.equals("urlPreview")) {
                post.remove(key);
            }
        }
        JsonArray tagged = new JsonArray();
        if (body.has("mentionedUsers") && body.get("mentionedUsers").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("mentionedUsers")) {
                JsonObject user = find(s.list("users"), e.getAsJsonObject().get("userId").getAsString());
                if (user != null) {
                    user = user.deepCopy();
                    user.add("mentionType", e.getAsJsonObject().get("mentionType"));
                    tagged.add(user);
                }
            }
        }
        post.add("taggedUsers", tagged);
        JsonArray media = new JsonArray();
        if (body.has("mediaIds") && body.get("mediaIds").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("mediaIds")) {
                JsonObject upload = find(s.list("media"), id.getAsString());
                if (upload != null) {
                    JsonObject item = new JsonObject();
                    item.add("id", upload.get("id"));
                    item.add("url", upload.get("url"));
                    // An image is its own thumbnail (the feed's viewer is handed the thumbnail).
                    item.add("thumbnailUrl", upload.get("url"));
                    item.add("name", upload.get("fileName"));
                    media.add(item);
                }
            }
        }
        post.add("media", media);
    }

    /** The home tab: the featured carousel, the unified feed (content, recognitions, posts, surveys) newest first, today's wishes. */
    private static void home(StubServer s) {
        s.on("GET", "app/feed/content/featured", c -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : s.list("contents")) {
                if (e.getAsJsonObject().get("featured").getAsBoolean()) {
                    items.add(e.getAsJsonObject());
                }
            }
            for (JsonElement e : s.list("recognitions")) {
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
        // Today's wishes: the milestones of the data file's day ("today") of the other users.
        s.on("GET", "milestone/wish", c -> {
            JsonArray wishes = new JsonArray();
            for (JsonElement e : s.list("milestones")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("recognizedDate").getAsString().substring(0, 10).equals(s.db.get("today").getAsString())
                        && !m.getAsJsonArray("recognizedUsers").toString().contains("\"id\":" + s.db.get("currentUser").getAsString() + "}")) {
                    wishes.add(people(s, m));
                }
            }
            return ok(wishes);
        });
        // A channel menu's channels: the social channels the user has joined.
        s.on("GET", "menu/(\\d+)", c -> {
            JsonObject menu = find(s.list("menus"), c.params.get(0));
            if (menu == null) {
                return fail(404, "No such menu");
            }
            JsonArray channels = new JsonArray();
            for (JsonElement e : s.list("channels")) {
                if (e.getAsJsonObject().get("joined").getAsBoolean()) {
                    channels.add(e);
                }
            }
            JsonObject out = new JsonObject();
            out.add("menuId", menu.get("id"));
            out.add("channels", channels);
            return ok(out);
        });
        // One milestone by its id (digits only, so milestone/birthdays and the like stay apart).
        s.on("GET", "milestone/(\\d+)", c -> {
            JsonObject m = find(s.list("milestones"), c.params.get(0));
            return m == null ? fail(404, "No such milestone") : ok(people(s, m));
        });
    }

    /** A milestone with its people filled in from the users list. */
    private static JsonObject people(StubServer s, JsonObject milestone) {
        JsonObject out = milestone.deepCopy();
        JsonArray users = new JsonArray();
        for (JsonElement u : milestone.getAsJsonArray("recognizedUsers")) {
            users.add(find(s.list("users"), u.getAsJsonObject().get("id").getAsString()));
        }
        out.add("recognizedUsers", users);
        out.add("users", users);
        return out;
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
            String list = type.equals("social") ? "posts" : type.equals("recognition") ? "recognitions" : type.equals("survey") ? "forms" : "contents";
            JsonObject data = find(s.list(list), entry.get("itemId").getAsString());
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
        if (join && !channel.get("membershipEnabled").getAsBoolean()) {
            return fail(403, "This channel takes join requests only");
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
        // The post's comments, newest first, as its row shows the latest one.
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement e : s.list("comments")) {
            if (e.getAsJsonObject().get("contentId").equals(post.get("id"))) {
                comments.add(withUser(s, e.getAsJsonObject(), "commentedBy"));
            }
        }
        comments.sort(Comparator.comparing((JsonObject o) -> o.get("createdAt").getAsString()).reversed());
        JsonArray list = new JsonArray();
        comments.forEach(list::add);
        out.add("comments", list);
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
        // A campaign's items with their content (or survey: formId) as data; opening it marks the notification read.
        s.on("GET", "notification/{id}/feed", c -> {
            JsonObject n = find(s.list("notifications"), c.params.get(0));
            if (n == null || !n.has("campaign")) {
                return fail(404, "No such campaign");
            }
            n.addProperty("isRead", true);
            JsonArray items = new JsonArray();
            for (JsonElement e : n.getAsJsonArray("campaign")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                String key = item.has("formId") ? "formId" : "contentId";
                item.add("data", find(s.list(key.equals("formId") ? "forms" : "contents"), item.remove(key).getAsString()));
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
        // Without ids (delete all) every notification goes; ids of which none exists are an error.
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
            if (deleted.size() == 0 && ids != null && ids.size() > 0) {
                return fail(404, "No such notification");
            }
            JsonObject result = new JsonObject();
            result.add("ids", deleted);
            return ok(result);
        });
    }

    /**
     * Global search: posts and contents whose text holds the search text, newest first (page is
     * the page index). tabId 1 keeps posts only, 0 and 3 contents only (3 recognitions);
     * socialChannelId keeps one channel's posts, categories the contents of those categories;
     * typeToOpenScreen 4 (the survey list's) searches the surveys instead.
     * The users tab searches the people directory.
     */
    private static void search(StubServer s) {
        s.on("POST", "unifiedfeed/search", c -> {
            JsonObject req = c.body.getAsJsonObject();
            String text = req.has("searchText") ? req.get("searchText").getAsString().trim().toLowerCase() : "";
            if (text.length() < 2) {
                return fail(400, "The search text is too short");
            }
            int tab = req.has("tabId") ? req.get("tabId").getAsInt() : -1;
            int channel = req.has("socialChannelId") ? req.get("socialChannelId").getAsInt() : 0;
            int screen = req.has("typeToOpenScreen") ? req.get("typeToOpenScreen").getAsInt() : 0;
            JsonArray categories = req.has("categories") ? req.getAsJsonArray("categories") : null;
            List<JsonObject> hits = new ArrayList<>();
            if ((tab == -1 || tab == 1) && screen != 4) {
                for (JsonElement e : s.list("posts")) {
                    JsonObject post = expand(s, e.getAsJsonObject());
                    if (post.get("postText").getAsString().toLowerCase().contains(text)
                            && (channel == 0 || post.getAsJsonObject("channel").get("id").getAsInt() == channel)) {
                        hits.add(hit("social", post, post.get("postedOn")));
                    }
                }
            }
            // The survey list's search (screen type 4, the survey menu's type) finds surveys only.
            for (JsonElement e : screen == 4 ? s.list("forms") : new JsonArray()) {
                JsonObject form = e.getAsJsonObject();
                if ((form.get("title") + " " + form.get("description")).toLowerCase().contains(text)) {
                    hits.add(hit("survey", form, form.get("publishedOn")));
                }
            }
            if (tab != 1 && channel == 0 && screen != 4) {
                for (String list : new String[]{"contents", "recognitions"}) {
                    for (JsonElement e : s.list(list)) {
                        JsonObject content = e.getAsJsonObject();
                        String words = (content.get("title") + " " + content.get("caption") + " " + content.get("description")).toLowerCase();
                        boolean inCategory = categories == null || content.has("categoryId") && categories.contains(content.get("categoryId"));
                        if (words.contains(text) && inCategory && (tab != 3 || content.get("type").getAsInt() == 7)) {
                            hits.add(hit("content", content, content.get("publishedOn")));
                        }
                    }
                }
            }
            hits.sort(Comparator.comparing((JsonObject h) -> h.get("date").getAsString()).reversed());
            JsonArray found = new JsonArray();
            for (JsonObject h : hits) {
                h.remove("date");
                found.add(h);
            }
            c.query.put("offset", String.valueOf(req.get("page").getAsInt() * 10));
            return page(found, c);
        });
        s.on("GET", "user", c -> directory(s, c));
    }

    /** The people directory: users whose name holds the search text, by name (offset is the page index). */
    private static StubServer.Reply directory(StubServer s, StubServer.Call c) {
        String text = c.q("search", "").trim().toLowerCase();
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : s.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if ((u.get("firstName").getAsString() + " " + u.get("lastName").getAsString()).toLowerCase().contains(text)) {
                users.add(u);
            }
        }
        users.sort(Comparator.comparing((JsonObject u) -> u.get("firstName").getAsString()));
        JsonArray found = new JsonArray();
        users.forEach(found::add);
        int limit = Integer.parseInt(c.q("limit", "10"));
        c.query.put("offset", String.valueOf(Integer.parseInt(c.q("offset", "0")) * limit));
        return page(found, c);
    }

    private static JsonObject hit(String type, JsonObject data, JsonElement date) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.add("data", data);
        item.add("date", date);
        return item;
    }

    /**
     * Birthdays (category "birthday") and work anniversaries ("service") of the milestones list,
     * by date (offset is the page index), their people filled in from the users list; the search
     * finds them by the person's name.
     */
    private static void milestones(StubServer s) {
        s.on("GET", "milestone/birthdays", c -> milestonePage(s, c, "birthday", ""));
        s.on("GET", "milestone/anniversary", c -> milestonePage(s, c, "service", ""));
        s.on("POST", "feed/milestones/search", c -> {
            JsonObject req = c.body.getAsJsonObject();
            c.query.put("offset", req.get("page").getAsString());
            String category = req.get("feedType").getAsInt() == 1 ? "birthday" : "service";
            return milestonePage(s, c, category, req.get("query").getAsString().trim().toLowerCase());
        });
    }

    private static StubServer.Reply milestonePage(StubServer s, StubServer.Call c, String category, String name) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : s.list("milestones")) {
            JsonObject m = people(s, e.getAsJsonObject());
            String names = "";
            for (JsonElement u : m.getAsJsonArray("users")) {
                names += u.getAsJsonObject().get("firstName").getAsString() + " " + u.getAsJsonObject().get("lastName").getAsString() + " ";
            }
            if (m.get("category").getAsString().equals(category) && names.toLowerCase().contains(name)) {
                items.add(m);
            }
        }
        items.sort(Comparator.comparing((JsonObject m) -> m.get("recognizedDate").getAsString()).reversed());
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        int limit = Integer.parseInt(c.q("limit", "10"));
        c.query.put("offset", String.valueOf(Integer.parseInt(c.q("offset", "0")) * limit));
        return page(list, c);
    }

    /**
     * The messages tab: one row per room of the signed-in user (the other user, found by name, with
     * the room's last message, its time and unread count), latest first; the users to chat with;
     * uploads of chat files (multipart: rooms/image, rooms/attachment/{type}), kept under "uploads"
     * for the chat side to attach to the message that names their key. Messages go over ChatSide.
     */
    private static void chat(StubServer s) {
        s.on("GET", "chat/list", c -> {
            String search = c.q("search", "").toLowerCase();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.list("rooms")) {
                JsonObject room = e.getAsJsonObject();
                // A group room's row is the group (its name), a one-to-one room's the other user.
                boolean group = room.has("members");
                JsonObject user = group ? new JsonObject() : find(s.list("users"), room.get("userId").getAsString());
                if (user != null && (group ? room.get("name").getAsString() : user.get("firstName").getAsString() + " " + user.get("lastName").getAsString()).toLowerCase().contains(search)) {
                    JsonObject row = user.deepCopy();
                    row.add("roomId", room.get("id"));
                    row.addProperty("roomType", group ? "group" : "individual");
                    if (group) {
                        row.add("groupName", room.get("name"));
                    }
                    row.add("unreadCount", room.get("unreadCount"));
                    JsonObject last = null;
                    for (JsonElement m : s.list("messages")) {
                        if (m.getAsJsonObject().get("roomId").equals(room.get("id"))) {
                            last = m.getAsJsonObject();
                        }
                    }
                    row.addProperty("isPlainText", last == null);
                    if (last != null) {
                        row.add("lastMessage", "text".equals(last.get("type").getAsString()) ? last.get("message") : last.get("type"));
                        row.add("timestamp", last.get("sentDate"));
                        row.add("sender", find(s.list("users"), last.get("from").getAsString()));
                    }
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparing((JsonObject r) -> r.has("timestamp") ? r.get("timestamp").getAsString() : "").reversed());
            JsonArray all = new JsonArray();
            rows.forEach(all::add);
            return page(all, c);
        });
        s.on("GET", "chat/user", c -> {
            String search = c.q("search", "").toLowerCase();
            JsonArray users = new JsonArray();
            for (JsonElement e : s.list("users")) {
                JsonObject user = e.getAsJsonObject().deepCopy();
                if (!user.get("id").getAsString().equals(s.db.get("currentUser").getAsString()) && (user.get("firstName").getAsString() + " " + user.get("lastName").getAsString()).toLowerCase().contains(search)) {
                    for (JsonElement r : s.list("rooms")) {
                        if (user.get("userId").equals(r.getAsJsonObject().get("userId"))) {
                            user.add("roomId", r.getAsJsonObject().get("id"));
                        }
                    }
                    users.add(user);
                }
            }
            return page(users, c);
        });
        s.on("POST", "rooms/image", c -> upload(s, c, "image"));
        s.on("POST", "rooms/attachment/{type}", c -> upload(s, c, c.params.get(0)));
    }

    /** Stores the first file of a multipart body; answers its key and address. */
    private static StubServer.Reply upload(StubServer s, StubServer.Call c, String type) {
        String contentType = c.headers.getOrDefault("content-type", "");
        if (!contentType.contains("boundary=") || c.raw == null) {
            return fail(400, "A multipart body with a file is needed");
        }
        String body = new String(c.raw, java.nio.charset.StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + contentType.substring(contentType.indexOf("boundary=") + 9))) {
            int end = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            if (end > 0 && name.find() && name.start() < end) {
                String key = type + "-" + (s.list("uploads").size() + 1) + "-" + name.group(1);
                JsonObject file = new JsonObject();
                file.addProperty("id", key);
                file.addProperty("key", key);
                file.addProperty("url", s.baseUrl() + "files/" + key);
                if ("image".equals(type)) {
                    file.addProperty("imageUrl", s.baseUrl() + "files/" + key);
                }
                file.addProperty("fileName", name.group(1));
                file.addProperty("fileSize", part.length() - end - 6);
                s.list("uploads").add(file);
                return ok(file);
            }
        }
        return fail(400, "A multipart body with a file is needed");
    }

    /**
     * Surveys and forms (list, one, submit with the rules the app checks, submissions, summary),
     * signed upload URLs with the uploads they receive, reportees, and locations.
     */
    private static void surveys(StubServer s) {
        // offset is the page index; search narrows by title.
        s.on("GET", "forms", c -> {
            String search = c.q("search", "").toLowerCase();
            List<JsonObject> forms = new ArrayList<>();
            for (JsonElement e : s.list("forms")) {
                if (e.getAsJsonObject().get("title").getAsString().toLowerCase().contains(search)) {
                    forms.add(e.getAsJsonObject());
                }
            }
            forms.sort(Comparator.comparing((JsonObject f) -> f.get("publishedOn").getAsString()).reversed());
            JsonArray list = new JsonArray();
            forms.forEach(list::add);
            int limit = Integer.parseInt(c.q("limit", "10"));
            c.query.put("offset", String.valueOf(Integer.parseInt(c.q("offset", "0")) * limit));
            return page(list, c);
        });
        s.on("GET", "forms/{id}", c -> {
            JsonObject form = find(s.list("forms"), c.params.get(0));
            return form == null ? fail(404, "No such survey") : ok(form);
        });
        s.on("GET", "forms/{id}/summary", c -> {
            JsonObject form = find(s.list("forms"), c.params.get(0));
            if (form == null || !form.getAsJsonObject("showResultToUser").get("consolidatedSubmissions").getAsBoolean()) {
                return fail(404, "This survey has no summary");
            }
            JsonObject summary = form.deepCopy();
            summary.addProperty("url", s.baseUrl() + "forms/" + c.params.get(0) + "/summary/page");
            return ok(summary);
        });
        s.on("GET", "forms/{id}/submissions", c -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : s.list("submissions")) {
                if (e.getAsJsonObject().get("formId").getAsString().equals(c.params.get(0))) {
                    mine.add(e);
                }
            }
            return page(mine, c);
        });
        s.on("POST", "forms/{id}", c -> submit(s, c.params.get(0), c.body.getAsJsonObject()));
        // A file that has a URL but no upload yet gets the same URL again.
        s.on("POST", "media/signed-url", c -> {
            JsonArray urls = new JsonArray();
            for (JsonElement name : c.body.getAsJsonObject().getAsJsonArray("fileNames")) {
                JsonObject media = pending(s, name.getAsString());
                if (media != null) {
                    urls.add(media);
                    continue;
                }
                media = new JsonObject();
                media.addProperty("id", 900 + s.list("media").size() + 1);
                media.add("fileName", name);
                media.addProperty("uploads", 0);
                media.addProperty("url", s.baseUrl() + "media/upload/" + media.get("id").getAsInt());
                // The same answer under the names that the edit-profile upload reads.
                media.add("signedUrl", media.get("url"));
                media.add("mediaId", media.get("id"));
                media.addProperty("uploadPath", "uploads/" + name.getAsString());
                // A file for the user target (or module) is the signed-in user's photo.
                for (String key : List.of("target", "module")) {
                    JsonElement owner = c.body.getAsJsonObject().get(key);
                    if (owner != null && !owner.isJsonNull() && owner.getAsString().equals("user")) {
                        media.add("userId", s.currentUser().get("id"));
                    }
                }
                s.list("media").add(media);
                urls.add(media);
            }
            return ok(urls);
        });
        // The signed URL: counts the uploads and the bytes each file receives.
        s.on("PUT", "media/upload/{id}", c -> {
            JsonObject media = find(s.list("media"), c.params.get(0));
            if (media == null) {
                return fail(404, "No such upload URL");
            }
            media.addProperty("uploads", media.get("uploads").getAsInt() + 1);
            media.addProperty("size", Integer.parseInt(c.headers.getOrDefault("content-length", "0")));
            return ok(media);
        });
        s.on("GET", "user/{id}/reportees", c -> {
            String search = c.q("search", "").toLowerCase();
            JsonArray reportees = new JsonArray();
            for (JsonElement e : s.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.has("managerId") && u.get("managerId").getAsString().equals(c.params.get(0))
                        && (u.get("firstName").getAsString() + " " + u.get("lastName").getAsString()).toLowerCase().contains(search)) {
                    reportees.add(u);
                }
            }
            int limit = Integer.parseInt(c.q("limit", "10"));
            c.query.put("offset", String.valueOf(Integer.parseInt(c.q("offset", "0")) * limit));
            return page(reportees, c);
        });
        s.on("GET", "location/{id}", c -> {
            JsonObject location = find(s.list("locations"), c.params.get(0));
            return location == null ? fail(404, "No such location") : ok(location);
        });
        // offset is the page index; search narrows by name or city.
        s.on("GET", "location", c -> {
            String search = c.q("search", "").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("locations")) {
                JsonObject l = e.getAsJsonObject();
                if ((l.get("name").getAsString() + " " + l.get("city").getAsString()).toLowerCase().contains(search)) {
                    found.add(l);
                }
            }
            int limit = Integer.parseInt(c.q("limit", "10"));
            c.query.put("offset", String.valueOf(Integer.parseInt(c.q("offset", "0")) * limit));
            return page(found, c);
        });
    }

    private static JsonObject pending(StubServer s, String fileName) {
        for (JsonElement e : s.list("media")) {
            JsonObject media = e.getAsJsonObject();
            if (media.get("fileName").getAsString().equals(fileName) && media.get("uploads").getAsInt() == 0) {
                return media;
            }
        }
        return null;
    }

    /**
     * A submission: every mandatory question answered, media answers naming an uploaded file; it
     * is stored with the questions and the answers given, points are added, quiz answers marked.
     */
    private static StubServer.Reply submit(StubServer s, String formId, JsonObject body) {
        JsonObject form = find(s.list("forms"), formId);
        if (form == null) {
            return fail(404, "No such survey");
        }
        JsonObject given = new JsonObject();
        for (JsonElement a : body.getAsJsonArray("answers")) {
            given.add(a.getAsJsonObject().get("questionId").getAsString(), a);
        }
        JsonArray questions = new JsonArray();
        int correct = 0;
        for (JsonElement sec : form.getAsJsonArray("section")) {
            for (JsonElement q : sec.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject();
                JsonObject answer = given.getAsJsonObject(question.get("id").getAsString());
                boolean answered = false;
                JsonArray picked = new JsonArray();
                if (answer != null) {
                    for (String key : new String[]{"answerIds", "optionIds", "itemIds", "choiceIds"}) {
                        if (answer.has(key)) {
                            answer.getAsJsonArray(key).forEach(picked::add);
                        }
                    }
                    answered = picked.size() > 0 || answer.has("comment") && !answer.get("comment").getAsString().isEmpty();
                    if (answer.has("mediaId") && answer.get("mediaId").getAsInt() != 0) {
                        JsonObject media = find(s.list("media"), answer.get("mediaId").getAsString());
                        if (media == null || media.get("uploads").getAsInt() == 0) {
                            return fail(400, "The file for \"" + question.get("questionText").getAsString() + "\" was not uploaded");
                        }
                        answered = true;
                    }
                }
                if (question.get("mandatory").getAsBoolean() && !answered) {
                    return fail(400, "\"" + question.get("questionText").getAsString() + "\" needs an answer");
                }
                JsonObject result = question.deepCopy();
                JsonArray submitted = new JsonArray();
                JsonArray right = new JsonArray();
                for (JsonElement option : question.has("answers") ? question.getAsJsonArray("answers") : new JsonArray()) {
                    if (picked.contains(option.getAsJsonObject().get("id"))) {
                        submitted.add(option);
                    }
                    if (question.has("correctAnswerIds") && question.getAsJsonArray("correctAnswerIds").contains(option.getAsJsonObject().get("id"))) {
                        right.add(option);
                    }
                }
                result.add("submittedAnswers", submitted);
                if (question.has("correctAnswerIds")) {
                    result.add("correctAnswers", right);
                    result.addProperty("isCorrect", submitted.equals(right));
                    correct += submitted.equals(right) ? 1 : 0;
                }
                questions.add(result);
            }
        }
        JsonObject user = s.currentUser();
        JsonObject submission = new JsonObject();
        submission.addProperty("id", s.list("submissions").size() + 1);
        submission.addProperty("formId", form.get("id").getAsInt());
        submission.add("submittedBy", user);
        if (body.has("userId")) {
            submission.add("submittedFor", find(s.list("users"), body.get("userId").getAsString()));
        }
        submission.addProperty("submittedOn", now());
        submission.add("questions", questions);
        submission.add("answers", body.get("answers"));
        s.list("submissions").add(submission);
        int points = form.getAsJsonObject("incentives").get("points").getAsInt();
        user.addProperty("points", user.get("points").getAsInt() + points);

        JsonObject reply = new JsonObject();
        reply.add("surveyId", form.get("id"));
        reply.addProperty("message", "Thank you for taking part in " + form.get("title").getAsString());
        JsonObject reward = new JsonObject();
        reward.addProperty("points", points);
        reply.add("reward", reward);
        JsonObject show = form.getAsJsonObject("showResultToUser");
        JsonObject components = new JsonObject();
        components.add("summary", show.get("consolidatedSubmissions"));
        components.add("submission", show.get("individualSubmissions"));
        components.add("leaderboard", form.getAsJsonObject("gamification").get("enabled"));
        JsonObject result = new JsonObject();
        if (form.get("type").getAsInt() == 11) {
            components.add("results", questions);
            result.addProperty("isPass", correct * 2 >= questions.size());
            result.add("quesions", questions);
        }
        reply.add("components", components);
        reply.add("result", result);
        return ok(reply);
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

    /**
     * Content and recognitions: the recognition tab's feeds, content/product/recognition lists and
     * details, comments, likes, shares, flags and event RSVPs. Actions take any item id of
     * contents, recognitions, milestones or posts; counts and the user's marks change with them.
     */
    private static void content(StubServer s) {
        s.on("GET", "feed/recognitions/featured", c -> ok(featured(s, "recognitions", null)));
        s.on("GET", "feed/recognitions", c -> {
            JsonArray feed = new JsonArray();
            for (JsonObject item : newest(s, "recognitions", null)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("type", "recognition");
                entry.add("data", detail(s, item));
                feed.add(entry);
            }
            return paged(feed, c);
        });
        s.on("GET", "feed/milestones", c -> paged(details(s, newest(s, "milestones", null)), c));
        s.on("GET", "recognition/featured", c -> ok(featured(s, "recognitions", null)));
        s.on("GET", "content/featured", c -> ok(featured(s, "contents", c.query.get("type"))));
        s.on("GET", "product/featured", c -> ok(featured(s, "contents", c.query.get("type"))));
        s.on("GET", "recognition/user/{userId}", c -> {
            String user = c.params.get(0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject item : newest(s, "recognitions", c.query.get("search"))) {
                boolean given = item.getAsJsonObject("createdBy").get("id").getAsString().equals(user);
                boolean received = find(item.getAsJsonArray("recognizedUsers"), user) != null;
                if ("1".equals(c.query.get("filter")) ? given : received) {
                    list.add(item);
                }
            }
            return sorted(s, list, c);
        });
        s.on("GET", "recognition", c -> sorted(s, newest(s, "recognitions", c.query.get("search")), c));
        // A content list is one type (the menu's section; products are type 3) in the menu's categories.
        for (String kind : new String[]{"content", "product"}) {
            s.on("GET", kind, c -> {
                String categories = "," + c.q("categoryIds", "") + ",";
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject item : newest(s, "contents", c.query.get("search"))) {
                    if (item.get("type").getAsString().equals(c.q("type", item.get("type").getAsString()))
                            && (categories.equals(",,") || item.has("categoryId") && categories.contains("," + item.get("categoryId").getAsString() + ","))) {
                        list.add(item);
                    }
                }
                return sorted(s, list, c);
            });
        }
        for (String kind : new String[]{"recognition", "content", "product"}) {
            s.on("GET", kind + "/{id}", c -> {
                JsonObject item = item(s, c.params.get(0));
                return item == null ? fail(404, "No such item") : ok(detail(s, item));
            });
        }
        s.on("GET", "content/action/{id}/comment", c -> {
            JsonArray comments = new JsonArray();
            for (JsonElement e : s.list("comments")) {
                if (e.getAsJsonObject().get("contentId").getAsString().equals(c.params.get(0))) {
                    comments.add(withUser(s, e.getAsJsonObject(), "commentedBy"));
                }
            }
            return item(s, c.params.get(0)) == null ? fail(404, "No such item") : paged(comments, c);
        });
        s.on("POST", "content/action/{id}/comment", c -> {
            JsonObject item = item(s, c.params.get(0));
            String text = c.body.getAsJsonObject().get("comment").getAsString().trim();
            if (item == null || text.isEmpty()) {
                return fail(item == null ? 404 : 400, item == null ? "No such item" : "A comment needs text");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", nextId(s.list("comments"), 751));
            comment.addProperty("contentId", item.get("id").getAsInt());
            comment.addProperty("comment", text);
            comment.add("commentedBy", s.currentUser());
            comment.addProperty("createdAt", now());
            comment.addProperty("flagged", false);
            comment.add("mentionedUsers", c.body.getAsJsonObject().get("mentionedUsers"));
            s.list("comments").add(comment);
            item.addProperty("commentCount", item.get("commentCount").getAsInt() + 1);
            JsonObject out = comment.deepCopy();
            out.add("commentCount", item.get("commentCount"));
            return ok(out);
        });
        s.on("DELETE", "content/action/{id}/comment", c -> {
            JsonObject comment = find(s.list("comments"), c.params.get(0));
            if (comment == null) {
                return fail(404, "No such comment");
            }
            s.list("comments").remove(comment);
            JsonObject item = item(s, comment.get("contentId").getAsString());
            item.addProperty("commentCount", item.get("commentCount").getAsInt() - 1);
            JsonObject out = new JsonObject();
            out.add("id", comment.get("id"));
            return ok(out);
        });
        s.on("GET", "content/action/{id}/like", c -> {
            JsonArray users = new JsonArray();
            for (JsonElement e : s.list("likes")) {
                if (e.getAsJsonObject().get("contentId").getAsString().equals(c.params.get(0))) {
                    users.add(find(s.list("users"), e.getAsJsonObject().get("userId").getAsString()));
                }
            }
            return paged(users, c);
        });
        s.on("POST", "content/action/{id}/like", c -> {
            JsonObject item = item(s, c.params.get(0));
            if (item == null) {
                return fail(404, "No such item");
            }
            JsonObject body = c.body == null ? new JsonObject() : c.body.getAsJsonObject();
            boolean like = body.has("like") ? body.get("like").getAsBoolean()
                    : body.has("status") ? body.get("status").getAsBoolean() : !item.get("liked").getAsBoolean();
            JsonObject mine = null;
            for (JsonElement e : s.list("likes")) {
                JsonObject l = e.getAsJsonObject();
                if (l.get("contentId").equals(item.get("id")) && l.get("userId").getAsString().equals(s.db.get("currentUser").getAsString())) {
                    mine = l;
                }
            }
            if (like && mine == null) {
                JsonObject l = new JsonObject();
                l.add("contentId", item.get("id"));
                l.addProperty("userId", s.db.get("currentUser").getAsInt());
                s.list("likes").add(l);
                item.addProperty("likeCount", item.get("likeCount").getAsInt() + 1);
            } else if (!like && mine != null) {
                s.list("likes").remove(mine);
                item.addProperty("likeCount", item.get("likeCount").getAsInt() - 1);
            }
            item.addProperty("liked", like);
            return ok(s.list("posts").contains(item) ? expand(s, item) : detail(s, item));
        });
        s.on("POST", "content/action/{id}/share", c -> {
            JsonObject item = item(s, c.params.get(0));
            if (item == null || !item.has("canShareExternally") || !item.get("canShareExternally").getAsBoolean()) {
                return fail(item == null ? 404 : 403, item == null ? "No such item" : "This item cannot be shared");
            }
            JsonObject share = new JsonObject();
            share.add("id", item.get("id"));
            share.addProperty("url", s.db.getAsJsonObject("hub").get("website").getAsString() + "/share/" + item.get("id").getAsString());
            return ok(share);
        });
        s.on("GET", "content/event/{id}/rsvp", c -> {
            JsonArray attendees = new JsonArray();
            for (JsonElement e : s.list("rsvps")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("contentId").getAsString().equals(c.params.get(0)) && r.get("status").getAsString().equals(c.q("status", "1"))) {
                    attendees.add(attendee(s, r));
                }
            }
            return paged(attendees, c);
        });
        s.on("POST", "content/event/{id}/rsvp", c -> {
            JsonObject event = item(s, c.params.get(0));
            if (event == null) {
                return fail(404, "No such event");
            }
            JsonObject mine = null;
            for (JsonElement e : s.list("rsvps")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("contentId").equals(event.get("id")) && r.get("userId").getAsString().equals(s.db.get("currentUser").getAsString())) {
                    mine = r;
                }
            }
            if (mine == null) {
                mine = new JsonObject();
                mine.add("contentId", event.get("id"));
                mine.addProperty("userId", s.db.get("currentUser").getAsInt());
                s.list("rsvps").add(mine);
            }
            mine.add("status", c.body.getAsJsonObject().get("status"));
            event.add("rsvpStatus", mine.get("status"));
            return ok(attendee(s, mine));
        });
        s.on("POST", "flag/{id}", c -> {
            // Type 3 reports a user (the profile's flag); other types flag a comment or an item.
            boolean user = c.body.getAsJsonObject().has("type") && c.body.getAsJsonObject().get("type").getAsInt() == 3;
            JsonObject target = find(s.list(user ? "users" : "comments"), c.params.get(0));
            target = target != null || user ? target : item(s, c.params.get(0));
            if (target == null) {
                return fail(404, "Nothing to flag with this id");
            }
            JsonObject body = c.body.getAsJsonObject();
            target.addProperty("flagged", !body.has("flagged") || body.get("flagged").getAsBoolean());
            target.add("flagComment", body.get("comment"));
            return ok(s.list("posts").contains(target) ? expand(s, target) : target);
        });
    }

    /**
     * Giving a recognition and posting a story: each is stored with a feed entry, so it shows in
     * the recognition tab or its section's content list and first in the home feed. The
     * recognition types, and the departments that a profile's department attribute is searched in.
     */
    private static void giving(StubServer s) {
        // offset is the page index; search narrows by title (the app sends its fixed type, 13).
        s.on("GET", "recognition-type", c -> paged(searched(s.list("recognitionTypes"), "title", c), c));
        s.on("GET", "recognition-type/{id}", c -> {
            JsonObject type = find(s.list("recognitionTypes"), c.params.get(0));
            return type == null ? fail(404, "No such recognition type") : ok(type);
        });
        s.on("POST", "recognition", c -> {
            JsonObject body = c.body.getAsJsonObject();
            JsonObject type = body.has("recognitionTypeId") ? find(s.list("recognitionTypes"), body.get("recognitionTypeId").getAsString()) : null;
            JsonArray users = new JsonArray();
            for (JsonElement id : body.has("users") ? body.getAsJsonArray("users") : new JsonArray()) {
                JsonObject user = find(s.list("users"), id.getAsString());
                if (user == null) {
                    return fail(404, "No such user: " + id);
                }
                JsonObject ref = new JsonObject();
                ref.add("id", user.get("id"));
                users.add(ref);
            }
            if (type == null || users.size() == 0 || text(body, "description").isEmpty()) {
                return fail(400, type == null ? "A recognition needs a type" : users.size() == 0 ? "A recognition needs a recognized user" : "A recognition needs a message");
            }
            JsonObject item = created(s, "recognitions", "recognition", body);
            item.addProperty("type", 7);
            item.addProperty("origin", "recognition");
            item.addProperty("title", text(body, "title").isEmpty() ? type.get("title").getAsString() : text(body, "title"));
            item.add("recognizedUsers", users);
            item.addProperty("recognizedUserCount", users.size());
            item.add("recognitionType", type);
            item.add("points", type.get("points"));
            return ok(detail(s, item));
        });
        s.on("POST", "content", c -> {
            JsonObject body = c.body.getAsJsonObject();
            if (text(body, "title").isEmpty() || text(body, "description").isEmpty()) {
                return fail(400, "A story needs a title and a text");
            }
            // A story is of type 4, the section that a story menu (type 9) lists, in the first of the list's categories.
            JsonObject item = created(s, "contents", "content", body);
            item.addProperty("type", 4);
            item.addProperty("title", text(body, "title"));
            if (body.has("categoryIds") && body.get("categoryIds").isJsonArray() && body.getAsJsonArray("categoryIds").size() > 0) {
                item.add("categoryId", body.getAsJsonArray("categoryIds").get(0));
            }
            return ok(detail(s, item));
        });
        // offset is the page index; search narrows by name.
        s.on("GET", "department", c -> paged(searched(s.list("departments"), "name", c), c));
    }

    /** A new item of the user's in the list (its id unique among the items that actions reach), with its home feed entry. */
    private static JsonObject created(StubServer s, String list, String feedType, JsonObject body) {
        int id = 0;
        for (String l : new String[]{"contents", "recognitions", "milestones", "posts"}) {
            id = Math.max(id, nextId(s.list(l), 1));
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("description", text(body, "description"));
        item.addProperty("publishedOn", now());
        item.addProperty("featured", false);
        item.addProperty("likeCount", 0);
        item.addProperty("liked", false);
        item.addProperty("commentCount", 0);
        item.addProperty("viewed", false);
        item.addProperty("canShareExternally", true);
        JsonObject by = new JsonObject();
        by.add("id", s.currentUser().get("id"));
        item.add("createdBy", by);
        item.add("permissions", s.list(list).get(0).getAsJsonObject().get("permissions").deepCopy());
        s.list(list).add(item);
        JsonObject entry = new JsonObject();
        entry.addProperty("id", nextId(s.list("feed"), 201));
        entry.addProperty("type", feedType);
        entry.addProperty("itemId", id);
        s.list("feed").add(entry);
        return item;
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString().trim() : "";
    }

    /** The items whose field holds the call's search, in any case. */
    private static JsonArray searched(JsonArray all, String field, StubServer.Call c) {
        String search = c.q("search", "").toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get(field).getAsString().toLowerCase().contains(search)) {
                found.add(e);
            }
        }
        return found;
    }

    /** A page of the list where the app's offset counts pages, not items. */
    private static StubServer.Reply paged(JsonArray all, StubServer.Call c) {
        int limit = Integer.parseInt(c.q("limit", "10"));
        c.query.put("offset", String.valueOf(Integer.parseInt(c.q("offset", "0")) * limit));
        return page(all, c);
    }

    /** An item of any list that content actions reach (contents, recognitions, milestones, posts). */
    private static JsonObject item(StubServer s, String id) {
        for (String list : new String[]{"contents", "recognitions", "milestones", "posts"}) {
            JsonObject item = find(s.list(list), id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** The items of a list, newest first, whose title holds the search text (if any). */
    private static List<JsonObject> newest(StubServer s, String list, String search) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : s.list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (search == null || o.get("title").getAsString().toLowerCase().contains(search.toLowerCase())) {
                items.add(o);
            }
        }
        items.sort(Comparator.comparing((JsonObject o) -> o.has("publishedOn") ? o.get("publishedOn").getAsString() : "").reversed());
        return items;
    }

    /**
     * A page of the items in the order of the app's sort (0 most comments, 1 newest, 2 most likes),
     * with the sort options beside it.
     */
    private static StubServer.Reply sorted(StubServer s, List<JsonObject> newest, StubServer.Call c) {
        String sort = c.q("sort", "1");
        List<JsonObject> items = new ArrayList<>(newest);
        if (!sort.equals("1")) {
            items.sort(Comparator.comparingInt((JsonObject o) -> -o.get(sort.equals("0") ? "commentCount" : "likeCount").getAsInt()));
        }
        StubServer.Reply reply = paged(details(s, items), c);
        reply.sort = new JsonArray();
        for (String[] option : new String[][]{{"1", "Date"}, {"0", "Comments"}, {"2", "Likes"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(option[0]));
            o.addProperty("title", option[1]);
            o.addProperty("selected", option[0].equals(sort));
            reply.sort.add(o);
        }
        return reply;
    }

    /** The featured items of the list, newest first (of one type, when a type is named). */
    private static JsonArray featured(StubServer s, String list, String type) {
        JsonArray featured = new JsonArray();
        for (JsonObject o : newest(s, list, null)) {
            if (o.has("featured") && o.get("featured").getAsBoolean() && (type == null || o.get("type").getAsString().equals(type))) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "type", "title", "image"}) {
                    item.add(key, o.get(key));
                }
                featured.add(item);
            }
        }
        return featured;
    }

    private static JsonArray details(StubServer s, List<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject item : items) {
            out.add(detail(s, item));
        }
        return out;
    }

    /** An item as the app reads it: its author, recognized and liking users and rsvp count filled in. */
    private static JsonObject detail(StubServer s, JsonObject item) {
        JsonObject out = withUser(s, item, "createdBy");
        if (item.has("recognizedUsers")) {
            JsonArray users = new JsonArray();
            for (JsonElement u : item.getAsJsonArray("recognizedUsers")) {
                JsonObject user = find(s.list("users"), u.getAsJsonObject().get("id").getAsString());
                users.add(user == null ? u : user);
            }
            out.add("recognizedUsers", users);
        }
        JsonArray liked = new JsonArray();
        for (JsonElement e : s.list("likes")) {
            if (e.getAsJsonObject().get("contentId").equals(item.get("id"))) {
                liked.add(find(s.list("users"), e.getAsJsonObject().get("userId").getAsString()));
            }
        }
        out.add("likedUsers", liked);
        int going = 0;
        for (JsonElement e : s.list("rsvps")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("contentId").equals(item.get("id")) && r.get("status").getAsInt() == 1) {
                going++;
            }
        }
        out.addProperty("rsvpCount", going);
        return out;
    }

    private static JsonObject withUser(StubServer s, JsonObject item, String key) {
        JsonObject out = item.deepCopy();
        if (item.has(key) && item.get(key).isJsonObject()) {
            JsonObject user = find(s.list("users"), item.getAsJsonObject(key).get("id").getAsString());
            out.add(key, user == null ? item.get(key) : user);
        }
        return out;
    }

    private static JsonObject attendee(StubServer s, JsonObject rsvp) {
        JsonObject out = new JsonObject();
        out.add("attendee", find(s.list("users"), rsvp.get("userId").getAsString()));
        out.add("status", rsvp.get("status"));
        out.addProperty("rsvpCount", detail(s, item(s, rsvp.get("contentId").getAsString())).get("rsvpCount").getAsInt());
        return out;
    }

    private static int nextId(JsonArray list, int first) {
        int max = first - 1;
        for (JsonElement e : list) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }
}
