/*
 * Gson data model for one item in a recommendation list, mapping the server's JSON keys through
 * @SerializedName. There are no setters, so fields are filled only by deserialization. Any key
 * missing from the JSON leaves its field null, including the boxed Integer and Long fields. Nested
 * objects map to Subtitle, PPVProductsByPlan, Ad and Mp4Src. @Expose marks every field, so Gson
 * instances built to handle only exposed fields still read them all.
 */
package com.melderia.android.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Category {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("guid")
    @Expose
    private String guid;
    /**
     * Kept as a String, so a consumer must parse it if it needs a boolean or number.
     */
    @SerializedName("isClip")
    @Expose
    private String isClip;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("titleDescription")
    @Expose
    private String titleDescription;
    @SerializedName("thumbnailUrl")
    @Expose
    private String thumbnailUrl;
    @SerializedName("broadcastDate")
    @Expose
    private String broadcastDate;
    /**
     * Both ids are strings, the same form Show compares against values such as "59".
     */
    @SerializedName("categoryId")
    @Expose
    private String categoryId;
    @SerializedName("programId")
    @Expose
    private String programId;
    /**
     * Also a String here, while Show reads the same key as an int.
     */
    @SerializedName("plusOnly")
    @Expose
    private String plusOnly;
    @SerializedName("ppvType")
    @Expose
    private String ppvType;
    /**
     * Boxed Integer, so an absent key stays null rather than becoming 0.
     */
    @SerializedName("ppvOnly")
    @Expose
    private Integer ppvOnly;
    @SerializedName("slug")
    @Expose
    private String slug;
    /**
     * Position and duration use boxed Long, so callers must null-check before unboxing.
     */
    @SerializedName("position")
    @Expose
    private Long position;
    @SerializedName("duration")
    @Expose
    private Long duration;
    @SerializedName("posterUrl")
    @Expose
    private String posterUrl;
    /**
     * Deserialized into Subtitle, which maps only the "en" key; other language entries in this
     * object are dropped.
     */
    @SerializedName("availableSubtitleData")
    @Expose
    private Subtitle availableSubtitleData;
    @SerializedName("regionBlocked")
    @Expose
    private String regionBlocked;
    @SerializedName("videoSrc")
    @Expose
    private String videoSrc;
    /**
     * Null when the key is absent and empty when the JSON array is empty.
     */
    @SerializedName("mp4Src")
    @Expose
    private List<Mp4Src> mp4Src;
    @SerializedName("ad")
    @Expose
    private Ad ad;
    @SerializedName("ppvProductName")
    @Expose
    private String ppvProductName;
    @SerializedName("ppvProductPrice")
    @Expose
    private String ppvProductPrice;
    @SerializedName("ppvServiceLifetime")
    @Expose
    private String ppvServiceLifetime;
    @SerializedName("ppvProductDescription")
    @Expose
    private String ppvProductDescription;
    @SerializedName("ppvIAPProductId")
    @Expose
    private String ppvIAPProductId;
    /**
     * JSON object keyed by plan name, mapped onto the two fields of PPVProductsByPlan.
     */
    @SerializedName("ppvProductsByPlan")
    @Expose
    private PPVProductsByPlan ppvProductsByPlan;
    @SerializedName("ppvOrderCheckResult")
    @Expose
    private String ppvOrderCheckResult;

    /**
     * 
     * @return
     *     The type
     */
    public String getType() {
        return type;
    }

    /**
     * 
     * @return
     *     The id
     */
    public String getId() {
        return id;
    }

    /**
     * 
     * @return
     *     The guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * 
     * @return
     *     The isClip
     */
    public String getIsClip() {
        return isClip;
    }

    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 
     * @return
     *     The titleDescription
     */
    public String getTitleDescription() {
        return titleDescription;
    }

    /**
     * 
     * @return
     *     The thumbnailUrl
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * 
     * @return
     *     The broadcastDate
     */
    public String getBroadcastDate() {
        return broadcastDate;
    }

    /**
     * 
     * @return
     *     The categoryId
     */
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * 
     * @return
     *     The programId
     */
    public String getProgramId() {
        return programId;
    }

    /**
     * 
     * @return
     *     The plusOnly
     */
    public String getPlusOnly() {
        return plusOnly;
    }

    /**
     * Raw ppv type string from the server, not converted to Show.PPVType.
     */
    public String getPpvType() {
        return ppvType;
    }

    /**
     * Returns null when ppvOnly was absent, and unboxing that directly throws
     * NullPointerException.
     */
    public Integer getPpvOnly() {
        return ppvOnly;
    }

    /**
     * 
     * @return
     *     The slug
     */
    public String getSlug() {
        return slug;
    }

    /**
     * 
     * @return
     *     The position
     */
    public Long getPosition() {
        return position;
    }

    /**
     * 
     * @return
     *     The duration
     */
    public Long getDuration() {
        return duration;
    }

    /**
     * 
     * @return
     *     The posterUrl
     */
    public String getPosterUrl() {
        return posterUrl;
    }

    /**
     * 
     * @return
     *     The availableSubtitleData
     */
    public Subtitle getAvailableSubtitleData() {
        // Null when the JSON had no availableSubtitleData key.
        return availableSubtitleData;
    }

    /**
     * 
     * @return
     *     The regionBlocked
     */
    public String getRegionBlocked() {
        return regionBlocked;
    }

    /**
     * 
     * @return
     *     The videoSrc
     */
    public String getVideoSrc() {
        return videoSrc;
    }

    /**
     * 
     * @return
     *     The mp4Src
     */
    public List<Mp4Src> getMp4Src() {
        // Returns the held list itself, so a caller's changes are visible through every later
        // call.
        return mp4Src;
    }

    public Ad getAd() {
        return ad;
    }

    public String getPpvProductName() {
        return ppvProductName;
    }

    public String getPpvProductPrice() {
        return ppvProductPrice;
    }

    public String getPpvServiceLifetime() {
        return ppvServiceLifetime;
    }

    public String getPpvProductDescription() {
        return ppvProductDescription;
    }

    public String getPpvIAPProductId() {
        return ppvIAPProductId;
    }

    /**
     * Null unless the server sent ppvProductsByPlan.
     */
    public PPVProductsByPlan getPpvProductsByPlan() {
        return ppvProductsByPlan;
    }

    public String getPpvOrderCheckResult() {
        return ppvOrderCheckResult;
    }
}
