/*
 * Describes one seek by its direction, offset and indication time.
 */
package com.melderia.android.playback

class SeekIndication(val seekDirection: SeekDirection,
                     val offsetInMilliSeconds: Int,
                     val indicationTimeInMilliSeconds: Int) {
    /**
     * Integer division truncates toward zero, so 1999 ms gives 1 and -1500 ms gives -1.
     */
    val offsetInSeconds: Int = offsetInMilliSeconds / 1000
}
