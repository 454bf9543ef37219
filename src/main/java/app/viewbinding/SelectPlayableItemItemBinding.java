/*
 * Gives a list row of the playable-item picker typed access to its LinearLayout root, an ImageView
 * and two TextViews, a title and details. Rows come from inflate, which creates the hierarchy and
 * passes the root to bind, or from bind directly on an existing view, for example one a
 * RecyclerView adapter already holds. bind resolves the image, then the title, then the details,
 * and only then calls the private constructor. A missing or mistyped child therefore ends the call
 * with an exception and never yields a half-filled binding.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the select_playable_item_item layout. Every field is required.
 */
public final class SelectPlayableItemItemBinding implements ViewBinding {
    /**
     * Returned by getRoot. Having it typed as LinearLayout lets callers use its methods without
     * casting.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Must be an ImageView or a subclass, or bind's cast throws ClassCastException.
     */
    @NonNull
    public final ImageView selectPlayableItemDialogItemImage;

    @NonNull
    public final TextView selectPlayableItemDialogItemTitle;

    @NonNull
    public final TextView selectPlayableItemDialogItemDetails;

    private SelectPlayableItemItemBinding(
        @NonNull LinearLayout rootView,
        @NonNull ImageView selectPlayableItemDialogItemImage,
        @NonNull TextView selectPlayableItemDialogItemTitle,
        @NonNull TextView selectPlayableItemDialogItemDetails
    ) {
        this.rootView = rootView;
        this.selectPlayableItemDialogItemImage = selectPlayableItemDialogItemImage;
        this.selectPlayableItemDialogItemTitle = selectPlayableItemDialogItemTitle;
        this.selectPlayableItemDialogItemDetails = selectPlayableItemDialogItemDetails;
    }

    @NonNull
    public static SelectPlayableItemItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflation: with no parent, the row's layout_ attributes from the XML are
        // dropped until it is added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SelectPlayableItemItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.select_playable_item_item, parent, false);
        // The inflater never attaches, so its return value is always the row root, never the
        // parent. addView then attaches it when asked, and a null parent here throws
        // NullPointerException.
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static SelectPlayableItemItemBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.select_playable_item_dialog_item_image;
        ImageView selectPlayableItemDialogItemImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (selectPlayableItemDialogItemImage == null) {
            // The first missing id in the order image, title, details is the one reported. For
            // example, a row lacking both TextViews names select_playable_item_dialog_item_title.
            return missingId(rootView, id);
        }

        id = R.id.select_playable_item_dialog_item_title;
        TextView selectPlayableItemDialogItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (selectPlayableItemDialogItemTitle == null) {
            return missingId(rootView, id);
        }

        // The details view uses a different id from the title view, so both can be TextViews
        // without one lookup finding the other.
        id = R.id.select_playable_item_dialog_item_details;
        TextView selectPlayableItemDialogItemDetails = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (selectPlayableItemDialogItemDetails == null) {
            return missingId(rootView, id);
        }

        // Built only after all three lookups succeeded. The root is cast here, after the children,
        // so a wrong root class surfaces only when every child exists.
        return new SelectPlayableItemItemBinding(
            (LinearLayout) rootView,
            selectPlayableItemDialogItemImage,
            selectPlayableItemDialogItemTitle,
            selectPlayableItemDialogItemDetails
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static SelectPlayableItemItemBinding missingId(@NonNull View rootView, int id) {
        // getResourceName gives "package:id/entry". An id unknown to these resources raises
        // Resources.NotFoundException before the NullPointerException is thrown.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
