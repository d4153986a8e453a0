/*
 * Reads one object from android.util.JsonReader token by token, keeping "id" as a long and "appID"
 * as a string. Every other key is consumed without being stored.
 */
package com.draviza.sdk.campaign;

import android.util.JsonReader;

import java.io.IOException;

/**
 * The app that a campaign promotes, read from the campaign's "appToPromote" object.
 */
public class AppInfo {

    /**
     * Stays 0 when the object has no "id".
     */
    private long id;
    /**
     * Stays null when the object has no "appID".
     */
    private String appId;

    /**
     * Expects the reader at the start of the object and leaves it just past its end. Unknown keys
     * are skipped.
     */
    public AppInfo(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("id".equals(name)) {
                id = reader.nextLong();
            } else if ("appID".equals(name)) {
                appId = reader.nextString();
            } else {
                // skipValue consumes a whole nested value, such as "extra":[1], so the loop stays
                // at this object's depth.
                reader.skipValue();
            }
        }
        // Consuming the closing brace lets the caller's reader continue after this object.
        reader.endObject();
    }

    /* Sent as appToPromoteID with a click */
    public long getId() {
        return id;
    }

    /* Names the folder of the campaign's assets */
    public String getAppId() {
        // Returned as read, spaces included; in asset URLs "app 7" becomes the folder "app7".
        return appId;
    }
}
