/*
 * Singleton that keeps the billing service interface in iInAppBillingService. The field is set
 * when its ServiceConnection connects and reset to null on disconnect, so it is null whenever no
 * connection is live.
 */
package com.melderia.android.common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

// Hold Connection with Google.
public class Billing {

	private static Billing mInstance = new Billing();

	public static Billing getInstance() {
		return mInstance;
	}

	IInAppBillingService iInAppBillingService;

	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			iInAppBillingService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			iInAppBillingService = null;
		}
	};
}
