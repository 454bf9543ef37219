// Stand-in for the PlayReady SDK's video renderer (playready.PlayReadyRenderer), which no registry
// serves. Only its decoder exception is used by the app, to tell PlayReady decoder failures apart;
// without the SDK nothing raises it.
package playready;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;

public final class PlayReadyRenderer {

    private PlayReadyRenderer() {
    }

    public static class PlayReadyDecoderException extends MediaCodecRenderer.DecoderInitializationException {
        public PlayReadyDecoderException(Format format, Throwable cause, MediaCodecInfo codecInfo) {
            super(format, cause, true, codecInfo);
        }
    }
}
