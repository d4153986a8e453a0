/*
 * Holds a video campaign whose image and video cache states are two independent flags set by
 * callers, with no listener or pending scenes. The constructor copies every value produced by
 * CampaignParser into the base fields. getVideoPath builds the video URL from the environment base
 * URL, the promoted app id, the creative id and Config.videoAspectRatio, which AdSessionResponse
 * sets from aspectRatioVideo. isVideoReady needs both a file in the ImageLoader cache for that URL
 * and the videoCached flag.
 */
package com.draviza.sdk.campaign;

import com.draviza.sdk.Config;
import com.draviza.sdk.Environment;
import com.guardanis.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class VideoCampaign extends Campaign {

    private  boolean videoCached;

    public VideoCampaign(long campaignId,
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
     * Sets whether the campaign's resources are cached
     *
     * @param ready
     */
    @Override
    public void setCached(boolean ready){
        this.interstitialCached = ready;
    }

    /**
     * Queries for compiled resources status
     *
     * @return boolean
     */
    @Override
    public boolean isCached() {
        return interstitialCached;
    }

    public void setVideoCached(boolean videoCached){
        this.videoCached = videoCached;
    }

    /**
     * Rebuilt on every call, so it follows the current Config.videoAspectRatio. For example,
     * creativeId 7 gives baseUrl + appId + "/7/" + ratio + "_video.mp4" with spaces removed.
     */
    public String getVideoPath() {

        StringBuilder sb = new StringBuilder();
        return sb.append(Environment.getInstance().getBaseUrl()).append(getAppToPromote().getAppId()).append("/")
                .append(creativeId)
                .append("/")
                .append(Config.videoAspectRatio)
                .append("_video.mp4")
                .toString().replace(" ","");
    }

    public boolean isVideoReady(){
        ImageLoader loader = ImageLoader.getInstance(Config.context);
        if(loader.getFileCache().getFileFromUrl(getVideoPath())==null){
            return false;
        }
        return videoCached;
    }

}
