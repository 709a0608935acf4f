// Stand-in for the app's outside servers: Parse, the fitkit services, MailChimp, Twitter.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in server for the app's outside services, on this machine (loopback, port from the
 * standin.port setting, 18089 unless set). It holds only what it is loaded with or sent:
 * <ul>
 * <li>/parse/classes/&lt;Class&gt;?limit=N: the Parse classes it was loaded with, as {"results": [...]};</li>
 * <li>/fitkit/check_mailchimp: the MailChimp sign-up check, {"result":[{"mail_chimp":"1"|"0"}]},
 * from the standin.mail_chimp setting ("0" unless set);</li>
 * <li>/fitkit/&lt;path&gt;: the HTML page it was loaded with for that path (banner, promotion), else 404;</li>
 * <li>/mailchimp/2.0/lists/subscribe|member-info|members.json over the members sent to it;</li>
 * <li>/twitter/oauth/request_token, authenticate (the browser step: it redirects to the callback
 * with a verifier), access_token, and /twitter/1.1/statuses/update.json, keeping the statuses.</li>
 * </ul>
 * Run: java standin.StandInServer [Class=file.json ...] [fitkit/path=page.html ...]; each JSON file
 * holds a JSON array of Parse objects.
 */
public class StandInServer {

    public static final int DEFAULT_PORT = 18089;

    private final HttpServer mServer;
    private final Map<String, List<JsonObject>> mParseClasses = new HashMap<String, List<JsonObject>>();
    private final Map<String, String> mPages = new HashMap<String, String>();
    private final Map<String, Map<String, JsonObject>> mLists = new HashMap<String, Map<String, JsonObject>>();
    private final Map<String, String> mRequestTokens = new HashMap<String, String>();
    private final Map<String, String> mVerifiers = new HashMap<String, String>();
    private final Map<String, String> mAccessTokens = new HashMap<String, String>();
    private final List<String> mStatuses = Collections.synchronizedList(new ArrayList<String>());
    private volatile String mMailChimpCheck = System.getProperty("standin.mail_chimp", "0");

