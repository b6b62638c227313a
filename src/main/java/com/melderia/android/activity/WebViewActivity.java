package com.melderia.android.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.android.common.SingleFragmentActivity;
import com.melderia.android.fragment.main.ChromecastTransparentFragment;
import com.melderia.android.fragment.webview.WebViewFragment;

/**
 * WebView Activity
 */
public class WebViewActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new WebViewFragment();
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Adds a fragment with no view under the tag "CAST", next to the web view fragment
		// supplied by createFragment, unless a recreated activity has it back already.
		if (getFragmentManager().findFragmentByTag("CAST") == null) {
			ChromecastTransparentFragment chromecastFragment = new ChromecastTransparentFragment();
			android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(chromecastFragment, "CAST");
			// The commit runs asynchronously, so the fragment is not yet attached when onCreate
			// returns.
			transaction.commit();
		}
	}
}
