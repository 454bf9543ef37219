/*
 * Base Resource for drawables. On each get it hands out a new drawable from the drawable's
 * constant state when there is one, and otherwise shares the original instance. initialize asks a
 * backing bitmap to prepare for drawing when the drawable is a BitmapDrawable or the
 * BitmapBackedDrawable type. Subclasses supply the resource class, size and recycling.
 */
package image.decode;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import util.Preconditions;

import engine.Initializable;
import engine.Resource;

public abstract class DrawableResource<T extends Drawable>
    implements Resource<T>, Initializable {
  protected final T drawable;

  public DrawableResource(T drawable) {
    this.drawable = Preconditions.checkNotNull(drawable);
  }

  @NonNull
  @Override
  @SuppressWarnings("unchecked")
  public final T get() {
    Drawable.ConstantState constantState = drawable.getConstantState();
    if (constantState == null) {
      // Without a constant state the drawable cannot be copied, so it is shared.
      return drawable;
    }
    return (T) constantState.newDrawable();
  }

  @Override
  public void initialize() {
    if (drawable instanceof BitmapDrawable) {
      ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
    } else if (drawable instanceof graphics.BitmapBackedDrawable) {
      ((graphics.BitmapBackedDrawable) drawable).getBitmap()
          .prepareToDraw();
    }
  }

}
