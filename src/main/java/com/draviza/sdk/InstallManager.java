/*
 * Singleton that logs, under the info_Install tag, whether the ad server accepted an install
 * report. It logs at INFO on success and at WARNING with the raw reply otherwise.
 */
package com.draviza.sdk;

import com.draviza.sdk.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the ad server's reply to an install report.
 */
public class InstallManager {

    private static final String logTag = "info_Install";

    private static InstallManager instance;

    private InstallManager() {
    }

    public static InstallManager getInstance() {
        if (instance == null) {
            instance = new InstallManager();
        }
        return instance;
    }

    /**
     * The reply is recorded when its "status" is "success"; anything else, unreadable JSON
     * included, is reported as not recorded.
     */
    public void onBroadcastInstallResponse(String response) {
        // Stays null when the reply is not JSON, and the equality check below treats that like any
        // other non-success value.
        String status = null;
        try {
            // optString gives an empty string for a missing key, so a reply without "status"
            // counts as not recorded.
            status = new JSONObject(response).optString("status");
        } catch (JSONException e) {
            // reported below as not recorded
        }
        // Comparing from the literal side makes a null status simply unequal.
        if ("success".equals(status)) {
            Logger.getInstance().log(logTag, "Install recorded", Logger.LogLevel.INFO, Logger.LogScope.ALL);
        } else {
            // The whole raw reply is included so that the server's reason shows in the log.
            Logger.getInstance().log(logTag, "Install not recorded: " + response, Logger.LogLevel.WARNING, Logger.LogScope.ALL);
        }
    }
}
