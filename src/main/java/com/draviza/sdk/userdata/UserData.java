/*
 * Lazily created singleton. getParams returns the live table, so callers fill it in place;
 * Hashtable rejects null keys and values with NullPointerException.
 */
package com.draviza.sdk.userdata;

import java.util.Hashtable;

/**
 * User data that a session start sends when the user has given consent.
 */
public class UserData {

    private static UserData instance;

    private final Hashtable<String, Object> params = new Hashtable<>();

    private UserData() {
    }

    public static UserData getInstance() {
        if (instance == null) {
            instance = new UserData();
        }
        return instance;
    }

    public Hashtable<String, Object> getParams() {
        return params;
    }
}
