/*
 * Builds its layout in code: a vertical LinearLayout with a title and two buttons made by
 * button(), with status 1 and 0. A click stores that status under OTPublishersSDK.CONSENT in the
 * preferences that getConsentStatusForGroupId reads, then sets RESULT_OK and finishes. Leaving by
 * Back writes nothing, so the stored status stays as it was, -1 if the user never chose.
 */
package com.onetrust.otpublisherssdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for OneTrust's preference centre: a plain screen with two buttons that store the user's consent choice
 * (see OTPublishersSDK) and close it.
 */
public class OTPreferenceCenterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Cookie preferences");
        layout.addView(title);
        layout.addView(button("Allow all", 1));
        layout.addView(button("Reject all", 0));
        setContentView(layout);
    }

    /**
     * status is final because the anonymous click listener captures it.
     */
    private Button button(String text, final int status) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // commit writes synchronously, so the value is saved before setResult and finish
                // run.
                new OTPublishersSDK(OTPreferenceCenterActivity.this).preferences().edit()
                        .putInt(OTPublishersSDK.CONSENT, status).commit();
                setResult(RESULT_OK);
                finish();
            }
        });
        return button;
    }
}
