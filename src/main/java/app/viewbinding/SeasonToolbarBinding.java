/*
 * Gives typed access to the eight required child views of the episode toolbar layout, under a
 * FrameLayout root. inflate creates the layout, adds it to a parent only on request, and passes
 * the root to bind. bind finds each child by id in a fixed order, casting where a specific type is
 * declared, and builds the holder through the private constructor. Three of the children are kept
 * as plain View, so bind accepts any view type for those ids.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.welvelia.android.normeren.R;

/**
 * Binds the episode_toolbar layout. Every field is required.
 */
public final class SeasonToolbarBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Plain View: bind does no cast for this id, so any kind of view with it passes.
     */
    @NonNull
    public final View episodeToolbarDrawerBlur;

    @NonNull
    public final LinearLayout episodeToolbarSeason;

    @NonNull
    public final TextView episodeToolbarSeasonTitle;

    @NonNull
    public final ImageView episodeToolbarSeasonIcon;

    /**
     * Bind casts to MaterialSwitch, so a framework Switch or other compound button with this id
     * fails with ClassCastException.
     */
    @NonNull
    public final MaterialSwitch episodeToolbarShowSynopsis;

    /**
     * Like the blur view, typed as plain View with no cast in bind.
     */
    @NonNull
    public final View episodeToolbarElevation;

    /**
     * Bind sets no adapter or layout manager on this list; callers must supply both before it can
     * show items.
     */
    @NonNull
    public final RecyclerView episodeToolbarDrawerRecycler;

    @NonNull
    public final View episodeToolbarDrawerRecyclerElevations;

    /**
     * Only bind calls this, with views already found and null-checked, so none of the fields can
     * be null.
     */
    private SeasonToolbarBinding(
        @NonNull FrameLayout rootView,
        @NonNull View episodeToolbarDrawerBlur,
        @NonNull LinearLayout episodeToolbarSeason,
        @NonNull TextView episodeToolbarSeasonTitle,
        @NonNull ImageView episodeToolbarSeasonIcon,
        @NonNull MaterialSwitch episodeToolbarShowSynopsis,
        @NonNull View episodeToolbarElevation,
        @NonNull RecyclerView episodeToolbarDrawerRecycler,
        @NonNull View episodeToolbarDrawerRecyclerElevations
    ) {
        // Argument order must match the call in bind; three parameters are plain View, so a swap
        // among them would compile.
        this.rootView = rootView;
        this.episodeToolbarDrawerBlur = episodeToolbarDrawerBlur;
        this.episodeToolbarSeason = episodeToolbarSeason;
        this.episodeToolbarSeasonTitle = episodeToolbarSeasonTitle;
        this.episodeToolbarSeasonIcon = episodeToolbarSeasonIcon;
        this.episodeToolbarShowSynopsis = episodeToolbarShowSynopsis;
        this.episodeToolbarElevation = episodeToolbarElevation;
        this.episodeToolbarDrawerRecycler = episodeToolbarDrawerRecycler;
        this.episodeToolbarDrawerRecyclerElevations = episodeToolbarDrawerRecyclerElevations;
    }

    @NonNull
    public static SeasonToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent gives the root no layout parameters, so its root layout attributes are not
        // applied until a container adds it.
        return inflate(inflater, null, false);
    }

    /**
     * The inflated layout is episode_toolbar; the inflater never attaches by itself, so bind
     * always receives the layout root.
     */
    @NonNull
    public static SeasonToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.episode_toolbar, parent, false);
        if (attachToRoot) {
            // Reuses the layout parameters the inflater built from parent instead of defaults.
            parent.addView(view);
        }
        // Runs after the optional attach, so a missing id throws with the view already inside
        // parent.
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static SeasonToolbarBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.episode_toolbar_drawer_blur;
        // No cast here, so the only failure for this id is a missing view.
        View episodeToolbarDrawerBlur = ViewBindings.findChildViewById(rootView, id);
        if (episodeToolbarDrawerBlur == null) {
            return missingId(rootView, id);
        }

        id = R.id.episode_toolbar_season;
        LinearLayout episodeToolbarSeason = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (episodeToolbarSeason == null) {
            return missingId(rootView, id);
        }

        id = R.id.episode_toolbar_season_title;
        TextView episodeToolbarSeasonTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (episodeToolbarSeasonTitle == null) {
            return missingId(rootView, id);
        }

        id = R.id.episode_toolbar_season_icon;
        ImageView episodeToolbarSeasonIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (episodeToolbarSeasonIcon == null) {
            return missingId(rootView, id);
        }

        id = R.id.episode_toolbar_show_synopsis;
        // A wrongly typed view with this id throws ClassCastException before the null check is
        // reached.
        MaterialSwitch episodeToolbarShowSynopsis = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
        if (episodeToolbarShowSynopsis == null) {
            return missingId(rootView, id);
        }

        id = R.id.episode_toolbar_elevation;
        View episodeToolbarElevation = ViewBindings.findChildViewById(rootView, id);
        if (episodeToolbarElevation == null) {
            return missingId(rootView, id);
        }

        id = R.id.episode_toolbar_drawer_recycler;
        // Cast to RecyclerView; a ListView or other list with this id fails the cast.
        RecyclerView episodeToolbarDrawerRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (episodeToolbarDrawerRecycler == null) {
            return missingId(rootView, id);
        }

        id = R.id.episode_toolbar_drawer_recycler_elevations;
        View episodeToolbarDrawerRecyclerElevations = ViewBindings.findChildViewById(rootView, id);
        if (episodeToolbarDrawerRecyclerElevations == null) {
            return missingId(rootView, id);
        }

        // The FrameLayout cast comes after all eight lookups, so missing ids are reported before a
        // wrongly typed root.
        return new SeasonToolbarBinding(
            (FrameLayout) rootView,
            episodeToolbarDrawerBlur,
            episodeToolbarSeason,
            episodeToolbarSeasonTitle,
            episodeToolbarSeasonIcon,
            episodeToolbarShowSynopsis,
            episodeToolbarElevation,
            episodeToolbarDrawerRecycler,
            episodeToolbarDrawerRecyclerElevations
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static SeasonToolbarBinding missingId(@NonNull View rootView, int id) {
        // getResourceName gives the full package, type and entry name, so the message points to
        // the exact id.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        // The same root passed to bind, now typed as FrameLayout.
        return rootView;
    }
}
