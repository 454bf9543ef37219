/*
 * Typed holder for the fip_details_fragment layout, whose root is a FrameLayout: inflate builds
 * the tree, and bind resolves a RecyclerView, a plain View and a ProgressBar under that root. The
 * binding is constructed only when all three exist. getRoot returns the FrameLayout, and the
 * stored fields stay fixed for the binding's lifetime.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the fip_details_fragment layout. Every field is required.
 */
public final class FipDetailsFragmentBinding implements ViewBinding {
    /**
     * Typed FrameLayout rather than LinearLayout, so the cast in bind and getRoot's return type
     * both depend on the layout root being a FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView fipDetailsFragmentRecycler;

    /**
     * Held as a plain View, so any widget class with this id passes bind without a cast.
     */
    @NonNull
    public final View fipDetailsFragmentElevation;

    /**
     * Only the ProgressBar view is stored; this class never changes its visibility or progress.
     */
    @NonNull
    public final ProgressBar fipDetailsFragmentProgress;

    private FipDetailsFragmentBinding(
        @NonNull FrameLayout rootView,
        @NonNull RecyclerView fipDetailsFragmentRecycler,
        @NonNull View fipDetailsFragmentElevation,
        @NonNull ProgressBar fipDetailsFragmentProgress
    ) {
        this.rootView = rootView;
        this.fipDetailsFragmentRecycler = fipDetailsFragmentRecycler;
        this.fipDetailsFragmentElevation = fipDetailsFragmentElevation;
        this.fipDetailsFragmentProgress = fipDetailsFragmentProgress;
    }

    @NonNull
    public static FipDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FipDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.fip_details_fragment, parent, false);
        if (attachToRoot) {
            // Adding the view manually keeps view as the FrameLayout root that bind casts; letting
            // the inflater attach would return the parent instead.
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static FipDetailsFragmentBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.fip_details_fragment_recycler;
        RecyclerView fipDetailsFragmentRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (fipDetailsFragmentRecycler == null) {
            return missingId(rootView, id);
        }

        id = R.id.fip_details_fragment_elevation;
        // No cast on this lookup, so only absence, not widget class, can make it fail.
        View fipDetailsFragmentElevation = ViewBindings.findChildViewById(rootView, id);
        if (fipDetailsFragmentElevation == null) {
            return missingId(rootView, id);
        }

        id = R.id.fip_details_fragment_progress;
        // Example: a layout with the recycler and elevation ids but no progress id fails here, and
        // the message names fip_details_fragment_progress.
        ProgressBar fipDetailsFragmentProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (fipDetailsFragmentProgress == null) {
            return missingId(rootView, id);
        }

        // A root that is not a FrameLayout fails this cast only after all three children are
        // found.
        return new FipDetailsFragmentBinding(
            (FrameLayout) rootView,
            fipDetailsFragmentRecycler,
            fipDetailsFragmentElevation,
            fipDetailsFragmentProgress
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static FipDetailsFragmentBinding missingId(@NonNull View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
