/*
 * Which method runs depends on the request type. A session start (type 5) ends in
 * onAdSessionStarted and a pause (type 6) in onAdSessionPaused. parseResponse hands the raw
 * ApiResponse to onAdSessionStartResponse, onAdSessionPauseResponse or onResponse for types 5, 6
 * and 7. A failed request calls none of them.
 */
package com.draviza.sdk.network;

import com.draviza.sdk.campaign.AdSessionResponse;

/**
 * Handed in by the caller of NetworkManager; ResponseHandler calls it with the server's replies.
 */
public interface RequestCallback {

    void onAdSessionStarted(String appKey, AdSessionResponse response);

    void onAdSessionPaused(String appKey, AdSessionResponse response);

    void onAdSessionStartResponse(ApiResponse response);

    void onAdSessionPauseResponse(ApiResponse response);

    void onResponse(ApiResponse response);
}
