/*
 * Full-size container for ad controls; being clickable, it consumes touches instead of passing
 * them to the views beneath.
 */
package com.melderia.android.googleIMA

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout

class AdsControlsView(context: Context) : ConstraintLayout(context) {
    init {
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        isClickable = true
    }
}
