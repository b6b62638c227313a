/*
 * Gson model for a recommendation section: a title, an icon string and a list of Category items,
 * read from the keys title, icon and data. Unlike Category it has setters, so the empty default
 * instance held by CacheManager can be filled or replaced in code.
 */
package com.melderia.android.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Recommend extends Response {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("icon")
    private String icon;
    /**
     * Null until it is set or deserialized from a data array.
     */
    @Expose
    @SerializedName("data")
    private List<Category> data;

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
     *     The icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * 
     * @return
     *     The data
     */
    public List<Category> getData() {
        return data;
    }

    /**
     * 
     * @param title
     *     The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 
     * @param icon
     *     The icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * 
     * @param data
     *     The data
     */
    public void setData(List<Category> data) {
        this.data = data;
    }

}
