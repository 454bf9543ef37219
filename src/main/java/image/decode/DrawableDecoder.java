package image.decode;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import load.LoadOptions;
import load.ResourceDecoder;

import engine.Resource;

/**
 * A {@link ResourceDecoder} that returns the given {@link Drawable} itself wrapped in a {@link
 * Resource}.
 */
public class DrawableDecoder implements ResourceDecoder<Drawable, Drawable> {

  /**
   * Ignores width, height and options, and wraps the source unchanged.
   */
  @Nullable
  @Override
  public Resource<Drawable> decode(@NonNull Drawable source, int width, int height,
      @NonNull LoadOptions options) {
    return SimpleDrawableResource.create(source);
  }

  /**
   * Accepts every drawable.
   */
  @Override
  public boolean handles(@NonNull Drawable source, @NonNull LoadOptions options) {
    return true;
  }
}
