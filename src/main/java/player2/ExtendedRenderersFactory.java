/*
 * Provides an ExoPlayer renderers factory that keeps the inherited non-video renderers but
 * replaces video rendering with a single CustomVideoRenderer, with extension renderers turned off.
 */
package player2;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import java.util.ArrayList;

import player.CustomRenderersFactory.CustomVideoRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(16)
public class ExtendedRenderersFactory extends DefaultRenderersFactory {

  private static final Logger log = LoggerFactory.getLogger(ExtendedRenderersFactory.class);

  public ExtendedRenderersFactory(Context context) {
    super(context);
    setExtensionRendererMode(EXTENSION_RENDERER_MODE_OFF);
    // This 5000 ms reaches buildVideoRenderers as allowedVideoJoiningTimeMs and is passed on to
    // the custom renderer.
    setAllowedVideoJoiningTimeMs(5000);
  }

  /**
   * The extensionRendererMode and mediaCodecSelector arguments are ignored, so neither setting
   * affects video.
   */
  @Override
  protected void buildVideoRenderers(Context context, @ExtensionRendererMode int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, Handler eventHandler, VideoRendererEventListener eventListener, long allowedVideoJoiningTimeMs, ArrayList<Renderer> out) {
    // Only the custom video renderer is added, always with the default codec selector
    CustomVideoRenderer customRenderer = new CustomVideoRenderer(
      context,
      MediaCodecSelector.DEFAULT,
      allowedVideoJoiningTimeMs,
      enableDecoderFallback,
      eventHandler,
      eventListener,
      50
    );
    out.add(customRenderer);
  }

}
