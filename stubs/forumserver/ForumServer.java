// Stand-in for the forum's server, which can't be had here: a small HTTP server on this machine that
// answers the forum store's calls (config, sign-in, sign-out, statistics) from a JSON data file,
// read anew on every call, and from the sessions it has opened.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
    private static final long GUEST_ONLINE_MILLIS = 15 * 60 * 1000;

    private final File dataFile;
    private final HttpServer http;
    /** Open sessions: token to the member's user name. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Clients that called without a session: client id to the time of their last call. */
    private final Map<String, Long> guests = new ConcurrentHashMap<>();

    private ForumServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server for the data file on this machine; port 0 takes a free one. */
    public static ForumServer start(File dataFile, int port) throws IOException {
        return new ForumServer(dataFile, port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(exchange.getRequestURI().getPath(), request,
                    new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))).toString();
        } catch (Exception ex) {
            answer = "{\"success\":false,\"message\":" + JSONObject.quote(String.valueOf(ex)) + "}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, JSONObject request, JSONObject data) throws JSONException {
        String member = sessions.get(request.optString("token"));
        String client = request.optString("client");
        if (member == null && !client.isEmpty()) {
            guests.put(client, System.currentTimeMillis());
        }
        JSONObject answer = new JSONObject().put("success", true);
        switch (path) {
            case "/config":
                return answer.put("config", data.getJSONObject("config"));
            case "/signin":
                JSONObject user = findMember(data, request.optString("user"));
                if (user == null || !user.getString("password").equals(request.optString("password"))) {
                    return answer.put("success", false).put("message", "Incorrect user name or password.");
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, user.getString("userName"));
                guests.remove(client);
                user.remove("password");
                return answer.put("token", token).put("user", user);
            case "/signout":
                return answer.put("success", sessions.remove(request.optString("token")) != null);
            case "/statistics":
                if (member == null && !"1".equals(data.getJSONObject("config").optString("guestStatistics"))) {
                    return answer.put("success", false).put("message", data.optString("statisticsMessage"));
                }
                return answer.put("data", statistics(data));
            default:
                return answer.put("success", false).put("message", "Unknown call " + path);
        }
    }

    private static JSONObject findMember(JSONObject data, String userName) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int index = 0; index < members.length(); index++) {
            if (members.getJSONObject(index).getString("userName").equalsIgnoreCase(userName)) {
                return members.getJSONObject(index);
            }
        }
        return null;
    }

    private JSONObject statistics(JSONObject data) throws JSONException {
        JSONArray threads = data.getJSONArray("threads");
        int posts = 0;
        Set<String> posters = new HashSet<>();
        for (int index = 0; index < threads.length(); index++) {
            JSONArray authors = threads.getJSONObject(index).getJSONArray("posts");
            posts += authors.length();
            for (int post = 0; post < authors.length(); post++) {
                JSONObject author = findMember(data, authors.getString(post));
                if (author != null) {
                    posters.add(author.getString("userName"));
                }
            }
        }
        long now = System.currentTimeMillis();
        guests.values().removeIf(seen -> now - seen > GUEST_ONLINE_MILLIS);
        int membersOnline = new HashSet<>(sessions.values()).size();
        return new JSONObject()
                .put("totalThreads", threads.length())
                .put("totalPosts", posts)
                .put("totalMembers", data.getJSONArray("members").length())
                .put("activeMembers", posters.size())
                .put("totalOnline", membersOnline + guests.size())
                .put("guestOnline", guests.size());
    }
}
