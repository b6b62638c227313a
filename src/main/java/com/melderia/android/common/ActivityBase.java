package com.melderia.android.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melderia.android.utils.Utils;

/**
 * Base of the activities that keep the action bar and do not swipe back: the twin of
 * SwipeActivity, applying the saved language before the activity builds its views.
 */
public class ActivityBase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the saved language is in the base context before any
        // view is inflated.
        initLanguage();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applied again after the system's change so the saved language stays in force.
        initLanguage();
    }

    protected void initLanguage() {
        Utils.initLanguage(getBaseContext());
    }
}
