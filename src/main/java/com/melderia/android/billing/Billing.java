/*
 * Wraps the store's in-app billing service (API version 3) in one shared instance. init binds to
 * the service, and queryPrice looks up a product's display and numeric price. requestPurchase and
 * requestSubscription launch the buy flow on the Activity passed to init. postPurchaseProcess and
 * getSubscription read owned items back and turn each into a Base64 receipt, and finish consumes a
 * purchase token once the caller has handled it. The service reference is filled in asynchronously
 * by the connection callback, and only queryPrice waits for it; the other calls, if made earlier,
 * hit a null service inside their try blocks and take their failure path.
 */
package com.melderia.android.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.melderia.android.common.ODKLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class Billing {
    private static final String TAG = "BillingActivity";

    /**
     * Created eagerly when the class loads, and the private constructor leaves getInstance as the
     * only way to reach it, so context, listener and service reference are shared by every caller.
     */
    private static Billing instance = new Billing();
    /**
     * Passed to BillingListener.onFail whenever getPrice yields no PriceInfo, whatever the
     * underlying cause was.
     */
    private static final int PRICE_FAIL_CODE = -1;

    /**
     * Last listener handed to requestPurchase, requestSubscription or checkPurchase; each call
     * replaces the previous one, and only postPurchaseProcess invokes it.
     */
    private PurchaseListener purchaseListener;
    /**
     * Set by init; used for the package name and for binding, and cast to Activity by the purchase
     * requests to start the buy intent.
     */
    private Context context;

    /**
     * Filled by getPrice from one DETAILS_LIST entry: Price is the store's display string, while
     * NumericPrice is derived from the micros amount.
     */
    public class PriceInfo {
        public String PriceId;
        public String Price;
        public float NumericPrice;
        public String CurrencyCode;
    }

    /**
     * Built by postPurchaseProcess and getSubscription. DeveloperPayload, Amount and CurrencyCode
     * come from splitting the payload written by the request methods, and Signature holds the
     * Base64 receipt rather than the raw signature.
     */
    public class PurchaseInfo {
        public String ApprovalCode;
        public String DeveloperPayload;
        public String Amount;
        public String PurchaseToken;
        public String ResponseCode;
        public String Signature;
        public String CurrencyCode;
    }

    public interface PurchaseListener {
        void onComplete(PurchaseInfo purchase);
    }

    /**
     * onFail receives PRICE_FAIL_CODE, and onComplete receives the price found for the requested
     * id.
     */
    public interface BillingListener {
        void onFail(int errorCode);
        void onComplete(PriceInfo result);
    }

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; queryPrice polls
     * it, while the other methods read it directly.
     */
    IInAppBillingService iInAppBillingService = null;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            iInAppBillingService = null;
            ODKLog.d(TAG, "onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // asInterface turns the raw binder into the typed billing interface that every request
            // method calls.
            iInAppBillingService = IInAppBillingService.Stub.asInterface(service);
            ODKLog.d(TAG, "onServiceConnected");
        }
    };

    public static Billing getInstance() {
        return instance;
    }

    private Billing() {
    }

    /**
     * Binding is asynchronous: bindService returns before the connection exists, so
     * iInAppBillingService stays null until the callback fires.
     */
    public void init(Context c) {
        context = c;

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");

        // Restricting the implicit bind intent to the store package makes it resolve only to that
        // app's service.
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void deinit() {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
    }

    /**
     * If the service is not bound yet, this reschedules itself on the main thread every 500 ms
     * until it is, so the listener may be called later and on the main thread. Once the service is
     * bound, the lookup and callback run synchronously on the calling thread.
     */
    public void queryPrice(final String priceId, final BillingListener listener) {
        if (iInAppBillingService == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryPrice(priceId, listener);
                }
            }, 500);

            return;
        }

        PriceInfo priceInfo = getPrice(priceId);

        if (priceInfo == null) {
            listener.onFail(PRICE_FAIL_CODE);
        } else {
            listener.onComplete(priceInfo);
        }
    }

    /**
     * Asks the service for details of the single id as an in-app item and converts the reply. It
     * returns null when the remote call throws, when no bundle comes back, or when RESPONSE_CODE
     * is non-zero.
     */
    private PriceInfo getPrice(String priceId) {
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(priceId);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        Bundle skuDetails = null;
        try {
            skuDetails = iInAppBillingService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (skuDetails == null) {
            return null;
        }

        int response = skuDetails.getInt("RESPONSE_CODE");

        ODKLog.v(TAG, "queryPrice response " + response);

        if (response == 0) {
            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
            ODKLog.d("Billing", "Price Info = " + responseList);

            PriceInfo info = null;

            // Each entry overwrites info, so with several entries the last one parsed wins; only
            // one id is requested here.
            for (String thisResponse : responseList) {
                try {
                    JSONObject object = new JSONObject(thisResponse);

                    info = new PriceInfo();
                    info.PriceId = object.getString("productId");
                    info.Price = object.getString("price");
                    // Micros convert to units by dividing by one million: 4990000 becomes 4.99f.
                    info.NumericPrice = object.getLong("price_amount_micros") / 1000000.0f;
                    info.CurrencyCode = object.getString("price_currency_code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return info;
        }

        return null;
    }

    /**
     * Encodes orderId, price and currency into the developer payload, then launches the buy intent
     * on the Activity with request code 1001, whose result arrives in that Activity's
     * onActivityResult. The purchase listener is not called here, only later through
     * postPurchaseProcess.
     */
    public void requestPurchase(String skuid, String price, String currency, String orderId, PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;

        // Comma-joined so postPurchaseProcess can split it back: orderId "A17", price "4.99" and
        // currency "USD" give "A17,4.99,USD", which splits into A17, 4.99 and USD. A comma inside
        // any part shifts the later fields.
        String developerPayload = orderId + "," + price + "," + currency;
        Bundle buyIntentBundle = null;
        try {
            buyIntentBundle = iInAppBillingService.getBuyIntent(3, context.getPackageName(), skuid, "inapp", developerPayload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No bundle means the remote call failed, and the method returns without notifying the
        // listener.
        if (buyIntentBundle == null)
            return;
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        try {
            ((Activity)context).startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0),
                Integer.valueOf(0), Integer.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as requestPurchase but for the subscription item type, with request code 1002 and
     * a two-part payload of orderId and amount, so no currency is carried.
     */
    public void requestSubscription(String skuid, String amount, String orderId, PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;

        String developerPayload = orderId + "," + amount;
        Bundle buyIntentBundle = null;
        try {
            buyIntentBundle = iInAppBillingService.getBuyIntent(3, context.getPackageName(), skuid, "subs", developerPayload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (buyIntentBundle == null)
            return;
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        try {
            ODKLog.v ("PPV", "request code: " + 1002);
            ((Activity)context).startIntentSenderForResult(pendingIntent.getIntentSender(), 1002, new Intent(), Integer.valueOf(0),
                    Integer.valueOf(0), Integer.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists owned subscriptions and returns the Base64 receipt of the last entry that parsed. It
     * returns "<ERROR>" when the query fails, reports a non-zero code or lists no items; if every
     * entry fails to parse, Signature is never set and null is returned.
     */
    public String getSubscription() {
        PurchaseInfo info = new PurchaseInfo();

        Bundle ownedItems = null;
        try {
            ownedItems = iInAppBillingService.getPurchases(3, context.getPackageName(), "subs", null);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // -1 remains when no bundle came back, so the response code is never read in that case.
        int response = -1;

        if (ownedItems != null)
            response = ownedItems.getInt("RESPONSE_CODE");

        if (ownedItems == null || response != 0) {
            info.PurchaseToken = "";
            info.DeveloperPayload = "";
            info.Signature = "";
            info.Amount = "0";
            info.ApprovalCode = "";
            info.ResponseCode = Integer.toString(response);

            return "<ERROR>";
        }

        ArrayList<String> purchaseItemList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList    = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

        if (purchaseDataList.size() == 0)
            return "<ERROR>";

        // The three lists are read in parallel: index i of each describes the same purchase.
        for (int i = 0; i < purchaseDataList.size(); i++) {
            String purchaseData = purchaseDataList.get(i);
            String signature = signatureList.get(i);
            String sku = purchaseItemList.get(i);

            ODKLog.d("PPV", "PurchasedData: " + purchaseData);
            ODKLog.d("PPV", "Signature: " + signature);
            ODKLog.d("PPV", "SKU " + sku);

            try {
                JSONObject receiptObject = new JSONObject();
                // The receipt is the purchase JSON Base64-encoded and paired with its signature in
                // a JSON object, and that object is Base64-encoded again; NO_WRAP keeps both
                // encodings on a single line.
                receiptObject.put("receipt", android.util.Base64.encodeToString(purchaseData.getBytes(), android.util.Base64.NO_WRAP));
                receiptObject.put("signature", signature);

                String receipt = android.util.Base64.encodeToString(receiptObject.toString().getBytes(), android.util.Base64.NO_WRAP);
                ODKLog.d("PPV", "receipt: " + receipt);

                JSONObject object = new JSONObject(purchaseData);
                String proTransactionId = object.getString("developerPayload");
                ODKLog.d("PPV", "payload " + proTransactionId);

                String[] ids = proTransactionId.split(",");

                info.PurchaseToken = object.getString("purchaseToken");
                info.DeveloperPayload = ids.length > 0 ? ids[0] : "";
                info.Signature = receipt;
                info.Amount = ids.length > 1 ? ids[1] : "";
                info.ApprovalCode = "";
                info.ResponseCode = Integer.toString(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info.Signature;
    }

    /**
     * Returns true when postPurchaseProcess delivered nothing, because the query failed or no
     * items were owned, and false when an owned purchase was passed to the listener.
     */
    public boolean checkPurchase(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
        return !postPurchaseProcess();
    }

    /**
     * Reads owned in-app items, builds a receipt for each, and calls the stored listener once with
     * the last entry that parsed; returns true only in that case.
     */
    public boolean postPurchaseProcess() {
        PurchaseInfo info = new PurchaseInfo();

        Bundle ownedItems = null;
        try {
            ownedItems = iInAppBillingService.getPurchases(3, context.getPackageName(), "inapp", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int response = -1;

        if (ownedItems != null)
            response = ownedItems.getInt("RESPONSE_CODE");

        // On failure the listener still gets a PurchaseInfo with empty fields, Amount "0" and the
        // response code as text, except for codes 1 and 2, which return without any callback.
        if (ownedItems == null || response != 0) {
            info.PurchaseToken = "";
            info.DeveloperPayload = "";
            info.Signature = "";
            info.Amount = "0";
            info.ApprovalCode = "";
            info.ResponseCode = Integer.toString(response);

            if (response != 1 && response != 2)
                purchaseListener.onComplete(info);

            return false;
        }

        ODKLog.d("PPV", "Owned Items " + ownedItems);
        ArrayList<String> purchaseItemList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

        // An empty list returns false without calling the listener.
        if (purchaseDataList.size() == 0)
            return false;

        for (int i = 0; i < purchaseDataList.size(); i++) {
            String purchaseData = purchaseDataList.get(i);
            String signature = signatureList.get(i);
            String sku = purchaseItemList.get(i);

            ODKLog.d("PPV", "PurchasedData: " + purchaseData);
            ODKLog.d("PPV", "Signature: " + signature);
            ODKLog.d("PPV", "SKU " + sku);

            try {
                JSONObject receiptObject = new JSONObject();
                receiptObject.put("receipt", android.util.Base64.encodeToString(purchaseData.getBytes(), android.util.Base64.NO_WRAP));
                receiptObject.put("signature", signature);

                String receipt = android.util.Base64.encodeToString(receiptObject.toString().getBytes(), android.util.Base64.NO_WRAP);
                ODKLog.d("PPV", "receipt: " + receipt);

                JSONObject object = new JSONObject(purchaseData);
                String proTransactionId = object.getString("developerPayload");
                ODKLog.d("PPV", "payload " + proTransactionId);

                String[] ids = proTransactionId.split(",");

                info.PurchaseToken = object.getString("purchaseToken");
                info.DeveloperPayload = ids.length > 0 ? ids[0] : "";
                info.Signature = receipt;
                info.Amount = ids.length > 1 ? ids[1] : "";
                // A third payload part exists only in payloads written by requestPurchase;
                // otherwise CurrencyCode is empty.
                info.CurrencyCode = ids.length > 2 ? ids[2] : "";
                info.ApprovalCode = "";
                info.ResponseCode = Integer.toString(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Called even if every entry failed to parse, in which case info holds only null fields.
        this.purchaseListener.onComplete(info);
        return true;
    }

    /**
     * Consumes the purchase so the same in-app item can be bought again. The response is only
     * logged, and it stays -1 if the call threw.
     */
    public void finish(String purchaseToken) {
        int response = -1;

        try {
            response = iInAppBillingService.consumePurchase(3, context.getPackageName(), purchaseToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ODKLog.d("PPV", "Consume Response " + response + "/" + purchaseToken);
    }
}
