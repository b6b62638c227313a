/*
 * Displays an HTML string, taken from the hosting activity's intent extra "html", in a WebView.
 * Two back controls, a text button and an image button, both pass to the activity's own back
 * handling. The content is read and loaded once in onCreateView, so it reflects whatever intent
 * the activity holds when the view is created.
 */
package com.melderia.android.fragment.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.melderia.android.R;

public class WebViewFragment extends Fragment {
	WebView mWebView;
	Button mBackButton;
	ImageButton mBackImageButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web_view, container, false);
		mWebView = (WebView) view.findViewById(R.id.webView_webView);
		mBackButton = (Button) view.findViewById(R.id.webView__backTabButton);
		
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		mBackImageButton = (ImageButton) view.findViewById(R.id.webView__backTabImageButton);
		mBackImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		// This is read from the activity rather than from fragment arguments, so the fragment
		// works only inside an activity started with this extra.
		String html = getActivity().getIntent().getStringExtra("html");
		// The markup is loaded directly as a UTF-8 text/html string instead of being fetched from
		// a URL.
		mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
		mWebView.reload();
		
		return view;
	}
}
