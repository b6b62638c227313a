/*
 * Models one listing entry, filled either from explicit values or by parsing a server JSON object.
 * The JSON constructor reads keys in a fixed order inside one try block. The first missing
 * required key, or a non-numeric programId, stops parsing and leaves the remaining fields at their
 * defaults. setGuid keeps the string guid and its integer copy GUID in step. canRecordWatchPoint
 * depends on CategoryId, which only the JSON constructor assigns.
 */
package com.melderia.android.model;

import com.melderia.android.common.ODKLog;

import java.util.Iterator;

import org.json.JSONObject;

public class Show {
    String mTitle;
    String mInformation;
    String mGuid;
    boolean mIsEpisode;
    boolean mIsNew;
    String mThumbnailUri;
    int mPopular;
    int mRecent;
    int mAlphabetical;
    String mDate;
    int mDaily;
    int mTranding;
    int mSubtitle;
    int mPlus;

    /**
     * Integer copy of mGuid, written by setGuid or reset to 0 by the five-argument constructor.
     */
    public int GUID;
    public String thumbnailOfEpisode;
    public int Duration;
    public int From;
    public String ProgramId;
    public boolean isCW;
    public String EpisodeId;
    public boolean IsMovie;

    public boolean isPPV;
    public PPVType ppvType;

    public boolean StatusCurrent;

    public String CategoryId;

    public Show() {
    }

    /**
     * Builds an entry from known values and resets the numeric and episode fields explicitly,
     * while CategoryId, ProgramId and EpisodeId stay null.
     */
    public Show(String title, String thumbnailUri, String information, String guid, boolean isNew) {
        this.mTitle = title;
        this.mThumbnailUri = thumbnailUri;
        this.mInformation = information;
        this.mGuid = guid;
        this.mIsNew = isNew;
        this.mTranding = 0;
        this.mPlus = 0;
        this.mSubtitle = 0;

        this.GUID = 0;
        this.IsMovie = false;
        this.From = 0;
        this.Duration = 0;
        this.isCW = false;
        this.thumbnailOfEpisode = "";
    }

    public Show(JSONObject data) {
        // Assigned before the try block so it is empty rather than null even when parsing fails at
        // once.
        this.thumbnailOfEpisode = "";

        try {
            String programId = "0";
            // The optional keys are guarded by has(), so their absence does not abort parsing: ids
            // fall back to "0" and the thumbnail to "".
            if (data.has("programId")) programId = data.getString("programId");

            String categoryId = "0";
            if (data.has("categoryId")) categoryId = data.getString("categoryId");

            String thumb = "";
            if (data.has("thumbnailUrl")) thumb = data.getString("thumbnailUrl");

            // setGuid parses programId with Integer.parseInt, so a non-numeric value throws here
            // and nothing after it is assigned, including EpisodeId and title.
            this.setGuid(programId);
            this.EpisodeId = data.getString("id");

            this.ProgramId = programId;
            this.CategoryId = categoryId;

            this.setTitle(data.getString("title"));
            this.thumbnailOfEpisode = thumb;

            // For programId "59" or "35" the thumbnailUrl value becomes the display image, and
            // duration is read in its own try block, so a missing duration only logs. Every other
            // program uses the required posterUrl and a zero duration.
            if (data.has("programId") &&
                    (data.getString("programId").compareTo("59") == 0 ||
                    data.getString("programId").compareTo("35") == 0))
            {ODKLog.d("HOTCLIPS", data.toString());
                this.setThumbnailUri(thumb);

                try {
                    this.Duration = data.getInt("duration");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                this.setThumbnailUri(data.getString("posterUrl"));
                this.Duration = 0;
            }

            this.setEpisode(true);
            this.setTranding(0);

            JSONObject subtitleData;
            try {
                if (data.has("availableSubtitleData"))
                    subtitleData = data.getJSONObject("availableSubtitleData");
                else
                    subtitleData = new JSONObject();
            } catch (Exception e) {
                e.printStackTrace();
                subtitleData = new JSONObject();
            }
            // Builds a subtitle bitmask from key names only: "en" sets 0x1, "cn" or "tw" sets 0x2,
            // and other keys are ignored. For keys en and tw the result is 3; for an absent object
            // it is 0.
            int bits = 0;
            for (Iterator<String> iterator = subtitleData.keys(); iterator.hasNext();) {
                String key = iterator.next();
                if (key.compareTo("en") == 0) {
                    bits |= 0x1;
                }
                else if (key.compareTo("cn") == 0 || key.compareTo("tw") == 0) {
                    bits |= 0x2;
                }
            }
            this.setSubtitle(bits);

            // When plusOnly is present but not readable as an int the flag becomes 0; when it is
            // absent, mPlus keeps its default 0.
            if (data.has("plusOnly")) {
                try {
                    this.setPlus(data.getInt("plusOnly"));
                } catch (Exception e) {
                    this.setPlus(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getThumbnailUri() {
        return mThumbnailUri;
    }

    public void setThumbnailUri(String thumbnailUri) {
        this.mThumbnailUri = thumbnailUri;
    }

    public String getInformation() {
        return mInformation;
    }

    public void setInformation(String information) {
        this.mInformation = information;
    }

    public String getGuid() {
        return mGuid;
    }

    /**
     * mGuid is assigned before parsing, so on a NumberFormatException the string changes but GUID
     * keeps its old value. For example, "12" gives GUID 12.
     */
    public void setGuid(String guid) {
        this.mGuid = guid;
        this.GUID = Integer.parseInt(guid);
    }

    public int getPopular() {
        return mPopular;
    }

    public void setPopular(int popular) {
        this.mPopular = popular;
    }

    public int getRecent() {
        return mRecent;
    }

    public void setRecent(int recent) {
        this.mRecent = recent;
    }

    public int getAlphabetical() {
        return mAlphabetical;
    }

    public void setAlphabetical(int alphabetical) {
        this.mAlphabetical = alphabetical;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setNew(boolean isNew) {
        this.mIsNew = isNew;
    }

    public boolean isEpisode() {
        return mIsEpisode;
    }

    public void setEpisode(boolean isEpisode) {
        this.mIsEpisode = isEpisode;
    }

    public int getDaily() {
        return mDaily;
    }

    public void setDaily(int daily) {
        this.mDaily = daily;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public void setTranding(int tranding) {
        mTranding = tranding;
    }

    public int getTranding() {
        return mTranding;
    }

    public void setSubtitle(int subtitle) {
        mSubtitle = subtitle;
    }

    public int getSubtitle() {
        return mSubtitle;
    }

    public void setPlus(int plus) {
        mPlus = plus;
    }

    public int getPlus() {
        return mPlus;
    }

    public enum PPVType {
        PPV_TYPE_NONE,
        PPV_TYPE_PREMIUM,
        PPV_TYPE_INTHEATER
    }

    /**
     * Returns false for the four listed category ids and true for any other. CategoryId must be
     * non-null, otherwise compareToIgnoreCase throws.
     */
    public boolean canRecordWatchPoint() {
        if (this.CategoryId.compareToIgnoreCase("59") == 0 ||
                this.CategoryId.compareToIgnoreCase("380") == 0 ||
                this.CategoryId.compareToIgnoreCase("1472") == 0 ||
                this.CategoryId.compareToIgnoreCase("1955") == 0)
            return false;

        return true;
    }
}
