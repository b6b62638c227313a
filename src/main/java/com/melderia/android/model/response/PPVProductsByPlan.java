/*
 * Gson model mapping two plan-name keys to their price entries; neither field has an accessor.
 */
package com.melderia.android.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PPVProductsByPlan {
    @SerializedName("ODK-PLUS-1-MONTH")
    @Expose
    private PPV1Month ppv1Month;
    @SerializedName("ODK-FREE")
    @Expose
    private PPVFree ppvFree;

}
