/*
 * Builds the sign-in screen: email and password fields with input cleanup, links to the
 * forgot-password and other login pages, and two ways to sign in. One posts email and password to
 * the authenticate endpoint; the other goes through the Facebook SDK. A successful post hands the
 * response and the typed credentials to the host AuthenticationActivity's processLogin, and a
 * Facebook success calls its onFacebookLogin on the main thread. Failures appear as alert dialogs
 * built from the server's errorMessage or from the network-weak strings. The Facebook LoginButton
 * is created in code and not added to the view tree; the visible Facebook button forwards clicks
 * to it.
 */
package com.melderia.android.fragment.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melderia.android.R;
import com.melderia.android.activity.AuthenticationActivity;
import com.melderia.android.activity.MainActivity;
import com.melderia.android.common.ODKButton;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.AlertDialogHelper;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SigninFragment extends Fragment {

    /**
     * Used as the log tag and as the tag argument to NetworkManager.post.
     */
    public static final String TAG = "SigninFragment";

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login result comes back through this fragment because the LoginButton was
        // bound with setFragment(this). Forwarding it to callbackManager is what makes the
        // registered FacebookCallback run. callbackManager is only non-null once onCreateView has
        // run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    private ODKButton mSigninButton;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private ODKButton mFacebookButton;
    private Button mForgotPasswordButton;
    private ImageButton mGobackButton;
    private LoginButton mFacebookButtonCore;
    /**
     * Shared between the LoginButton registration in onCreateView and the forwarding in
     * onActivityResult; both must use this same instance.
     */
    private CallbackManager callbackManager;
    private Button mGoLoginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signin, container, false);

        ImageView bg = (ImageView) v.findViewById(R.id.signin_bg);
        mEmailEditText = (EditText) v.findViewById(R.id.auth_emailEditText);
        mPasswordEditText = (EditText) v.findViewById(R.id.auth_passwordEditText);

        try{
            // A failed background load is only printed, so the rest of the screen still builds.
            Picasso.with(getActivity().getBaseContext()).load(R.drawable.lg_login_bg).into(bg);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String currentString =s.toString();
                String newString = currentString.trim();
                // Trims the field as the user types, and the equality check stops the setText
                // re-entry from looping. The password field only drops leading spaces, so a space
                // typed inside a password stays.
                if(s.toString().compareTo(newString)!=0) {
                    mEmailEditText.setText(newString);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String currentString =s.toString();
                // The pattern \s+ anchored at the start removes leading spaces, tabs and newlines,
                // but keeps trailing ones. For example "  pw 1 " becomes "pw 1 ". As with the
                // email field, the equality test ends the setText recursion.
                String newString = currentString.replaceFirst("^\\s+", "");
                if(s.toString().compareTo(newString)!=0) {
                    mPasswordEditText.setText(newString);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The cast requires the host to be an AuthenticationActivity; any other host throws
        // ClassCastException on click.
        mForgotPasswordButton = (Button) v.findViewById(R.id.auth_forgotPasswordButton);
        mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AuthenticationActivity) getActivity()).forgotPasswordButtonPressed();
            }
        });

        mSigninButton = (ODKButton) v.findViewById(R.id.auth_loginButton);
        mSigninButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ODKLog.v("StartMainActivity","#3" );
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        mGobackButton = (ImageButton) v.findViewById(R.id.btngoback);
        mGobackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends page 0 in the extra. The go-back and go-login buttons send identical
                // broadcasts, so both lead to the same page.
                Intent intent = new Intent("com.ondemandkorea.android.scroll.loginpage");
                intent.putExtra("page",0);
                getActivity().sendBroadcast(intent);

            }
        });

        mGoLoginButton = (Button) v.findViewById(R.id.btngologin);
        mGoLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.ondemandkorea.android.scroll.loginpage");
                intent.putExtra("page",0);
                getActivity().sendBroadcast(intent);

            }
        });

        // Must exist before registerCallback below, which ties the Facebook callback to this
        // manager.
        callbackManager = CallbackManager.Factory.create();

        mFacebookButtonCore = new LoginButton(getActivity());
        // Asks Facebook for read access to the user's email address.
        mFacebookButtonCore.setReadPermissions("email");
        // Binds the button to this fragment so the login activity's result is delivered to this
        // fragment's onActivityResult.
        mFacebookButtonCore.setFragment(this);
        mFacebookButtonCore.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                ODKLog.d("Facebook","Facebook Login onSuccess");
                // Posting to the main looper makes onFacebookLogin run on the UI thread.
                // getActivity() is read when the Runnable runs, not when the login succeeds.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((AuthenticationActivity) getActivity()).onFacebookLogin();
                    }
                });
            }

            @Override
            public void onCancel() {
                // Cancellation is only logged, so the user stays on this screen with no message.
                ODKLog.d("Facebook","Facebook Login onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                // Errors are only logged and printed; no dialog is shown.
                ODKLog.d("Facebook","Facebook Login onError ");
                exception.printStackTrace();
            }
        });

        mFacebookButton = (ODKButton) v.findViewById(R.id.auth_loginFacebookButton);
        mFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick starts the hidden LoginButton's own login flow, and its result
                // comes back through onActivityResult.
                mFacebookButtonCore.performClick();
            }
        });


        mSigninButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spaces are removed before the length test, so a field of only spaces counts as
                // empty. Then the empty-fields alert is shown and no request is sent.
                if ( mEmailEditText.getText().toString().replaceAll(" ", "").length() == 0 ||
                        mPasswordEditText.getText().toString().replaceAll(" ", "").length() == 0) {
                    AlertDialogHelper alertDialogHelper = new AlertDialogHelper(getResources().getText(R.string.authentication_alert_empty_fields_title),
                            getResources().getText(R.string.authentication_alert_empty_fields_message),
                            getResources().getText(R.string.authentication_alert_empty_fields_close),
                            "");
                    Utils.alertBuild(getActivity(), alertDialogHelper).show();
                    return;
                }

                SafeJSONObject postBody = new SafeJSONObject();
                postBody.put("email", mEmailEditText.getText().toString());
                // The password goes out as it stands after the leading-whitespace removal;
                // trailing and inner spaces are kept.
                postBody.put("password", mPasswordEditText.getText().toString());
                NetworkManager.post(getActivity(), TAG, "/user/authenticate", postBody, new NetworkInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Skips all UI once the fragment has been detached or its activity is
                        // finishing. Otherwise the response is passed on together with the field
                        // text read again now, at callback time, rather than the exact values
                        // sent.
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }
                        ((AuthenticationActivity) getActivity()).processLogin(response, mEmailEditText.getText().toString(), mPasswordEditText.getText().toString());
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        //Show error
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }
                        // The server's errorMessage becomes the alert body under the sign-in-error
                        // title.
                        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(getResources().getText(R.string.authentication_signin_error),
                                (CharSequence) Utils.safeGet(response, "errorMessage"),
                                getResources().getText(R.string.authentication_alert_empty_fields_close),
                                "");
                        Utils.alertBuild(getActivity(), alertDialogHelper).show();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        //Show error
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }
                        AlertDialogHelper alertDialogHelper;
                        // Chosen when an HTTP reply exists with a status other than 200, for
                        // example a 401 whose body carries an errorMessage. No reply at all, such
                        // as a timeout or no connection, or a 200 reaching onError, falls to the
                        // generic network-weak alert instead.
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode!=HttpURLConnection.HTTP_OK) {

                            // Default text, kept when the body is empty, is not JSON or lacks
                            // errorMessage.
                            String message = getResources().getString(R.string.error_networkweak);
                            int statusCode = 0;
                            statusCode = error.networkResponse.statusCode;
                            String statusCodeStr = String.valueOf(statusCode);
                            String response = "";

                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                try {
                                    // Decodes the raw body bytes as UTF-8. If decoding fails,
                                    // response stays empty and the default message is used.
                                    response = new String(error.networkResponse.data, "UTF-8");
                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            if (!response.isEmpty()) {
                                try {
                                    JsonParser parser = new JsonParser();
                                    // parse throws for malformed text, and getAsJsonObject throws
                                    // when the JSON is not an object, for example an array. Both
                                    // cases are caught below, leaving the default message.
                                    JsonObject errorJson = parser.parse(response).getAsJsonObject();
                                    if (errorJson.has("errorMessage")) {
                                        message = errorJson.get("errorMessage").getAsString();
                                    }
                                } catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // An empty title shows just the message and an OK button.
                            alertDialogHelper = new AlertDialogHelper("",
                                    message,
                                    getResources().getString(R.string.ok),
                                    "");
                            Utils.alertBuild(getActivity(), alertDialogHelper).show();
                        } else {
                            // Alert Network Weak.
                            alertDialogHelper = new AlertDialogHelper(getResources().getString(R.string.error_networkweak_title),
                                    getResources().getString(R.string.error_networkweak),
                                    getResources().getString(R.string.ok),
                                    "");
                            Utils.alertBuild(getActivity(), alertDialogHelper).show();
                        }
                    }
                });
            }
        });

        // Prefills the email from device accounts. Each name matching the email pattern overwrites
        // the field, so the last match wins. A SecurityException from a missing accounts
        // permission is only printed and leaves the field as it was.
        try {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(getActivity()).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    String possibleEmail = account.name;
                    mEmailEditText.setText(possibleEmail);
                }
            }
        }catch(SecurityException e){
            e.printStackTrace();
        }

        return v;
    }
}
