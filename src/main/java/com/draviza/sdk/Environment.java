/*
 * Lazily created singleton holding the current session's two strings. Both getters return null
 * until the session reply has been copied in.
 */
package com.draviza.sdk;

/**
 * Values of the current ad session: the CDN base that campaign asset paths start with, and the
 * session token that clicks are sent with. Both come from the session reply.
 */
public class Environment {

    private static Environment instance;

    private String baseUrl;
    private String sessionToken;

    private Environment() {
    }

    /**
     * Created on the first call; the same instance is returned afterwards.
     */
    public static Environment getInstance() {
        if (instance == null) {
            instance = new Environment();
        }
        return instance;
    }

    /**
     * Campaign asset URLs are this value followed by appID, creative ID and file name.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * NetworkManager.sendCampaignClick sends this value as the click's sessionToken.
     */
    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
