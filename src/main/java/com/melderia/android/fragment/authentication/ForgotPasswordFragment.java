/*
 * Shows a password-reset screen: the email field is pre-filled from a device account whose name
 * matches an email pattern, and it is kept trimmed as the user types. The reset button posts that
 * address to the forgot-password endpoint while a progress dialog covers the request. Every
 * callback dismisses the dialog. Success and failure both show the response's errorMessage in an
 * alert, while a transport error shows nothing. The back button sends a broadcast carrying page 1.
 */
package com.melderia.android.fragment.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.melderia.android.R;
import com.melderia.android.common.ODKButton;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.AlertDialogHelper;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment {

    /**
     * Used both as the log tag and as the tag argument passed to NetworkManager.post.
     */
    public static final String TAG = "ForgotPasswordFragment";

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    private ODKButton mResetLinkButton;
    private EditText mEmailEditText;
    private ImageButton mGoBackButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        ImageView bg = (ImageView) v.findViewById(R.id.forgot_password_bg);
        mEmailEditText = (EditText) v.findViewById(R.id.auth_emailEditText);

        try{
            // Any failure while loading the background image is only printed, so the rest of the
            // screen is still built without it.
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
                if(s.toString().compareTo(newString)!=0) {
                    mEmailEditText.setText(newString);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mResetLinkButton = (ODKButton) v.findViewById(R.id.auth_resetlinkButton);
        mResetLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All spaces are removed before the empty test, so a field holding only spaces
                // counts as empty and the click silently does nothing, with no alert and no
                // request.
                if ( mEmailEditText.getText().toString().replaceAll(" ", "").contentEquals("")) {
                    return;
                }

                final ProgressDialog pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Loading");
                pDialog.show();

                SafeJSONObject postBody = new SafeJSONObject();
                // The raw field text is sent; inner spaces are not removed, only the ends the text
                // watcher already trimmed.
                postBody.put("email", mEmailEditText.getText().toString());

                // The field is cleared only after its value has been copied into the body, so the
                // request still carries the address.
                mEmailEditText.setText("");

                NetworkManager.post(getActivity(), TAG, "/user/forgotpassword", postBody, new NetworkInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        ODKLog.d(TAG, response + "");
                        pDialog.dismiss();
                        // The reply can arrive after the user has left the screen. The dialog is
                        // dismissed first, but the alert is built only while the fragment is still
                        // attached, because getResources() and getActivity() need a live host.
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }
                        // Success and failure both take the alert body from the response's
                        // errorMessage field, so the server supplies the confirmation text as well
                        // as the error text.
                        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(getResources().getText(R.string.authentication_forgot_password),
                                (CharSequence)Utils.safeGet(response, "errorMessage"),
                                getResources().getText(R.string.authentication_alert_empty_fields_close),
                                "");
                        Utils.alertBuild(getActivity(),alertDialogHelper).show();
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        //Show error
                        pDialog.dismiss();
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }
                        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(getResources().getText(R.string.authentication_forgot_password),
                                (CharSequence)Utils.safeGet(response, "errorMessage"),
                                getResources().getText(R.string.authentication_alert_empty_fields_close),
                                "");
                        Utils.alertBuild(getActivity(), alertDialogHelper).show();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Only the progress dialog is closed, so a transport error leaves the user
                        // with no message and an already-cleared field.
                        pDialog.dismiss();

                    }
                });
            }
        });

        mGoBackButton = (ImageButton) v.findViewById(R.id.btngoback);
        mGoBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carries page 1 in the extra; the sign-in screen sends the same action with page
                // 0.
                Intent intent = new Intent("com.ondemandkorea.android.scroll.loginpage");
                intent.putExtra("page", 1);
                getActivity().sendBroadcast(intent);
            }
        });


        // getAccounts can throw SecurityException when the app lacks the accounts permission; in
        // that case the field is cleared. Each matching account overwrites the field, so the last
        // match in the array wins. Text set here also passes through the trimming watcher.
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
            mEmailEditText.setText("");
        }



        return v;
    }
}
