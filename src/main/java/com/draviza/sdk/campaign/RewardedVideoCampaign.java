/*
 * Tracks a rewarded video campaign whose image and video are cached separately, and tells a
 * listener about the scenes waiting on it once both caching results are in. Callers queue scene
 * ids with queueScene. Each later setCached or setVideoCached call records that its part has
 * finished and runs flushPending. flushPending reports every queued scene as ready when both parts
 * succeeded, or as failed once both have finished with a failure. sceneCounts holds how many times
 * each scene was queued, which hasPendingScene and decrementSceneCount read and change.
 */
package com.draviza.sdk.campaign;

import com.draviza.sdk.Config;
import com.draviza.sdk.Environment;
import com.draviza.sdk.listener.AdEventListener;
import com.guardanis.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RewardedVideoCampaign extends Campaign {

    private  boolean videoCached;
    /**
     * Index 0 is the image and index 1 the video: 0 means not finished, 1 finished, and 2 finished
     * with failures already reported.
     */
    private int[] readyFlags = {0,0};
    private AdEventListener listener;
    private Queue<String> pendingScenes;
    private Object lock;
    private HashMap<String, Integer> sceneCounts = new HashMap<>();

    public RewardedVideoCampaign(long campaignId,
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
        lock = new Object();
    }

    /* Notifies queued scenes once both image and video caching have finished */
    private void flushPending() {
        // With no listener yet, nothing is delivered and the queued scenes stay in pendingScenes.
        if(listener!=null) {
            synchronized (lock) {
                // Success is checked before the flags, so scenes queued after a failure report are
                // still reported ready if both parts later succeed.
                if(interstitialCached && videoCached) {
                    if(pendingScenes!=null && pendingScenes.size()>0) {
                        while(pendingScenes.size()>0) {
                            listener.onSceneReady(pendingScenes.remove());
                        }
                    }
                } else if(readyFlags[0] == 1 && readyFlags[1] == 1) {
                    if(pendingScenes!=null && pendingScenes.size()>0) {
                        while(pendingScenes.size()>0) {
                            listener.onSceneFailed(pendingScenes.remove());
                        }
                    }
                    readyFlags[0] = 2;
                    readyFlags[1] = 2;
                }
            }
        }
    }

    /**
     * Does not flush on its own, so a scene queued after both parts have finished is reported only
     * on the next setCached or setVideoCached call. The newest listener replaces any earlier one
     * for all queued scenes.
     */
    public void queueScene(AdEventListener listener, String sceneId) {
        synchronized (lock) {
            this.listener = listener;

            if(pendingScenes == null) {
                pendingScenes = new LinkedList<>();
            }
            pendingScenes.add(sceneId);

            if(sceneCounts.containsKey(sceneId)) {
                int count = sceneCounts.get(sceneId);
                sceneCounts.put(sceneId, ++count);
            } else {
                sceneCounts.put(sceneId, 1);
            }
        }
    }

    @Override
    public void setCached(boolean ready){
        this.interstitialCached = ready;
        // The part counts as finished whether ready is true or false.
        readyFlags[0] = 1;
        flushPending();
    }

    @Override
    public boolean isCached() {
        return interstitialCached;
    }

    public void setVideoCached(boolean videoCached){
        this.videoCached = videoCached;
        readyFlags[1] = 1;
        flushPending();
    }

    public boolean hasPendingScene(String scene) {
        return sceneCounts.containsKey(scene) && sceneCounts.get(scene)>0;
    }

    /**
     * Unknown scenes are ignored. A scene queued twice has count 2, and one decrement leaves 1, so
     * it is still pending; a count of 0 goes to -1, which hasPendingScene also treats as not
     * pending.
     */
    public void decrementSceneCount(String scene) {
        if(sceneCounts.containsKey(scene)) {
            int count = sceneCounts.get(scene);
            sceneCounts.put(scene,--count);
        }
    }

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

    /**
     * True once both parts have reported, whatever the outcome, because 2 also counts as finished.
     */
    public boolean isReady() {
        if(readyFlags[0]!=0 && readyFlags[1]!=0) {
            return true;
        } else {
            return false;
        }
    }

}
