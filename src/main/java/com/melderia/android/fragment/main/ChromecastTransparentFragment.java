package com.melderia.android.fragment.main;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melderia.android.R;
import com.melderia.android.common.CastController;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChromecastTransparentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChromecastTransparentFragment
        extends Fragment
        implements CastController.CastListener {

    /**
     * Polls the cast controller once a second while resumed; this fragment has no visible
     * controls.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        public void run() {
            SetCtl();
            handler.postDelayed(this, 1000);
        }
    };


    /**
     * Both parameters are ignored; the fragment takes no arguments.
     */
    public static ChromecastTransparentFragment newInstance(String param1, String param2) {
        return new ChromecastTransparentFragment();
    }
    public ChromecastTransparentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chromecast_transparent, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Becomes the controller's listener on each resume, so connect and disconnect events reach
        // this fragment.
        CastController.getInstance().SetCtlListener(this);
        SetCtl();
        handler.post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poll loop; otherwise the handler would keep rescheduling it after the fragment
        // leaves the screen. The controller's listener is dropped until the next resume.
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
        if (CastController.getInstance().IsLaunched() == true && CastController.getInstance().IsPlaying() == true) {
            // Only queries the position while casting; the result is not used.
            CastController.getInstance().GetPosition();
        }
    }

}
