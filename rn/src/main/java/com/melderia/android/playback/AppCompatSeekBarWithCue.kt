/*
 * A seek bar that also draws yellow cue-point markers over its track, after the normal seek bar
 * drawing. The markers are placed along the width left after an 8dp margin on each side.
 * setCuePoints queues the new list on the view's message queue, and onDraw reads that list on each
 * draw. A null list draws no markers.
 */
package com.melderia.android.playback

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatSeekBar

internal class AppCompatSeekBarWithCue(context: Context, attrs: AttributeSet?) :
    AppCompatSeekBar(context, attrs) {

    /**
     * Cue positions in the same units as max; a negative value means the end of the bar.
     */
    private var cuePoints: List<Float>? = null
    private val paint = Paint()
    /**
     * Horizontal inset on each side, converted from dp to pixels.
     */
    private val margin: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics
    )
    private val indicatorHalfWidth = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics
    )
    private val indicatorHalfHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics
    )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no cue list set, only the normal seek bar is drawn.
        val cp = cuePoints ?: return
        val max = max
        val w = measuredWidth.toFloat()
        val pw = w - margin * 2

        // Draw cue points
        val top = ((measuredHeight / 2) - indicatorHalfHeight).toInt()
        val bottom = ((measuredHeight / 2) + indicatorHalfHeight).toInt()
        paint.color = Color.YELLOW
        paint.style = Paint.Style.FILL
        for (_cp in cp) {
            var cpv = _cp
            if (cpv < 0) { // A negative cue point is put at the end of the seek bar
                cpv = max.toFloat()
            }
            // Maps the cue value onto the drawable width. For example, at density 1 with width
            // 316, pw is 300; with max 100, a cue of 50 gives cpp 150 and a marker from 157 to
            // 159.
            val cpp = cpv * pw / max
            val left = cpp - indicatorHalfWidth + margin
            val right = cpp + indicatorHalfWidth + margin
            val rect = Rect(left.toInt(), top, right.toInt(), bottom)
            canvas?.drawRect(rect, paint)
        }
    }

    fun setCuePoints(cp: List<Float>?) {
        // The assignment runs on the view's message queue, so it takes effect from a later draw.
        post {
            cuePoints = cp
        }
    }
}
