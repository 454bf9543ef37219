// Stand-in for the log class of the third-party video-analytics SDK that the gartefen package
// reports playback to (no registry serves that SDK). Only the members the app calls: the global
// level and a debug line, written to android.util.Log.
package videoanalytics;

public final class AnalyticsLog {

    public enum Level { SILENT, VERBOSE }

    private static volatile Level level = Level.SILENT;

    private AnalyticsLog() {
    }

    public static void setDebugLevel(Level newLevel) {
        level = newLevel;
    }

    public static Level getDebugLevel() {
        return level;
    }

    public static void debug(String message) {
        if (level == Level.VERBOSE) {
            android.util.Log.d("VideoAnalytics", message);
        }
    }
}
