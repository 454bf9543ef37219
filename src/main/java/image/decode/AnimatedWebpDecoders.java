/*
 * Decodes animated WebP images into AnimatedImageDrawable resources on Android P and later,
 * through two ResourceDecoder adapters, one for InputStream input and one for ByteBuffer input.
 * Each adapter's handles call sniffs the header with the shared parser list, and the stream path
 * also uses the array pool. It accepts only the ANIMATED_WEBP type. Each decode call turns its
 * input into an ImageDecoder.Source and passes it to decodeAnimated. That method decodes through a
 * DefaultImageDecodeListener built from the requested width, height and options, and wraps the
 * result. A drawable that is not animated fails with an IOException. Each static factory call
 * creates its own owner instance, which its adapter keeps privately.
 */
package image.decode;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import bitmap.DefaultImageDecodeListener;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import util.BitmapUtils;
import util.ByteBufferUtils;

import load.LoadOptions;
import load.ResourceDecoder;

import engine.Resource;

import pool.ArrayPool;

@RequiresApi(Build.VERSION_CODES.P)
public final class AnimatedWebpDecoders {

  private final List<ImageHeaderParser> parsers;
  private final ArrayPool arrayPool;

  private AnimatedWebpDecoders(List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
    this.parsers = parsers;
    this.arrayPool = arrayPool;
  }

  /**
   * Factory for ByteBuffer input; each call creates a new owner around the given parsers and pool.
   */
  public static ResourceDecoder<ByteBuffer, Drawable> byteBufferDecoder(
      List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
    return new ByteBufferDecoder(new AnimatedWebpDecoders(parsers, arrayPool));
  }

  private boolean isAnimatedWebpType(ImageHeaderParser.ImageType type) {
    return type == ImageHeaderParser.ImageType.ANIMATED_WEBP;
  }

  /**
   * Factory for InputStream input, built the same way as the ByteBuffer one.
   */
  public static ResourceDecoder<InputStream, Drawable> streamDecoder(
      List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
    return new StreamDecoder(new AnimatedWebpDecoders(parsers, arrayPool));
  }

  Resource<Drawable> decodeAnimated(
      ImageDecoder.Source source, int width, int height, LoadOptions options)
      throws IOException {
    // decodeDrawable is declared to return any Drawable, so the concrete type is checked before
    // wrapping.
    Drawable result = ImageDecoder.decodeDrawable(
          source, new DefaultImageDecodeListener(width, height, options));

    if (result instanceof AnimatedImageDrawable) {
      return new AnimatedDrawableResource((AnimatedImageDrawable) result);
    } else {
      throw new IOException(
          "Received unexpected drawable type for animated webp, failing: " + result);
    }
  }

  boolean isAnimatedWebpStream(InputStream is) throws IOException {
    ImageHeaderParser.ImageType type = ImageHeaderParserUtils.getType(parsers, is, arrayPool);
    return isAnimatedWebpType(type);
  }

  boolean isAnimatedWebpBuffer(ByteBuffer byteBuffer) throws IOException {
    ImageHeaderParser.ImageType type = ImageHeaderParserUtils.getType(parsers, byteBuffer);
    return isAnimatedWebpType(type);
  }

  private static final class StreamDecoder implements ResourceDecoder<InputStream, Drawable> {

    private final AnimatedWebpDecoders owner;

    StreamDecoder(AnimatedWebpDecoders owner) {
      this.owner = owner;
    }

    @Override
    public Resource<Drawable> decode(
        @NonNull InputStream source, int width, int height, @NonNull LoadOptions options)
        throws IOException {
      // ImageDecoder cannot read an InputStream directly, so the stream is first read into a
      // ByteBuffer.
      ByteBuffer byteBuffer = ByteBufferUtils.fromStream(source);
      ImageDecoder.Source imageSource = ImageDecoder.createSource(byteBuffer);
      return owner.decodeAnimated(imageSource, width, height, options);
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull LoadOptions options)
        throws IOException {
      return owner.isAnimatedWebpStream(source);
    }
  }

  private static final class ByteBufferDecoder implements ResourceDecoder<ByteBuffer, Drawable> {

    private final AnimatedWebpDecoders owner;

    ByteBufferDecoder(AnimatedWebpDecoders owner) {
      this.owner = owner;
    }

    @Override
    public Resource<Drawable> decode(
        @NonNull ByteBuffer byteBuffer, int width, int height, @NonNull LoadOptions options)
        throws IOException {
      // The buffer is handed to ImageDecoder as is, with no copying in this code.
      ImageDecoder.Source source = ImageDecoder.createSource(byteBuffer);
      return owner.decodeAnimated(source, width, height, options);
    }

    @Override
    public boolean handles(@NonNull ByteBuffer source, @NonNull LoadOptions options)
        throws IOException {
      return owner.isAnimatedWebpBuffer(source);
    }
  }

  /**
   * Resource holding one decoded AnimatedImageDrawable; get returns that same instance on every
   * call rather than a copy.
   */
  private static final class AnimatedDrawableResource implements Resource<Drawable> {

    private final AnimatedImageDrawable drawable;

    AnimatedDrawableResource(AnimatedImageDrawable drawable) {
      this.drawable = drawable;
    }

    @NonNull
    @Override
    public Class<Drawable> getResourceClass() {
      return Drawable.class;
    }

    @NonNull
    @Override
    public AnimatedImageDrawable get() {
      return drawable;
    }

    /**
     * E.g. a 100x100 drawable reports 100 * 100 * 2 = 20000 times the ARGB_8888 per-pixel byte
     * count.
     */
    @Override
    public int getSize() {
      // Rough estimate: the size of two full ARGB_8888 frames.
      return drawable.getIntrinsicWidth()
          * drawable.getIntrinsicHeight()
          * BitmapUtils.getBytesPerPixel(Bitmap.Config.ARGB_8888)
          * 2;
    }

    @Override
    public void recycle() {
      // Recycling stops playback and removes animation callbacks so the drawable no longer
      // notifies them.
      drawable.stop();
      drawable.clearAnimationCallbacks();
    }
  }
}
