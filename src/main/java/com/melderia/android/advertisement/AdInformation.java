/*
 * Keeps the ad breaks of the current program as a map from break time to tag, and persists it to
 * user preferences. The singleton restores from preferences on creation, Init replaces the map
 * from a JSON list, and each mutating call saves again. GetAd finds the break that matches a play
 * position, and RegistAd and GetRegistedAd remember one position between calls.
 */
package com.melderia.android.advertisement;

import com.melderia.android.UserPreferences;
import com.melderia.android.common.ODKLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInformation {
    /**
     * One ad break: its time (0 for a preroll, POST_TIME for a postroll) and its tag URL.
     */
    public class AdItem {
        public Integer AdBreak;
        public String AdTag;
    }

    /**
     * Key used for a "post" break, 65535; it sorts after any real break time in GetAdList.
     */
    public static final int POST_TIME = 0xffff;
    private boolean isExistPreroll;
    /**
     * Position last passed to RegistAd; save writes it first, and load restores it.
     */
    private int registedItem;
    private Map<Integer, AdItem> adMap;

    /**
     * Built eagerly, so the constructor's load runs once, when the class is first used.
     */
    private static AdInformation mInstance = new AdInformation();
    public static AdInformation getInstance() {

        return mInstance;
    }

    private AdInformation() {
        load();
    }

    /**
     * Replaces all breaks; entries whose "pos" or "tag" can't be read are skipped one by one.
     * registedItem is kept, and save writes it again with the new map.
     */
    public void Init(JSONArray adInfoList, String appVersion) {
        isExistPreroll = false;

        adMap = new HashMap<Integer, AdItem>();
        if( adInfoList != null ) {
            for( int ii = 0; ii < adInfoList.length(); ii++ ) {
                try {
                    JSONObject adItem = adInfoList.getJSONObject(ii);

                    AdItem item = new AdItem();
                    // "post" becomes 65535; any other value goes through getInt, so "pos": 120
                    // gives break 120.
                    item.AdBreak = adItem.getString("pos").compareTo("post") == 0 ? POST_TIME : adItem.getInt("pos");
                    item.AdTag = adItem.getString("tag");
                    ODKLog.d("AdInformation", "AdTag: " + item.AdTag);
                    // Breaks with the same position overwrite one another, so the last one in the
                    // list wins.
                    adMap.put(item.AdBreak, item);
                    if( item.AdBreak == 0 ) {
                        isExistPreroll = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        save();
    }

    public AdItem GetAd(int playPoint) {
        for( Map.Entry<Integer, AdItem> entry : adMap.entrySet() ) {
            int poolTime = entry.getKey();

            // A preroll always matches; other breaks match within 30 after their time.
            if( poolTime != 0 && playPoint < poolTime ) continue;
            // With break 120: play point 135 matches (120 ≤ 135 ≤ 150), 151 and 119 do not.
            // HashMap order is unsorted, so with several candidates the one returned depends on
            // iteration order.
            if( poolTime != 0 && poolTime + 30 < playPoint) continue;

            AdItem item = entry.getValue();
            ODKLog.d("AdInformation", item.AdTag);
            return item;
        }

        return null;
    }

    public void RemoveAd(int playPoint) {
        ODKLog.d("IMA", "RegistAd >> Before " + adMap.size());
        // Removal is by exact key, not by the 30 window GetAd uses, so the caller must pass the
        // break time itself.
        AdItem item = adMap.remove(playPoint);
        ODKLog.d("IMA", "RegistAd >> Removed Ad " + (item == null ? "NA" : item.AdBreak) + ", " + adMap.size() );


        save();
    }

    public void RegistAd(int playPoint) {
        registedItem = playPoint;
        save();
    }

    public AdItem GetRegistedAd() {
        ODKLog.d("IMA", "GetRegistedAd: " + registedItem);
        return GetAd(registedItem);
    }

    public boolean IsExistPreroll() {
        return isExistPreroll;
    }

    /**
     * Returns the break times in ascending order; keys {65535, 0, 300} give [0, 300, 65535].
     */
    public ArrayList<Integer> GetAdList() {
        ArrayList<Integer> sortedKeys = new ArrayList<>();
        for( Map.Entry<Integer, AdItem> entry : adMap.entrySet() ) {
            sortedKeys.add(entry.getKey());
        }
        Collections.sort(sortedKeys);

        return sortedKeys;
    }

    private void save() {
        StringBuilder sb = new StringBuilder();

        // Format: first line is registedItem, then one "key<TAB>break<TAB>tag" line for each
        // break.
        sb.append(String.format("%d\n", registedItem));

        for( Map.Entry<Integer, AdItem> entry : adMap.entrySet() ) {
            int playPoint = entry.getKey();
            AdItem item = entry.getValue();

            sb.append(String.format("%d\t%d\t%s\n", playPoint, item.AdBreak, item.AdTag));
        }

        UserPreferences.getInstance().setAdInformation(sb.toString());
    }

    /**
     * Reads the format save writes; without a stored value the map stays empty and registedItem is
     * 0.
     */
    private void load() {
        registedItem = 0;
        adMap = new HashMap<Integer, AdItem>();

        String adInformation = UserPreferences.getInstance().getAdInformation();
        if( adInformation == null || adInformation.isEmpty() ) return;

        String[] adLines = adInformation.split("\n");
        if( adLines.length > 0 ) {
            try {
                registedItem = Integer.parseInt(adLines[0]);
            } catch (Exception e) {
                registedItem = 0;
            }
        }

        for( int ii = 1; ii < adLines.length; ii++ ) {
            String line = adLines[ii];
            if( line == null || line.isEmpty() ) continue;
            String[] adValues = line.split("\t");
            // Lines with fewer than three fields, or with numbers that don't parse, are skipped
            // without stopping the load.
            if( adValues.length < 3 ) continue;

            try {
                Integer poolTime = Integer.parseInt(adValues[0]);
                Integer adPos = Integer.parseInt(adValues[1]);
                String adTag = adValues[2];

                AdItem adItem = new AdItem();
                adItem.AdBreak = adPos;
                adItem.AdTag = adTag;

                adMap.put(poolTime, adItem);
                if( poolTime == 0 ) {
                    isExistPreroll = true;
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }

    }
}
