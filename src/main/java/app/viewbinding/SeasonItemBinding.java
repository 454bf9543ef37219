/*
 * Binds the season_item layout: a LinearLayout root with one TextView whose id is
 * episode_toolbar_drawer_item_title. bind is the single place that checks that id and calls the
 * constructor. Both inflate methods end there, so the field is never null.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the season_item layout. Every field is required.
 */
public final class SeasonItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView episodeToolbarDrawerItemTitle;

    private SeasonItemBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView episodeToolbarDrawerItemTitle
    ) {
        this.rootView = rootView;
        this.episodeToolbarDrawerItemTitle = episodeToolbarDrawerItemTitle;
    }

    @NonNull
    public static SeasonItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SeasonItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // The parent supplies layout params, but the inflater does not attach. The view is added
        // to parent below only when attachToRoot is true, and then parent must not be null.
        View view = inflater.inflate(R.layout.season_item, parent, false);
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static SeasonItemBinding bind(@NonNull View rootView) {
        // Holds the id being looked up, so the failure message names it.
        int id;

        id = R.id.episode_toolbar_drawer_item_title;
        TextView episodeToolbarDrawerItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (episodeToolbarDrawerItemTitle == null) {
            return missingId(rootView, id);
        }

        // Throws ClassCastException here when the root is not a LinearLayout.
        return new SeasonItemBinding(
            (LinearLayout) rootView,
            episodeToolbarDrawerItemTitle
        );
    }

    @NonNull
    private static SeasonItemBinding missingId(@NonNull View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        // The message is "Missing required view with ID: " followed by the id's full resource
        // name. This class does not catch the exception.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
