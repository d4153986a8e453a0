/*
 * Builds POST requests for campaign clicks, broadcast installs and ad-session start or pause, and
 * starts each on its own thread. Every builder creates an ApiRequest from the caller's type code,
 * fills body parameters and hands it to dispatch. Results arrive later through the callback stored
 * in the request. Null values passed to putBodyParam are dropped, so absent identifiers are simply
 * left out of the JSON body.
 */
package com.draviza.sdk.network;

import com.draviza.sdk.Config;
import com.draviza.sdk.Environment;
import com.draviza.sdk.campaign.Campaign;
import com.draviza.sdk.log.Logger;
import com.draviza.sdk.userdata.UserData;

public class NetworkManager
{

    public static String logTag = "info_NetworkManager";

    public static void sendCampaignClick(int clickType, Campaign campaign,  String sceneID, String clickID, String sessionToken, String sdkVersion, String advertising_id, String sha1AdvertisingId)
    {
        // No callback is attached, so nothing in this class is notified of the click outcome.
        ApiRequest apiRequest = new ApiRequest(clickType,null);
        apiRequest.setMethod(ApiRequest.RequestMethod.POST);
        apiRequest.putBodyParam("campaignID",campaign.getCampaignId());
        apiRequest.putBodyParam("clickID",clickID);
        apiRequest.putBodyParam("sceneID",sceneID);
        apiRequest.putBodyParam("sdkVersion",Config.sdkVersion);
        // The session token and SDK version sent here come from Environment and Config rather than
        // from the matching parameters.
        apiRequest.putBodyParam("sessionToken",Environment.getInstance().getSessionToken());
        apiRequest.putBodyParam("advertising_id",advertising_id);
        apiRequest.putBodyParam("sha1_advertising_id",sha1AdvertisingId);
        apiRequest.putBodyParam("appKey",Config.appKey);
        apiRequest.putBodyParam("appToPromoteID", campaign.getAppToPromote().getId());
        dispatch(apiRequest, null);
    }

    public static void sendBroadcastInstall(long campaignId, String sceneID,String packageName, String appKey,String sessionToken, String advertisingID,RequestCallback callback,int clickType)
    {
        ApiRequest apiRequest = new ApiRequest(clickType, callback);
        apiRequest.setMethod(ApiRequest.RequestMethod.POST);
        apiRequest.putBodyParam("campaignID",campaignId);
        apiRequest.putBodyParam("sceneID",sceneID);
        apiRequest.putBodyParam("sdkVersion",Config.sdkVersion);
        apiRequest.putBodyParam("sessionToken",sessionToken);
        apiRequest.putBodyParam("packageName",packageName);
        apiRequest.putBodyParam("appKey",appKey);
        apiRequest.putBodyParam("advertising_id",advertisingID);
        apiRequest.putBodyParam("sourceID",1);
        dispatch(apiRequest, callback);
    }

    /**
     * Each call starts a new RequestThread; requests are neither pooled nor ordered relative to
     * each other.
     */
    private static void dispatch(ApiRequest apiRequest, RequestCallback callback)
    {
        RequestThread task = new RequestThread(apiRequest);
        task.start();
    }

    public static void startNewAdSession(String appKey,String deviceId,int width, int height, String sessionToken, String jsonStr,RequestCallback callback,int clickType,int is_mac,boolean userConsent)
    {

        Logger.getInstance().log(logTag, "Entering startNewAdSession" + Config.appKey, Logger.LogLevel.INFO, Logger.LogScope.SENTRY);
        Logger.getInstance().log(logTag, "Entering startNewAdSession device id" + deviceId, Logger.LogLevel.INFO, Logger.LogScope.LOCAL);

        ApiRequest apiRequest = new ApiRequest(clickType, callback);
        apiRequest.setMethod(ApiRequest.RequestMethod.POST);
        apiRequest.putBodyParam("appKey",appKey);
        apiRequest.putBodyParam("deviceID",deviceId);
        apiRequest.putBodyParam("sdkVersion",Config.sdkVersion);
        // is_mac is boxed, so it is never null; this guarantees the body map exists before
        // putAllBodyParams below.
        apiRequest.putBodyParam("is_mac",is_mac);

        // Only a request without a session token carries width and height, which getBody writes as
        // bare numbers.
        if(sessionToken == null)
        {
            apiRequest.putBodyParam("width",width);
            apiRequest.putBodyParam("height",height);
        }

        // Type 6 marks a pause request: it sends isOnPause and no consent flag or user data.
        if(clickType == 6)
        {
            apiRequest.putBodyParam("isOnPause", 1);
        }
        else
        {
            if(userConsent)
            {
                apiRequest.putBodyParam("userConsent", 1);
                // User data is merged into the body only when consent is given; with consent 0 no
                // user data is added.
                apiRequest.putAllBodyParams(UserData.getInstance().getParams());
            }
            else
                apiRequest.putBodyParam("userConsent", 0);
        }

        // A null token is dropped by putBodyParam, so a first session request omits the field
        // entirely.
        apiRequest.putBodyParam("sessionToken",sessionToken);
        // getBody writes "stats" unquoted, so jsonStr must already be JSON text.
        apiRequest.putBodyParam("stats",jsonStr);
        // These lookup values are what ResponseHandler reads back through getParam when the
        // start-session reply arrives.
        apiRequest.putParam("appKey",appKey);
        apiRequest.putParam("deviceID",deviceId);
        dispatch(apiRequest,callback);

        Logger.getInstance().log(logTag,"Exiting startNewAdSession"+ Config.appKey, Logger.LogLevel.INFO, Logger.LogScope.SENTRY);
    }


}
