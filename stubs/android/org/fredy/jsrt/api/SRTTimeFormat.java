package org.fredy.jsrt.api;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for jsrt's SRT time format: reads "hours:minutes:seconds,milliseconds" (a dot is taken
 * for the comma; fields need no zero padding, so "1:2:3,500" and "01:02:03,500" are the same
 * time) as a Date that many milliseconds after the epoch.
 */
public class SRTTimeFormat {
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    private SRTTimeFormat() {
    }

    public static Date parse(String time) throws ParseException {
        Matcher matcher = TIME.matcher(time.trim());
        if (!matcher.matches()) {
            throw new ParseException("Not an SRT time: " + time, 0);
        }
        long millis = Long.parseLong(matcher.group(1)) * 3600000L
                + Long.parseLong(matcher.group(2)) * 60000L
                + Long.parseLong(matcher.group(3)) * 1000L
                + Long.parseLong(matcher.group(4));
        return new Date(millis);
    }
}
