/*
 * Gson model for subtitle availability that maps only the "en" key; Gson skips any other language
 * keys.
 */
package com.melderia.android.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Subtitle {
    @SerializedName("en")
    @Expose
    private String en;

    /**
     * 
     * @return
     *     The en
     */
    public String getEn() {
        return en;
    }

}
