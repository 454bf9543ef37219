/*
 * Gives typed access to the notation_item layout: a FrameLayout root with an ImageView under id
 * icon. Each inflate overload leads into bind. bind resolves the icon and builds the binding, or
 * throws when it is absent.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the notation_item layout. Every field is required.
 */
public final class NotationItemBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView icon;

    private NotationItemBinding(
        @NonNull FrameLayout rootView,
        @NonNull ImageView icon
    ) {
        this.rootView = rootView;
        this.icon = icon;
    }

    @NonNull
    public static NotationItemBinding inflate(@NonNull LayoutInflater inflater) {
        // One-argument form: there is no parent, so nothing is attached and no parent-based layout
        // params are made.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NotationItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Inflating against parent without attaching lets the root take layout params suited to
        // parent. The addView below then needs a non-null parent.
        View view = inflater.inflate(R.layout.notation_item, parent, false);
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static NotationItemBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.icon;
        // findChildViewById looks among rootView's descendants, and the result is cast to
        // ImageView.
        ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (icon == null) {
            return missingId(rootView, id);
        }

        // Casting rootView to FrameLayout throws ClassCastException for any other root type.
        return new NotationItemBinding(
            (FrameLayout) rootView,
            icon
        );
    }

    @NonNull
    private static NotationItemBinding missingId(@NonNull View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
