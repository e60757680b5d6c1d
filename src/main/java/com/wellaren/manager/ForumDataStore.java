package com.wellaren.manager;

import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Talks to the forum module's server and keeps one account per module. Calls block: they are
 * made from background tasks.
 */
public class ForumDataStore {
    /** The session token from the last sign-in; null when signed out. */
    public String sessionData;
    /** The user name and password held for the next sign-in; null when none are held. */
    public String[] sessionCache;

    private final ConfigManager configManager;
    /**
     * Plain HashMap. It is touched only inside the synchronized getAccount, so tasks and the main
     * thread can share it.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
    /** Tells this app to the server, which counts a caller without a session as a guest online. */
    private final String clientId = UUID.randomUUID().toString();

    public ForumDataStore(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Makes the account on first use, so it never returns null and always returns the same object
     * for an id. Callers change that object in place.
     */
    public synchronized ForumAccount getAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    public void loadForumConfig(long moduleId) throws IOException, JSONException {
        // getJSONObject throws JSONException if the answer has no "config" object, and the old
        // config stays in place.
        JSONObject flags = call("config", new JSONObject()).getJSONObject("config");
        ForumAccount.Config config = new ForumAccount.Config();
        // The null fallback keeps a missing flag null and not "", so ForumAccount reads it as off.
        config.signUpEnabled = flags.optString("signUpEnabled", null);
        config.guestPeopleAccess = flags.optString("guestPeopleAccess", null);
        config.guestSearch = flags.optString("guestSearch", null);
        config.privateMessages = flags.optString("privateMessages", null);
        config.conversations = flags.optString("conversations", null);
        config.hidePeople = flags.optString("hidePeople", null);
        // The config is swapped in whole only after every flag is read, so readers never see it
        // half filled.
        getAccount(moduleId).config = config;
    }

    public void refreshForumAccount(long moduleId) throws IOException, JSONException {
        // Only the config is reloaded. The user and the statistics stay as they were.
        loadForumConfig(moduleId);
    }

    public boolean hasCredentials() {
        return sessionCache != null;
    }

    /** Holds the credentials for the next sign-in; a null user name holds none. */
    public void setCredentials(String userName, String password) {
        // The password is dropped when the user name is null. An empty user name still counts as
        // held credentials.
        sessionCache = userName == null ? null : new String[] {userName, password};
    }

    /**
     * Signs in with the held credentials and sets the account's user. Without credentials it asks
     * no server and fails with no message; credentials the server refuses are dropped.
     */
    public ServiceResult<ForumAccount.User> signIn(long moduleId) throws IOException, JSONException {
        ServiceResult<ForumAccount.User> result = new ServiceResult<ForumAccount.User>();
        // With no credentials: success false and message null, so the sign-in screen shows no
        // toast.
        if (sessionCache == null) {
            return result;
        }
        JSONObject answer = call("signin", new JSONObject().put("user", sessionCache[0]).put("password", sessionCache[1]));
        result.success = answer.optBoolean("success");
        result.message = answer.optString("message", null);
        if (result.success) {
            // On success "user" and "token" are required. If either is missing, JSONException is
            // thrown and the account's user is left unchanged.
            JSONObject user = answer.getJSONObject("user");
            result.data = new ForumAccount.User();
            // optString with no fallback gives "" for a missing field, not null.
            result.data.userId = user.optString("userId");
            result.data.userName = user.optString("userName");
            result.data.avatarUrl = user.optString("avatarUrl");
            // Every later call sends this token.
            sessionData = answer.getString("token");
            getAccount(moduleId).user = result.data;
        } else {
            // Refused credentials are dropped, so hasCredentials turns false and a later signIn
            // won't retry them.
            sessionCache = null;
        }
        return result;
    }

    /** Ends the session on the server; false when there was none or the server can't be reached. */
    public boolean signOut(long moduleId) {
        try {
            // Clears nothing in this store. The session token, the held credentials and the
            // account's user are left as they were.
            return call("signout", new JSONObject()).optBoolean("success");
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    public ServiceResult<ForumStatistics> getForumStatistics(long moduleId) throws IOException, JSONException {
        JSONObject answer = call("statistics", new JSONObject());
        ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
        // optBoolean gives false when "success" is missing.
        result.success = answer.optBoolean("success");
        result.message = answer.optString("message", null);
        // Statistics are kept whenever "data" is present, even with success false.
        JSONObject numbers = answer.optJSONObject("data");
        if (numbers != null) {
            result.data = new ForumStatistics();
            result.data.totalThreads = number(numbers, "totalThreads");
            result.data.totalPosts = number(numbers, "totalPosts");
            result.data.totalMembers = number(numbers, "totalMembers");
            result.data.activeMembers = number(numbers, "activeMembers");
            result.data.totalOnline = number(numbers, "totalOnline");
            result.data.guestOnline = number(numbers, "guestOnline");
            getAccount(moduleId).statistics = result.data;
        }
        return result;
    }

    private static Integer number(JSONObject numbers, String name) {
        // has() tells "missing" (null) from a value. A value that isn't a number gives 0, and 12.7
        // gives 12.
        return numbers.has(name) ? numbers.optInt(name) : null;
    }

    /** Posts the request, with this app's client id and session token, and returns the answer. */
    private JSONObject call(String path, JSONObject request) throws IOException, JSONException {
        // ForumServerUrl must end in "/", e.g. ".../" + "statistics".
        HttpURLConnection connection = (HttpURLConnection) new URL(configManager.metadata.ForumServerUrl + path).openConnection();
        try {
            // Asking for output turns the request into a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                // Changes the caller's request object. A null sessionData removes "token", so a
                // signed-out call carries no token.
                out.write(request.put("client", clientId).put("token", sessionData).toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException for an HTTP error status, so a server error
            // reaches the caller as an exception and not as an answer.
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            // Runs on every path, including a failed write or read.
            connection.disconnect();
        }
    }

    /** A server's answer: its data on success, its message on failure. */
    public static class ServiceResult<T> {
        public boolean success;
        public T data;
        public String message;
    }
}
