/*
 * Sends the two order requests as JSON POSTs through NetworkManager and reports each outcome to
 * the caller's listener on a small result object. createOrder posts device type, amount, currency,
 * IP address, product id and a quantity to /orders, then hands back the server's order_id. payment
 * posts a purchase's approval code, response code, amount, currency and signature to
 * /orders/payments, and carries any server errorMessage back to the caller. The order id for
 * payment is taken from the purchase's DeveloperPayload. The class is a singleton reached through
 * getInstance and keeps no state between requests.
 */
package com.melderia.android.billing;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.Utils;

import org.json.JSONObject;

public class Order {

	private static Order instance = new Order();

	public static Order getInstance() {
		return instance;
	}

	public interface OnOrderListener {
		void onComplete(OrderResult result);
	}

	public interface OnPaymentListener {
		void onComplete(PaymentResult result);
	}

	/**
	 * These are inner, non-static classes, so they are built only inside Order. IsSuccess is true
	 * only when the result comes from a success callback.
	 */
	public class OrderResult {
		public boolean IsSuccess;
		public String OrderId;
	}

	public class PaymentResult {
		public boolean IsSuccess;
		public String Message;
	}

	private static final String TAG = "Order";

	private Order() {
	}

	public void createOrder(Context context, String productId, String amount,
			String currency, final OnOrderListener listener) {
		SafeJSONObject param = new SafeJSONObject();
		param.put("platform_type", "android");
		param.put("app_type",
				Utils.isTabletDevice(context) ? "tablet" : "phone");
		param.put("order_amount", amount);
		param.put("order_currency", currency);
		param.put("remote_ip", Utils.getIPAddress());
		param.put("order_product_id", productId);
		// Amount and quantity are sent as strings, and quantity is "1" for every order.
		param.put("order_quantity", "1");

		NetworkManager.post(context, TAG, "/orders", param,
				new NetworkInterface() {
					@Override
					public void onSuccess(JSONObject response) {
						ODKLog.d(TAG, "createOrder success");
						String resultText = null;
						try {
							resultText = response.getString("order_id");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// When the response has no string order_id, the method returns here and
						// the listener is never called, so a caller waiting on it gets no answer.
						if (resultText == null) {
							return;
						}
						OrderResult result = new OrderResult();
						result.IsSuccess = true;
						result.OrderId = resultText;
						listener.onComplete(result);
					}

					@Override
					public void onFailure(JSONObject response) {
						ODKLog.d(TAG, "createOrder onFailure");
						OrderResult result = new OrderResult();
						result.IsSuccess = false;
						listener.onComplete(result);
					}

					@Override
					public void onError(VolleyError e) {
						ODKLog.d(TAG, "createOrder onError");
						OrderResult result = new OrderResult();
						result.IsSuccess = false;
						listener.onComplete(result);
					}
				});
	}

	// Set receipt.
	public void payment(Context context, Billing.PurchaseInfo purchaseInfo,
			final OnPaymentListener listener) {
		ODKLog.d("PPV", "ApprovalCode: " + purchaseInfo.ApprovalCode
				+ ", ResponseCode: " + purchaseInfo.ResponseCode);
		ODKLog.d("PPV", "Receipt [" + purchaseInfo.Signature + "]");
		SafeJSONObject param = new SafeJSONObject();
		param.put("method_code", "GOOGLE");
		param.put("payment_amount", purchaseInfo.Amount);
		param.put("payment_currency", purchaseInfo.CurrencyCode);
		// Transaction, reference, AVS and CVV fields are sent as empty strings. The purchase is
		// described only by approval code, response code, amount, currency and the signature in
		// misc_data.
		param.put("transaction_id", "");
		param.put("reference_id", "");
		param.put("approval_code", purchaseInfo.ApprovalCode);
		param.put("response_code", purchaseInfo.ResponseCode);
		param.put("avs_result", "");
		param.put("cvv_result", "");
		param.put("remote_ip", Utils.getIPAddress());
		param.put("misc_data", purchaseInfo.Signature);

		ODKLog.d("PPV", "payments param " + param);

		// The order id goes in the query string and comes from DeveloperPayload, not from the JSON
		// body.
		NetworkManager.post(context, TAG,
				"/orders/payments/?order_id=" + purchaseInfo.DeveloperPayload,
				param, new NetworkInterface() {
					@Override
					public void onSuccess(JSONObject response) {
						PaymentResult result = new PaymentResult();
						result.IsSuccess = true;
						result.Message = "";
						listener.onComplete(result);
					}

					@Override
					public void onFailure(JSONObject response) {
						PaymentResult result = new PaymentResult();
						result.IsSuccess = false;
						try {
							// Message falls back to an empty string when the failure body has no
							// errorMessage.
							result.Message = response.getString("errorMessage");
						} catch (Exception e) {
							result.Message = "";
							e.printStackTrace();
						}
						listener.onComplete(result);
						ODKLog.d("PPV", "onFailure: " + response);
					}

					@Override
					public void onError(VolleyError e) {
						ODKLog.d("PPV", "onError: " + e);
						PaymentResult result = new PaymentResult();
						result.IsSuccess = false;
						result.Message = "";

						// A Volley error may carry the HTTP response, whose body is decoded with
						// the default charset and parsed as JSON to get errorMessage. For example,
						// a body of {"errorMessage":"x"} gives Message "x". With no response, no
						// body, invalid JSON or a missing key, Message stays empty.
						NetworkResponse resp = e.networkResponse;
						if (resp != null && resp.data != null) {
							Log.d("PPV", "statuscode " + resp.statusCode);
							Log.d("PPV", "body " + new String(resp.data));

							try {
								JSONObject json = new JSONObject(new String(
										resp.data));
								result.Message = json
										.getString("errorMessage");
							} catch (Exception ex) {
								result.Message = "";
								ex.printStackTrace();
							}
						}
						listener.onComplete(result);
					}
				});
	}
}
