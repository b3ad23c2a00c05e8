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

/** The stub server's rewards and leaderboards (Routes.register calls them). */
final class RewardRoutes {

    private RewardRoutes() {
    }

    /** Rewards and leaderboards: the catalogue, claims (points go down), the gift-card page, boards. */
    static void rewards(StubServer s) {
        s.on("GET", "reward", c -> pageIndex(s.list("rewards"), c, 5));
        s.on("GET", "reward/claim", c -> {
            JsonArray claims = new JsonArray();
            for (JsonElement e : s.list("claims")) {
                claims.add(giftCardLink(s, e.getAsJsonObject()));
            }
            return pageIndex(claims, c, 10);
        });
        s.on("GET", "reward/claim/{id}", c -> {
            JsonObject claim = find(s.list("claims"), c.params.get(0));
            return claim == null ? fail(404, "No such claim") : ok(giftCardLink(s, claim));
        });
        s.on("GET", "reward/{id}", c -> {
            JsonObject reward = find(s.list("rewards"), c.params.get(0));
            return reward == null ? fail(404, "No such reward") : ok(reward);
        });
        s.on("POST", "reward/claim", c -> {
            JsonObject req = c.body.getAsJsonObject();
            JsonObject reward = find(s.list("rewards"), req.get("rewardId").getAsString());
            int quantity = req.has("quantity") ? req.get("quantity").getAsInt() : 1;
            if (reward == null) {
                return fail(404, "No such reward");
            }
            boolean limited = reward.has("remainingClaims") && !reward.get("remainingClaims").isJsonNull();
            if (quantity < 1 || (limited && quantity > reward.get("remainingClaims").getAsInt())) {
                return fail(400, "This quantity can't be claimed");
            }
            JsonObject user = s.currentUser();
            int cost = reward.get("points").getAsInt() * quantity;
            if (user.get("points").getAsInt() < cost) {
                return fail(400, "Not enough points");
            }
            user.addProperty("points", user.get("points").getAsInt() - cost);
            reward.addProperty("claimedCount", reward.get("claimedCount").getAsInt() + quantity);
            if (limited) {
                reward.addProperty("remainingClaims", reward.get("remainingClaims").getAsInt() - quantity);
            }
            JsonObject claim = new JsonObject();
            claim.addProperty("id", 700 + s.list("claims").size() + 1);
            claim.addProperty("rewardId", reward.get("id").getAsInt());
            claim.addProperty("title", reward.get("title").getAsString());
            claim.addProperty("description", reward.get("description").getAsString());
            claim.addProperty("points", cost);
            claim.addProperty("quantity", quantity);
            claim.addProperty("claimedDate", now());
            claim.addProperty("isTango", false);
            claim.addProperty("isRedeemed", false);
            s.list("claims").add(claim);
            JsonObject result = reward.deepCopy();
            result.addProperty("rewardId", reward.get("id").getAsInt());
            return ok(result);
        });
        // The gift-card page: redeeming marks the claim and tells the app through its postMessage bridge.
        s.webPage("giftcard/", (path, headers) -> {
            JsonObject claim = find(s.list("claims"), path.replaceAll("\\D", ""));
            if (claim == null) {
                return null;
            }
            if (path.endsWith("/redeem")) {
                claim.addProperty("isRedeemed", true);
                claim.addProperty("redeemedDate", now());
                return "{\"tangoSuccess\":true}";
            }
            // The page itself opens only with the signed-in user's token, sent as a header.
            if (!String.valueOf(headers.get("user-token")).startsWith("token-")) {
                return null;
            }
            return "<html><head><title>" + claim.get("title").getAsString() + "</title></head><body>"
                    + "<button onclick=\"fetch(location.pathname + '/redeem', {method: 'POST'}).then(r => r.text())"
                    + ".then(t => postMessage.postMessage(t))\">Redeem</button></body></html>";
        });
        s.on("GET", "leaderboard", c -> ok(s.list("leaderboards")));
        s.on("GET", "leaderboard/{id}/activities", c -> {
            JsonObject board = find(s.list("leaderboards"), c.params.get(0));
            return board == null ? fail(404, "No such leaderboard") : ok(board.getAsJsonObject("activity"));
        });
        s.on("GET", "leaderboard/{id}/list", c -> {
            JsonObject board = find(s.list("leaderboards"), c.params.get(0));
            if (board == null) {
                return fail(404, "No such leaderboard");
            }
            JsonObject periods = new JsonObject();
            periods.add("leaders", ranked(s, board.getAsJsonObject("cycles").getAsJsonObject(board.get("currentCycle").getAsString())));
            periods.add("periods", board.get("periods"));
            periods.addProperty("periodType", board.get("periodType").getAsInt());
            return ok(periods);
        });
        s.on("GET", "leaderboard/{id}/list/{cycleId}", c -> {
            JsonObject board = find(s.list("leaderboards"), c.params.get(0));
            JsonObject cycle = board == null ? null : board.getAsJsonObject("cycles").getAsJsonObject(c.params.get(1));
            return cycle == null ? fail(404, "No such leaderboard period") : board(ranked(s, cycle), c);
        });
        s.on("GET", "leaderboard/{id}", c -> {
            JsonObject board = find(s.list("leaderboards"), c.params.get(0));
            return board == null ? fail(404, "No such leaderboard")
                    : board(ranked(s, board.getAsJsonObject("cycles").getAsJsonObject(board.get("currentCycle").getAsString())), c);
        });
        s.on("GET", "forms/{id}/leaderboard", c -> {
            JsonObject form = find(s.list("forms"), c.params.get(0));
            if (form == null) {
                return fail(404, "No such survey");
            }
            // A survey's board ranks its submitters by the points their submissions earned.
            int points = form.getAsJsonObject("incentives").get("points").getAsInt();
            JsonObject scores = new JsonObject();
            for (JsonElement e : s.list("submissions")) {
                JsonObject sub = e.getAsJsonObject();
                if (sub.get("formId").getAsString().equals(c.params.get(0))) {
                    String user = sub.getAsJsonObject("submittedBy").get("id").getAsString();
                    scores.addProperty(user, (scores.has(user) ? scores.get(user).getAsInt() : 0) + points);
                }
            }
            return board(ranked(s, scores), c);
        });
    }

