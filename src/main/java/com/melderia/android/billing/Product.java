/*
 * Singleton whose retriveProduct ignores productId and answers later on the main thread, always
 * with a ProductInfo whose fields are all null.
 */
package com.melderia.android.billing;

import android.os.Handler;
import android.os.Looper;

public class Product {

	/**
	 * An inner, non-static class whose string fields default to null.
	 */
	public class ProductInfo {
		public String ProgramId;
		public String PlusPriceId;
		public String NonPlusPriceId;
		public String Title;
		public String Description;
	}

	public interface OnProductListener {
		void onComplete(ProductInfo info);
	}

	private static Product instance = new Product();

	public static Product getInstance() {
		return instance;
	}

	private Product() {
	}

	public void retriveProduct(String productId,
			final OnProductListener listener) {

		// Delivers an empty ProductInfo on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new ProductInfo());
			}
		});
	}
}
