/*
 * Wraps the mini_cast_control layout: a FrameLayout root containing a FragmentContainerView with
 * id cast_mini_controller. The binding is created only through bind, which finds that container.
 * When the container is absent, bind fails with a NullPointerException naming the id. getRoot
 * returns the root with its concrete FrameLayout type.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the mini_cast_control layout. Every field is required.
 */
public final class MiniCastControlBinding implements ViewBinding {
    /**
     * Kept so getRoot can return the root as a FrameLayout rather than a plain View.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FragmentContainerView castMiniController;

    private MiniCastControlBinding(
        @NonNull FrameLayout rootView,
        @NonNull FragmentContainerView castMiniController
    ) {
        this.rootView = rootView;
        this.castMiniController = castMiniController;
    }

    @NonNull
    public static MiniCastControlBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MiniCastControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Layout params come from parent when one is given, but the inflater never attaches.
        // Attaching happens in the next step and then requires a non-null parent.
        View view = inflater.inflate(R.layout.mini_cast_control, parent, false);
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static MiniCastControlBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.cast_mini_controller;
        // The cast assumes the view with this id is a FragmentContainerView; any other view type
        // there throws ClassCastException.
        FragmentContainerView castMiniController = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
        if (castMiniController == null) {
            return missingId(rootView, id);
        }

        // rootView itself must be a FrameLayout for this cast to succeed.
        return new MiniCastControlBinding(
            (FrameLayout) rootView,
            castMiniController
        );
    }

    @NonNull
    private static MiniCastControlBinding missingId(@NonNull View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
