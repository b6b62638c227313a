/*
 * Hosts the activity_billing2 layout and nothing else; no billing logic runs in onCreate.
 */
package com.melderia.android.billing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melderia.android.R;

public class BillingActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing2);
    }
}
