/*
 * Shows subtitles as an overlay on a video: it downloads a WebVTT file on a background task,
 * parses it into timed cues, and every 500 ms shows the cue that covers the video's current
 * position as HTML text. A call to load resets the state and installs a new, empty cue list, which
 * the background parse then fills. The main thread sets isLoaded only while that list is still the
 * current one. A call to unload only raises a flag, and the next polling tick acts on it by
 * emptying the list. getSubtitle resumes its search from the last cue it found, so during normal
 * playback each lookup moves only a step or two.
 */
package com.melderia.android.playback

import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.brightcove.player.view.BrightcoveVideoView
import com.melderia.android.R
import com.melderia.android.Utils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Matcher

class SubtitleView(context: Context) : TextView(context) {

    /**
     * Position in textList where getSubtitle starts its search. It is reset to 0 whenever a new
     * list is installed.
     */
    private var index: Int = 0

    private var isLoaded: Boolean = false

    /**
     * Set by unload and cleared by update once update has emptied the list. While it is set, load
     * defers itself.
     */
    private var isUnloadRequested: Boolean = false

    private var textList = ArrayList<PlaybackSubtitle>()

    /**
     * Source of currentPosition for polling. While it is null, update leaves the shown text
     * unchanged.
     */
    var bcovVideoView: BrightcoveVideoView? = null

