package org.fredy.jsrt.api;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for jsrt's SRT entry: one subtitle cue with its number, the time span it shows in
 * (milliseconds from the start of the video, as Dates from SRTTimeFormat) and its text lines.
 */
public class SRT {
    public final int number;
    public final Date startTime;
    public final Date endTime;
    public final List<String> text;

    public SRT(int number, Date startTime, Date endTime, List<String> text) {
        this.number = number;
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = Collections.unmodifiableList(text);
    }
}
