/*
 * Extends MagicTextView with only the single-Context constructor, for creation in code.
 */
package com.melderia.android.common;

import android.content.Context;

import com.qwerjk.better_text.MagicTextView;

public class SubtitleTextView extends MagicTextView {
	
	public SubtitleTextView(Context context) {
		super(context);
	}

}
