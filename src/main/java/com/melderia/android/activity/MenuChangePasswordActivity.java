/*
 * Lets a signed-in user set a new password. A tap on the change button reads both fields, checks
 * them on the device, then posts the new value to the server's change-password endpoint. The
 * button stays disabled from the moment a request goes out until one of the three network
 * callbacks runs. Each callback ends by showing a dialog through showChangeMessage, and that
 * dialog's button closes the screen. Server text is taken from an "errorMessage" key in the JSON
 * reply or in an error body, and is left empty when the key is absent.
 */
package com.melderia.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melderia.android.R;
import com.melderia.android.common.ODKLog;
import com.melderia.android.common.SwipeActivity;
import com.melderia.android.model.AlertDialogHelper;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class MenuChangePasswordActivity extends SwipeActivity {

    /**
     * Passed to NetworkManager.post as the request tag and used for log output.
     */
    private static final String TAG = "MenuChangePasswordAtvty";

    EditText mEditPassword;
    EditText mEditConfirm;
    Button mButtonChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_change_password);
        getSupportActionBar().hide();

        mEditPassword = (EditText)findViewById(R.id.edit_password);
        mEditConfirm = (EditText)findViewById(R.id.edit_configm);

        mButtonChange = (Button)findViewById(R.id.button_change);
        mButtonChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ODKLog.d(TAG, "NEW PASSWORD requested");
                // Field text is read at tap time, so the current contents of both boxes are what
                // gets checked.
                changePassword(mEditPassword.getText().toString(), mEditConfirm.getText().toString());
            }
        });
    }

    /**
     * Empty or missing input returns without any feedback; only a mismatch is reported to the
     * user.
     */
    private void changePassword(String password, String confirm) {
        if(password==null||confirm==null) return;
        if(password.isEmpty() || confirm.isEmpty()) return;
        // compareTo is zero only for identical strings, so "Secret" against "secret" counts as a
        // mismatch and shows the alert without sending a request.
        if(password.compareTo(confirm)!=0) {
            Utils.alertBuild(this,new AlertDialogHelper("", getResources().getText(R.string.my_account_change_mismatch), getResources().getText(R.string.authentication_alert_empty_fields_close),  "")).show();
            return;
        }

        // Disabled before posting so repeated taps cannot send a second request while this one is
        // in flight; every callback below turns it back on.
        mButtonChange.setEnabled(false);

        SafeJSONObject params = new SafeJSONObject();
        // Only the new password is sent; the confirmation value never leaves the device.
        params.put("password", password);
        NetworkManager.post(this, MenuChangePasswordActivity.TAG, "/user/changepassword", params, new NetworkInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                String message = "";
                // A success reply without this key leaves the message empty, so the dialog shows
                // only its close button.
                if(response.has("errorMessage")) {
                    try {
                        message = response.getString("errorMessage");
                    } catch (Exception e) {
                        message = "";
                        e.printStackTrace();
                    }
                }

                showChangeMessage("", message);
                mButtonChange.setEnabled(true);
            }

            @Override
            public void onFailure(JSONObject response) {
                String message = "";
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
                mButtonChange.setEnabled(true);
            }

            @Override
            public void onError(VolleyError error) {
                String message = "";
                String json = "";

                // Errors that carry no network response, such as a timeout, leave json empty and
                // skip the parsing step.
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
                        // getAsJsonObject throws when the body is not a JSON object, for example
                        // an HTML error page; the catch below then keeps the message empty.
                        JsonObject errorJson = parser.parse(json).getAsJsonObject();
                        if(errorJson.has("errorMessage")) {
                            message = errorJson.get("errorMessage").getAsString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                showChangeMessage("", message);
                mButtonChange.setEnabled(true);
            }
        });
    }

    /**
     * Setting the positive button here with the close label makes that tap finish this activity.
     * As a result every outcome, including a server error, leaves the screen once the user presses
     * the button.
     */
    private void showChangeMessage(String title, String message) {
        AlertDialog.Builder builder = Utils.alertBuild(this, new AlertDialogHelper(title,  message, getResources().getText(R.string.authentication_alert_empty_fields_close), ""));
        builder.setPositiveButton(getResources().getText(R.string.authentication_alert_empty_fields_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MenuChangePasswordActivity.this.finish();
            }
        });
        builder.show();
    }
}
