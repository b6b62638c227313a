package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Play Store in-app billing service (API 3). It answers unpaid: nothing is owned,
 * and the buy screen (InAppBillingStandInPurchaseActivity) comes back user-cancelled. Only a
 * test's own call to setPurchaseForTest makes a purchase; nothing in the app calls it.
 *
 * Store rules: a sku ending in a price ("ppv_4_99", "ppv.4.99") is on sale at that price in USD;
 * any other sku is not on sale (no details, and a buy is refused as unavailable). A buy of an
 * owned sku is refused as already owned; consuming a purchase token removes that purchase. The signature is a
 * SHA-256 digest of the purchase data (the stand-in store holds no signing key).
 */
public class InAppBillingStandInService extends Service {
    static final int BILLING_OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_UNAVAILABLE = 4;
    static final int DEVELOPER_ERROR = 5;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    private static final Pattern PRICE_SUFFIX = Pattern.compile("(\\d+)[._](\\d\\d)$");

    /** Skus the simulated user buys when the buy screen asks. */
    private static final Set<String> approvedSkus = new HashSet<String>();
    /** Owned purchases by purchase token, in purchase order. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static int purchaseCount;

    static class Purchase {
        String sku;
        String type;
        String token;
        String data;
        String signature;
    }

    /**
     * Test hook: from now on the simulated user buys sku when the buy screen asks, so that screen
     * comes back bought (RESULT_OK) and the purchase, with the app's own developer payload, is
     * owned until consumed.
     */
    public static synchronized void setPurchaseForTest(String sku) {
        approvedSkus.add(sku);
    }

    /** Test hook: back to the unpaid store, with no approvals and nothing owned. */
    public static synchronized void resetForTest() {
        approvedSkus.clear();
        owned.clear();
    }

    /** The buy screen's answer: the new purchase if the user buys sku, or null if cancelled. */
    static synchronized Purchase buy(String packageName, String sku, String type, String developerPayload) {
        if (!approvedSkus.contains(sku) || isOwned(sku)) {
            return null;
        }
        return addPurchase(packageName, sku, type, developerPayload);
    }

    private static Purchase addPurchase(String packageName, String sku, String type, String developerPayload) {
        purchaseCount++;
        Purchase purchase = new Purchase();
        purchase.sku = sku;
        purchase.type = type;
        purchase.token = "stand-in-token-" + purchaseCount + "-" + sku;
        try {
            JSONObject data = new JSONObject();
            data.put("orderId", "GPA.STAND-IN-" + purchaseCount);
            data.put("packageName", packageName);
            data.put("productId", sku);
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", 0);
            data.put("developerPayload", developerPayload == null ? "" : developerPayload);
            data.put("purchaseToken", purchase.token);
            purchase.data = data.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchase.data.getBytes(Charset.forName("UTF-8")));
            purchase.signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        owned.put(purchase.token, purchase);
        return purchase;
    }

    private static boolean isOwned(String sku) {
        for (Purchase purchase : owned.values()) {
            if (purchase.sku.equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /** The sku's price in micros, or -1 for a sku that is not on sale. */
    static long priceMicros(String sku) {
        Matcher matcher = PRICE_SUFFIX.matcher(sku);
        if (matcher.find()) {
            return Long.parseLong(matcher.group(1)) * 1000000L + Long.parseLong(matcher.group(2)) * 10000L;
        }
        return -1;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null) {
                result.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
                return result;
            }
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skus) {
                long micros = priceMicros(sku);
                if (micros < 0) {
                    continue;
                }
                try {
                    JSONObject detail = new JSONObject();
                    detail.put("productId", sku);
                    detail.put("type", type);
                    // The price text is always US-formatted dollars, where Play formats it for the
                    // user's locale and currency.
                    detail.put("price", String.format(Locale.US, "$%d.%02d", micros / 1000000L, micros % 1000000L / 10000L));
                    detail.put("price_amount_micros", micros);
                    detail.put("price_currency_code", "USD");
                    details.add(detail.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            result.putInt("RESPONSE_CODE", BILLING_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            if (priceMicros(sku) < 0) {
                result.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
                return result;
            }
            synchronized (InAppBillingStandInService.class) {
                if (isOwned(sku)) {
                    result.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                    return result;
                }
            }
            Intent screen = new Intent(InAppBillingStandInService.this, InAppBillingStandInPurchaseActivity.class);
            screen.putExtra("packageName", packageName);
            screen.putExtra("sku", sku);
            screen.putExtra("type", type);
            screen.putExtra("developerPayload", developerPayload);
            result.putInt("RESPONSE_CODE", BILLING_OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingStandInService.this, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is returned: all owned
            // purchases of the type come back at once, where Play may page them.
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (InAppBillingStandInService.class) {
                for (Purchase purchase : owned.values()) {
                    if (purchase.type.equals(type)) {
                        skus.add(purchase.sku);
                        data.add(purchase.data);
                        signatures.add(purchase.signature);
                    }
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", BILLING_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingStandInService.class) {
                return owned.remove(purchaseToken) != null ? BILLING_OK : ITEM_NOT_OWNED;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
