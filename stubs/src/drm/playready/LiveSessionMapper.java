// Stand-in for the PlayReady SDK's HEVC renderers factory (drm.playready.LiveSessionMapper), which no
// registry serves. Without the SDK it builds media3's default renderers.
package drm.playready;

import android.content.Context;

import androidx.media3.exoplayer.DefaultRenderersFactory;

public class LiveSessionMapper extends DefaultRenderersFactory {
    public LiveSessionMapper(Context context) {
        super(context);
    }
}
