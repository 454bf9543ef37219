// Stand-in for the PlayReady native SDK's library facade (com.welvelia.android.drm.PlayReadyLibrary),
// which no registry serves and whose native library these machines lack. The library never
// initialises: initPlayReadyLibrarySync fails with CANNOT_INITIALIZE_LIBRARY and isInitialized
// stays false, so PlayReady playback stays behind the app's own availability checks.
package com.welvelia.android.drm;

import java.io.File;

import okhttp3.OkHttpClient;

public final class PlayReadyLibrary {

    private PlayReadyLibrary() {
    }

    public enum PlayReadyErrorType {
        CANNOT_INITIALIZE_LIBRARY,
        CANNOT_EXECUTE_LICENSE_REQUEST,
        CANNOT_OPEN_SESSION
    }

    public static class PlayReadyException extends Exception {
        private final PlayReadyErrorType type;

        public PlayReadyException(PlayReadyErrorType type) {
            super(type.name());
            this.type = type;
        }

        public PlayReadyErrorType getType() {
            return type;
        }
    }

    public static boolean isInitialized() {
        return false;
    }

    public static void initPlayReadyLibrarySync(File directory, boolean fullReset) throws PlayReadyException {
        throw new PlayReadyException(PlayReadyErrorType.CANNOT_INITIALIZE_LIBRARY);
    }

    public static void releasePlayReadyLibrarySync(File directory) throws PlayReadyException {
    }

    public static void openSessionSync(OkHttpClient client, byte[] data, String customData, boolean prefetch) throws PlayReadyException {
        throw new PlayReadyException(PlayReadyErrorType.CANNOT_INITIALIZE_LIBRARY);
    }
}
