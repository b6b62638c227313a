/*
 * Makes a TextView that always uses Roboto Regular, loaded from assets once and cached in slot 1
 * of a public static array. All ODKTextView instances share this cache, and other code can read
 * it. Every constructor calls init.
 */
package com.melderia.android.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melderia.android.UserPreferences;

public class ODKTextView  extends TextView {
	
	public static Typeface[] typeface = new Typeface[4];
	
	public ODKTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public ODKTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public ODKTextView(Context context) {
		
		super(context);
		
		init();
	}
	
	void init() {
		UserPreferences.getInstance().getLanguage();
		if (typeface[1] == null)
		{
			typeface[1] = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
		}
		
		this.setTypeface(typeface[1]);
	}
}
