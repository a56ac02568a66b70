package us.syvitro.util;

import java.util.Locale;

/**
 * Text for durations, file sizes and audio format values.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on. For example 185000 gives "3:05" and
     * 3725000 gives "1:02:05". Negative values count as 0.
     */
    public static String formatDuration(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
    }

    /**
     * Bytes in the largest binary unit that keeps the value at or above 1, with one decimal from
     * KB on. For example 512 gives "512 B" and 1572864 gives "1.5 MB".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        final String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024d;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    /**
     * Bits per second as kbps, for example 320000 gives "320 kbps".
     */
    public static String formatBitrate(int bitsPerSecond) {
        return (bitsPerSecond / 1000) + " kbps";
    }

    /**
     * A sample rate in Hz as kHz, for example 44100 gives "44.1 kHz".
     */
    public static String formatFrequency(int hertz) {
        return String.format(Locale.getDefault(), "%.1f kHz", hertz / 1000f);
    }
}
