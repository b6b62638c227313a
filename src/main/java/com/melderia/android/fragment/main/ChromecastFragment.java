/*
 * Shows a mini controller for an active cast session. While resumed, it registers itself as the
 * CastController's listener and runs SetCtl once a second through a Handler loop, and also on
 * connect and disconnect callbacks. SetCtl shows or hides the bar, fills in the device name, title
 * and play/pause icon, and records a continue-watching point at fixed second marks. Tapping the
 * bar opens the program detail screen for the cast item, and the play button toggles playback.
 * onPause stops the loop and clears the listener, and onDetach saves playback history.
 */
package com.melderia.android.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chenjishi.slidedemo.base.IntentUtils;
import com.melderia.android.R;
import com.melderia.android.activity.ProgramDetail3Activity;
import com.melderia.android.common.CastController;
import com.melderia.android.common.ContinueWatchingManager;
import com.melderia.android.common.HistoryManager;
import com.melderia.android.common.ODKLog;
import com.melderia.android.common.VideoController2;
import com.melderia.android.model.Show;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement
 * {@link OnFragmentInteractionListener}.
 * Use the {@link ChromecastFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChromecastFragment
        extends Fragment
        implements CastController.CastListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    Handler handler = new Handler();
    /**
     * Self-rescheduling poll: each run refreshes the bar and posts itself again 1000 ms later, so
     * it keeps running until onPause removes it.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            SetCtl();
            handler.postDelayed(this, 1000);
        }
    };

    private String mParam1;
    private String mParam2;

    RelativeLayout layout;
    TextView txtName;
    TextView txtTitle;
    ImageButton btnPlay;
    LinearLayout click;
    /**
     * Last second for which a watch point was recorded; it is reset to -1 on resume so any
     * qualifying second after resume gets recorded.
     */
    int savedTime;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChromecastFragment.
     */
    public static ChromecastFragment newInstance(String param1, String param2) {
        ChromecastFragment fragment = new ChromecastFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public ChromecastFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ODKLog.d("CHROMECAST", "CREATEVIEW controller");
        View rootView  = inflater.inflate(R.layout.fragment_chromecast, container, false);

        layout = (RelativeLayout)rootView.findViewById(R.id.chromecast_controller);
        txtName = (TextView)rootView.findViewById(R.id.chromecast_ctl_name);
        txtTitle = (TextView)rootView.findViewById(R.id.chromecast_ctl_title);
        click = (LinearLayout)rootView.findViewById(R.id.chromecast_ctl_click);
        btnPlay = (ImageButton)rootView.findViewById(R.id.chromecast_ctl_play);

        click.setClickable(true);
        click.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject json = CastController.getInstance().GetCustomData();
                if (json == null) return;
                // Nothing happens unless the cast custom data carries a guid and a non-empty
                // pguid; a failed read of either leaves it as an empty string.
                if (!json.has("guid")) return;
                String guid = "";
                try {
                    guid = json.getString("guid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String pguid = "";
                try {
                    pguid = json.getString("pguid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pguid.isEmpty() == true) return;

                // The pguid goes out as the program guid and the guid as the episode id.
                Intent intent = new Intent(getActivity(), ProgramDetail3Activity.class);
                intent.putExtra("guid", pguid);
                intent.putExtra("episodeId", guid);
                IntentUtils.getInstance().startActivity(getActivity(), intent);
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TogglePlay();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        savedTime = -1;
        CastController.getInstance().SetCtlListener(this);
        // Refreshes at once so the bar is correct before the posted loop first runs.
        SetCtl();
        handler.post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: once the runnable and the listener are dropped, no refresh reaches
        // this fragment while it is paused.
        handler.removeCallbacks(runnable);
        CastController.getInstance().SetCtlListener(null);
    }

    @Override
    public void OnConnected() {
        SetCtl();
    }

    @Override
    public void OnDisconnected() {
        SetCtl();
    }


    private void SetCtl() {
        // Guards the poll and cast callbacks, which can arrive while the fragment is detached,
        // when getResources would throw.
        if (isAdded() == false) return;
        if (CastController.getInstance().IsLaunched() == true && CastController.getInstance().IsPlaying() == true) {
            layout.setVisibility(View.VISIBLE);
            // The chromecast_playing string is a format pattern that receives the device name.
            txtName.setText(String.format(getResources().getString(R.string.chromecast_playing), CastController.getInstance().GetDeviceName()));

            JSONObject json = CastController.getInstance().GetCustomData();
            if (json != null) {
                try {
                    if (json.has("title") == true) {
                        txtTitle.setText(json.getString("title"));
                    }
                    else {
                        txtTitle.setText("");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The icon follows VideoController2's playing state, not the cast state checked above.
            if (VideoController2.getInstance().isPlaying() == true) {
                btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause));
            }
            else {
                btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));
            }
            // Both positions are divided by 1000 with integer division, so 61500 becomes 61.
            long currentPosition = CastController.getInstance().GetPosition()/1000;
            long endPosition = CastController.getInstance().GetEndPosition()/1000;
            // A watch point is recorded when the second has changed and is a multiple of
            // ContinueWatchingManager.updateTime or equals the end. With an updateTime of 10,
            // second 60 records once, and savedTime keeps the next poll, still at 60, from
            // recording it again.
            if (savedTime != currentPosition
                    && (currentPosition % ContinueWatchingManager.updateTime == 0
                    || currentPosition == endPosition)) {
                savedTime = (int)currentPosition;
                Show show = CastController.getInstance().getShow();
                if ( show != null ) {
                    ContinueWatchingManager.getInstance().recordWatchPoint( show, (int)currentPosition, (int)endPosition);
                }
            }
        }
        else {
            // The bar is hidden when no cast is launched or the cast is not playing.
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Decides from VideoController2's state: when it reports playing, it shows the play icon and
     * calls Pause(false); otherwise it shows the pause icon and calls Pause(true). The next SetCtl
     * poll resets the icon from the actual playing state.
     */
    private void TogglePlay() {
        if (VideoController2.getInstance().isPlaying() == true) {
            btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));
            CastController.getInstance().Pause(false);
        }
        else {
            btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause));
            CastController.getInstance().Pause(true);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Attaching to an activity that lacks the listener interface fails at once, with a
            // message naming the activity.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Saves the current video's guid and position to history on detach; this is skipped when
        // no guid is set.
        if ( VideoController2.getInstance().getGUID() != null )
            HistoryManager.GetInstance().SetHistory(VideoController2.getInstance().getGUID(), VideoController2.getInstance().getCurrentPosition());
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
