/*
 * Called from RewardedVideoCampaign's setCached for scenes queued with queueScene.
 */
package com.draviza.sdk.listener;

/**
 * Told whether a queued scene can be shown.
 */
public interface AdEventListener {

    void onSceneReady(String sceneId);

    void onSceneFailed(String sceneId);
}
