/*
 * Callback contract for an IMA ad host: it receives ad and lifecycle events, and it supplies
 * content progress on request as a pair of Long values.
 */
package com.melderia.android.googleIMA

import com.google.ads.interactivemedia.v3.api.AdEvent

interface GoogleIMAEventListener {
    fun onLoaded(cuePoints: List<Float>)
    fun onAdEvent(adEvent: AdEvent?)
    fun onCustomAdEvent(type: String)
    fun onContentProgressRequested(): Pair<Long, Long>
    fun onBackButtonEvent()
    fun onDestoryed()
}
