package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Play Store buy screen behind InAppBillingStandInService's buy intent. It shows
 * nothing and answers at once: user-cancelled, unless a test's setPurchaseForTest had the
 * simulated user buy this sku; then bought, with the purchase data and signature.
 */
public class InAppBillingStandInPurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        InAppBillingStandInService.Purchase purchase = InAppBillingStandInService.buy(
                request.getStringExtra("packageName"), request.getStringExtra("sku"),
                request.getStringExtra("type"), request.getStringExtra("developerPayload"));
        Intent answer = new Intent();
        if (purchase == null) {
            answer.putExtra("RESPONSE_CODE", InAppBillingStandInService.USER_CANCELED);
            setResult(RESULT_CANCELED, answer);
        } else {
            answer.putExtra("RESPONSE_CODE", InAppBillingStandInService.BILLING_OK);
            answer.putExtra("INAPP_PURCHASE_DATA", purchase.data);
            answer.putExtra("INAPP_DATA_SIGNATURE", purchase.signature);
            setResult(RESULT_OK, answer);
        }
        finish();
    }
}
