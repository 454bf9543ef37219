// Stand-in for the PlayReady SDK's ExoMediaDrm provider (playready.PlayReadyMediaDrmProvider), which
// no registry serves. It hands out the platform's MediaDrm the way media3's default provider does,
// which gives a dummy DRM where the scheme is unsupported (as here, without the native library).
package playready;

import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;

public final class PlayReadyMediaDrmProvider {

    public static final ExoMediaDrm.Provider instance = FrameworkMediaDrm.DEFAULT_PROVIDER;

    private PlayReadyMediaDrmProvider() {
    }
}