    private StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e));
                }
            }
        });
    }

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(Integer.getInteger("standin.port", DEFAULT_PORT));
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Loads a Parse class with the objects of a JSON array.
     */
    public synchronized void load(String className, String jsonArray) {
        List<JsonObject> objects = new ArrayList<JsonObject>();
        for (JsonElement element : new JsonParser().parse(jsonArray).getAsJsonArray()) {
            objects.add(element.getAsJsonObject());
        }
        mParseClasses.put(className, objects);
    }

    /**
     * Loads the HTML page served at /fitkit/&lt;path&gt;.
     */
    public synchronized void page(String path, String html) {
        mPages.put(path, html);
    }

    public void setMailChimpCheck(String answer) {
        mMailChimpCheck = answer;
    }

    public List<String> getStatuses() {
        return new ArrayList<String>(mStatuses);
    }

    private synchronized void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/parse/classes/")) {
            parseClass(exchange, path.substring("/parse/classes/".length()));
        } else if (path.equals("/fitkit/check_mailchimp")) {
            send(exchange, 200, "application/json", "{\"result\":[{\"mail_chimp\":\"" + mMailChimpCheck + "\"}]}");
        } else if (path.startsWith("/fitkit/") && mPages.containsKey(path.substring("/fitkit/".length()))) {
            send(exchange, 200, "text/html", mPages.get(path.substring("/fitkit/".length())));
        } else if (path.startsWith("/mailchimp/2.0/lists/")) {
            mailChimp(exchange, path.substring("/mailchimp/2.0/lists/".length()),
                    new JsonParser().parse(body(exchange)).getAsJsonObject());
        } else if (path.startsWith("/twitter/")) {
            twitter(exchange, path.substring("/twitter/".length()));
        } else {
            send(exchange, 404, "text/plain", "no such resource: " + path);
        }
    }

    private void parseClass(HttpExchange exchange, String className) throws IOException {
        // Only limit is read, so constraints such as where, order or skip are ignored, and no
        // application ID or REST key is checked, where a Parse server refuses requests without
        // them.
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 100;
        List<JsonObject> objects = mParseClasses.containsKey(className)
                ? mParseClasses.get(className) : new ArrayList<JsonObject>();
        JsonArray results = new JsonArray();
        for (JsonObject object : objects.subList(0, Math.min(limit, objects.size()))) {
            results.add(object);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        send(exchange, 200, "application/json", answer.toString());
    }

    private void mailChimp(HttpExchange exchange, String method, JsonObject request) throws IOException {
        // The apikey is never checked, unlike MailChimp, which answers a wrong key with an error.
        String listId = request.get("id").getAsString();
        if (!mLists.containsKey(listId)) {
            mLists.put(listId, new LinkedHashMap<String, JsonObject>());
        }
        Map<String, JsonObject> members = mLists.get(listId);
        JsonObject answer = new JsonObject();
        if (method.equals("subscribe.json")) {
            String email = request.getAsJsonObject("email").get("email").getAsString();
            // A repeated subscribe always fails with code 214, where MailChimp updates the member
            // instead when update_existing is true.
            if (members.containsKey(email)) {
                answer.addProperty("status", "error");
                answer.addProperty("code", 214);
                answer.addProperty("name", "List_AlreadySubscribed");
                answer.addProperty("error", email + " is already subscribed to the list.");
            } else {
                JsonObject member = new JsonObject();
                member.addProperty("email", email);
                member.addProperty("leid", String.valueOf(members.size() + 1));
                // A new member is subscribed at once, where MailChimp, with double opt-in on by
                // default, keeps it pending until the address is confirmed.
                member.addProperty("status", "subscribed");
                member.addProperty("list_id", listId);
                member.add("merges", request.has("merge_vars") ? request.get("merge_vars") : new JsonObject());
                members.put(email, member);
                answer.addProperty("email", email);
                answer.addProperty("leid", member.get("leid").getAsString());
            }
        } else if (method.equals("member-info.json")) {
            JsonArray data = new JsonArray();
            JsonArray errors = new JsonArray();
            for (JsonElement element : request.getAsJsonArray("emails")) {
                // Only the email key is matched, where MailChimp also finds members by euid or
                // leid.
                String email = element.getAsJsonObject().get("email").getAsString();
                if (members.containsKey(email)) {
                    data.add(members.get(email));
                } else {
                    JsonObject error = new JsonObject();
                    error.add("email", element);
                    error.addProperty("error", "The email address passed does not exist on this list");
                    errors.add(error);
                }
            }
            answer.addProperty("success_count", data.size());
            answer.addProperty("error_count", errors.size());
            answer.add("data", data);
            answer.add("errors", errors);
        } else if (method.equals("members.json")) {
            String status = request.has("status") ? request.get("status").getAsString() : "subscribed";
            JsonArray data = new JsonArray();
            // All matching members come back unpaged, where MailChimp returns pages of 25 by
            // default, set by start and limit.
            for (JsonObject member : members.values()) {
                if (member.get("status").getAsString().equals(status)) {
                    data.add(member);
                }
            }
            answer.addProperty("total", data.size());
            answer.add("data", data);
        } else {
            send(exchange, 404, "text/plain", "no such method: " + method);
            return;
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private void twitter(HttpExchange exchange, String method) throws IOException {
        Map<String, String> oauth = oauthHeader(exchange);
        if (method.equals("oauth/request_token")) {
            // Tokens are issued with no check of the consumer key or OAuth signature, both of
            // which Twitter verifies.
            String token = UUID.randomUUID().toString();
            mRequestTokens.put(token, UUID.randomUUID().toString());
            send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret="
                    + mRequestTokens.get(token) + "&oauth_callback_confirmed=true");
        } else if (method.equals("oauth/authenticate") || method.equals("oauth/authorize")) {
            String token = form(exchange.getRequestURI().getRawQuery()).get("oauth_token");
            if (!mRequestTokens.containsKey(token)) {
                send(exchange, 401, "text/plain", "unknown request token");
                return;
            }
            mVerifiers.put(token, UUID.randomUUID().toString());
            // Redirects at once to a fixed callback, ignoring any oauth_callback sent, where
            // Twitter first shows its sign-in page.
            exchange.getResponseHeaders().add("Location", "oauth://com.lansarex.free.twitter?oauth_token="
                    + token + "&oauth_verifier=" + mVerifiers.get(token));
            send(exchange, 302, "text/plain", "");
        } else if (method.equals("oauth/access_token")) {
            oauth.putAll(form(body(exchange)));
            String token = oauth.get("oauth_token");
            String verifier = mVerifiers.get(token);
            if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) {
                send(exchange, 401, "text/plain", "invalid verifier");
                return;
            }
            mVerifiers.remove(token);
            mRequestTokens.remove(token);
            String accessToken = UUID.randomUUID().toString();
            mAccessTokens.put(accessToken, UUID.randomUUID().toString());
            send(exchange, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret="
                    + mAccessTokens.get(accessToken) + "&user_id=1&screen_name=runner");
        } else if (method.equals("1.1/statuses/update.json")) {
            // Only the access token must be known; Twitter also checks the signature and rejects a
            // duplicate status.
            if (!mAccessTokens.containsKey(oauth.get("oauth_token"))) {
                send(exchange, 401, "application/json",
                        "{\"errors\":[{\"message\":\"Invalid or expired token\",\"code\":89}]}");
                return;
            }
            String status = form(body(exchange)).get("status");
            mStatuses.add(status);
            // Uses this machine's time zone, where Twitter always gives +0000.
            String now = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
            JsonObject user = new JsonObject();
            user.addProperty("id", 1);
            user.addProperty("name", "runner");
            user.addProperty("screen_name", "runner");
            user.addProperty("created_at", now);
            JsonObject answer = new JsonObject();
            // The id counts statuses from 1, unlike Twitter's large unique ids.
            answer.addProperty("id", mStatuses.size());
            answer.addProperty("text", status);
            answer.addProperty("created_at", now);
            answer.add("user", user);
            send(exchange, 200, "application/json", answer.toString());
        } else {
            send(exchange, 404, "text/plain", "no such resource: " + method);
        }
    }

    private static Map<String, String> oauthHeader(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            for (String pair : header.substring("OAuth ".length()).split(",")) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2) {
                    params.put(parts[0], URLDecoder.decode(parts[1].replace("\"", ""), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (encoded != null && encoded.length() > 0) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], "UTF-8"),
                        parts.length == 2 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start();
        for (String arg : args) {
            String[] parts = arg.split("=", 2);
            String text = new String(Files.readAllBytes(Paths.get(parts[1])), "UTF-8");
            if (parts[0].startsWith("fitkit/")) {
                server.page(parts[0].substring("fitkit/".length()), text);
            } else {
                server.load(parts[0], text);
            }
        }
        System.out.println("Stand-in server on http://127.0.0.1:" + server.mServer.getAddress().getPort() + "/");
    }
}
