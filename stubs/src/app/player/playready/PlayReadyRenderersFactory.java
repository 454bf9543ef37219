// Stand-in for the PlayReady SDK's renderers factory (app.player.playready.PlayReadyRenderersFactory),
// which no registry serves. Without the SDK's PlayReady decoders it builds media3's default renderers.
package app.player.playready;

import android.content.Context;

import androidx.media3.exoplayer.DefaultRenderersFactory;

public class PlayReadyRenderersFactory extends DefaultRenderersFactory {
    public PlayReadyRenderersFactory(Context context) {
        super(context);
    }
}
