package com.melderia.android.activity;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.melderia.android.R;
import com.melderia.android.common.ActivityBase;
import com.melderia.android.fragment.webview.WebViewFragment;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;

import org.json.JSONObject;

/**
 * Contact screen: loads the "contact-us" page and shows it in a WebViewFragment, as the Terms and
 * Privacy pages are shown; when the page can't be had the screen closes.
 */
public class ContactusActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        SafeJSONObject params = new SafeJSONObject();
        params.put("pageSlug", "contact-us");
        // The application context keeps the request from holding this activity, but the callbacks
        // below still touch the activity when the reply comes.
        NetworkManager.post(getApplicationContext(), "WebViewLoader", "/page", params, new NetworkInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // WebViewFragment reads the page from this activity's intent.
                    getIntent().putExtra("html", response.getJSONObject("page").getString("content"));
                    // Allows the add after state has been saved, as the reply may come while the
                    // screen is stopped.
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new WebViewFragment()).commitAllowingStateLoss();
                } catch (Exception e) {
                    finish();
                }
            }

            @Override
            public void onError(VolleyError error) {
                finish();
            }

            @Override
            public void onFailure(JSONObject response) {
                finish();
            }
        });
    }
}
