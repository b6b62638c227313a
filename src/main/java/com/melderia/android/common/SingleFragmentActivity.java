/*
 * Lays out activity_fragment and, the first time the activity is created, adds the fragment that
 * createFragment() returns into its fragment_container.
 */
package com.melderia.android.common;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.melderia.android.R;

/**
 * An activity that shows the one support fragment that createFragment() returns.
 */
public abstract class SingleFragmentActivity extends ActivityBase {

    protected abstract android.support.v4.app.Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager restores the earlier fragment into the container
        // by itself, so a new one is added only when none is found; otherwise two would stack.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            fm.beginTransaction().add(R.id.fragment_container, createFragment()).commit();
        }
    }
}
