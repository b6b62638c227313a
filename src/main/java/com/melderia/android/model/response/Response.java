package com.melderia.android.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope every backend answer carries: "result" is "success" or "fail".
 */
public class Response {

    @Expose
    @SerializedName("result")
    private String result;
}
