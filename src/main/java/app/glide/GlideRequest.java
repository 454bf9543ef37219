package app.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import ga.a_2;

import p9.f_2;
import p9.g_2;
import p9.l_2;

import r9.j_2;

import y9.m_2;

/**
 * Request builder whose builder methods return {@link GlideRequest}.
 *
 * @param <TranscodeType> The type of resource the request is transcoded to.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {
  /**
   * Package-private, so only code in app.glide can create one, such as GlideRequests.as.
   */
  GlideRequest(
      @NonNull Glide glide,
      @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> a(@NonNull a_2<?> options) {
    // The casts are unchecked. Generics are erased at runtime, so only the raw GlideRequest class
    // is checked, never TranscodeType. Returning any other RequestBuilder subclass from the
    // superclass throws ClassCastException here.
    return (GlideRequest<TranscodeType>) super.a(options);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>) super.clone();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> e(@NonNull Class<?> resourceClass) {
    return (GlideRequest<TranscodeType>) super.e(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> f(@NonNull j_2 strategy) {
    return (GlideRequest<TranscodeType>) super.f(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> g(@NonNull m_2 key) {
    return (GlideRequest<TranscodeType>) super.g(key);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> h(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.h(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> v0(@Nullable Object model) {
    // The model may be null. A null model is passed on to RequestBuilder unchanged rather than
    // rejected here.
    return (GlideRequest<TranscodeType>) super.v0(model);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    // Same as v0 but typed for a String. A null string is likewise allowed through.
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  /**
   * N has no CheckResult, so ignoring its result raises no lint warning.
   */
  @Override
  @NonNull
  public GlideRequest<TranscodeType> N() {
    return (GlideRequest<TranscodeType>) super.N();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> O() {
    return (GlideRequest<TranscodeType>) super.O();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> P() {
    return (GlideRequest<TranscodeType>) super.P();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> Q() {
    return (GlideRequest<TranscodeType>) super.Q();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> T(int width, int height) {
    return (GlideRequest<TranscodeType>) super.T(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> U(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.U(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> V(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.V(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> GlideRequest<TranscodeType> Z(@NonNull g_2<Y> option, @NonNull Y value) {
    return (GlideRequest<TranscodeType>) super.Z(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> a0(@NonNull f_2 strategy) {
    return (GlideRequest<TranscodeType>) super.a0(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> b0(
      @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (GlideRequest<TranscodeType>) super.b0(sizeMultiplier);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> c0(boolean flag) {
    return (GlideRequest<TranscodeType>) super.c0(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> e0(@NonNull l_2<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.e0(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> h0(boolean flag) {
    return (GlideRequest<TranscodeType>) super.h0(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> i0(@Nullable ga.f_2<TranscodeType> listener) {
    // The listener may be null. The value is handed to RequestBuilder.i0 as is.
    return (GlideRequest<TranscodeType>) super.i0(listener);
  }
}
