/*
 * Logs the user out through a chain of three POSTs, each started only from the previous one's
 * success callback: /user/logout, then /device for a fresh access token, then /device/language.
 * After the first request succeeds, local search history and login state are cleared. After the
 * last succeeds, AuthenticationActivity is opened. A progress dialog stays up for the whole chain,
 * and every failure or error branch dismisses it and stops, leaving the user on the current
 * screen. The shorter Logout overloads default gologinpage and restart to false.
 */
package com.melderia.android.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.melderia.android.Defines;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.activity.AuthenticationActivity;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;

import org.json.JSONObject;

public class AccountManager {

    static private String TAG = "AccountManager";

    static private AccountManager mInstance = new AccountManager();

    static public AccountManager getInstance() {
        return mInstance;
    }

    public void Logout(final Activity context) {
        Logout(context, false);
    }

    public void Logout(final Activity context, final boolean gologinpage) {
        Logout(context, gologinpage, false);
    }

    /**
     * context is an Activity because it hosts the progress dialog and launches the authentication
     * screen.
     */
    public void Logout(final Activity context, final boolean gologinpage, final boolean restart) {
        ODKLog.d("VP_Episode", "Logout method");

        // The dialog is indeterminate with an empty title, and it is dismissed in every terminal
        // callback, failures included.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "",
                context.getResources().getString(R.string.normal_pleass_wait), true);
        NetworkManager.post(context, TAG, "/user/logout",
                new SafeJSONObject(), new NetworkInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Local logout happens as soon as the server confirms it, so if a later
                        // step fails the app is already logged out locally while still on the
                        // current screen.
                        UserPreferences.getInstance().clearSearchHistory();
                        UserPreferences.getInstance().logout();

                        // 2.post device to get a new access token.
                        SafeJSONObject params = new SafeJSONObject();
                        // The device is registered again with advertising id, unique id, version
                        // name and build number to get an access token for the logged-out session.
                        params.put("adid", Defines.advertiseID(context));
                        params.put("idfv", Defines.uniqueID(context));
                        params.put("appShorterVersion", Information.getInstance().getVersion());
                        params.put("appBundleVersion", Information.getInstance().getBuildNumber());
                        NetworkManager.post(context, TAG, "/device", params,
                                new NetworkInterface() {

                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        try {
                                            String resultText = response.getString("accessToken");

                                            // If the response has no accessToken, the exception is
                                            // only printed and setToken is skipped, but the chain
                                            // still continues to the language step.
                                            Information.getInstance().setToken(resultText);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // 3.try set language.
                                        SafeJSONObject languageParams = new SafeJSONObject();
                                        try {
                                            // A failure here only prints the trace, and the
                                            // request is still sent, with an empty body in that
                                            // case.
                                            languageParams.put("language", UserPreferences.getInstance().getLanguage());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        NetworkManager.post(context, "MenuLanguageSelectionActivity", "/device/language",
                                                languageParams, new NetworkInterface() {
                                                    @Override
                                                    public void onSuccess(JSONObject response) {
                                                        // 4. open the authentication screen.
                                                        progressDialog.dismiss();

                                                        Intent intent = new Intent(context, AuthenticationActivity.class);
                                                        // A plain logout tags the screen as LOGIN_IN_MID,
                                                        // while a restart omits the type extra.
                                                        if (!restart) {
                                                            intent.putExtra("type", "LOGIN_IN_MID");
                                                        }
                                                        // gologin is passed as an int, 1 or 0, not as a
                                                        // boolean extra.
                                                        intent.putExtra("gologin", gologinpage ? 1 : 0);
                                                        // if restart is true bring new activity.
                                                        if (restart) {
                                                            // NEW_TASK together with CLEAR_TASK clears the
                                                            // existing task, so the authentication screen starts
                                                            // a fresh back stack.
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        }
                                                        context.startActivity(intent);

                                                    }

                                                    @Override
                                                    public void onFailure(JSONObject response) {
                                                        // A failure at this last step leaves the local
                                                        // logout and the new token in place but opens no
                                                        // screen.
                                                        progressDialog.dismiss();
                                                    }

                                                    @Override
                                                    public void onError(VolleyError e) {
                                                        progressDialog.dismiss();
                                                    }
                                                });

                                    }

                                    @Override
                                    public void onFailure(JSONObject response) {
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onError(VolleyError e) {
                                        progressDialog.dismiss();
                                    }
                                });
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(VolleyError e) {
                        progressDialog.dismiss();
                    }
                });
    }

}
