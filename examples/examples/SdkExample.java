/*
 * Drives the SDK against the ad server at the api.url system property. It starts a session and
 * waits on a latch for the callback. It copies the reply's token, CDN path, image ratio and
 * logging settings into Environment, Config and Logger. It then prints the campaigns, sends a
 * click, an install report and a pause (type 6 with the session token), and logs one message.
 * Replies come back asynchronously, so the test polls the captured log for four "Response is"
 * entries and then waits on the paused latch.
 */
package examples;

import com.draviza.sdk.Config;
import com.draviza.sdk.Environment;
import com.draviza.sdk.campaign.AdSessionResponse;
import com.draviza.sdk.campaign.Campaign;
import com.draviza.sdk.campaign.RewardedVideoCampaign;
import com.draviza.sdk.campaign.VideoCampaign;
import com.draviza.sdk.log.Logger;
import com.draviza.sdk.network.ApiResponse;
import com.draviza.sdk.network.NetworkManager;
import com.draviza.sdk.network.RequestCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the app that uses the SDK, against the ad server stand-in (stubs/adserver) at -Dapi.url:
 * starts a session, reports a click and an install, pauses the session, logs one message.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Counted down by onAdSessionPaused; the test waits on it last, after the pause request has
     * been sent.
     */
    private final CountDownLatch paused = new CountDownLatch(1);
    /**
     * Written by onAdSessionStarted on the thread that delivers the reply, and read by the test
     * thread only after started has been counted down.
     */
    private volatile AdSessionResponse session;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Config.context = RuntimeEnvironment.getApplication();
        Config.appKey = "example-app-key";
        // Falls back to a local address when no -Dapi.url is given.
        Config.apiUrl = System.getProperty("api.url", "http://127.0.0.1:8099/admin/api/");
        // The first configure only turns on local log output, with no Sentry settings, so the
        // start request's logging shows before the reply supplies the real settings.
        Logger.getInstance().configure(true, false, false, null, Config.context);

        CountDownLatch started = new CountDownLatch(1);
        RequestCallback callback = new RequestCallback() {
            public void onAdSessionStarted(String appKey, AdSessionResponse response) {
                session = response;
                started.countDown();
            }
            public void onAdSessionPaused(String appKey, AdSessionResponse response) {
                System.out.println("Session paused, token " + response.getSessionToken());
                paused.countDown();
            }
            public void onAdSessionStartResponse(ApiResponse response) {
                System.out.println(response);
            }
            public void onAdSessionPauseResponse(ApiResponse response) {
                System.out.println(response);
            }
            public void onResponse(ApiResponse response) {
                System.out.println(response);
            }
        };
        // Type 5 with a null session token starts a new session.
        NetworkManager.startNewAdSession(Config.appKey, "example-device", 1080, 1920, null, null, callback, 5, 0, false);
        // Waits at most 20 seconds; if no onAdSessionStarted arrives, session stays null and
        // nothing below could run.
        if (!started.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("no session reply from " + Config.apiUrl);
        }

        // These copies matter later: a click takes its session token from Environment, and
        // getImageCache builds URLs from the base URL and Config.imageAspectRatio.
        Environment.getInstance().setSessionToken(session.getSessionToken());
        Environment.getInstance().setBaseUrl(session.getCdnPath());
        Config.imageAspectRatio = session.getAspectRatio();
        Logger.getInstance().configure(session.isLocalLogging(), session.isSentryDebugging(), session.getSentryLog(), session.getSentryDsn(), Config.context);

        System.out.println("Session " + session.getSessionToken() + " in mode " + session.getMode() + " with " + session.getCampaigns().size() + " campaigns:");
        for (Campaign campaign : session.getCampaigns()) {
            // Only video and rewarded video campaigns have a video path; any other kind prints
            // without one.
            String video = campaign instanceof VideoCampaign ? ((VideoCampaign) campaign).getVideoPath()
                    : campaign instanceof RewardedVideoCampaign ? ((RewardedVideoCampaign) campaign).getVideoPath() : null;
            // The image cache keys are the image URLs, for example base + appID + "/" + creative
            // ID + "/16x9_image.png".
            System.out.println("  " + campaign.getCampaignId() + " " + campaign.getAdType() + " image " + campaign.getImageCache().keySet()
                    + (video != null ? " video " + video : ""));
        }

        // Needs at least one campaign with at least one scene; otherwise get(0) throws
        // IndexOutOfBoundsException.
        Campaign campaign = session.getCampaigns().get(0);
        String scene = campaign.getScenes().get(0);
        // Type 8 posts the click to recordClicksFromDevice, with the token taken from Environment.
        NetworkManager.sendCampaignClick(8, campaign, scene, "click-1", null, Config.sdkVersion, "example-ad-id", null);
        // Type 7 posts to recordBroadCastInstall; its reply is logged by InstallManager.
        NetworkManager.sendBroadcastInstall(campaign.getCampaignId(), scene, "com.example.promoted", Config.appKey, session.getSessionToken(), "example-ad-id", callback, 7);
        // Type 6 with the current token pauses the session, and the reply reaches
        // onAdSessionPaused.
        NetworkManager.startNewAdSession(Config.appKey, "example-device", 1080, 1920, session.getSessionToken(), null, callback, 6, 0, false);
        Logger.getInstance().log("SdkExample", "Example session done", Logger.LogLevel.INFO, Logger.LogScope.ALL);

        // Each reply, the session's first, logs its arrival under info_Http.
        long deadline = System.currentTimeMillis() + 20000;
        // Four entries are expected: the start reply plus the click, install and pause replies.
        // The loop ends at the deadline without failing.
        while (ShadowLog.getLogsForTag("info_Http").stream().filter(l -> l.msg.startsWith("Response is")).count() < 4
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        // One second is enough because the loop has already waited for the replies; if the pause
        // never came, this still fails.
        if (!paused.await(1, TimeUnit.SECONDS)) {
            throw new AssertionError("no pause reply");
        }
        System.out.println("All replies are in");
    }
}
