package com.melderia.android.playback

/**
 * Seeks one SEEK_TIME_UNIT in a direction; offsets of quick repeats add up in the controller's seekOffset while the
 * indication shows.
 */
class SeekActions(val controller: PlaybackController) : (SeekDirection) -> Unit {
    private val seekOffsetLauncher = SeekOffsetLauncher(this)
    private val seekIndicationLauncher = SeekIndicationLauncher(this)

    override fun invoke(seekDirection: SeekDirection) {
        val offset = if (seekDirection == SeekDirection.SEEK_FORWARD) PlaybackController.SEEK_TIME_UNIT else -PlaybackController.SEEK_TIME_UNIT
        // seekOffset is the running total the indicator shows; the seek job gets only this tap's
        // offset.
        controller.seekOffset += offset
        // A pending seek job is cancelled; the new one applies its own offset to the position read
        // when it runs.
        controller.previousSeekRequest?.cancel()
        controller.previousSeekRequest = seekOffsetLauncher(offset)
        // Cancelling the old indicator job also skips its hide and seekOffset reset, so the total
        // keeps growing.
        controller.previousIndicatorRequest?.cancel()
        controller.previousIndicatorRequest = seekIndicationLauncher(SeekIndication(seekDirection, controller.seekOffset, 1000))
    }
}
