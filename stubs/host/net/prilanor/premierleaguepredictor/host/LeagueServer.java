// Stand-in for the league server, the game's own server that can't be had here. It answers the
// app's form posts to https://league-service.example/api/<endpoint> (stubs/hosts points the name at
// 127.0.0.2, where it listens on 443 with the certificate of stubs/graph.p12) with
// {"status": "ok", "data": ...}, or {"status": "error", "errors": [..]} for a bad token or an
// unknown user. Users, predictions and messages live in memory; the league
// (teams, fixtures with their dates and played scores, top scorers, notices) comes from
// stubs/league.json.
package net.prilanor.premierleaguepredictor.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueServer {

    /** Fixtures a page of getFixtures holds. */
    static final int PAGE = 5;

    private static HttpsServer server;

    private static JSONObject league;
    private static final List<User> users = new ArrayList<>();
    /** What contactUs received: one {subject, message, user} a message. */
    public static final List<Map<String, String>> messages = new ArrayList<>();

    static class User {
        String id, fbid, name, email, imei, dob, token;
        /** fixture id -> {home score, away score} */
        final Map<String, int[]> predictions = new LinkedHashMap<>();
    }

    /** Starts the server once per JVM; later calls keep it and start its state afresh. */
    public static synchronized void start() throws IOException {
        reset();
        if (server != null)
            return;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
        try {
            server.setHttpsConfigurator(new HttpsConfigurator(GraphServer.tls()));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.createContext("/api/", LeagueServer::handle);
        server.start();
    }

    public static synchronized void reset() throws IOException {
        try {
            league = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/league.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        users.clear();
        messages.clear();
    }

    /** Match day: the fixture gets its played score, as the league's results come in. */
    public static synchronized void play(String fixtureId, int home, int away) throws JSONException {
        fixture(fixtureId).put("home_goals", "" + home).put("away_goals", "" + away);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
        JSONObject answer;
        try {
            synchronized (LeagueServer.class) {
                answer = answer(endpoint, form(exchange.getRequestBody()));
            }
        } catch (JSONException e) {
            answer = error("400", e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    static JSONObject answer(String endpoint, Map<String, String> form) throws JSONException {
        switch (endpoint) {
            case "createUser":
                return createUser(form);
            case "userLogin":
                for (User user : users)
                    if (user.email.equals(form.get("email")) && Objects.equals(user.imei, form.get("imei"))) {
                        user.token = UUID.randomUUID().toString();
                        return ok(new JSONObject().put("token", user.token));
                    }
                return error("404", "Unknown user");
            case "getNotifications":
                return ok(league.getJSONArray("notices"));
        }
        User user = null;
        for (User u : users)
            if (u.token.equals(form.get("token")))
                user = u;
        if (user == null)
            return error("401", "Invalid token");
        switch (endpoint) {
            case "myProfile":
                return ok(profile(user).put("email", user.email));
            case "getTeams":
                return ok(table(played()));
            case "myTable":
                return ok(table(user.predictions));
            case "worldTable":
                return ok(table(world()));
            case "getResults":
                return ok(results(user, form.get("team_id")));
            case "getFixtures":
                return ok(fixtures(user, form.get("team_id"), Integer.parseInt(form.get("offset"))));
            case "postPrediction":
                postPrediction(user, form);
                return ok(new JSONArray());
            case "resetPredictions":
                user.predictions.clear();
                return ok(new JSONArray());
            case "getTopUsers":
                return ok(topUsers());
            case "getTopScorers":
                return ok(topScorers());
            case "contactUs":
                Map<String, String> message = new HashMap<>();
                message.put("user", user.id);
                message.put("subject", form.get("subject"));
                message.put("message", form.get("message"));
                messages.add(message);
                return ok(new JSONArray());
            default:
                return error("404", "Unknown endpoint " + endpoint);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("status", "ok").put("data", data);
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("status", "error")
                    .put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject createUser(Map<String, String> form) throws JSONException {
        User user = null;
        for (User u : users)
            if (u.fbid.equals(form.get("fbid")))
                user = u;
        if (user == null) {
            user = new User();
            user.id = Integer.toString(users.size() + 1);
            user.fbid = form.get("fbid");
            users.add(user);
        }
        user.name = form.get("name");
        user.email = form.getOrDefault("email", "");
        user.imei = form.get("imei");
        user.dob = form.getOrDefault("dob", "");
        user.token = UUID.randomUUID().toString();
        return ok(new JSONObject().put("id", user.id).put("token", user.token));
    }

    private static void postPrediction(User user, Map<String, String> form) throws JSONException {
        JSONArray predictions = form.containsKey("predictions") ? new JSONArray(form.get("predictions"))
                : new JSONArray().put(new JSONObject(form));
        for (int i = 0; i < predictions.length(); i++) {
            JSONObject p = predictions.getJSONObject(i);
            JSONObject fixture = fixture(p.getString("fixture_id"));
            if (fixture == null || fixture.has("home_goals"))
                throw new JSONException("Fixture " + p.getString("fixture_id") + " is not open");
            user.predictions.put(p.getString("fixture_id"),
                    new int[]{Integer.parseInt(p.getString("home_score")), Integer.parseInt(p.getString("away_score"))});
        }
    }

    // ----- the league -----

    private static List<JSONObject> fixtures() throws JSONException {
        List<JSONObject> fixtures = new ArrayList<>();
        JSONArray all = league.getJSONArray("fixtures");
        for (int i = 0; i < all.length(); i++)
            fixtures.add(all.getJSONObject(i));
        return fixtures;
    }

    private static JSONObject fixture(String id) throws JSONException {
        for (JSONObject fixture : fixtures())
            if (fixture.getString("id").equals(id))
                return fixture;
        return null;
    }

    private static JSONObject team(String id) throws JSONException {
        JSONArray teams = league.getJSONArray("teams");
        for (int i = 0; i < teams.length(); i++)
            if (teams.getJSONObject(i).getString("id").equals(id))
                return teams.getJSONObject(i);
        throw new JSONException("No team " + id);
    }

    private static boolean involves(JSONObject fixture, String teamId) throws JSONException {
        return teamId == null || fixture.getString("home_id").equals(teamId) || fixture.getString("away_id").equals(teamId);
    }

    /** Played scores: fixture id -> {home, away}. */
    private static Map<String, int[]> played() throws JSONException {
        Map<String, int[]> scores = new LinkedHashMap<>();
        for (JSONObject f : fixtures())
            if (f.has("home_goals"))
                scores.put(f.getString("id"), new int[]{f.getInt("home_goals"), f.getInt("away_goals")});
        return scores;
    }

    /** Everyone's predictions of a fixture, averaged and rounded. */
    private static Map<String, int[]> world() {
        Map<String, int[]> sums = new LinkedHashMap<>();
        for (User user : users)
            for (Map.Entry<String, int[]> p : user.predictions.entrySet()) {
                int[] sum = sums.computeIfAbsent(p.getKey(), k -> new int[3]);
                sum[0] += p.getValue()[0];
                sum[1] += p.getValue()[1];
                sum[2]++;
            }
        Map<String, int[]> world = new LinkedHashMap<>();
        for (Map.Entry<String, int[]> s : sums.entrySet())
            world.put(s.getKey(), new int[]{Math.round((float) s.getValue()[0] / s.getValue()[2]),
                    Math.round((float) s.getValue()[1] / s.getValue()[2])});
        return world;
    }

    /**
     * The table of the given scores: 3 points a win, 1 a draw; ranked by points, goal difference,
     * goals for, then name.
     */
    private static JSONArray table(Map<String, int[]> scores) throws JSONException {
        JSONArray teams = league.getJSONArray("teams");
        Map<String, int[]> rows = new LinkedHashMap<>(); // gp w d l gf ga
        for (int i = 0; i < teams.length(); i++)
            rows.put(teams.getJSONObject(i).getString("id"), new int[6]);
        for (Map.Entry<String, int[]> score : scores.entrySet()) {
            JSONObject f = fixture(score.getKey());
            int h = score.getValue()[0], a = score.getValue()[1];
            count(rows.get(f.getString("home_id")), h, a);
            count(rows.get(f.getString("away_id")), a, h);
        }
        List<JSONObject> table = new ArrayList<>();
        for (Map.Entry<String, int[]> row : rows.entrySet()) {
            int[] r = row.getValue();
            JSONObject team = team(row.getKey());
            table.add(new JSONObject().put("id", row.getKey()).put("name", team.getString("name"))
                    .put("nameshort", team.getString("nameshort")).put("image", team.getString("image")).put("gp", "" + r[0]).put("w", "" + r[1])
                    .put("d", "" + r[2]).put("l", "" + r[3]).put("gf", "" + r[4]).put("ga", "" + r[5])
                    .put("gd", "" + (r[4] - r[5])).put("pts", "" + (3 * r[1] + r[2])));
        }
        table.sort(Comparator.<JSONObject>comparingInt(t -> -t.optInt("pts"))
                .thenComparingInt(t -> -t.optInt("gd")).thenComparingInt(t -> -t.optInt("gf"))
                .thenComparing(t -> t.optString("name")));
        return new JSONArray(table);
    }

    private static void count(int[] row, int scored, int conceded) {
        row[0]++;
        row[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
        row[4] += scored;
        row[5] += conceded;
    }

    private static int outcome(int[] score) {
        return Integer.signum(score[0] - score[1]);
    }

    /**
     * The user's standing from the played fixtures: 3 points for the exact score, 1 for the right
     * outcome only; accuracy is the share, in percent, of judged predictions with the right outcome.
     */
    private static JSONObject profile(User user) throws JSONException {
        int points = 0, right = 0, judged = 0;
        Map<String, int[]> played = played();
        for (Map.Entry<String, int[]> p : user.predictions.entrySet()) {
            int[] score = played.get(p.getKey());
            if (score == null)
                continue;
            judged++;
            if (outcome(score) == outcome(p.getValue())) {
                right++;
                points += score[0] == p.getValue()[0] && score[1] == p.getValue()[1] ? 3 : 1;
            }
        }
        return new JSONObject().put("id", user.id).put("name", user.name).put("fbid", user.fbid)
                .put("points", "" + points).put("predictions", "" + user.predictions.size())
                .put("accuracy", (judged == 0 ? 0 : 100 * right / judged) + "%");
    }

    private static JSONArray topUsers() throws JSONException {
        List<JSONObject> ranked = new ArrayList<>();
        for (User user : users)
            ranked.add(profile(user));
        ranked.sort(Comparator.comparingInt(u -> -u.optInt("points")));
        return new JSONArray(ranked.subList(0, Math.min(20, ranked.size())));
    }

    private static JSONArray topScorers() throws JSONException {
        List<JSONObject> ranked = new ArrayList<>();
        JSONArray scorers = league.getJSONArray("scorers");
        for (int i = 0; i < scorers.length(); i++) {
            JSONObject s = scorers.getJSONObject(i);
            JSONObject team = team(s.getString("team_id"));
            ranked.add(new JSONObject(s.toString()).put("team", team.getString("name")).put("team_image", team.getString("image")));
        }
        ranked.sort(Comparator.comparingInt(s -> -s.optInt("goals")));
        return new JSONArray(ranked);
    }

    /** Played fixtures by date, each with the user's flag: "0" right outcome, "1" wrong, "" none. */
    private static JSONArray results(User user, String teamId) throws JSONException {
        JSONArray results = new JSONArray();
        for (JSONObject f : fixtures()) {
            if (!f.has("home_goals") || !involves(f, teamId))
                continue;
            int[] mine = user.predictions.get(f.getString("id"));
            JSONObject home = team(f.getString("home_id")), away = team(f.getString("away_id"));
            results.put(new JSONObject().put("id", f.getString("id")).put("date", f.getString("date"))
                    .put("homeshort", home.getString("nameshort")).put("home_image", home.getString("image"))
                    .put("home_goals", f.getString("home_goals")).put("awayshort", away.getString("nameshort"))
                    .put("away_image", away.getString("image")).put("away_goals", f.getString("away_goals"))
                    .put("prediction", mine == null ? ""
                            : outcome(mine) == outcome(new int[]{f.getInt("home_goals"), f.getInt("away_goals")}) ? "0" : "1"));
        }
        return results;
    }

    /**
     * Open fixtures by date, a page of PAGE at a time: pages 0 and 1 are both the first. Scores
     * nobody predicted are "null".
     */
    private static JSONArray fixtures(User user, String teamId, int page) throws JSONException {
        List<JSONObject> open = new ArrayList<>();
        for (JSONObject f : fixtures())
            if (!f.has("home_goals") && involves(f, teamId))
                open.add(f);
        Map<String, int[]> world = world();
        JSONArray fixtures = new JSONArray();
        int from = (Math.max(page, 1) - 1) * PAGE;
        for (JSONObject f : open.subList(Math.min(from, open.size()), Math.min(from + PAGE, open.size()))) {
            int[] mine = user.predictions.get(f.getString("id")), all = world.get(f.getString("id"));
            JSONObject home = team(f.getString("home_id")), away = team(f.getString("away_id"));
            fixtures.put(new JSONObject().put("id", f.getString("id")).put("date", f.getString("date"))
                    .put("home_id", home.getString("id")).put("home", home.getString("name"))
                    .put("homeshort", home.getString("nameshort")).put("home_image", home.getString("image"))
                    .put("world_prediction_home", all == null ? "null" : "" + all[0])
                    .put("my_prediction_home", mine == null ? "null" : "" + mine[0])
                    .put("away_id", away.getString("id")).put("away", away.getString("name"))
                    .put("awayshort", away.getString("nameshort")).put("away_image", away.getString("image"))
                    .put("world_prediction_away", all == null ? "null" : "" + all[1])
                    .put("my_prediction_away", mine == null ? "null" : "" + mine[1])
                    .put("status", "open"));
        }
        return fixtures;
    }
}
