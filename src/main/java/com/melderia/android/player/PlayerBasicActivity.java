/*
 * Activity that only sets its content view to the basic player layout and adds no behaviour of its
 * own.
 */
package com.melderia.android.player;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melderia.android.R;

public class PlayerBasicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_basic);
    }
}
