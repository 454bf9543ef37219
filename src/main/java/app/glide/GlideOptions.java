package app.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;

import ga.a_2;
import ga.g_2;

import p9.f_2;
import p9.l_2;

import r9.j_2;

import y9.m_2;

/**
 * Request options whose option methods return {@link GlideOptions}.
 */
public final class GlideOptions extends g_2 {
  /**
   * Each override only narrows the return type so that chained calls keep GlideOptions. Each cast
   * throws ClassCastException if the superclass returns an object of another class.
   */
  @Override
  @CheckResult
  @NonNull
  public GlideOptions a0(@NonNull f_2 strategy) {
    return (GlideOptions) super.a0(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions b0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (GlideOptions) super.b0(sizeMultiplier);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions c0(boolean flag) {
    return (GlideOptions) super.c0(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions e0(@NonNull l_2<Bitmap> transformation) {
    return (GlideOptions) super.e0(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions h0(boolean flag) {
    return (GlideOptions) super.h0(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions a(@NonNull a_2<?> options) {
    return (GlideOptions) super.a(options);
  }

  /**
   * Unlike most methods here, b, N and clone lack NonNull or CheckResult. Dropping their result
   * raises no lint warning.
   */
  @Override
  @NonNull
  public GlideOptions b() {
    return (GlideOptions) super.b();
  }

  @Override
  @CheckResult
  public GlideOptions clone() {
    return (GlideOptions) super.clone();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions e(@NonNull Class<?> resourceClass) {
    return (GlideOptions) super.e(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions f(@NonNull j_2 strategy) {
    return (GlideOptions) super.f(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions g(@NonNull m_2 key) {
    return (GlideOptions) super.g(key);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions h(@DrawableRes int resourceId) {
    return (GlideOptions) super.h(resourceId);
  }

  @Override
  @NonNull
  public GlideOptions N() {
    return (GlideOptions) super.N();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions O() {
    return (GlideOptions) super.O();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions P() {
    return (GlideOptions) super.P();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions Q() {
    return (GlideOptions) super.Q();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions T(int width, int height) {
    // The width and height are passed through unchanged, with no range check at this level.
    return (GlideOptions) super.T(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions U(@DrawableRes int resourceId) {
    return (GlideOptions) super.U(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideOptions V(@NonNull Priority priority) {
    return (GlideOptions) super.V(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> GlideOptions Z(@NonNull p9.g_2<Y> option, @NonNull Y value) {
    return (GlideOptions) super.Z(option, value);
  }
}
