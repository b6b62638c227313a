/*
 * Shows a header bar with a screen title and a back button. The title comes from the screenName
 * XML attribute read in onInflate, which the framework calls before onCreateView for a fragment
 * declared in layout XML. The button finishes the hosting activity.
 */
package com.melderia.android.fragment.main;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melderia.android.R;
import com.melderia.android.common.FragmentBase;

public class BackFragment extends FragmentBase {

    private static String TAG = "BackFragment"; // tag for log.d();

    // ImageView
    ImageButton mImageButtonBack;

    // TextView
    TextView mTextScreenName;

    /**
     * Screen title captured in onInflate; it stays null if onInflate never ran, as when the
     * fragment is added from code.
     */
    String mStringScreenName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_back, container, false);

        // find views
        mTextScreenName = (TextView) view.findViewById(R.id.text_screenname);
        mTextScreenName.setText(mStringScreenName);

        mImageButtonBack = (ImageButton) view.findViewById(R.id.imagebutton_back);
        mImageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole hosting activity rather than popping a fragment back stack.
                getActivity().finish();
            }
        });

        return view;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.BackFragment);
        // Defaults to an empty title, so a layout without the attribute shows no text.
        mStringScreenName = "";
        // first attribute of the BackFragment styleable holds the screen name
        CharSequence cs = a.getText(R.styleable.BackFragment_screenName);
        if(cs != null) {
            mStringScreenName = cs.toString();
        }
        // Returns the TypedArray to the framework's pool; it must not be read after this.
        a.recycle();
    }

}
