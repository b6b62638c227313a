/*
 * Black placeholder view showing the adtime string, centered once it is attached. The event
 * methods broadcast an Intent with a fixed action through the hosting Activity, carrying a
 * "status" extra of begin, end, fail, click or loaded, so receivers registered for that action
 * learn about the ad's progress. In this class, requestAds and cancel do nothing.
 */
package com.melderia.android.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melderia.android.R;
import com.melderia.android.common.ODKLog;

public class AdsView extends RelativeLayout {
    Activity activity;
    TextView textView;

    public AdsView(Context context) {
        super(context);

        // The cast requires the view to be constructed with an Activity; any other Context throws
        // ClassCastException.
        activity = (Activity)context;

        setBackgroundColor(Color.parseColor("#000000"));

        textView = new TextView(getContext());
        textView.setText(getResources().getString(R.string.adtime));
        textView.setTextColor(Color.parseColor("#FFFFFF"));

        addView(textView);
    }

    /**
     * Empty here; AdsManager calls it right after constructing the view.
     */
    public void requestAds() {

    }

    public void eventStart() {
        ODKLog.d("Tremor", "send tremor event - begin");
        Intent intent = new Intent("com.ondemandkorea.android.adsevent");
        intent.putExtra("status", "begin");

        // The broadcast goes through the Activity context, so it is sent only while a view has
        // been built for that Activity.
        activity.sendBroadcast(intent);
    }

    public void eventEnd() {
        ODKLog.d("Tremor", "send tremor event - end");
        Intent intent = new Intent("com.ondemandkorea.android.adsevent");
        intent.putExtra("status", "end");

        activity.sendBroadcast(intent);
    }

    public void eventFail() {
        ODKLog.d("Tremor", "send tremor event - fail");
        Intent intent = new Intent("com.ondemandkorea.android.adsevent");
        intent.putExtra("status", "fail");

        activity.sendBroadcast(intent);
    }

    public void eventClick() {
        ODKLog.d("Tremor", "send tremor event - click");
        Intent intent = new Intent("com.ondemandkorea.android.adsevent");
        intent.putExtra("status", "click");

        activity.sendBroadcast(intent);
    }

    public void eventLoaded() {
        ODKLog.d("Tremor", "send tremor event - loaded");
        Intent intent = new Intent("com.ondemandkorea.android.adsevent");
        intent.putExtra("status", "loaded");

        activity.sendBroadcast(intent);
    }

    public void cancel() {

    }

    /**
     * Layout params are only set once the view has been added to a parent, so the full-size
     * override and the text centering wait until attachment.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewGroup.LayoutParams ownLayout = this.getLayoutParams();
        // FILL_PARENT has the same value as MATCH_PARENT.
        ownLayout.width = RelativeLayout.LayoutParams.FILL_PARENT;
        ownLayout.height = RelativeLayout.LayoutParams.FILL_PARENT;

        this.setLayoutParams(ownLayout);

        // The cast holds because addView on this RelativeLayout gave the text view
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)textView.getLayoutParams();
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(layout);
    }
}
