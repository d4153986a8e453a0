/*
 * Reads one campaign object from a JsonReader and turns it into a VideoCampaign,
 * RewardedVideoCampaign or InterstitialCampaign. parse stores each known key in the parser's
 * fields and skips unknown ones. It then picks the subclass from campaignAdType and passes all
 * collected values to that subclass's constructor. Absent keys keep the defaults below, such as
 * creativeId 1, priority 0 and showTemplate 2, while scenes, sceneStats, trackingUrl and
 * appToPromote stay null.
 */
package com.draviza.sdk.campaign;

import android.util.JsonReader;

import com.draviza.sdk.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CampaignParser {
    private long campaignId;
    private long creativeId = 1;
    private AppInfo appToPromote;
    private int priority = 0;
    private String adTypeName = "";
    private Campaign.AdType adType;

    /* Template type to be used to layout images */
    private int showTemplate = 2;

    /* Intended scenes */
    private List<String> scenes = null;

    /* Record of ads caching and shown */
    private HashMap<String,Campaign.SceneStats> sceneStats;

    /**
     * Passed to the campaign as it stands; parse does not fill it, so Campaign.getImageCache
     * builds the map on first use.
     */
    private HashMap<String,Object> extras;
    private String logTag = "info_CampaignFactory";
    private String trackingUrl;

    public CampaignParser() {

    }

    /**
     * Expects the reader at the start of a campaign object and leaves it past that object's end.
     * Fields are never reset, so each campaign needs a new parser.
     */
    public Campaign parse(JsonReader reader) throws IOException {

        reader.beginObject();

        while(reader.hasNext()){

            String name = reader.nextName();

            if ("activeCreativeID".equals(name)){

                creativeId = reader.nextLong();

            } else if ("priority".equals(name)) {

                priority = reader.nextInt();

            } else if ("campaignID".equals(name)) {

                campaignId = reader.nextLong();

            } else if ("appToPromote".equals(name)) {

                appToPromote = new AppInfo(reader);

            } else if ("scenes".equals(name)) {

                // A repeated scene id is added to the list twice but keeps a single SceneStats
                // entry, the later one.
                scenes = new ArrayList<String>();
                sceneStats = new HashMap<String,Campaign.SceneStats>();

                reader.beginArray();
                while(reader.hasNext()){

                    String sceneId = reader.nextString();
                    scenes.add(sceneId);
                    sceneStats.put(sceneId,new Campaign.SceneStats(sceneId));
                }
                reader.endArray();

            } else if ("showTemplate".equals(name)) {

                showTemplate = reader.nextInt();

            } else if ("s2s_tracking_url".equals(name)) {

                trackingUrl = reader.nextString();

            }else if ("campaignAdType".equals(name)) {

                adTypeName = reader.nextString();
                // The match ignores case: "video" gives VideoAd, "Rewarded Video" gives
                // RewardedAd, and any other string gives InterstitialAd. If the key is absent,
                // adType stays null.
                adType = adTypeName.equalsIgnoreCase("Video")? Campaign.AdType.VideoAd: adTypeName.equalsIgnoreCase("Rewarded Video")? Campaign.AdType.RewardedAd: Campaign.AdType.InterstitialAd;

            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // A null adType falls through to the interstitial branch and is passed on to that campaign
        // as null.
        if(adType == Campaign.AdType.VideoAd) {
            Logger.getInstance().log(logTag,"Created video Campaign", Logger.LogLevel.INFO, Logger.LogScope.LOCAL);
            return new VideoCampaign(campaignId, appToPromote, creativeId, priority, showTemplate, scenes, sceneStats, extras, trackingUrl, adType);
        } else if(adType == Campaign.AdType.RewardedAd) {
            Logger.getInstance().log(logTag,"Created RewardedVideo Campaign", Logger.LogLevel.INFO, Logger.LogScope.LOCAL);
            return new RewardedVideoCampaign(campaignId, appToPromote, creativeId, priority, showTemplate, scenes, sceneStats, extras, trackingUrl, adType);
        } else {
            Logger.getInstance().log(logTag,"Created Interstitial Campaign", Logger.LogLevel.INFO, Logger.LogScope.LOCAL);
            return new InterstitialCampaign(campaignId, appToPromote, creativeId, priority, showTemplate, scenes, sceneStats, extras, trackingUrl, adType);
        }
    }
}
