package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the backend's media and subtitle hosts (part of stubs/server, see BackendServer):
 * makes the files the catalogue names. Images are solid PNGs, one colour per name; video is an
 * HLS master and media playlist with MPEG-TS segments of null packets (no picture); subtitles are
 * SRT or WebVTT cues made from the episode's titles.
 */
class Media {

    final Backend backend;

    Media(Backend backend) {
        this.backend = backend;
    }

    /** A file under /files/: poster/ID.png, thumb/ID.png, banner/ID.png, icon/NAME.png, video/ID/FILE. Null when the data names no such file. */
    Object[] file(String path, Map<String, String> query) throws IOException {
        String[] parts = path.split("/");
        if (parts.length == 2 && parts[1].endsWith(".png")) {
            String name = parts[1].substring(0, parts[1].length() - 4);
            boolean known;
            if (parts[0].equals("poster")) {
                known = backend.programs.containsKey(name);
            } else if (parts[0].equals("thumb") || parts[0].equals("banner")) {
                known = backend.episodes.containsKey(name);
            } else if (parts[0].equals("icon")) {
                known = name.equals("recommend") || backend.categories.containsKey(name.replaceAll("-(normal|small|micro)$", ""));
            } else {
                known = false;
            }
            if (!known) {
                return null;
            }
            return new Object[]{"image/png", png(size(query.get("w"), 64), size(query.get("h"), 64), path.hashCode())};
        }
        if (parts.length == 3 && parts[0].equals("video") && backend.episodes.containsKey(parts[1])) {
            Backend.Episode e = backend.episodes.get(parts[1]);
            int segments = Math.max(1, (e.duration + 9) / 10);
            if (parts[2].equals("master.m3u8")) {
                return new Object[]{"application/vnd.apple.mpegurl", bytes("#EXTM3U\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720\nmedia.m3u8\n")};
            }
            if (parts[2].equals("media.m3u8")) {
                StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
                for (int i = 0; i < segments; i++) {
                    int length = Math.min(10, e.duration - i * 10);
                    sb.append("#EXTINF:").append(length).append(".0,\nseg").append(i).append(".ts\n");
                }
                return new Object[]{"application/vnd.apple.mpegurl", bytes(sb.append("#EXT-X-ENDLIST\n").toString())};
            }
            if (parts[2].matches("seg\\d+\\.ts") && Integer.parseInt(parts[2].replaceAll("\\D", "")) < segments) {
                byte[] ts = new byte[188 * 8];
                for (int i = 0; i < ts.length; i += 188) {
                    // null packets: sync byte, PID 0x1FFF, payload only
                    ts[i] = 0x47;
                    ts[i + 1] = 0x1F;
                    ts[i + 2] = (byte) 0xFF;
                    ts[i + 3] = 0x10;
                }
                return new Object[]{"video/mp2t", ts};
            }
        }
        return null;
    }

    static int size(String value, int fallback) {
        try {
            return Math.max(1, Math.min(1280, Integer.parseInt(value)));
        } catch (Exception e) {
            return fallback;
        }
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** A width x height PNG in one colour. */
    static byte[] png(int width, int height, int seed) throws IOException {
        int rgb = 0x404040 | (seed & 0xBFBFBF);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        for (int y = 0; y < height; y++) {
            deflater.write(row);
        }
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }

    /** A subtitle file: kind "srt" or "vtt", name as the episode data names it (its extension is ignored). Null when unknown. */
    String subtitle(String kind, String name) {
        if (kind.equals("vtt") && name.equals("empty.vtt")) {
            return "WEBVTT\n\n";
        }
        String base = name.replaceAll("\\.[^.]*$", "");
        for (Backend.Episode e : backend.episodes.values()) {
            for (Map.Entry<String, String> entry : Backend.subtitles(e).entrySet()) {
                if (entry.getValue().replaceAll("\\.[^.]*$", "").equals(base)) {
                    return cues(kind, "[" + entry.getKey() + "] " + e.program.title, e.title, e.titleDescription);
                }
            }
        }
        return null;
    }

    /** Brightcove's playback API answer for an episode id: duration in ms, its HLS source and WebVTT text tracks. Null when unknown. */
    Map<String, Object> playback(String id, String base) {
        // The answer carries only id, name, duration, sources and text_tracks. Brightcove's
        // playback API answer has more fields, such as poster, thumbnail and description.
        Backend.Episode e = backend.episodes.get(id);
        if (e == null) {
            return null;
        }
        List<Object> tracks = new ArrayList<Object>();
        for (Map.Entry<String, String> entry : Backend.subtitles(e).entrySet()) {
            String lang = entry.getKey().equals("cn") ? "zh-CN" : entry.getKey().equals("tw") ? "zh-TW" : entry.getKey().equals("en") ? "en-US" : entry.getKey();
            tracks.add(Backend.obj("src", base + "/media.example/subtitles/vtt/" + entry.getValue(), "srclang", lang,
                    "label", lang, "default", false));
        }
        return Backend.obj("id", e.id, "name", e.title, "duration", e.duration * 1000,
                "sources", Arrays.asList(Backend.obj("src", base + "/files/video/" + e.id + "/master.m3u8")), "text_tracks", tracks);
    }

    /** One cue a line, four seconds each from second 1. */
    static String cues(String kind, String... lines) {
        boolean vtt = kind.equals("vtt");
        StringBuilder sb = new StringBuilder(vtt ? "WEBVTT\n\n" : "");
        for (int i = 0; i < lines.length; i++) {
            String separator = vtt ? "." : ",";
            sb.append(i + 1).append('\n')
                    .append(String.format("00:00:%02d%s000 --> 00:00:%02d%s500\n", 1 + i * 4, separator, 4 + i * 4, separator))
                    .append(lines[i]).append("\n\n");
        }
        return sb.toString();
    }
}
