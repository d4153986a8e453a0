/*
 * Runs NetworkManager, RequestThread and ResponseHandler against an AdServer started on a free
 * port before each test, with Config.apiUrl pointed at it. The callback turns every callback into
 * entries on a blocking queue; tests poll that queue, or wait on server or log conditions, because
 * replies arrive on other threads. Logger is set to local output so the assertions can read
 * ShadowLog entries by tag.
 */
package com.draviza.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.JsonReader;

import com.draviza.sdk.Config;
import com.draviza.sdk.Environment;
import com.draviza.sdk.campaign.AdSessionResponse;
import com.draviza.sdk.campaign.Campaign;
import com.draviza.sdk.campaign.CampaignParser;
import com.draviza.sdk.log.Logger;
import com.sun.net.httpserver.HttpServer;

import adserver.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private AdServer server;
    /**
     * A thread-safe queue; poll with a timeout returns null when nothing came, which fails the
     * assertEquals that follows.
     */
    private final BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
    private final RequestCallback callback = new RequestCallback() {
        // Two entries per started session, appKey then response, so sessionStart polls twice in
        // that order.
        public void onAdSessionStarted(String appKey, AdSessionResponse response) { replies.add(appKey); replies.add(response); }
        public void onAdSessionPaused(String appKey, AdSessionResponse response) { replies.add(response.getSessionToken()); }
        public void onAdSessionStartResponse(ApiResponse response) { replies.add("start " + response.get("sessionToken")); }
        public void onAdSessionPauseResponse(ApiResponse response) { replies.add("pause " + response.get("sessionToken")); }
        public void onResponse(ApiResponse response) { replies.add("other " + response.get("status")); }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and apiUrl is built from the port chosen.
        server = AdServer.start(0);
        Config.apiUrl = server.apiUrl();
        Logger.getInstance().configure(true, false, false, null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Checks up to 200 times, 50 ms apart (about 10 s), then asserts once more so a timeout fails
     * the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void sessionStart() throws Exception {
        NetworkManager.startNewAdSession("key", "device-1", 720, 1280, null, null, callback, 5, 0, true);
        assertEquals("key", replies.poll(10, TimeUnit.SECONDS));
        AdSessionResponse session = (AdSessionResponse) replies.poll(1, TimeUnit.SECONDS);
        assertEquals(3, session.getCampaigns().size());
        // The DSN in the reply carries the local server's port, so remote logging reaches this
        // server.
        assertTrue(session.getSentryDsn().contains(":" + server.getPort() + "/"));
        // Starting a session also stores the device ID in Config.
        assertEquals("device-1", Config.deviceId);
    }

    @Test
    public void pause() throws Exception {
        // Type 6 with token-1 pauses, and onAdSessionPaused gets that token back.
        NetworkManager.startNewAdSession("key", "device-1", 720, 1280, "token-1", "{}", callback, 6, 0, false);
        assertEquals("token-1", replies.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void clickCarriesTheSessionToken() throws Exception {
        // A minimal campaign: only its ID and the promoted app are needed to build a click.
        Campaign campaign = new CampaignParser().parse(new JsonReader(new StringReader(
                "{\"campaignID\":5,\"appToPromote\":{\"id\":9,\"appID\":\"a\"}}")));
        // The click takes the token from Environment, not from the call's arguments.
        Environment.getInstance().setSessionToken("token-2");
        NetworkManager.sendCampaignClick(8, campaign, "menu", "click-1", null, null, "ad-id", null);
        await(() -> server.clicks.size() == 1);
        JSONObject click = server.clicks.get(0);
        assertEquals("token-2", click.getString("sessionToken"));
        // IDs are sent as strings: "9" and "5".
        assertEquals("9", click.getString("appToPromoteID"));
        assertEquals("5", click.getString("campaignID"));
        assertEquals("menu", click.getString("sceneID"));
    }

    @Test
    public void installReplyReachesInstallManager() throws Exception {
        NetworkManager.sendBroadcastInstall(5, "menu", "com.example.app", "key", "token-3", "ad-id", callback, 7);
        // The install reply goes to InstallManager rather than to the callback, so the test waits
        // for its log message.
        await(() -> logged("info_Install", "Install recorded"));
        assertEquals("com.example.app", server.installs.get(0).getString("packageName"));
    }

    @Test
    public void remoteLoggingArrives() throws Exception {
        // Local output off, Sentry logging on, with the DSN pointing at the local server; a
        // SENTRY-scope message ends up in server.loggedMessages.
        Logger.getInstance().configure(false, false, true, "http://key@127.0.0.1:" + server.getPort() + "/1", null);
        Logger.getInstance().log("T", "remote message", Logger.LogLevel.WARNING, Logger.LogScope.SENTRY);
        await(() -> server.loggedMessages.contains("remote message"));
        // Restores local-only output once the message has arrived.
        Logger.getInstance().configure(true, false, false, null, null);
    }

    @Test
    public void parseResponseCallsBackByType() throws Exception {
        for (int type : new int[] {5, 6, 7}) {
            // parseResponse runs synchronously on this thread, so the queue holds the three
            // results in type order; the nested object is skipped.
            ResponseHandler.getInstance().parseResponse(StreamUtil.toInputStream(
                    "{\"sessionToken\":\"t\",\"status\":\"success\",\"nested\":{\"a\":[1]}}"), new ApiRequest(type, callback));
        }
        // List.copyOf takes a snapshot of the queue for comparison.
        assertEquals(List.of("start t", "pause t", "other success"), List.copyOf(replies));
    }

    @Test
    public void failedRepliesReachNoCallbackAndAreLogged() throws Exception {
        // A request other than POST goes unsigned, and the ad server refuses it.
        ApiRequest unsigned = new ApiRequest(5, callback);
        unsigned.setMethod(ApiRequest.RequestMethod.GET);
        RequestThread thread = new RequestThread(unsigned);
        thread.start();
        thread.join();
        // The server's refusal body appears in the RequestThread error log.
        assertTrue(logged("info_RequestThread", "failed: {\"error\":\"request not signed\"}"));

        // A second server that answers every path with status 500 and the 4-byte body "oops".
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, 4);
            exchange.getResponseBody().write("oops".getBytes());
            exchange.close();
        });
        failing.start();
        // Only this request's URL points at the failing server; the AdServer is still stopped
        // after the test.
        Config.apiUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
        ApiRequest request = new ApiRequest(5, callback);
        request.setMethod(ApiRequest.RequestMethod.POST);
        request.putBodyParam("appKey", "key");
        thread = new RequestThread(request);
        thread.start();
        thread.join();
        failing.stop(0);
        assertTrue(logged("info_RequestThread", "failed: 500 : oops"));
        // Neither failure called the callback.
        assertTrue(replies.isEmpty());
    }
}
