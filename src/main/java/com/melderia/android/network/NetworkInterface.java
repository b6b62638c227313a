/*
 * Callbacks that NetworkManager invokes: success JSON, failure JSON that may be null, or a Volley
 * transport error.
 */
package com.melderia.android.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface NetworkInterface {

    void onSuccess(JSONObject response);

    void onFailure(JSONObject jsonObject);

    void onError(VolleyError error);
}
