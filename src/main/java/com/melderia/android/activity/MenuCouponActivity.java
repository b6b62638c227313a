/*
 * Redeems a coupon code. A tap on the redeem button posts the typed code to the server's coupon
 * endpoint. Every outcome ends in a dialog showing the text the server put under "errorMessage",
 * or an empty message when that key is missing. The dialog adds no handler that closes the
 * activity, so the user stays on this screen and can enter another code.
 */
package com.melderia.android.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melderia.android.R;
import com.melderia.android.common.SwipeActivity;
import com.melderia.android.model.AlertDialogHelper;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class MenuCouponActivity extends SwipeActivity {
    /**
     * Passed to NetworkManager.post as the request tag.
     */
    private static final String TAG = "MenuCouponActivity";

    EditText mEditCoupon;
    Button mButtonRedeem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_coupon);
        getSupportActionBar().hide();

        mEditCoupon = (EditText)findViewById(R.id.edit_coupon_code);
        mButtonRedeem = (Button)findViewById(R.id.button_redeem);
        mButtonRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeem(mEditCoupon.getText().toString());
            }
        });
    }

    private void redeem(String coupon) {
        // An empty field returns without a request or a message.
        if(coupon==null || coupon.isEmpty()) return;

        SafeJSONObject params = new SafeJSONObject();
        params.put("coupon", coupon);
        NetworkManager.post(this, MenuCouponActivity.TAG, "/user/coupon", params, new NetworkInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                // If the activity is already closing when the reply arrives, the method returns
                // before building a dialog, so no dialog is attached to a screen that is going
                // away.
                if(isFinishing()) return;

                String message = "";
                if(response.has("errorMessage")) {
                    try {
                        message = response.getString("errorMessage");
                    } catch (Exception e) {
                        message = "";
                        e.printStackTrace();
                    }
                }

                showChangeMessage("", message);
                mButtonRedeem.setEnabled(true);
            }

            @Override
            public void onFailure(JSONObject response) {
                String message = "";
                // The has check together with the catch means that a reply lacking the key, or
                // holding a value that cannot be read as a string, yields an empty message.
                if(response.has("errorMessage")) {
                    try {
                        message = response.getString("errorMessage");
                    }
                    catch (Exception e) {
                        message = "";
                        e.printStackTrace();
                    }
                }

                showChangeMessage("", message);
                mButtonRedeem.setEnabled(true);
            }

            @Override
            public void onError(VolleyError error) {
                String message = "";
                String json = "";

                // Only HTTP error replies carry a body; a lost connection or a timeout leaves json
                // empty, and the dialog shows no text.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        json = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if (!json.isEmpty()) {
                    try {
                        JsonParser parser = new JsonParser();
                        // Both a parse failure and a body that is not a JSON object are caught
                        // below and leave the message empty.
                        JsonObject errorJson = parser.parse(json).getAsJsonObject();
                        if(errorJson.has("errorMessage")) {
                            message = errorJson.get("errorMessage").getAsString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                showChangeMessage("", message);
                mButtonRedeem.setEnabled(true);
            }
        });
    }

    /**
     * Only the helper's close label is supplied and no click handler is added, so dismissing the
     * dialog leaves the user on this screen.
     */
    private void showChangeMessage(String title, String message) {
        AlertDialog.Builder builder = Utils.alertBuild(this, new AlertDialogHelper(title, message, getResources().getText(R.string.authentication_alert_empty_fields_close), ""));
        builder.show();
    }
}
