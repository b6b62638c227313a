/*
 * Makes a MediaRouteButton whose context is wrapped in a theme chosen from the darkTheme styleable
 * attribute. getThemedContext is static because it runs inside the call to super, before the
 * instance exists. The shorter constructors pass a null attribute set and the default
 * mediaRouteButtonStyle.
 */
package com.melderia.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.melderia.android.R;

public class ODKMediaRouteButton extends MediaRouteButton {

	private static final String TAG = "ODKMediaRouteButton";

	public ODKMediaRouteButton(Context context) {
		this(context, null);
	}

	public ODKMediaRouteButton(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.mediaRouteButtonStyle);
	}

	public ODKMediaRouteButton(Context context, AttributeSet attrs, int defStyle) {
		super(getThemedContext(context, attrs), attrs, defStyle);
	}

	private static Context getThemedContext(Context context, AttributeSet attrs) {
		
		boolean customPopup = false;
		// With no darkTheme attribute, no index matches and customPopup stays false.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ODKMediaRouteButton);
		int indexCount = a.getIndexCount();
		for (int i = 0; i < indexCount; ++i) {
		    int attr = a.getIndex(i);
		    switch (attr)
		    {
		    case R.styleable.ODKMediaRouteButton_darkTheme:
		    	customPopup = a.getBoolean(attr, false);
		        break;
		    }
		}
		// The TypedArray is recycled before the theme is chosen, since only the boolean read from
		// it is needed.
		a.recycle();
		
		// false selects the MediaRouter light theme with a dark control panel, and true selects
		// the AppCompat theme.
		if (customPopup == false ) {
		    return new ContextThemeWrapper(
		            context, R.style.Theme_MediaRouter_Light_DarkControlPanel);
		} else {
			return new ContextThemeWrapper(
		            context, R.style.Theme_AppCompat);
		}
	}
}
