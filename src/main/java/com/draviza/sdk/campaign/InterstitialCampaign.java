/*
 * A campaign whose readiness is one flag: setCached stores it in the inherited interstitialCached
 * field and isCached returns it, with no listener calls. The constructor only copies its arguments
 * into inherited fields; adType is null when the reply has no campaignAdType.
 */
package com.draviza.sdk.campaign;

import java.util.HashMap;
import java.util.List;

/**
 * Image-only campaign, built for any campaignAdType other than video and rewarded video.
 */
public class InterstitialCampaign extends Campaign {

    public InterstitialCampaign(long campaignId,
                                AppInfo appToPromote, long creativeId, int priority, int showTemplate,
                                List<String> scenes, HashMap<String, Campaign.SceneStats> sceneStats, HashMap<String,Object> extras, String trackingUrl, AdType adType){
        this.campaignId = campaignId;
        this.appToPromote = appToPromote;
        this.creativeId = creativeId;
        this.priority = priority;
        this.showTemplate = showTemplate;
        this.scenes = scenes;
        this.sceneStats = sceneStats;
        this.extras = extras;
        this.trackingUrl = trackingUrl;
        this.adType =adType;
    }

    /**
     * Only records the flag; unlike RewardedVideoCampaign, no queued scene is told anything.
     */
    @Override
    public void setCached(boolean ready){
        this.interstitialCached = ready;
    }

    @Override
    public boolean isCached() {
        return interstitialCached;
    }
}
