/*
 * Shows an age-confirmation screen with a poster, back, leave and OK buttons, and an agreement
 * text. Button taps go to a listener that the host sets through setOnAdultFramentListener. That
 * call must come before any tap, because the handlers use the listener with no null check. Tapping
 * the agreement text fetches a page's HTML from the server and opens it in WebViewActivity. On a
 * configuration change the fragment inflates a fresh layout inside its old root view, so the
 * widget fields always point at the newest views.
 */
package com.melderia.android.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.chenjishi.slidedemo.base.IntentUtils;
import com.melderia.android.R;
import com.melderia.android.activity.WebViewActivity;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * The listener is supplied through
 * {@link AdultFragment#setOnAdultFramentListener(OnAdultFragnemtListener)}.
 */
public class AdultFragment extends Fragment {
    /**
     * Set only by setOnAdultFramentListener and not tied to attach or detach, so it keeps its
     * value across lifecycle callbacks.
     */
    private OnAdultFragnemtListener listener;

    private ImageView mAdPoster;
    private ImageButton btnBack;
    private Button btnLeave;
    private Button btnOk;
    private TextView tvAgreement;

    public AdultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_adult, container, false);

        // These fields are reassigned on every call, including the call made from
        // onConfigurationChanged.
        mAdPoster = (ImageView) view.findViewById(R.id.adult_poster);
        btnBack = view.findViewById(R.id.button_back);
        // Back and leave both report onPressedLeave, so the host cannot tell them apart.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPressedLeave();
            }
        });

        btnLeave = view.findViewById(R.id.button_leave);
        btnLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPressedLeave();
            }
        });

        btnOk = view.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPressedOk();
            }
        });

        tvAgreement = view.findViewById(R.id.textview_agreement);
        // From API 24 (N) the one-argument fromHtml is deprecated, and the legacy-mode flag gives
        // the same parsing there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            tvAgreement.setText(Html.fromHtml(getResources().getString(R.string.adult_agreement), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvAgreement.setText(Html.fromHtml(getResources().getString(R.string.adult_agreement)));
        }
        // A tap requests the agreement page by its slug and shows the returned HTML in a web view.
        tvAgreement.setClickable(true);
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeJSONObject body = new SafeJSONObject();
                body.put("pageSlug", "premium-vod-agreement");

                NetworkManager.post(getContext(), "WebViewLoader", "/page", body, new NetworkInterface() {
                    @Override
                    public void onSuccess(JSONObject content) {
                        // Expects a response shaped like {"page": {"content": "<html>"}}; if
                        // either key is absent a JSONException is thrown and no screen opens.
                        try {
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("html", content.getJSONObject("page").getString("content"));
                            IntentUtils.getInstance().startActivity(getContext(), intent);
                        }catch(Exception e) {

                        }
                    }

                    // Network errors and server-reported failures are ignored, so a failed request
                    // leaves this screen unchanged.
                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onFailure(JSONObject content) {

                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old root stays in place: its children are removed and the newly inflated layout is
        // added as its only child.
        final ViewGroup parent = (ViewGroup) getView();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }

        // Passing the old root as container only supplies layout parameters, because onCreateView
        // inflates with attachToRoot false; this call also rebinds every click listener.
        View view = onCreateView(getActivity().getLayoutInflater(), parent, null);
        if (parent != null) {
            parent.addView(view);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setOnAdultFramentListener(OnAdultFragnemtListener listener) {
        this.listener = listener;
    }

    /**
     * Needs onCreateView to have run so that mAdPoster is set; it always loads the bundled
     * player_bg drawable.
     */
    public void loadAdultPoster() {
        Picasso.with(getActivity()).load(R.drawable.player_bg).into(mAdPoster);
    }

    public interface OnAdultFragnemtListener {
        void onPressedLeave();
        void onPressedOk();
    }
}
