/*
 * Gson model for one plan entry in PPVProductsByPlan: its price and in-app product id, with no
 * accessors.
 */
package com.melderia.android.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PPV1Month {
    @SerializedName("ppvProductPrice")
    @Expose
    private String ppvProductPrice;
    @SerializedName("ppvIAPProductId")
    @Expose
    private String ppvIAPProductId;

}
