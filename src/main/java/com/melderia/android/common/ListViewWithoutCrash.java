/*
 * Makes a ListView that catches IllegalStateException thrown while a touch event is dispatched. It
 * logs the exception, keeps the current scroll position and reports the event as consumed.
 */
package com.melderia.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ListViewWithoutCrash extends ListView {

	    public ListViewWithoutCrash(Context context) {
	    	
	        super(context);
	    }

	    public ListViewWithoutCrash(Context context, AttributeSet attrs) {
	    	
	        super(context, attrs);
	    }

	    @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	        try {
	        	
	            return super.dispatchTouchEvent(ev);
	        } catch (IllegalStateException e) {
	        	
	            Log.e("ListViewWithoutCrash", "PREVENT CRASH!!!");

	            // Re-applies the first visible row and its pixel offset so the list stays in
	            // place. The offset is 0 when there is no child view.
	            int position = getFirstVisiblePosition();
	            View itemView = getChildAt(0);
	            int top = (itemView == null) ? 0 : itemView.getTop();
	            setSelectionFromTop(position, top);

	            return true;  // LIE (Pretend we handled it)
	        }
	    }
	}
