/*
 * Static entry points that fetch Glide's request manager for a context, view or fragment, cast to
 * GlideRequests. The cast fails unless Glide is set up to create GlideRequests managers.
 */
package app.glide;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Returns the {@link GlideRequests} for a context, a view or a fragment.
 */
public final class GlideWith {
  @NonNull
  public static GlideRequests withContext(@NonNull Context context) {
    return (GlideRequests) Glide.with(context);
  }

  @NonNull
  public static GlideRequests withView(@NonNull View view) {
    return (GlideRequests) Glide.with(view);
  }

  @NonNull
  public static GlideRequests withFragment(@NonNull Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }
}