    /**
     * A leaderboard page ({"users": [...]}); offset is the page index, ten rows a page (the app
     * asks for the next page only when the list is scrolled, so a page fills a phone's screen).
     */
    private static StubServer.Reply board(JsonArray ranked, StubServer.Call c) {
        StubServer.Reply page = pageIndex(ranked, c, 10);
        JsonObject users = new JsonObject();
        users.add("users", page.data);
        return new StubServer.Reply(page.status, users, page.meta, null);
    }

    /** The users of a cycle ({userId: points}) ranked by points, with their names. */
    private static JsonArray ranked(StubServer s, JsonObject scores) {
        List<JsonObject> rows = new ArrayList<>();
        for (String userId : scores.keySet()) {
            JsonObject user = find(s.list("users"), userId);
            JsonObject row = new JsonObject();
            row.addProperty("userId", Integer.parseInt(userId));
            row.addProperty("firstName", user == null ? "" : user.get("firstName").getAsString());
            row.addProperty("lastName", user == null ? "" : user.get("lastName").getAsString());
            row.addProperty("displayName", user == null ? "" : user.get("firstName").getAsString() + " " + user.get("lastName").getAsString());
            row.addProperty("points", scores.get(userId).getAsInt());
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt((JsonObject r) -> -r.get("points").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            row.addProperty("rank", out.size() + 1);
            out.add(row);
        }
        return out;
    }

    /** A gift-card claim carries the link to its page on this server as its label. */
    private static JsonObject giftCardLink(StubServer s, JsonObject claim) {
        if (claim.get("isTango").getAsBoolean()) {
            claim.addProperty("label", s.baseUrl() + "giftcard/" + claim.get("id").getAsString());
        }
        return claim;
    }

    /** A page of a list where the app's offset is the page index. */
    private static StubServer.Reply pageIndex(JsonArray all, StubServer.Call c, int size) {
        c.query.put("limit", String.valueOf(size));
        c.query.put("offset", String.valueOf(Integer.parseInt(c.q("offset", "0")) * size));
        return page(all, c);
    }
}
