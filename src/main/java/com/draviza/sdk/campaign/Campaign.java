/*
 * Campaign is the shared base for the campaign kinds built by CampaignParser. It holds the
 * identifiers, priority, layout template, scene list and per-scene counters, which subclasses fill
 * through the protected fields. Campaigns sort by descending priority through compareTo, and each
 * subclass decides how its caching state is kept through setCached and isCached. The image URL for
 * a creative is built lazily from the environment base URL, the promoted app id, the creative id
 * and Config.imageAspectRatio. SceneStats is a mutable counter record kept per scene id in
 * sceneStats, next to the scenes list that holds the same ids.
 */
package com.draviza.sdk.campaign;

import com.draviza.sdk.Config;
import com.draviza.sdk.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class Campaign implements Comparable{

    /* Refer to campaign service information */
    protected long campaignId;
    protected long creativeId = 1;
    protected AppInfo appToPromote;
    protected int priority = 0;

    /* Template type to be used to layout images */
    protected int showTemplate = 2;

    /* Intended scenes */
    protected List<String> scenes = null;

    /* Record of ads caching and shown */
    protected HashMap<String,SceneStats> sceneStats;

    /**
     * Image-cache flag that subclasses set from setCached and read back in isCached.
     */
    protected boolean interstitialCached;

    /* Cached image paths */
    protected HashMap<String, Object> extras;

    /* Tracking url */
    protected String trackingUrl;

    /* Ad type */
    protected AdType adType;

    public enum AdType{
        InterstitialAd,
        VideoAd,
        RewardedAd
    }

    /**
     * Leaves scenes and sceneStats null; subclasses assign them from parser output, which is also
     * null when the campaign JSON has no scenes key.
     */
    public Campaign() {
    }

    /**
     * Scene ids are the loop counters as strings, so size 3 gives "0", "1" and "2", each with a
     * fresh SceneStats; a size of 0 or less gives empty collections.
     */
    public Campaign(int size) {
        this.scenes = new ArrayList<String>();
        this.sceneStats = new HashMap<String,SceneStats>();
        for(int i=0; i < size; i++) {
            String scene = Integer.toString(i);
            this.scenes.add(scene);
            this.sceneStats.put(scene, new SceneStats(scene));}
    }

    /**
     * The default comparator for sorting based on priority
     * @param other
     * @return int
     */
    public int comparePriority(Campaign other) {
        // Subtracting this priority from the other's sorts higher priority first: this 2 and other
        // 5 give 3, so this sorts after other, and equal priorities give 0.
        return other.getPriority() - priority;
    }

    /**
     * Allows modification of scenes post creation
     * @param sceneId
     * @return HashMap<String,SceneStats>
     */
    public HashMap<String,SceneStats> addScene(String sceneId) {
        // Needs scenes and sceneStats to be non-null. Adding an existing id appends a second list
        // entry and replaces its SceneStats with zeroed counters.
        this.scenes.add(sceneId);
        this.sceneStats.put(sceneId,new SceneStats(sceneId));
        return sceneStats;
    }

    /**
     * Sets whether the campaign's resources are cached
     *
     * @param ready
     */
    public abstract void setCached(boolean ready);

    /**
     * Queries for compiled resources status
     * @return boolean
     */
    public abstract boolean isCached();

    public int getPriority() {
        return priority;
    }

    public HashMap<String, SceneStats> getSceneStats() {
        return sceneStats;
    }

    @Override
    public int compareTo(Object o) {
        // The cast is unchecked, so comparing with anything that is not a Campaign throws
        // ClassCastException.
        return comparePriority((Campaign)o);
    }

    public long getCampaignId() {
        return campaignId;
    }

    public AppInfo getAppToPromote() {
        return appToPromote;
    }

    public List<String> getScenes() {
        return scenes;
    }

    public long getCreativeId() {
        return creativeId;
    }

    /**
     * The map is built only on the first call and then kept, so later changes to
     * Config.imageAspectRatio or the base URL do not change its key. It holds a single key, the
     * image URL, mapped to null. For example, creativeId 7 gives baseUrl + appId + "/7/" + ratio +
     * "_image.png" with every space removed. getAppToPromote must be non-null here.
     */
    public HashMap<String, Object> getImageCache() {

        if(extras==null) {
            extras = new HashMap<String, Object>();
            long creativeId = getCreativeId();

            StringBuilder sb = new StringBuilder();
            String img_cached_path = sb.append(Environment.getInstance().getBaseUrl()).append(getAppToPromote().getAppId()).append("/")
                    .append(creativeId)
                    .append("/")
                    .append(Config.imageAspectRatio)
                    .append("_image.png")
                    .toString().replace(" ","");

            extras.put(img_cached_path,null);
        }

        return extras;
    }

    public int getShowTemplate() {
        return showTemplate;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public String toString() {
        return "InterstitialCampaign{" +
                "campaignID=" + campaignId +
                ", appToPromote=" + appToPromote +
                ", priority=" + priority +
                ", isInterstitialCached=" + interstitialCached +
                ", campaignStats=" + sceneStats +
                '}';
    }

    public static class SceneStats {
        private String sceneId;
        private int requestCount;
        private int impressionCount;
        private int clickCount;
        private int accidentalClickCount;
        private int installCount;
        private int notReadyCount;
        private int videoCompletedCount;

        public SceneStats(String sceneId) {
            this.sceneId = sceneId;
        }

        public String getSceneId() {
            return sceneId;
        }

        public int getRequestCount() {
            return requestCount;
        }

        public void incrementRequestCount() {
            this.requestCount++;
        }

        public int getImpressionCount() {
            return impressionCount;
        }

        public void incrementImpressionCount() {
            this.impressionCount++;
        }

        public int getNotReadyCount() {
            return notReadyCount;
        }

        public void incrementNotReadyCount() {
            this.notReadyCount++;
        }

        public int getClickCount() {
            return clickCount;
        }

        public void incrementClickCount() {
            this.clickCount++;
        }

        public int getInstallCount() {
            return installCount;
        }

        public int getAccidentalClickCount() {
            return accidentalClickCount;
        }

        public void incrementAccidentalClickCount() {
            this.accidentalClickCount++;
        }

        public void incrementVideoCompletedCount(){
            this.videoCompletedCount++;
        }

        public int getVideoCompletedCount() {
            return videoCompletedCount;
        }

        public void reset() {
            // Zeroes all seven counters, including installCount, which has no increment method in
            // this class.
            this.requestCount = this.impressionCount = this.clickCount = this.installCount =
                    this.accidentalClickCount = this.notReadyCount = 0;
            this.videoCompletedCount=0;
        }

        @Override
        public String toString() {
            return "SceneStats{" +
                    "sceneID='" + sceneId + '\'' +
                    ", requestCount=" + requestCount +
                    ", impressionCount=" + impressionCount +
                    ", clickCount=" + clickCount +
                    ", accidentalClickCount=" + accidentalClickCount +
                    ", installCount=" + installCount +
                    ", notReadyCount=" + notReadyCount +
                    ", videoCompletedCount=" + videoCompletedCount +
                    '}';
        }
    }

}
