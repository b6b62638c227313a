/*
 * Shows a preview curtain with a thumbnail, a background image and back and play buttons, and
 * reports button taps to its host activity. The host must implement OnPlayerPreviewListener:
 * onAttach casts the context to it and onDetach clears it. The views stay as inflated until
 * loadPreview fills both images and makes the curtain, the images and the buttons visible. On a
 * configuration change it rebuilds its layout inside the existing root view.
 */
package com.melderia.android.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melderia.android.R;
import com.squareup.picasso.Picasso;

public class PlayerPreviewFragment extends Fragment {
    private RelativeLayout mPreviewCurtain;
    private ImageView mThumbnailImage;
    private ImageView mThumbnailBackground;
    private ImageButton mBackButton;
    private ImageButton mPlayButton;
    private OnPlayerPreviewListener mListener;

    public PlayerPreviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Call only after onCreateView, since it uses the view fields directly; the URL feeds the
     * thumbnail, while the background is always the bundled player_center_bg drawable.
     */
    public void loadPreview(String bgImageUrl) {
        Picasso.with(getActivity()).load(bgImageUrl).into(mThumbnailImage);
        Picasso.with(getActivity()).load(R.drawable.player_center_bg).into(mThumbnailBackground);
        mPreviewCurtain.setVisibility(View.VISIBLE);
        mThumbnailImage.setVisibility(View.VISIBLE);
        mThumbnailBackground.setVisibility(View.VISIBLE);
        mBackButton.setVisibility(View.VISIBLE);
        mPlayButton.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_player_preview, container, false);
        mPreviewCurtain = view.findViewById(R.id.preview_curtain);
        mThumbnailImage = view.findViewById(R.id.imageview_preview);
        mThumbnailBackground = view.findViewById(R.id.imageview_preview_background);
        mBackButton = view.findViewById(R.id.imagebutton_back);
        mBackButton.setOnClickListener(mBackClickListener);
        mPlayButton = view.findViewById(R.id.imagebutton_play);
        mPlayButton.setOnClickListener(mPlayClickListener);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final ViewGroup parent = (ViewGroup) getView();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }

        // Rebinding goes through onCreateView, which also attaches the two field listeners to the
        // new buttons.
        View view = onCreateView(getActivity().getLayoutInflater(), parent, null);
        if (parent != null) {
            parent.addView(view);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Failing here makes a host without the interface show up when the fragment attaches
        // rather than at the first tap.
        if (context instanceof OnPlayerPreviewListener) {
            mListener = (OnPlayerPreviewListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detaching; the click
        // handlers read mListener at tap time.
        mListener = null;
    }

    /**
     * Created along with the fragment instance, so these listeners exist before onCreateView
     * assigns them to the buttons.
     */
    private View.OnClickListener mBackClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            mListener.onBackButtonClicked();
        }
    };

    private View.OnClickListener mPlayClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            mListener.onPlayButtonClickde();
        }
    };

    public interface OnPlayerPreviewListener {
        void onPlayButtonClickde();
        void onBackButtonClicked();
    }
}
