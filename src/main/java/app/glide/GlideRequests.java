/*
 * Extends Glide's RequestManager so that the builders it hands out are GlideRequest and its stored
 * options are GlideOptions. The as override creates each typed builder, and asBitmap, asDrawable
 * and load cast what the parent builds through it. setRequestOptions turns foreign options into
 * GlideOptions before storing them.
 */
package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that hands out {@link GlideRequest} builders.
 */
public class GlideRequests extends RequestManager {
  public GlideRequests(
      @NonNull Glide glide,
      @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode,
      @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Bitmap> asBitmap() {
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }

  @Override
  protected void setRequestOptions(@NonNull RequestOptions toAdd) {
    // Options that are not GlideOptions yet are copied into a new GlideOptions.
    if (toAdd instanceof GlideOptions) {
      super.setRequestOptions(toAdd);
    } else {
      // Wrapping keeps the stored defaults a GlideOptions, so anything that reads or casts them
      // sees the subclass.
      super.setRequestOptions(new GlideOptions().apply(toAdd));
    }
  }

  @NonNull
  @CheckResult
  @Override
  public <ResourceType> GlideRequest<ResourceType> as(
      @NonNull Class<ResourceType> resourceClass) {
    // Every typed builder from this manager starts here, sharing the manager's Glide instance and
    // context.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }
}
