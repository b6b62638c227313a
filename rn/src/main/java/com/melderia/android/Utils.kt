package com.melderia.android

import android.content.res.Resources
import android.util.TypedValue

object Utils {
    /**
     * Pixels for a dp value at the screen's density; no context is needed, the system's metrics are those of the
     * screen.
     */
    fun dipToPixels(dipValue: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, Resources.getSystem().displayMetrics)
    }
}
