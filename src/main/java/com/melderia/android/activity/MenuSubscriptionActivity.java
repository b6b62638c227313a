/*
 * Test screen for in-app subscription. It initialises the Billing singleton with this activity and
 * starts a fixed subscription request when the button is tapped. It logs the stored subscription
 * receipt when the screen is created and again after a successful activity result.
 */
package com.melderia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melderia.android.R;
import com.melderia.android.billing.Billing;
import com.melderia.android.common.ODKLog;
import com.melderia.android.common.SwipeActivity;

public class MenuSubscriptionActivity extends SwipeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_subscription);

        // Initialised with this activity before the button handler or the receipt read below uses
        // the singleton.
        Billing.getInstance().init(this);

        findViewById(R.id.button_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a fixed product id, the price "1.99" and a fixed order id; the completion
                // listener is empty.
                Billing.getInstance().requestSubscription("com.ondemandkorea.subs.test", "1.99", "orderIdTest", new Billing.PurchaseListener() {
                    @Override
                    public void onComplete(Billing.PurchaseInfo info) {

                    }
                });
            }
        });

        ODKLog.v("PPV", "============ Subscription =============");
        String string = Billing.getInstance().getSubscription();
        ODKLog.v("PPV", "Receipt ["+ string +"]");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ODKLog.d("PPV", "MainActivity onActivityResult: "+requestCode+"/"+resultCode+"/"+intent);
        // The base class sees the result first. After that, only request code 1002 combined with
        // RESULT_OK triggers a fresh receipt read; any other code, or a cancelled result, is
        // ignored.
        super.onActivityResult(requestCode, resultCode, intent);

        if(requestCode==1002) {
            if(resultCode== Activity.RESULT_OK){
                ODKLog.v("PPV", "============ Subscription =============");
                String string = Billing.getInstance().getSubscription();
                ODKLog.v("PPV", "Receipt ["+ string +"]");
            }
        }
    }
}
