// Stand-in for the forum server, which can't be had here: a small HTTP server on this machine that
// answers the app's config, sign in, sign out and statistics calls from its data file (forum.json
// beside this folder), read anew on each call. See README.md.
package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer implements HttpHandler {
    private final HttpServer server;
    private final File dataFile;
    /** Open sessions: session id to member name. */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    private ForumServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static ForumServer start(int port, File dataFile) throws IOException {
        return new ForumServer(port, dataFile);
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JSONObject forum = read();
            String path = exchange.getRequestURI().getPath();
            if (forum == null) {
                status = 503;
                answer = failure("The forum is unavailable");
            } else if (path.equals("/config")) {
                answer = success(forum.getJSONObject("config"));
            } else if (path.equals("/signin")) {
                answer = signIn(forum, body(exchange));
            } else if (path.equals("/signout")) {
                boolean ended = sessions.remove(body(exchange).optString("session")) != null;
                answer = ended ? success(null) : failure("Not signed in");
            } else if (path.equals("/statistics")) {
                answer = success(statistics(forum));
            } else {
                status = 404;
                answer = failure("No such call: " + path);
            }
        } catch (Exception ex) {
            status = 400;
            answer = failure(String.valueOf(ex.getMessage()));
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The forum's data, or null when its file can't be read. */
    private JSONObject read() {
        try {
            return new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        } catch (Exception ex) {
            return null;
        }
    }

    private static String success(JSONObject data) throws Exception {
        return new JSONObject().put("success", true).put("data", data).toString();
    }

    private static String failure(String message) {
        return "{\"success\":false,\"message\":" + JSONObject.quote(message) + "}";
    }

    private String signIn(JSONObject forum, JSONObject request) throws Exception {
        JSONArray members = forum.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (member.getString("userName").equals(request.optString("userName"))
                    && member.getString("password").equals(request.optString("password"))) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, member.getString("userName"));
                return success(new JSONObject()
                        .put("userId", member.getLong("id"))
                        .put("userName", member.getString("userName"))
                        .put("avatarUrl", member.optString("avatarUrl", null))
                        .put("session", session));
            }
        }
        return failure("Wrong user name or password");
    }

    /** Counts the data file's threads, posts, members and posting members, and the open sessions. */
    private JSONObject statistics(JSONObject forum) throws Exception {
        JSONArray threads = forum.getJSONArray("threads");
        int posts = 0;
        Set<String> authors = new HashSet<String>();
        for (int i = 0; i < threads.length(); i++) {
            JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
            posts += threadPosts.length();
            for (int j = 0; j < threadPosts.length(); j++) {
                authors.add(threadPosts.getJSONObject(j).getString("author"));
            }
        }
        JSONObject statistics = new JSONObject()
                .put("threads", threads.length())
                .put("posts", posts)
                .put("members", forum.getJSONArray("members").length())
                .put("activeMembers", authors.size())
                .put("online", sessions.size());
        if (forum.has("guests")) {
            statistics.put("guests", forum.getLong("guests"));
        }
        return statistics;
    }

    private static JSONObject body(HttpExchange exchange) throws Exception {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            text.write(buffer, 0, n);
        }
        return new JSONObject(text.toString("UTF-8"));
    }
}
