/*
 * Parses hand-built session replies with AdSessionResponse and checks the results: the campaign
 * subclass chosen by campaignAdType, values written into Config, scene stats, priority order,
 * asset URLs and the rewarded campaign's listener calls. The campaign helper builds one campaign
 * with two scenes and an appToPromote whose extra array must be skipped. Config and Environment
 * are static and shared across tests, so each test sets or parses what it asserts.
 */
package com.draviza.sdk.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.JsonReader;

import com.draviza.sdk.Config;
import com.draviza.sdk.Environment;
import com.draviza.sdk.listener.AdEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    /**
     * Uses the one-argument constructor, the session-start form; the form taking true is the pause
     * reply.
     */
    private static AdSessionResponse parse(String json) throws IOException {
        return new AdSessionResponse(new JsonReader(new StringReader(json)));
    }

    /**
     * A null type leaves out campaignAdType entirely; "app 7" contains a space so that its removal
     * in URLs can be checked.
     */
    private static String campaign(long id, String type, int priority) {
        return "{\"campaignID\":" + id + ",\"activeCreativeID\":12,\"priority\":" + priority
                + (type == null ? "" : ",\"campaignAdType\":\"" + type + "\"")
                + ",\"scenes\":[\"menu\",\"shop\"],\"appToPromote\":{\"id\":70,\"appID\":\"app 7\",\"extra\":[1]}}";
    }

    @Test
    public void sessionReplyGivesCampaignsOfEachKindAndSetsConfig() throws IOException {
        // The values show the conversions: cache_ttl 30 gives 1800000 ms (30 × 60000), isSkipable
        // 1 gives true, showPreRewardDialog 2 gives false, sentry_log 1 gives true, and the
        // "unknown" object is skipped.
        AdSessionResponse reply = parse("{\"mode\":\"Testing\",\"sessionToken\":\"tok\",\"cdnPath\":\"http://cdn/\","
                + "\"cache_ttl\":30,\"isSkipable\":1,\"rewardValue\":10,\"showPreRewardDialog\":2,\"sentry_log\":1,"
                + "\"aspectRatioVideo\":\"16x9\",\"unknown\":{\"a\":1},\"campaigns\":["
                + campaign(1, "Interstitial", 1) + "," + campaign(2, "video", 2) + "," + campaign(3, "Rewarded Video", 3) + "]}");

        assertEquals("tok", reply.getSessionToken());
        assertEquals(1800000L, Config.cacheTtl);
        assertTrue(Config.skippable);
        assertEquals(10, Config.rewardValue);
        // Any number other than 1 leaves the flag false.
        assertFalse(Config.showPreRewardDialog);
        assertTrue(reply.getSentryLog());
        List<Campaign> campaigns = reply.getCampaigns();
        // "video" here and "Video" in a later test both give VideoCampaign, so the type is matched
        // without regard to case.
        assertTrue(campaigns.get(0) instanceof InterstitialCampaign);
        assertTrue(campaigns.get(1) instanceof VideoCampaign);
        assertTrue(campaigns.get(2) instanceof RewardedVideoCampaign);
        assertEquals(70, campaigns.get(2).getAppToPromote().getId());
        // One stats entry per scene, menu and shop.
        assertEquals(2, campaigns.get(2).getSceneStats().size());
    }

    @Test
    public void dialogFlagsAndCurrencyOfAnotherTypeAreSkipped() throws IOException {
        // Set to true first, so the assertion shows the flag ends false although the reply sends a
        // boolean true; parsing still reaches sessionToken after the null entries.
        Config.showPreRewardDialog = true;
        AdSessionResponse reply = parse("{\"showPreRewardDialog\":true,\"showPostRewardDialog\":null,"
                + "\"rewardCurrency\":null,\"sessionToken\":\"tok\"}");
        assertEquals("tok", reply.getSessionToken());
        assertFalse(Config.showPreRewardDialog);
    }

    @Test
    public void pauseReplyKeepsOnlyTheToken() throws IOException {
        // Passing true parses the pause form: "Nope" is not rejected, the mode stays Testing and
        // the Sentry DSN is "n/a".
        AdSessionResponse reply = new AdSessionResponse(new JsonReader(new StringReader("{\"mode\":\"Nope\",\"sessionToken\":\"t\"}")), true);
        assertEquals("t", reply.getSessionToken());
        assertEquals(ServerMode.Testing, reply.getMode());
        assertEquals("n/a", reply.getSentryDsn());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownModeIsRefused() throws IOException {
        // Lower-case "testing" matches no constant, and the parse throws.
        parse("{\"mode\":\"testing\"}");
    }

    @Test
    public void campaignWithoutTypeIsInterstitial() throws IOException {
        Campaign campaign = parse("{\"campaigns\":[" + campaign(1, null, 0) + "]}").getCampaigns().get(0);
        assertTrue(campaign instanceof InterstitialCampaign);
        assertNull(campaign.getAdType());
    }

    @Test
    public void statsPriorityAndImageCacheKey() throws IOException {
        List<Campaign> campaigns = new ArrayList<>(parse("{\"campaigns\":[" + campaign(1, "x", 1) + ","
                + campaign(2, "x", 5) + "," + campaign(3, "x", 3) + "]}").getCampaigns());
        // Natural order puts higher priority first: priorities 1, 5 and 3 sort into IDs 2, 3, 1.
        Collections.sort(campaigns);
        assertEquals(2, campaigns.get(0).getCampaignId());
        assertEquals(1, campaigns.get(2).getCampaignId());

        Campaign.SceneStats stats = campaigns.get(0).getSceneStats().get("menu");
        stats.incrementClickCount();
        stats.incrementVideoCompletedCount();
        assertEquals(1, stats.getClickCount());
        // reset zeroes both the click and the completed-video counts.
        stats.reset();
        assertEquals(0, stats.getClickCount() + stats.getVideoCompletedCount());

        Environment.getInstance().setBaseUrl("http://cdn/");
        Config.imageAspectRatio = "16 x9";
        // The key is base URL + "app7" + "/12/" + "16x9" + "_image.png", with spaces removed from
        // both appID and ratio.
        assertEquals(Collections.singleton("http://cdn/app7/12/16x9_image.png"), campaigns.get(0).getImageCache().keySet());
        Config.imageAspectRatio = "4x3";
        // The key is built once and kept, so changing the ratio to 4x3 afterwards leaves it
        // unchanged.
        assertEquals(Collections.singleton("http://cdn/app7/12/16x9_image.png"), campaigns.get(0).getImageCache().keySet());
    }

    @Test
    public void rewardedCampaignTellsQueuedScenesReadyOrFailed() throws IOException {
        List<String> told = new ArrayList<>();
        AdEventListener listener = new AdEventListener() {
            public void onSceneReady(String sceneId) { told.add("ready " + sceneId); }
            public void onSceneFailed(String sceneId) { told.add("failed " + sceneId); }
        };
        List<Campaign> campaigns = parse("{\"campaigns\":[" + campaign(1, "Rewarded Video", 0) + ","
                + campaign(2, "Rewarded Video", 0) + "]}").getCampaigns();

        RewardedVideoCampaign ok = (RewardedVideoCampaign) campaigns.get(0);
        ok.queueScene(listener, "menu");
        // A cached video alone tells the listener nothing and does not make the campaign ready.
        ok.setVideoCached(true);
        assertTrue(told.isEmpty());
        assertFalse(ok.isReady());
        // setCached tells queued scenes their state: here the video is cached, so "ready menu".
        ok.setCached(true);
        assertEquals(List.of("ready menu"), told);
        // The scene stays pending after being told ready, until decrementSceneCount removes it.
        assertTrue(ok.hasPendingScene("menu"));
        ok.decrementSceneCount("menu");
        assertFalse(ok.hasPendingScene("menu"));

        told.clear();
        RewardedVideoCampaign failing = (RewardedVideoCampaign) campaigns.get(1);
        failing.queueScene(listener, "shop");
        // This first setCached comes before the video state is set and tells nothing; after
        // setVideoCached(false), the next setCached reports "failed shop".
        failing.setCached(true);
        failing.setVideoCached(false);
        failing.setCached(true);
        assertEquals(List.of("failed shop"), told);
        // isReady follows setCached alone, even with the video not cached.
        assertTrue(failing.isReady());
    }

    @Test
    public void videoIsReadyOnlyWithTheCachedFile() throws IOException {
        // The context supplies the cache directory that isVideoReady checks.
        Config.context = RuntimeEnvironment.getApplication();
        Environment.getInstance().setBaseUrl("http://cdn/");
        Config.videoAspectRatio = "16x9";
        VideoCampaign video = (VideoCampaign) parse("{\"campaigns\":[" + campaign(1, "Video", 0) + "]}").getCampaigns().get(0);
        // Same pattern as images, with Config.videoAspectRatio and "_video.mp4".
        assertEquals("http://cdn/app7/12/16x9_video.mp4", video.getVideoPath());

        video.setVideoCached(true);
        // The flag alone is not enough; a file must also exist.
        assertFalse(video.isVideoReady());
        // The cache file is named by URL-encoding the video path in UTF-8.
        assertTrue(new File(Config.context.getCacheDir(), URLEncoder.encode(video.getVideoPath(), "UTF-8")).createNewFile());
        assertTrue(video.isVideoReady());
        video.setVideoCached(false);
        // Clearing the flag makes it not ready although the file exists.
        assertFalse(video.isVideoReady());
    }
}
