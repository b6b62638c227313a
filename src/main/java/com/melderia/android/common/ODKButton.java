/*
 * Makes a Button that always draws in Roboto Regular, loaded from the app assets. The typeface is
 * created on first use and cached in slot 1 of a static array shared by every ODKButton, separate
 * from ODKTextView's cache. Every constructor calls init.
 */
package com.melderia.android.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.melderia.android.UserPreferences;

public class ODKButton  extends Button {
	
	static Typeface[] typeface = new Typeface[4];
	
	public ODKButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public ODKButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public ODKButton(Context context) {
		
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
