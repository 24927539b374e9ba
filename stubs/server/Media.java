/*
 * Stand-in for the course's REST server (the real one can't be had): the media it serves under
 * /media/, made in code — HLS media playlists and WebVTT subtitles of the videos listed in the
 * seed (segments are placeholder MPEG-TS packets, not real video), tiny solid PNG images, short
 * WAV tones for the exercise audio, and the profile pictures uploaded to it.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import server.RestServer.Reply;

final class Media {

    static final int SEGMENT_SECONDS = 10;

    /** Solid colours the images are drawn in, picked by the image name. */
    private static final int[] COLOURS = {0x1E88E5, 0xE53935, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00897B, 0x6D4C41, 0x3949AB};

    private static final Pattern VIDEO = Pattern.compile("video/([\\w-]+)\\.(m3u8|vtt)");
    private static final Pattern SEGMENT = Pattern.compile("video/([\\w-]+)/(\\d+)\\.ts");
    private static final Pattern IMAGE = Pattern.compile("img/([\\w-]+)\\.png");
    private static final Pattern AUDIO = Pattern.compile("audio/([\\w-]+)\\.wav");

    /** A file: name, content type, bytes. */
    static final class Blob {
        final String name;
        final String type;
        final byte[] bytes;

        Blob(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private Media() {}

    /** The file at /media/<path>, or 404. */
    static Reply serve(RestServer s, String path) {
        Matcher m;
        if ((m = VIDEO.matcher(path)).matches() && video(s, m.group(1)) != null) {
            return m.group(2).equals("m3u8") ? playlist(s, m.group(1)) : subtitles(s, m.group(1));
        }
        if ((m = SEGMENT.matcher(path)).matches() && video(s, m.group(1)) != null
                && Integer.parseInt(m.group(2)) < segments(video(s, m.group(1)).get("duration").getAsDouble())) {
            return segment();
        }
        if ((m = IMAGE.matcher(path)).matches()) {
            return new Reply(200, "image/png", png(COLOURS[Math.abs(m.group(1).hashCode() % COLOURS.length)]));
        }
        if ((m = AUDIO.matcher(path)).matches()) {
            return new Reply(200, "audio/wav", wav(220 + Math.abs(m.group(1).hashCode() % 8) * 55));
        }
        if (path.startsWith("upload/") && s.uploads.containsKey(path.substring("upload/".length()))) {
            Blob blob = s.uploads.get(path.substring("upload/".length()));
            return new Reply(200, blob.type, blob.bytes);
        }
        return Reply.error(404, "File not found.");
    }

    private static JsonObject video(RestServer s, String key) {
        JsonElement video = s.state.getAsJsonObject("videos").get(key);
        return video == null ? null : video.getAsJsonObject();
    }

    private static int segments(double duration) {
        return (int) Math.ceil(duration / SEGMENT_SECONDS);
    }

    /** HLS media playlist: the video's duration cut in SEGMENT_SECONDS segments (#EXTINF sums to it). */
    private static Reply playlist(RestServer s, String key) {
        double duration = video(s, key).get("duration").getAsDouble();
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0; i < segments(duration); i++) {
            m3u8.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n%s/%d.ts\n", Math.min(SEGMENT_SECONDS, duration - i * SEGMENT_SECONDS), key, i));
        }
        m3u8.append("#EXT-X-ENDLIST\n");
        return new Reply(200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** WebVTT: the video's captions, one after another over its duration. */
    private static Reply subtitles(RestServer s, String key) {
        JsonObject video = video(s, key);
        double duration = video.get("duration").getAsDouble();
        int count = video.getAsJsonArray("captions").size();
        StringBuilder vtt = new StringBuilder("WEBVTT\n");
        for (int i = 0; i < count; i++) {
            vtt.append('\n').append(i + 1).append('\n')
                    .append(cueTime(duration * i / count)).append(" --> ").append(cueTime(duration * (i + 1) / count)).append('\n')
                    .append(video.getAsJsonArray("captions").get(i).getAsString()).append('\n');
        }
        return new Reply(200, "text/vtt; charset=UTF-8", vtt.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String cueTime(double seconds) {
        long ms = Math.round(seconds * 1000);
        return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    /** Placeholder segment: two MPEG-TS null packets. */
    private static Reply segment() {
        byte[] ts = new byte[2 * 188];
        Arrays.fill(ts, (byte) 0xFF);
        for (int i = 0; i < ts.length; i += 188) {
            ts[i] = 0x47;
            ts[i + 1] = 0x1F;
            ts[i + 2] = (byte) 0xFF;
            ts[i + 3] = 0x10;
        }
        return new Reply(200, "video/mp2t", ts);
    }

    /** A 16x16 PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb) {
        int size = 16;
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) {
                    deflate.write(0); // filter: none
                    for (int x = 0; x < size; x++) {
                        deflate.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put(new byte[3]).array());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** Half a second of a sine tone: 8 kHz, 8-bit mono PCM WAV. */
    static byte[] wav(int hertz) {
        int rate = 8000;
        int samples = rate / 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        wav.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hertz * i / rate)));
        }
        return wav.array();
    }

    /** The content type to serve an upload with: by extension, else the part's own (unless generic). */
    static String contentType(String name, String partType) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            default:
                return partType == null || partType.startsWith("multipart/") ? "application/octet-stream" : partType;
        }
    }
}
