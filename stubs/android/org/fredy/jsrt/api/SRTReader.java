package org.fredy.jsrt.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for jsrt's SRT reader, reading from the BufferedReader the app opens. SRT text is
 * blocks parted by blank lines: a cue number, a "start --> end" timing line (anything after the
 * end time, such as position hints, is ignored), then the text lines. A leading byte-order mark
 * is skipped; a block with no readable timing line is no cue and is left out, and a missing or
 * unreadable number is taken as the cue's place in the file.
 */
public class SRTReader {
    private SRTReader() {
    }

    /**
     * jsrt throws InvalidSRTException on a malformed block; this reader drops the block instead.
     */
    public static List<SRT> read(BufferedReader reader) throws IOException {
        List<SRT> cues = new ArrayList<SRT>();
        List<String> block = new ArrayList<String>();
        String line;
        boolean first = true;
        while ((line = reader.readLine()) != null) {
            if (first && line.startsWith("\uFEFF")) {
                line = line.substring(1);
            }
            first = false;
            if (line.trim().isEmpty()) {
                addCue(cues, block);
                block.clear();
            } else {
                block.add(line);
            }
        }
        addCue(cues, block);
        return cues;
    }

    private static void addCue(List<SRT> cues, List<String> block) {
        int timing = 0;
        while (timing < block.size() && !block.get(timing).contains("-->")) {
            timing++;
        }
        if (timing == block.size()) {
            return;
        }
        String[] times = block.get(timing).split("-->", 2);
        String[] end = times[1].trim().split("\\s+");
        SRT cue;
        try {
            int number = cues.size() + 1;
            if (timing > 0) {
                try {
                    number = Integer.parseInt(block.get(timing - 1).trim());
                } catch (NumberFormatException e) {
                    // keep the cue's place in the file
                }
            }
            cue = new SRT(number, SRTTimeFormat.parse(times[0]), SRTTimeFormat.parse(end[0]),
                    new ArrayList<String>(block.subList(timing + 1, block.size())));
        } catch (ParseException e) {
            return;
        }
        cues.add(cue);
    }
}
