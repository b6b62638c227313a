package com.melderia.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.common.ActivityBase;
import com.melderia.android.common.Information;
import com.melderia.android.common.ODKLog;
import com.melderia.android.fragment.authentication.ForgotPasswordFragment;
import com.melderia.android.fragment.authentication.SigninFragment;
import com.melderia.android.fragment.authentication.SignupFragment;
import com.melderia.android.model.AlertDialogHelper;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.Utils;

import org.json.JSONObject;

/**
 * Sign-up, sign-in and forgot-password pages in one pager. The fragments move it with the
 * scroll-loginpage broadcast (int extra "page") and hand a signed-in response to processLogin.
 */
public class AuthenticationActivity extends ActivityBase {

    private static final String TAG = "AuthenticationActivity";

    // Page numbers as the fragments' broadcasts send them.
    private static final int PAGE_SIGNUP = 0;
    private static final int PAGE_SIGNIN = 1;
    private static final int PAGE_FORGOT_PASSWORD = 2;

    private ViewPager mPager;

    private BroadcastReceiver mScrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without "page" goes to sign-up; ViewPager clamps a page outside 0 to 2
            // to the nearest page.
            mPager.setCurrentItem(intent.getIntExtra("page", PAGE_SIGNUP));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        getSupportActionBar().hide();

        mPager = (ViewPager) findViewById(R.id.auth_pager);
        // FragmentPagerAdapter calls getItem only when no fragment is kept for a position, so
        // pages restored after recreation are not made again. The order here must match the PAGE_
        // numbers.
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == PAGE_SIGNUP) {
                    return new SignupFragment();
                } else if (position == PAGE_SIGNIN) {
                    return new SigninFragment();
                }
                return new ForgotPasswordFragment();
            }

            @Override
            public int getCount() {
                // Must equal the pages getItem tells apart; every position from 2 up gets the
                // forgot-password page.
                return 3;
            }
        });
        // "gologin" 1 comes from a screen where a guest must sign in to go on.
        mPager.setCurrentItem(getIntent().getIntExtra("gologin", 0) == 1 ? PAGE_SIGNIN : PAGE_SIGNUP);

        // Registered for the activity's whole life, not only while resumed, so a fragment can move
        // the pager at any time; the action must match what the fragments send.
        registerReceiver(mScrollReceiver, new IntentFilter("com.ondemandkorea.android.scroll.loginpage"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver twice throws
        // IllegalArgumentException.
        unregisterReceiver(mScrollReceiver);
        super.onDestroy();
    }

    public void forgotPasswordButtonPressed() {
        mPager.setCurrentItem(PAGE_FORGOT_PASSWORD);
    }

    /**
     * Keeps the signed-in session as Splash keeps a signed-in start (token, user guids) with the
     * e-mail that signed in, then opens the main screen, or goes back when the sign-in was asked
     * for in the middle of a flow.
     */
    public void processLogin(JSONObject response, String email, String password) {
        ODKLog.d(TAG, "processLogin " + email);
        // A response without "accessToken" keeps the current token instead of clearing it.
        String token = response.optString("accessToken", Information.getInstance().getToken());
        Information.getInstance().setToken(token);

        UserPreferences userPreferences = UserPreferences.getInstance();
        userPreferences.setUserGuid(token);
        userPreferences.setUserGuid2(response.optString("userGuid"));
        userPreferences.setEmail(email);
        // A Facebook sign-in stores an empty password here.
        userPreferences.setPassword(password);
        userPreferences.setIsLoggedIn(true);

        // Mid-flow, finishing returns to the screen that asked, now signed in. Otherwise
        // CLEAR_TASK drops this and every activity under it, so Back cannot return to sign-in.
        if (Utils.isLoginInMid(getIntent())) {
            finish();
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Facebook's login has left its token in the SDK: the backend signs the session in with it
     * and answers as it does to an e-mail sign-in.
     */
    public void onFacebookLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // No token means the Facebook login did not finish; nothing is sent and no message shown.
        if (accessToken == null) {
            return;
        }
        SafeJSONObject params = new SafeJSONObject();
        params.put("fbAccessToken", accessToken.getToken());
        NetworkManager.post(this, TAG, "/user/authenticate", params, new NetworkInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject user = response.optJSONObject("user");
                // Set only once the backend has accepted the token.
                UserPreferences.getInstance().setIsFacebookUser(1);
                // A response without "user" stores an empty e-mail.
                processLogin(response, user == null ? "" : user.optString("email"), "");
            }

            @Override
            public void onFailure(JSONObject response) {
                // The reply can come after the activity has closed, when there is no window left
                // for a dialog.
                if (isFinishing()) {
                    return;
                }
                Utils.alertBuild(AuthenticationActivity.this, new AlertDialogHelper(getText(R.string.authentication_signin_error),
                        (CharSequence) Utils.safeGet(response, "errorMessage"),
                        getText(R.string.authentication_alert_empty_fields_close), "")).show();
            }

            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                Utils.alertBuild(AuthenticationActivity.this, new AlertDialogHelper(getText(R.string.error_networkweak_title),
                        getText(R.string.error_networkweak), getText(R.string.ok), "")).show();
            }
        });
    }
}