    init {
        // The first tick runs during construction, and every later tick comes from the postDelayed
        // inside update.
        update()
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        setTextColor(resources.getColor(R.color.white))
        setShadowLayer(1.5f, -1.0f, 1.0f, Color.BLACK)
        setTextSize(TypedValue.COMPLEX_UNIT_PT, 9f)
        layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT).apply {
            setMargins(
                    Utils.dipToPixels(30f).toInt(),
                    Utils.dipToPixels(30f).toInt(),
                    Utils.dipToPixels(30f).toInt(),
                    Utils.dipToPixels(60f).toInt())
        }
    }

    //region public method
    fun load(path: String) {
        // If the pending unload were applied after this load, update would replace the new list
        // with an empty one, so load reposts itself until the flag has been cleared.
        if (isUnloadRequested) {
            this.post {
                load(path)
            }
            return
        }
        index = 0
        val list = ArrayList<PlaybackSubtitle>()
        textList = list
        isLoaded = false
        // Parsing runs on a background thread into this load's own list; the main thread marks it
        // loaded only while it is still the current list, and getSubtitle waits for isLoaded.
        doAsync {
            val inputStream: InputStream = URL(path).openConnection().apply {
                connect()
            }.getInputStream()
            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            var line = reader.readLine()
            // Parsing happens only when the first line is WEBVTT, optionally preceded by a BOM and
            // followed by a space or tab plus any text. Otherwise the list stays empty but is
            // still marked loaded.
            if (line != null && "\ufeff?WEBVTT((\\u0020|\t).*)?\$".toPattern().matcher(line).matches()) {
                var num = 0
                var startString: String?
                var matcher: Matcher
                do {
                    // A timing line without parsable times keeps both times at zero, an empty
                    // interval, so that cue can never match.
                    var startTime = parseTimeString("00:00:00.000")
                    var endTime = parseTimeString("00:00:00.000")
                    val textBuilder = StringBuilder()
                    startString = reader.readLine()
                    // skip the lines without a timing arrow (blank lines, cue identifier)
                    while (startString != null && "^(?!.*(-->)).*$".toPattern().matcher(startString).find()) {
                        startString = reader.readLine()
                    }
                    var endString: String?
                    if (startString != null) {
                        // The first match is the start time and the second is the end time, with
                        // hours optional. For example, "01:02.500 --> 01:04.000" yields two
                        // mm:ss.SSS strings.
                        matcher = "(\\d+:)?[0-5]\\d:[0-5]\\d\\.\\d{3}".toPattern().matcher(startString)
                        if (matcher.find()) {
                            startTime = parseTimeString(matcher.group())
                        }
                        if (matcher.find()) {
                            endTime = parseTimeString(matcher.group())
                        }
                        // The cue text runs until a blank line or the end of the file, and its
                        // lines are joined with <br /> so that Html.fromHtml renders the line
                        // breaks.
                        do {
                            endString = reader.readLine()
                            if (endString == null) {
                                break
                            }
                            if (endString.isEmpty()) {
                                break
                            }
                            if (textBuilder.isNotEmpty()) {
                                textBuilder.append("<br />")
                            }
                            textBuilder.append(endString)
                        } while (true)
                        // Numbers count from 1 in file order.
                        list.add(PlaybackSubtitle(number = ++num, startTime = startTime, endTime = endTime, text = textBuilder.toString()))
                        Log.d("Playback", "SUBTITLE $num/$startTime/$endTime/$textBuilder")
                    }
                } while (startString != null)
            } else {
                Log.e("Playback", "unsupported format = $path")
            }
            reader.close()
            // This check runs on the main thread, the same thread as update, so an older load that
            // finishes after a newer one has started cannot mark the newer list as loaded.
            Handler(Looper.getMainLooper()).post {
                if (textList === list) isLoaded = true
            }
        }
    }

    fun unload() {
        isUnloadRequested = true
    }
    //endregion

    //region private method
    private fun update() {
        // Reschedules itself before doing any work, through the view, so polling pauses while the
        // view is detached from its window and goes on when it is attached again.
        postDelayed({
            update()
        }, 500)

        if (isUnloadRequested) {
            textList = ArrayList()
            isUnloadRequested = false
        }

        bcovVideoView?.let {
            val position = it.currentPosition.toLong()
            getSubtitle(position)?.let { subtitle ->
                val text = subtitle.text
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    this.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                else
                    @Suppress("DEPRECATION")
                    this.text = Html.fromHtml(text)
            } ?: run {
                this.text = ""
            }
        }
    }

    private fun getSubtitle(cur: Long?): PlaybackSubtitle? {
        if (!isLoaded) {
            return null
        }
        // A lookup needs a position, a non-empty list and no pending unload.
        val ms = cur?.takeIf { textList.size != 0 && !isUnloadRequested } ?: return null
        // The position is rebuilt as H:m:s.SSS so that it parses the same way as the cue times.
        // For example, 83450 ms becomes "0:1:23.450".
        val time = parseTimeString("${ms / 3600000}:${ms % 3600000 / 60000}:${(ms % 3600000 % 60000) / 1000}.${ms % 3600000 % 60000 % 1000}")
        while (true) {
            val cue = textList[index]
            if (cue.startTime.time <= time.time && time.time < cue.endTime.time) {
                return cue
            }
            // If the position is after this cue's start, the search moves forward; otherwise it
            // moves back.
            val direction = if (time.time > cue.startTime.time) 1 else -1
            if (index + direction < 0 || index + direction >= textList.size) {
                return null
            }
            val nextCue = textList[index + direction]
            // The search stops when the neighbouring cue is also on the far side of the position,
            // which means the position falls in a gap. For example, with cues at 1–4 s and 6–8 s
            // and a position of 5 s, moving forward finds a start of 6 s and returns null.
            if (direction < 0 && nextCue.endTime.time < time.time || direction > 0 && nextCue.startTime.time > time.time) {
                return null
            }
            // step towards the cue covering the current position and check it again
            index += direction
        }
    }

    private fun parseTimeString(timeString: String): Date {
        // Two colon-separated fields means there is no hours part, since WebVTT allows hours to be
        // left out.
        val format = if (timeString.split(":").size == 2) {
            SimpleDateFormat("mm:ss.SSS")
        } else {
            SimpleDateFormat("HH:mm:ss.SSS")
        }
        return format.parse(timeString)
    }
    //endregion

    //region async task
    private class doAsync(val handler: () -> Unit): AsyncTask<Void, Void, Void>() {
        /**
         * The task starts as soon as it is constructed, so writing doAsync { } both creates and
         * runs it.
         */
        init {
            execute()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // A subtitle file that can't be read leaves the subtitles empty.
            try {
                handler()
            } catch (e: IOException) {
                Log.e("Playback", "subtitle load failed $e")
            }
            return null
        }
    }
    //endregion

    private class PlaybackSubtitle(val number: Int, val startTime: Date, val endTime: Date, val text: String) : Comparable<PlaybackSubtitle> {
        /**
         * Cues are ordered by their number, which is their order in the file.
         */
        override operator fun compareTo(other: PlaybackSubtitle): Int {
            return this.number.compareTo(other.number)
        }

        /**
         * Two cues are equal when their numbers match, whatever their times or text.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other)
                return true
            if (javaClass != other!!.javaClass)
                return false
            val sub = other as PlaybackSubtitle?
            if (number != sub!!.number)
                return false
            return true
        }
    }
}
