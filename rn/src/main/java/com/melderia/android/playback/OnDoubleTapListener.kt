/*
 * Turns raw touches on a view into single-tap and double-tap callbacks through a GestureDetector.
 * Subclasses override onSingleTap and onDoubleTap; both do nothing by default.
 */
package com.melderia.android.playback

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

open class OnDoubleTapListener internal constructor(ctx: Context) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(ctx, GestureListener())

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true claims the gesture, so the detector keeps getting the events it needs to
         * detect taps.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            this@OnDoubleTapListener.onDoubleTap(e)
            return super.onDoubleTap(e)
        }

        /**
         * Called only once the double-tap timeout passes without a second tap, so a double tap
         * never also fires onSingleTap.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            this@OnDoubleTapListener.onSingleTap(e)
            return super.onSingleTapConfirmed(e)
        }
    }

    // double tap event handler
    open fun onDoubleTap(e: MotionEvent) {}

    // single tap event handler
    open fun onSingleTap(e: MotionEvent) {}
}
