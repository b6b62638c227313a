/*
 * Builds the sign-up screen and connects its controls to three ways of signing in: email and
 * password registration, Facebook login, and a guest login when skipping is allowed. Every path
 * ends in a method of the hosting AuthenticationActivity, so the fragment must be attached to that
 * activity type. Registration and guest login first post to the server through NetworkManager,
 * then pass the JSON response to processLogin. Facebook results arrive through onActivityResult,
 * which must forward them to the shared CallbackManager before the registered callback can run.
 * Errors are shown as dialogs built with AlertDialogHelper and Utils.alertBuild.
 */
package com.melderia.android.fragment.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.activity.AuthenticationActivity;
import com.melderia.android.common.LogController;
import com.melderia.android.common.ODKButton;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.AlertDialogHelper;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.TermsLinkMovementMethod;
import com.melderia.android.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The view fields are set in onCreateView and read by the listeners it installs, so they are null
 * until the view has been created.
 */
public class SignupFragment extends Fragment {

    /**
     * Passed as the tag argument of each NetworkManager.post call made by this fragment.
     */
    public static final String TAG = "SignupFragment";

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private ODKButton mSignupButton;
    private ODKButton mFacebookButton;
    private Button mLoginLink;
    private Button mSkipButton;
    private TextView mTextViewAgree;
    /**
     * Created in onCreateView and read again in onActivityResult; both the Facebook button and the
     * result forwarding depend on this one instance.
     */
    private CallbackManager callbackManager;
    /**
     * Built in code and not added to the inflated layout; the visible Facebook button triggers it
     * with performClick.
     */
    private LoginButton mFacebookButtonCore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_signup, container, false);

        ImageView background = rootView.findViewById(R.id.signup_bg);
        mSignupButton = rootView.findViewById(R.id.auth_signupButton);
        mEmailEditText = rootView.findViewById(R.id.auth_emailEditText);
        mPasswordEditText = rootView.findViewById(R.id.auth_passwordEditText);
        mTextViewAgree = rootView.findViewById(R.id.auth_agree);

        // Background
        try {
            // Any exception while loading the background is printed and ignored, so the rest of
            // the screen is still built.
            Picasso.with(getActivity().getBaseContext())
                    .load(R.drawable.lg_login_bg)
                    .into(background);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Spanned result;
        // From API 24 on, fromHtml needs a mode flag; older versions only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(getResources().getString(R.string.authentication_agree), Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(getResources().getString(R.string.authentication_agree));
        }
        // Links in the agreement text are drawn in black rather than the theme's link colour.
        mTextViewAgree.setLinkTextColor(Color.parseColor("#000000"));
        mTextViewAgree.setText(result);
        // Taps on the agreement links are handled by TermsLinkMovementMethod, built for this
        // activity.
        mTextViewAgree.setMovementMethod(TermsLinkMovementMethod.getInstance(getActivity()));

        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String name = s.toString().trim();

                if (s.toString().compareTo(name) != 0) {
                    // setText fires this watcher again; the second pass sees already trimmed text,
                    // compares equal, and stops.
                    mEmailEditText.setText(name);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String name = s.toString().replaceFirst("^\\s+", "");

                // Leading whitespace is dropped as the user types, as on the sign-in page; a space
                // typed inside or after the password stays, so such a password can be registered.
                if (s.toString().compareTo(name) != 0) {
                    // setText runs this watcher again with the stripped text, which then equals
                    // itself, so the loop ends after one pass.
                    mPasswordEditText.setText(name);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Every Facebook login result is routed through this manager, and onActivityResult is what
        // feeds it.
        callbackManager = CallbackManager.Factory.create();

        mFacebookButtonCore = new LoginButton(getActivity());
        // Only the email read permission is requested from Facebook.
        mFacebookButtonCore.setReadPermissions("email");
        // Binding the button to this fragment delivers the login activity's result to this
        // fragment's onActivityResult.
        mFacebookButtonCore.setFragment(this);
        mFacebookButtonCore.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                ODKLog.d("Facebook", "Facebook Login onSuccess");

                // Posting to the main looper runs onFacebookLogin on the UI thread once the
                // current callback has returned; getActivity() is read when the runnable runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {

                        ((AuthenticationActivity) getActivity()).onFacebookLogin();
                    }
                });
            }

            @Override
            public void onCancel() {

                // Cancel and error are only logged, and the user stays on the sign-up screen.
                ODKLog.d("Facebook", "Facebook Login onCancel");
            }

            @Override
            public void onError(FacebookException exception) {

                ODKLog.d("Facebook", "Facebook Login onError ");
                exception.printStackTrace();
            }
        });

        mFacebookButton = rootView.findViewById(R.id.auth_signupFacebookButton);
        mFacebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Forwards the click to the hidden LoginButton, which starts the Facebook flow.
                mFacebookButtonCore.performClick();
            }
        });

        //skip and loginlink
        mSkipButton = rootView.findViewById(R.id.auth_skipButton);
        mLoginLink = rootView.findViewById(R.id.loginlinkbutton);
        mLoginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the scroll broadcast with extra page set to 1 through the host activity.
                Intent moveScrollIntent = new Intent("com.ondemandkorea.android.scroll.loginpage");
                moveScrollIntent.putExtra("page", 1);
                getActivity().sendBroadcast(moveScrollIntent);
            }
        });

        // Any nonzero stored skip value allows the guest option.
        boolean skip = UserPreferences.getInstance().getSkip() != 0;

        if (skip == false) {
            // INVISIBLE hides the button but keeps its space in the layout.
            mSkipButton.setVisibility(View.INVISIBLE);
        }

        mSignupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the space character is removed before the length check, so "   " counts as
                // empty, while a non-empty email and password pass on to the confirmation step.
                boolean bValid = mEmailEditText.getText().toString().replaceAll(" ", "").length() != 0;
                bValid = bValid && (mPasswordEditText.getText().toString().replaceAll(" ", "").length() != 0);

                if (bValid) {
                    // The typed email is shown in a Yes/No confirmation dialog, and the request is
                    // sent only when the positive button is chosen.
                    AlertDialogHelper helper = new AlertDialogHelper(getResources().getString(R.string.authentication_confirm_email_title), getResources().getString(R.string.authentication_confirm_email_message) + "\n" + mEmailEditText.getText().toString(), getResources().getString(R.string.yes), getResources().getString(R.string.no));
                    helper.mPositiveClickListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Disabled while the request is pending; each of the three callbacks
                            // below enables it again before checking whether the fragment is still
                            // attached.
                            mSignupButton.setEnabled(false);

                            SafeJSONObject params = new SafeJSONObject();
                            // The email is sent as it stands in the field, already trimmed by its
                            // watcher, and the password keeps any inner or trailing spaces.
                            params.put("email", mEmailEditText.getText().toString());
                            params.put("password", mPasswordEditText.getText().toString());

                            NetworkInterface handler = new NetworkInterface() {

                                @Override
                                public void onSuccess(JSONObject response) {

                                    mSignupButton.setEnabled(true);

                                    // Skips the result when the fragment is no longer attached or
                                    // its activity is finishing; otherwise the activity's
                                    // processLogin receives the response together with the current
                                    // field values.
                                    if (getActivity() == null || getActivity().isFinishing() || isAdded() == false) {
                                        return;
                                    }

                                    ((AuthenticationActivity)getActivity()).processLogin(response, mEmailEditText.getText().toString(), mPasswordEditText.getText().toString());
                                }

                                @Override
                                public void onFailure(JSONObject response) {

                                    mSignupButton.setEnabled(true);

                                    if (getActivity() == null || getActivity().isFinishing() || isAdded() == false) {
                                        return;
                                    }

                                    // The server's errorMessage value becomes the dialog body.
                                    CharSequence errorMessage = ((CharSequence)Utils.safeGet(response, "errorMessage"));

                                    // Uses the empty-fields title and close texts; the empty
                                    // string gives the dialog no second button.
                                    AlertDialogHelper helper = new AlertDialogHelper(getResources().getText(R.string.authentication_alert_empty_fields_title), errorMessage, getResources().getText(R.string.authentication_alert_empty_fields_close), "");

                                    Utils.alertBuild(getActivity(), helper).show();
                                }

                                @Override
                                public void onError(VolleyError error) {

                                    mSignupButton.setEnabled(true);

                                    if (getActivity() == null || getActivity().isFinishing() || isAdded() == false) {
                                        return;
                                    }

                                    // A response that carries a status other than 200 may hold a
                                    // server message. When Volley has no network response at all,
                                    // for example after a timeout or without a connection, the
                                    // generic weak-network dialog is shown instead.
                                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode != HttpURLConnection.HTTP_OK) {

                                        // Default text, kept unless the response body yields an
                                        // errorMessage.
                                        String errorMessage = getResources().getString(R.string.error_networkweak);

                                        // trying to find out if the response includes errorMessage,
                                        // if not, keep the default error message

                                        String errorText = "";

                                        if (error.networkResponse.data != null) {
                                            try {
                                                // The body is decoded as UTF-8; if decoding throws,
                                                // errorText stays empty and the default message is
                                                // used.
                                                errorText = new String(error.networkResponse.data,"UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        if (errorText != null && errorText.isEmpty() == false) {

                                            try {

                                                JsonParser jsonParser = new JsonParser();
                                                // A body of {"errorMessage":"Email taken"} shows
                                                // "Email taken". A body that is not a JSON object
                                                // makes the parse or getAsJsonObject throw, and the
                                                // default message is kept.
                                                JsonElement jsonElement = jsonParser.parse(errorText);
                                                JsonObject errorJson = jsonElement.getAsJsonObject();

                                                if (errorJson.has("errorMessage")) {
                                                    errorMessage = errorJson.get("errorMessage").getAsString();
                                                }

                                            } catch (Exception e) {

                                                e.printStackTrace();
                                            }
                                        }

                                        // This dialog has no title and a single OK button.
                                        AlertDialogHelper helper = new AlertDialogHelper("", errorMessage, getResources().getString(R.string.ok), "");

                                        Utils.alertBuild(getActivity(), helper).show();

                                    } else {

                                        // Generic weak-network dialog, also reached when error
                                        // itself is null.
                                        AlertDialogHelper helper = new AlertDialogHelper(getResources().getString(R.string.error_networkweak_title), getResources().getString(R.string.error_networkweak), getResources().getString(R.string.ok), "");

                                        Utils.alertBuild(getActivity(), helper).show();
                                    }
                                }
                            };

                            // Posts the email and password to the registration endpoint, and the
                            // handler above receives the outcome.
                            NetworkManager.post(getActivity(), TAG, "/user/register", params, handler);
                        }
                    };

                    // Shows the confirmation dialog; nothing is sent until the user confirms.
                    Utils.alertBuild(getActivity(), helper).show();

                } else {

                    // Shown when either field is empty after spaces are removed.
                    AlertDialogHelper helper =
                            new AlertDialogHelper(
                                    getResources().getText(R.string.authentication_alert_empty_fields_title),
                                    getResources().getText(R.string.authentication_alert_empty_fields_message),
                                    getResources().getText(R.string.authentication_alert_empty_fields_close),
                                    "");

                    Utils.alertBuild(getActivity(), helper).show();
                }
            }
        });

        mSkipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SafeJSONObject params = new SafeJSONObject();
                // Guest login sends only this flag, with no credentials.
                params.put("guestLogin", "true");

                NetworkInterface handler = new NetworkInterface() {

                    @Override
                    public void onSuccess(JSONObject response) {

                        // After the attach check, processLogin receives the response with a fixed
                        // guest address and an empty password.
                        if (getActivity() == null || getActivity().isFinishing() || isAdded() == false) {
                            return;
                        }

                        ((AuthenticationActivity)getActivity()).processLogin(response, "guest@service.example", "");
                    }

                    @Override
                    public void onFailure(JSONObject response) {

                        // Any exception while building or showing the dialog is caught and logged
                        // through LogController with its stack trace.
                        try {

                            CharSequence errorMessage = ((CharSequence)Utils.safeGet(response, "errorMessage"));

                            AlertDialogHelper helper = new AlertDialogHelper(getResources().getText(R.string.authentication_signin_error), errorMessage, getResources().getText(R.string.authentication_alert_empty_fields_close), "");

                            Utils.alertBuild(getActivity(), helper).show();

                        } catch (Exception e) {

                            LogController.getInstance().Error(e.getMessage() + "[" + Arrays.toString(e.getStackTrace()) + "]");
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                        if (getActivity() == null || getActivity().isFinishing() || isAdded() == false) {
                            return;
                        }

                        AlertDialogHelper helper = new AlertDialogHelper(getResources().getString(R.string.error_networkweak_title), getResources().getString(R.string.error_networkweak), getResources().getString(R.string.ok), "");

                        Utils.alertBuild(getActivity(), helper).show();
                    }
                };

                // Guest login uses the authenticate endpoint, not the register endpoint.
                NetworkManager.post(getActivity(), TAG, "/user/authenticate", params, handler);
            }
        });
        //skip end

        /**
         * email autofill start
         * use email id as account id
         */
        try {
            // Retrieve emails associated to the device
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(getActivity()).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    String possibleEmail = account.name;
                    mEmailEditText.setText(possibleEmail);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            // On failure the field is cleared, so the user types the email by hand.
            mEmailEditText.setText("");
        }
        /**
         * email autofill end
         */

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook callback registered in onCreateView is never
        // called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onResume, onPause, onDestroy, onSaveInstanceState and setMenuVisibility only call the
     * superclass and add no behaviour of their own.
     */
    @Override
    public void onResume() {

        super.onResume();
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
    public void setMenuVisibility(final boolean visible) {

        super.setMenuVisibility(visible);
    }
}
