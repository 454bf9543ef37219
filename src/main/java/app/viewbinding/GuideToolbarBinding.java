/*
 * Typed holder for the guide_toolbar layout, whose root is a ConstraintLayout: inflate builds the
 * tree and passes the root to bind. bind looks up ten required children by id in field order and
 * constructs the binding only when every one is found. The children mix typed widgets, a
 * LinearLayout, a RecyclerView and three untyped Views. Each lookup starts from the root, so a
 * child nested inside another bound view is still found directly. Fields are assigned once in the
 * private constructor, and getRoot returns the root.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the guide_toolbar layout. Every field is required.
 */
public final class GuideToolbarBinding implements ViewBinding {
    /**
     * ConstraintLayout comes from androidx, not from the framework; bind casts the root to it, so
     * the layout's root element must be that class or a subclass.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A LinearLayout container; the icon and text below are looked up from the root rather than
     * from this view, so their placement inside it is not checked.
     */
    @NonNull
    public final LinearLayout guideToolbarThematic;

    @NonNull
    public final ImageView guideToolbarThematicIcon;

    @NonNull
    public final TextView guideToolbarThematicText;

    @NonNull
    public final TextView guideToolbarNextText;

    @NonNull
    public final ImageView guideToolbarHourIcon;

    @NonNull
    public final ImageView guideToolbarDayIcon;

    /**
     * guideToolbarElevation, guideToolbarDrawerBlur and guideToolbarDrawerRecyclerElevations are
     * plain View fields, so bind accepts any widget class for those three ids.
     */
    @NonNull
    public final View guideToolbarElevation;

    @NonNull
    public final View guideToolbarDrawerBlur;

    /**
     * Only the RecyclerView is bound; this class sets no adapter or layout manager on it.
     */
    @NonNull
    public final RecyclerView guideToolbarDrawerRecycler;

    @NonNull
    public final View guideToolbarDrawerRecyclerElevations;

    private GuideToolbarBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull LinearLayout guideToolbarThematic,
        @NonNull ImageView guideToolbarThematicIcon,
        @NonNull TextView guideToolbarThematicText,
        @NonNull TextView guideToolbarNextText,
        @NonNull ImageView guideToolbarHourIcon,
        @NonNull ImageView guideToolbarDayIcon,
        @NonNull View guideToolbarElevation,
        @NonNull View guideToolbarDrawerBlur,
        @NonNull RecyclerView guideToolbarDrawerRecycler,
        @NonNull View guideToolbarDrawerRecyclerElevations
    ) {
        this.rootView = rootView;
        this.guideToolbarThematic = guideToolbarThematic;
        this.guideToolbarThematicIcon = guideToolbarThematicIcon;
        this.guideToolbarThematicText = guideToolbarThematicText;
        this.guideToolbarNextText = guideToolbarNextText;
        this.guideToolbarHourIcon = guideToolbarHourIcon;
        this.guideToolbarDayIcon = guideToolbarDayIcon;
        this.guideToolbarElevation = guideToolbarElevation;
        this.guideToolbarDrawerBlur = guideToolbarDrawerBlur;
        this.guideToolbarDrawerRecycler = guideToolbarDrawerRecycler;
        this.guideToolbarDrawerRecyclerElevations = guideToolbarDrawerRecyclerElevations;
    }

    @NonNull
    public static GuideToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GuideToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.guide_toolbar, parent, false);
        if (attachToRoot) {
            // Manual addView keeps view as the ConstraintLayout root; an attaching inflate would
            // return the parent and break the cast in bind. A null parent with attachToRoot true
            // throws NullPointerException here.
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static GuideToolbarBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.guide_toolbar_thematic;
        // A view with this id that is not a LinearLayout throws ClassCastException here, before
        // the null check runs.
        LinearLayout guideToolbarThematic = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (guideToolbarThematic == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_toolbar_thematic_icon;
        ImageView guideToolbarThematicIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (guideToolbarThematicIcon == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_toolbar_thematic_text;
        TextView guideToolbarThematicText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (guideToolbarThematicText == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_toolbar_next_text;
        TextView guideToolbarNextText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (guideToolbarNextText == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_toolbar_hour_icon;
        ImageView guideToolbarHourIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (guideToolbarHourIcon == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_toolbar_day_icon;
        ImageView guideToolbarDayIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (guideToolbarDayIcon == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_toolbar_elevation;
        // Untyped lookup: only an absent id can stop bind here.
        View guideToolbarElevation = ViewBindings.findChildViewById(rootView, id);
        if (guideToolbarElevation == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_toolbar_drawer_blur;
        View guideToolbarDrawerBlur = ViewBindings.findChildViewById(rootView, id);
        if (guideToolbarDrawerBlur == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_toolbar_drawer_recycler;
        RecyclerView guideToolbarDrawerRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (guideToolbarDrawerRecycler == null) {
            return missingId(rootView, id);
        }

        // Example: if only this last id is absent, nine lookups succeed and are discarded, and the
        // exception names guide_toolbar_drawer_recycler_elevations.
        id = R.id.guide_toolbar_drawer_recycler_elevations;
        View guideToolbarDrawerRecyclerElevations = ViewBindings.findChildViewById(rootView, id);
        if (guideToolbarDrawerRecyclerElevations == null) {
            return missingId(rootView, id);
        }

        // Argument order must match the constructor's parameter order. Several neighbours share a
        // type (three ImageViews, three Views), so a swap would compile and bind the wrong views.
        return new GuideToolbarBinding(
            (ConstraintLayout) rootView,
            guideToolbarThematic,
            guideToolbarThematicIcon,
            guideToolbarThematicText,
            guideToolbarNextText,
            guideToolbarHourIcon,
            guideToolbarDayIcon,
            guideToolbarElevation,
            guideToolbarDrawerBlur,
            guideToolbarDrawerRecycler,
            guideToolbarDrawerRecyclerElevations
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static GuideToolbarBinding missingId(@NonNull View rootView, int id) {
        // Called only after a failed lookup in bind, so id here is one of the ten required ids.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        // Returns the ConstraintLayout captured at bind time; no lookup is repeated.
        return rootView;
    }
}
