/*
 * Routes a finished request's response stream according to the request's type code.
 * dispatchResponse parses start-session and pause replies into AdSessionResponse objects. It then
 * calls the request's callback and hands broadcast-install replies as raw text to InstallManager.
 * parseResponse is a separate path that reads a generic ApiResponse and calls type-specific or
 * general callback methods. A single shared instance is created lazily by getInstance.
 */
package com.draviza.sdk.network;

import android.util.JsonReader;

import com.draviza.sdk.Config;
import com.draviza.sdk.InstallManager;
import com.draviza.sdk.campaign.AdSessionResponse;
import com.draviza.sdk.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResponseHandler
{

    private  final String logTag = "info_Response";

    private static ResponseHandler instance;



    public ResponseHandler()
    {

    }


    public static ResponseHandler getInstance()
    {
        if (instance == null)
        {
            instance=new ResponseHandler();
        }
        return instance;
    }

    /**
     * The whole body is read into a string first so it can be logged and then parsed again from a
     * fresh stream; lenient mode lets JsonReader accept input that is not strict JSON.
     */
    private void handleStartSession(InputStream inputStream,ApiRequest req) throws IOException
    {
        String response = StreamUtil.readString(inputStream);
        InputStream responseStream = StreamUtil.toInputStream(response);
        JsonReader reader = new JsonReader(new InputStreamReader(responseStream, "UTF-8"));
        reader.setLenient(true);

        Logger.getInstance().log(logTag,"Respnse on start new Ad Session : "+response, Logger.LogLevel.INFO, Logger.LogScope.ALL);

        AdSessionResponse asr=new AdSessionResponse(reader);
        String appKey=(String)req.getParam("appKey");
        // Overwrites the global device id with the value stored by putParam, or null if none was
        // stored.
        Config.deviceId =(String) req.getParam("deviceID");

        // Requires a non-null callback on the request; startNewAdSession supplies the caller's
        // callback.
        req.getCallback().onAdSessionStarted(appKey, asr);
    }

    private void handleOnPause(InputStream inputStream,ApiRequest req) throws IOException
    {
        String response = StreamUtil.readString(inputStream);
        InputStream responseStream = StreamUtil.toInputStream(response);
        JsonReader reader = new JsonReader(new InputStreamReader(responseStream, "UTF-8"));
        reader.setLenient(true);

        // Same parsing as the start path except for the extra true argument to AdSessionResponse.
        AdSessionResponse asr=new AdSessionResponse(reader, true);
        String appKey=(String)req.getParam("appKey");

        req.getCallback().onAdSessionPaused(appKey, asr);
        // Logged only after the callback returns, so an exception thrown by the callback skips
        // this log.
        Logger.getInstance().log(logTag,"Respnse on onPauseNewAdsession : "+ response, Logger.LogLevel.INFO, Logger.LogScope.ALL);

    }

    private void handleBroadcastInstall(InputStream inputStream,ApiRequest req)
    {
        String response= StreamUtil.readString(inputStream);
        Logger.getInstance().log(logTag,"Broadcaster install response is "+response, Logger.LogLevel.DEBUG, Logger.LogScope.ALL);
        // No JSON parsing happens here; InstallManager receives the response text unchanged.
        InstallManager.getInstance().onBroadcastInstallResponse(response);
    }

    public void parseResponse(InputStream inputStream,ApiRequest apiRequest) throws IOException
    {
        JsonReader reader=new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
        ApiResponse response=new ApiResponse(reader);
        // The stream is closed once ApiResponse has consumed it, before any callback runs.
        inputStream.close();

        switch(apiRequest.getType())
        {
            case 5:
                apiRequest.getCallback().onAdSessionStartResponse(response);
                break;
            case 6:
                apiRequest.getCallback().onAdSessionPauseResponse(response);
                break;
            default:
                // Every type other than 5 and 6, including 7 and 8, goes to the general onResponse
                // callback.
                apiRequest.getCallback().onResponse(response);
                break;
        }

    }

    /**
     * Types other than 5, 6 and 7, such as 8, fall through with no action, and this method does
     * not close the stream.
     */
    public void dispatchResponse(InputStream inputStream, ApiRequest apiRequest) throws IOException
    {

        switch(apiRequest.getType())
        {
            case 5:
                handleStartSession(inputStream, apiRequest);
                break;
            case 6:
                handleOnPause(inputStream, apiRequest);
                break;
            case 7:
                handleBroadcastInstall(inputStream, apiRequest);
                break;
        }
    }

}
