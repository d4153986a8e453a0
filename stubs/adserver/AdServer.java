/*
 * Stand-in for the ad server (ad services are not rebuilt): a small HTTP server on loopback that
 * answers the SDK's session start and pause, click and install reports, with the campaigns of
 * campaigns.json beside it, and takes the remote-logging client's envelopes. It prints what it
 * receives. Start it with a port as its argument, or in-process with start(port).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class AdServer {

    private final HttpServer server;
    private final String campaigns;

    /* What arrived, for whoever started it in-process */
    public final List<JSONObject> clicks = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> installs = Collections.synchronizedList(new ArrayList<>());
    public final List<String> loggedMessages = Collections.synchronizedList(new ArrayList<>());

    private AdServer(int port) throws IOException {
        try (InputStream in = AdServer.class.getResourceAsStream("campaigns.json")) {
            campaigns = new String(read(in, false), StandardCharsets.UTF_8);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/admin/api/", this::handleApi);
        server.createContext("/api/", this::handleEnvelope);
        server.start();
    }

    public static AdServer start(int port) throws IOException {
        return new AdServer(port);
    }

    public static void main(String[] args) throws IOException {
        AdServer adServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Ad server stand-in at " + adServer.apiUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /* The address to give Config.apiUrl */
    public String apiUrl() {
        return "http://127.0.0.1:" + getPort() + "/admin/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestHeaders().getFirst("DATE") == null || exchange.getRequestHeaders().getFirst("SIGNATURE") == null) {
                System.out.println("Refused " + exchange.getRequestURI() + ": no DATE or SIGNATURE header");
                reply(exchange, 401, new JSONObject().put("error", "request not signed"));
                return;
            }
            JSONObject body = new JSONObject(new String(read(exchange.getRequestBody(),
                    "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            if ("startNewAdSession_2".equals(endpoint)) {
                if (body.optInt("isOnPause") == 1) {
                    System.out.println("Session paused: " + body.optString("sessionToken"));
                    reply(exchange, 200, new JSONObject().put("sessionToken", body.optString("sessionToken")));
                } else {
                    System.out.println("Session started for app key " + body.optString("appKey"));
                    reply(exchange, 200, session());
                }
            } else if ("recordClicksFromDevice".equals(endpoint)) {
                System.out.println("Click received: " + body);
                clicks.add(body);
                reply(exchange, 200, new JSONObject().put("status", "success"));
            } else if ("recordBroadCastInstall".equals(endpoint)) {
                System.out.println("Install received: " + body);
                installs.add(body);
                reply(exchange, 200, new JSONObject().put("status", "success"));
            } else {
                reply(exchange, 404, new JSONObject().put("error", "no such endpoint"));
            }
        } catch (JSONException e) {
            reply(exchange, 400, "{\"error\":" + JSONObject.quote(e.getMessage()) + "}");
        }
    }

    private JSONObject session() throws JSONException {
        String base = "http://127.0.0.1:" + getPort();
        return new JSONObject()
                .put("mode", "Testing")
                .put("sessionToken", UUID.randomUUID().toString())
                .put("app_id", "stand-in-app")
                .put("cdnPath", base + "/cdn/")
                .put("aspectRatio", "16x9")
                .put("aspectRatioVideo", "16x9")
                .put("cache_ttl", 30)
                .put("isSkipable", 1)
                .put("showPreRewardDialog", 1)
                .put("showPostRewardDialog", 0)
                .put("preRewardedMessage", "Watch a video to earn a reward")
                .put("postRewardedMessage", "You earned a reward")
                .put("rewardCurrency", "coins")
                .put("rewardValue", 10)
                .put("local_logging", "1")
                .put("sentry_log", "1")
                .put("sentry_dsn", "http://standin@127.0.0.1:" + getPort() + "/1")
                .put("campaigns", new JSONArray(campaigns));
    }

    /* Envelopes of the remote-logging client: a header line, then item header and payload lines */
    private void handleEnvelope(HttpExchange exchange) throws IOException {
        String envelope = new String(read(exchange.getRequestBody(),
                "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))), StandardCharsets.UTF_8);
        String[] lines = envelope.split("\n");
        try {
            // Each item is read as exactly one header line and one payload line. The envelope
            // format also lets an item header give a length for a payload that holds newlines,
            // which this stub does not follow.
            for (int i = 1; i + 1 < lines.length; i += 2) {
                if (!"event".equals(new JSONObject(lines[i]).optString("type"))) {
                    continue;
                }
                JSONObject event = new JSONObject(lines[i + 1]);
                JSONObject message = event.optJSONObject("message");
                String text = message == null ? "" : message.optString("formatted", message.optString("message"));
                System.out.println("Logged remotely [" + event.optString("level") + "]: " + text);
                loggedMessages.add(text);
            }
            reply(exchange, 200, "{}");
        } catch (JSONException e) {
            reply(exchange, 400, "{\"error\":" + JSONObject.quote(e.getMessage()) + "}");
        }
    }

    private static void reply(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(body);
            }
            body = out.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] read(InputStream in, boolean gzip) throws IOException {
        return (gzip ? new GZIPInputStream(in) : in).readAllBytes();
    }
}
