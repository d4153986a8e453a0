/*
 * Static settings shared by every class without an instance, so any value is read wherever it was
 * last written. Values that come from the session reply are meaningful only after that reply has
 * been parsed.
 */
package com.draviza.sdk;

import android.content.Context;

/**
 * Static settings of the SDK. The app sets its own values (context, appKey, apiUrl); the session
 * reply sets the rest (see AdSessionResponse and ResponseHandler).
 */
public class Config {

    /**
     * Passed with a click as the SDK version.
     */
    public static String sdkVersion = "1.0";
    public static String appKey;
    /**
     * Stored by NetworkManager.startNewAdSession from its device argument.
     */
    public static String deviceId;
    /**
     * VideoCampaign looks for cached video files in this context's cache directory.
     */
    public static Context context;

    /* Base address of the ad server's API; ApiRequest appends the endpoint to it */
    public static String apiUrl = "https://sdk.example/admin/api/";

    /**
     * Spaces are dropped when it is put into an image URL ("16 x9" gives "16x9"), and it is read
     * only when a campaign's image cache is first built.
     */
    public static String imageAspectRatio;
    public static String videoAspectRatio;

    /* How long cached campaigns stay valid, in milliseconds */
    public static long cacheTtl;

    /**
     * Set from the reply's isSkipable, where 1 gives true.
     */
    public static boolean skippable;
    public static boolean showPreRewardDialog;
    public static boolean showPostRewardDialog;
    public static String preRewardedMessage;
    public static String postRewardedMessage;
    public static String rewardCurrency;
    public static int rewardValue;
    public static String privacyPolicyUrl;
}
