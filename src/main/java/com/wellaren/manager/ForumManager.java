/*
 * Loads config, user and statistics from a module's forum and writes them into its
 * ForumModuleSettings, where the screens read them. Every request goes through call, which opens
 * one HTTP connection per request and returns the parsed JSON answer. Network and parse failures
 * propagate as IOException or JSONException, except in signOut, which logs them and returns false.
 * Credentials and the session are held once per manager, not per module, so loadUser must succeed
 * before signOut has a session to end.
 */
package com.wellaren.manager;

import android.text.TextUtils;

import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.model.ForumModuleSettings;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the forum of each module over HTTP with JSON. Every answer is an object with
 * "success", "message" and "data".
 */
public class ForumManager {

    /**
     * One answer as received: success and message come from the answer even when data is missing,
     * and data then stays null.
     */
    public static class ServiceResult<T> {
        public boolean success;
        public String message;
        public T data;
    }

    /**
     * Only the module passed to the constructor is ever put here.
     */
    private final Map<Long, ForumModuleSettings> modules = new HashMap<Long, ForumModuleSettings>();
    /**
     * Public so callers can set or clear them directly; hasCredentials needs both to be non-empty.
     */
    public String userName;
    public String password;
    /**
     * Set by a successful loadUser and cleared by a signOut whose request got an answer.
     */
    private String session;

    public ForumManager(ForumModuleSettings module) {
        modules.put(module.id, module);
    }

    /**
     * Null for an unknown id; call then fails with a NullPointerException when it reads the
     * module's url.
     */
    public ForumModuleSettings getModule(long moduleId) {
        return modules.get(moduleId);
    }

    public boolean hasCredentials() {
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        ForumModuleSettings module = getModule(moduleId);
        // Config is fetched without a body, so call sends a GET.
        JSONObject data = call(module, "config", null).optJSONObject("data");
        // An answer without a data object leaves any earlier config in place.
        if (data == null) {
            return;
        }
        ForumModuleSettings.Config config = new ForumModuleSettings.Config();
        // optString with a null fallback keeps an absent flag null; a JSON number 1 is read as the
        // string "1", which still counts as on.
        config.memberListEnabled = data.optString("memberListEnabled", null);
        config.signUpEnabled = data.optString("signUpEnabled", null);
        config.messageEnabled = data.optString("messageEnabled", null);
        config.conversationEnabled = data.optString("conversationEnabled", null);
        config.guestSearchEnabled = data.optString("guestSearchEnabled", null);
        module.config = config;
    }

    /** Signs in with the manager's credentials; without them, or when refused, no user is set. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        // Without both credentials no request is made and module.user keeps its earlier value.
        if (!hasCredentials()) {
            return;
        }
        ForumModuleSettings module = getModule(moduleId);
        JSONObject body = new JSONObject().put("userName", userName).put("password", password);
        JSONObject answer = call(module, "signin", body);
        JSONObject data = answer.optJSONObject("data");
        // A refusal returns without clearing module.user, so a user loaded earlier stays on the
        // module.
        if (!answer.optBoolean("success") || data == null) {
            return;
        }
        ForumModuleSettings.User user = new ForumModuleSettings.User();
        // A missing userId, userName or session throws JSONException before session or user is
        // assigned, so a partial answer signs nobody in.
        user.userId = data.getLong("userId");
        user.userName = data.getString("userName");
        // avatarUrl is optional and stays null when the answer lacks it.
        user.avatarUrl = data.optString("avatarUrl", null);
        session = data.getString("session");
        module.user = user;
    }

    /** Ends the session at the forum; false when there is none or the forum did not end it. */
    public boolean signOut(long moduleId) {
        // No request is sent when no session was obtained; signOut leaves module.user and the
        // credentials untouched either way.
        if (session == null) {
            return false;
        }
        try {
            boolean done = call(getModule(moduleId), "signout", new JSONObject().put("session", session))
                    .optBoolean("success");
            // Cleared once the forum has answered, whatever success it reported; a request that
            // throws keeps the session.
            session = null;
            return done;
        } catch (Exception ex) {
            // Any failure, network or JSON, is logged and reported as false rather than thrown.
            ErrorLogger.log(ex);
            return false;
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        ForumModuleSettings module = getModule(moduleId);
        JSONObject answer = call(module, "statistics", null);
        ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
        // optBoolean gives false when success is absent.
        result.success = answer.optBoolean("success");
        result.message = answer.optString("message", null);
        JSONObject data = answer.optJSONObject("data");
        // module.statistics is replaced only when data arrives; an answer without data keeps the
        // last counters there while the result's data stays null.
        if (data != null) {
            ForumStatistics statistics = new ForumStatistics();
            statistics.threads = counter(data, "threads");
            statistics.posts = counter(data, "posts");
            statistics.members = counter(data, "members");
            statistics.activeMembers = counter(data, "activeMembers");
            statistics.online = counter(data, "online");
            statistics.guests = counter(data, "guests");
            result.data = statistics;
            module.statistics = statistics;
        }
        return result;
    }

    private static Number counter(JSONObject data, String name) {
        // isNull is true both for a missing key and for JSON null, giving null. Otherwise optLong
        // converts the value: 1234 becomes Long 1234, and a non-numeric string becomes 0.
        return data.isNull(name) ? null : data.optLong(name);
    }

    /** Sends body, if any, as a POST to the forum's path, and reads the JSON answer. */
    private static JSONObject call(ForumModuleSettings module, String path, JSONObject body)
            throws IOException, JSONException {
        // The path follows the module url after a slash; "statistics" gives the url followed by
        // "/statistics".
        HttpURLConnection connection = (HttpURLConnection) new URL(module.url + "/" + path).openConnection();
        try {
            // Five seconds to connect and ten to read; exceeding either throws
            // SocketTimeoutException, which is an IOException.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (body != null) {
                // Enabling output makes HttpURLConnection send a POST; without a body the request
                // stays a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // Codes from 400 up are read from the error stream, so the forum's JSON answer to a
            // failure still reaches the caller; only a failure with no body throws IOException.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + path);
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the answer, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            // The whole body must be one JSON object; anything else throws JSONException.
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            // Runs whether reading succeeded or threw, releasing the connection.
            connection.disconnect();
        }
    }
}
