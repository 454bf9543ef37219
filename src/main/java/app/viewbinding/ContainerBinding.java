/*
 * Wraps a layout whose only bound view is its root ConstraintLayout: inflate builds
 * LayoutResources.container, and bind casts the given view with no child lookups.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.glide.LayoutResources;

public final class ContainerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private ContainerBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static ContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        View view = inflater.inflate(LayoutResources.container, parent, false);
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ContainerBinding bind(@NonNull View view) {
        // A null view fails here with the message "rootView" before the cast; a non-null view that
        // is not a ConstraintLayout fails at the cast with ClassCastException instead.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        return new ContainerBinding((ConstraintLayout) view);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
