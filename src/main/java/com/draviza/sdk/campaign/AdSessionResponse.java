/*
 * Builds a session description from a server JSON object read through a JsonReader. Per-session
 * values go into its own fields, while display and reward settings are written straight into
 * static Config fields as they are read. The full constructor walks the object's keys once, hands
 * each element of the campaigns array to a fresh CampaignParser, and skips unknown keys. The
 * two-argument constructor reads only sessionToken and leaves everything else at its defaults.
 * Both constructors expect the reader at the start of an object and leave it just past that
 * object's end.
 */
package com.draviza.sdk.campaign;

import android.util.JsonReader;
import android.util.Log;

import com.draviza.sdk.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdSessionResponse {

    private ServerMode mode;
    private String sessionToken;
    private String cdnPath;
    private List<Campaign> campaigns;
    private String appId;
    private Boolean sentryLog;
    private String sentryDsn;
    private boolean localLogging;
    private boolean sentryDebugging;
    private String aspectRatio;
    /**
     * Cache lifetime in milliseconds; it stays zero unless cache_ttl is present, and the same
     * value is copied to Config.cacheTtl.
     */
    private long cacheTtl;

    /**
     * Reads only the sessionToken key. Every other value, nested arrays included, is skipped whole
     * with skipValue, so all other fields keep the defaults set below and no Config field is
     * written.
     */
    public AdSessionResponse(JsonReader reader, boolean obfuscate) throws IOException {

        this.mode = ServerMode.Testing;
        this.sessionToken = null;
        this.cdnPath = null;
        this.campaigns = new ArrayList<>();
        this.appId = null;
        this.sentryLog = false;
        this.sentryDsn = "n/a";
        this.localLogging = false;
        this.sentryDebugging = false;


        reader.beginObject();

        while(reader.hasNext()){

            String name = reader.nextName();

            if("sessionToken".equals(name)){
                this.sessionToken = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Parses the full session object with keys in any order. When a key appears twice the later
     * value wins, and keys that write static Config fields keep their effect after this object is
     * gone.
     */
    public AdSessionResponse(JsonReader reader) throws IOException {

        this.mode = ServerMode.Testing;
        this.sessionToken = null;
        this.cdnPath = null;
        this.campaigns = new ArrayList<>();
        this.appId = null;
        this.sentryLog = false;
        this.sentryDsn = "n/a";
        this.localLogging = false;
        this.sentryDebugging = false;

        reader.beginObject();

        while(reader.hasNext()){

            String name = reader.nextName();

            if ("mode".equals(name)) {

                // valueOf needs the exact enum constant name; any other string throws
                // IllegalArgumentException and ends the whole parse.
                this.mode = ServerMode.valueOf(reader.nextString());

            } else if ("sentry_log".equals(name)) {

                // Only the string "1" enables it; nextString also returns a JSON number 1 as "1",
                // while any other value gives false.
                this.sentryLog = reader.nextString().equals("1");

                Log.d("sentry_log",sentryLog+"");

            } else if ("app_id".equals(name)) {

                this.appId = reader.nextString();

            } else if ("sessionToken".equals(name)) {

                this.sessionToken = reader.nextString();

            } else if ("cdnPath".equals(name)) {

                this.cdnPath = reader.nextString();

            } else if ("aspectRatio".equals(name)) {

                this.aspectRatio = reader.nextString();

            } else if ("campaigns".equals(name)) {

                // Each element gets its own CampaignParser because the parser keeps its values in
                // fields and never resets them; a reused parser would carry values from one
                // campaign into the next.
                reader.beginArray();
                while(reader.hasNext()){

                    CampaignParser parser = new CampaignParser();
                    campaigns.add(parser.parse(reader));
                }
                reader.endArray();

            } else if ("sentry_dsn".equals(name)) {

                this.sentryDsn = reader.nextString();

            } else if ("showPreRewardDialog".equals(name)) {

                // Only 1 turns the dialog on. If nextInt throws IllegalStateException, the value is
                // skipped, value stays 0 and the dialog is turned off.
                int value = 0;
                try {
                    value = reader.nextInt();
                }catch(IllegalStateException ex){
                    reader.skipValue();
                }

                if (value == 1)
                    Config.showPreRewardDialog = true;
                else
                    Config.showPreRewardDialog = false;

            } else if ("showPostRewardDialog".equals(name)) {

                // Same rule as showPreRewardDialog: only an integer 1 turns the post-reward dialog
                // on, and a skipped non-integer value turns it off.
                int value = 0;
                try {
                    value = reader.nextInt();
                }catch(IllegalStateException ex){
                    reader.skipValue();
                }

                if (value == 1)
                    Config.showPostRewardDialog = true;
                else
                    Config.showPostRewardDialog = false;
            }
            else if ("postRewardedMessage".equals(name)) {
                Config.postRewardedMessage = reader.nextString();

            }
            else if ("preRewardedMessage".equals(name)) {
                Config.preRewardedMessage = reader.nextString();

            }
            else if ("rewardCurrency".equals(name)) {
                // A non-string value such as an object is skipped, and Config.rewardCurrency keeps
                // whatever value it had before.
                try{
                    Config.rewardCurrency = reader.nextString() ;
                }catch(IllegalStateException ex){
                    reader.skipValue();
                }
            }
            else if ("privacyPolicyURL".equals(name)) {
                Config.privacyPolicyUrl = reader.nextString();
                Log.d("urlPrivacyPolicy",Config.privacyPolicyUrl);
            }
            else if ("rewardValue".equals(name)) {
                // Unlike the dialog flags, a non-integer value here is not caught, so it ends the
                // parse with an exception.
                Config.rewardValue = reader.nextInt() ;

            }
            else if ("aspectRatioVideo".equals(name)) {
                Config.videoAspectRatio = reader.nextString();

            }
            else if ("cache_ttl".equals(name)) {
                // The server value is in minutes and is turned into milliseconds in the long
                // field, so 5 becomes 5 * 60 * 1000 = 300000.
                cacheTtl = reader.nextInt();
                cacheTtl = cacheTtl * 60 * 1000;
                Config.cacheTtl= cacheTtl;
            }
            else if ("local_logging".equals(name)) {
                if (reader.nextString().equals("1"))
                    localLogging = true;
                else
                    localLogging = false;

            }
            else if ("sentry_initialization".equals(name)) {
                // This key can only switch sentryLog on and never back off, so the result depends
                // on its order relative to sentry_log: sentry_initialization "1" followed by
                // sentry_log "0" leaves it false.
                if (reader.nextString().equals("1"))
                    sentryLog = true;
            }
            else if ("sentry_debugging".equals(name)) {
                if (reader.nextString().equals("1"))
                    sentryDebugging = true;
            }
            else if ("isSkipable".equals(name)) {
                // Config.skippable is true only for an integer 1; for example 0 or 2 make it
                // false.
                int isSkip = reader.nextInt();
                if(isSkip == 1){
                    Config.skippable = true;
                }else{
                    Config.skippable = false;
                }
            }else {
                // Unknown keys are skipped whole, so the reader lands on the next name even when
                // the value is an object or array.
                reader.skipValue();
            }
        }

        reader.endObject();


    }

    public boolean isSentryDebugging() {
        return sentryDebugging;
    }

    public ServerMode getMode() {
        return mode;
    }

    public List<Campaign> getCampaigns() {
        return campaigns;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getAspectRatio() {return aspectRatio;}

    public String getCdnPath() {return cdnPath;}

    public Boolean getSentryLog() {
        return sentryLog;
    }

    public String getAppId() {
        return appId;
    }

    public String getSentryDsn() {
        return sentryDsn;
    }

    public boolean isLocalLogging() {
        return localLogging;
    }

    @Override
    public String toString() {
        return "NewAdSessionResponseData{" +
                ", sessionToken='" + sessionToken + '\'' +
                ", cdnPath='" + cdnPath + '\'' +
                ", aspectRatio='" + aspectRatio + '\'' +
                ", appID='" + appId + '\'' +
                ", sentryLog='" + sentryLog + '\'' +
                '}';
    }
}
