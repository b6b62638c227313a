/*
 * Gson model for the other plan entry in PPVProductsByPlan: price and in-app product id, with no
 * accessors.
 */
package com.melderia.android.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PPVFree {
    @SerializedName("ppvProductPrice")
    @Expose
    private String ppvProductPrice;
    @SerializedName("ppvIAPProductId")
    @Expose
    private String ppvIAPProductId;

}
