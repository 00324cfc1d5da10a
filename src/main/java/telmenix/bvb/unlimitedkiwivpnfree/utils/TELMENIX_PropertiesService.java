package telmenix.bvb.unlimitedkiwivpnfree.utils;

/** Connection settings: automatic switching after 20 seconds, and the rating prompt flag. */
public class TELMENIX_PropertiesService {
    private static boolean showRating = true;

    public static boolean getAutomaticSwitching() {
        return true;
    }

    public static int getAutomaticSwitchingSeconds() {
        return 20;
    }

    public static boolean getShowRating() {
        return showRating;
    }

    public static void setShowRating(boolean show) {
        showRating = show;
    }

    /** Bytes downloaded through the tunnel; nothing counts them. */
    public static long getDownloaded() {
        return 0;
    }
}
