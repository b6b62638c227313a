/*
 * Shows an error layout with a retry button whose clicks go to an OnRetryListener supplied through
 * setListener. On a configuration change it clears its root view and inflates a fresh layout into
 * it, which also rebinds mLayout and the click handler. setVisibility shows or hides the inner
 * error layout.
 */
package com.melderia.android.fragment.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melderia.android.R;
import com.melderia.android.common.ODKButton;

public class ErrorFragment extends Fragment {

    // layout
    private RelativeLayout mLayout;

    // listener
    private OnRetryListener mListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error, container, false);

        // find views
        mLayout = (RelativeLayout) view.findViewById(R.id.layout_error);

        // register onClickListener
        ODKButton buttonRetry = (ODKButton) view.findViewById(R.id.button_retry);
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setListener may come before or after the
                // view exists.
                if(mListener != null) {
                    mListener.onRetry();
                }
            }
        });

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // reload layout
        ViewGroup parent = (ViewGroup) getView();
        if(parent != null) {
            parent.removeAllViewsInLayout();
        }

        // The old root is passed as container with attach off and the result is added by hand, so
        // the new layout nests inside the existing root.
        View view = onCreateView(getActivity().getLayoutInflater(), parent, null);

        if(parent != null) {
            parent.addView(view);
        }
    }

    public void setListener(OnRetryListener listener) {
        mListener = listener;
    }

    /**
     * Only valid once onCreateView has set mLayout.
     */
    public void setVisibility(int visibility) {
        mLayout.setVisibility(visibility);
    }

    /**
     * callback for the retry button
     */
    public interface OnRetryListener {
        public void onRetry();
    }
}
