/*
 * Gives typed access to the playable-item picker dialog: its LinearLayout root, a title TextView,
 * an elevation View and a RecyclerView list. inflate builds the view hierarchy and hands the root
 * to bind. bind resolves the three children by id and passes them to the private constructor, so
 * every instance has all four references set. A child that is missing stops bind with a
 * NullPointerException naming the id. A view of the wrong class stops it with a ClassCastException
 * at its cast, and nothing is built in either case.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the select_playable_item_dialog layout. Every field is required.
 */
public final class SelectPlayableItemDialogBinding implements ViewBinding {
    /**
     * Set only through the constructor and returned unchanged by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView selectPlayableItemDialogFragmentTitle;

    /**
     * Declared as View, not a subclass, so its lookup needs no cast and cannot fail on the view's
     * class.
     */
    @NonNull
    public final View selectPlayableItemDialogFragmentElevation;

    @NonNull
    public final RecyclerView selectPlayableItemDialogFragmentList;

    private SelectPlayableItemDialogBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView selectPlayableItemDialogFragmentTitle,
        @NonNull View selectPlayableItemDialogFragmentElevation,
        @NonNull RecyclerView selectPlayableItemDialogFragmentList
    ) {
        this.rootView = rootView;
        this.selectPlayableItemDialogFragmentTitle = selectPlayableItemDialogFragmentTitle;
        this.selectPlayableItemDialogFragmentElevation = selectPlayableItemDialogFragmentElevation;
        this.selectPlayableItemDialogFragmentList = selectPlayableItemDialogFragmentList;
    }

    @NonNull
    public static SelectPlayableItemDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for a detached inflation: no parent and no attaching, so the caller must add
        // the root to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SelectPlayableItemDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.select_playable_item_dialog, parent, false);
        // Attaching is kept out of inflater.inflate, which would then return the parent. Calling
        // addView here lets bind always receive the dialog's own root.
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static SelectPlayableItemDialogBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.select_playable_item_dialog_fragment_title;
        TextView selectPlayableItemDialogFragmentTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (selectPlayableItemDialogFragmentTitle == null) {
            // Checks run title, elevation, list. With the elevation and list both absent, the
            // exception names only select_playable_item_dialog_fragment_elevation.
            return missingId(rootView, id);
        }

        id = R.id.select_playable_item_dialog_fragment_elevation;
        View selectPlayableItemDialogFragmentElevation = ViewBindings.findChildViewById(rootView, id);
        if (selectPlayableItemDialogFragmentElevation == null) {
            return missingId(rootView, id);
        }

        id = R.id.select_playable_item_dialog_fragment_list;
        // The cast succeeds for RecyclerView or any subclass. A different view class with this id
        // throws ClassCastException rather than reaching missingId.
        RecyclerView selectPlayableItemDialogFragmentList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (selectPlayableItemDialogFragmentList == null) {
            return missingId(rootView, id);
        }

        // Reached only when every lookup returned non-null. The root cast comes last, so a missing
        // child is reported even when the root is not a LinearLayout.
        return new SelectPlayableItemDialogBinding(
            (LinearLayout) rootView,
            selectPlayableItemDialogFragmentTitle,
            selectPlayableItemDialogFragmentElevation,
            selectPlayableItemDialogFragmentList
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static SelectPlayableItemDialogBinding missingId(@NonNull View rootView, int id) {
        // The resource name is looked up only to build the message. The declared return type lets
        // bind write "return missingId(...)" in each failure branch.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
