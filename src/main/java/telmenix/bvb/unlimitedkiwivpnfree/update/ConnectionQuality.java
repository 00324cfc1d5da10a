package telmenix.bvb.unlimitedkiwivpnfree.update;

/**
 * Quality levels of a server, computed from the speed (bits per second) and ping (ms) of its CSV
 * line. Each level has an icon under assets/network/.
 */
public class ConnectionQuality {
    public static final int LOW = 0;
    public static final int MEDIUM = 1;
    public static final int HIGH = 2;
    private static final String[] ICONS = {"quality_low", "quality_medium", "quality_high"};

    /** A figure that is missing or not a number, such as "-", counts as the worst. */
    public static int getConnectionQuality(String speed, String ping) {
        long bitsPerSecond = parse(speed, 0);
        long millis = parse(ping, Long.MAX_VALUE);
        if (bitsPerSecond >= 10_000_000 && millis <= 50) return HIGH;
        if (bitsPerSecond >= 1_000_000 && millis <= 150) return MEDIUM;
        return LOW;
    }

    private static long parse(String figure, long fallback) {
        try {
            return Long.parseLong(figure.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static String getConnectIcon(int quality) {
        return ICONS[quality];
    }
}
