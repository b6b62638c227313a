/*
 * Callback through which BillingView reports a completed, paid purchase.
 */
package com.melderia.android.billing;

public interface BillingViewListener {
    void onPurchaseComplete(boolean purchased);
}
