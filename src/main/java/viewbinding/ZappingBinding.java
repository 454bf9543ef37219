/*
 * Holds typed references to the children of the zapping layout under its LinearLayout root: a
 * toolbar, a thematic extra layout, a channel filter field with its clear button, a
 * favorite-channels button, a RecyclerView list and an empty message. inflate builds the tree from
 * R.layout.zapping, attaches it to a parent when asked, and passes it to bind, which looks up each
 * child once and passes them to the private constructor. The toolbar differs from the rest: bind
 * wraps the found view in a GuideToolbarBinding, so that binding's own lookups run inside this
 * one. Any missing child ends in missingId, which throws.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.viewbinding.GuideToolbarBinding;
import com.welvelia.android.normeren.R;

/**
 * Binds the zapping layout. Every field is required.
 */
public final class ZappingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * A nested binding rather than a view, built by bind from the child found under
     * fip_zapping_fragment_toolbar.
     */
    @NonNull
    public final GuideToolbarBinding fipZappingFragmentToolbar;

    @NonNull
    public final LinearLayout fipZappingFragmentThematicExtraLayout;

    @NonNull
    public final EditText fipZappingFragmentChannelFilter;

    @NonNull
    public final ImageButton fipZappingFragmentClearChannelFilter;

    @NonNull
    public final Button fipZappingFragmentManageFavoriteChannelsButton;

    @NonNull
    public final RecyclerView fipZappingFragmentRecyclerView;

    @NonNull
    public final TextView fipZappingFragmentEmptyMessage;

    private ZappingBinding(
        @NonNull LinearLayout rootView,
        @NonNull GuideToolbarBinding fipZappingFragmentToolbar,
        @NonNull LinearLayout fipZappingFragmentThematicExtraLayout,
        @NonNull EditText fipZappingFragmentChannelFilter,
        @NonNull ImageButton fipZappingFragmentClearChannelFilter,
        @NonNull Button fipZappingFragmentManageFavoriteChannelsButton,
        @NonNull RecyclerView fipZappingFragmentRecyclerView,
        @NonNull TextView fipZappingFragmentEmptyMessage
    ) {
        this.rootView = rootView;
        this.fipZappingFragmentToolbar = fipZappingFragmentToolbar;
        this.fipZappingFragmentThematicExtraLayout = fipZappingFragmentThematicExtraLayout;
        this.fipZappingFragmentChannelFilter = fipZappingFragmentChannelFilter;
        this.fipZappingFragmentClearChannelFilter = fipZappingFragmentClearChannelFilter;
        this.fipZappingFragmentManageFavoriteChannelsButton = fipZappingFragmentManageFavoriteChannelsButton;
        this.fipZappingFragmentRecyclerView = fipZappingFragmentRecyclerView;
        this.fipZappingFragmentEmptyMessage = fipZappingFragmentEmptyMessage;
    }

    @NonNull
    public static ZappingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ZappingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.zapping, parent, false);
        // Attached here rather than through LayoutInflater, which with attachToRoot true would
        // return the parent instead of the zapping root that bind needs.
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static ZappingBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.fip_zapping_fragment_toolbar;
        // Looked up as plain View first; only after the null check is it handed to
        // GuideToolbarBinding.bind, which therefore always receives a non-null view.
        View fipZappingFragmentToolbarView = ViewBindings.findChildViewById(rootView, id);
        if (fipZappingFragmentToolbarView == null) {
            return missingId(rootView, id);
        }
        // Runs before the remaining ids are searched, so whatever GuideToolbarBinding.bind checks
        // on the toolbar's children is reported ahead of a missing filter field or list.
        GuideToolbarBinding fipZappingFragmentToolbar = GuideToolbarBinding.bind(fipZappingFragmentToolbarView);

        id = R.id.fip_zapping_fragment_thematic_extra_layout;
        LinearLayout fipZappingFragmentThematicExtraLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (fipZappingFragmentThematicExtraLayout == null) {
            return missingId(rootView, id);
        }

        id = R.id.fip_zapping_fragment_channel_filter;
        // The cast throws ClassCastException if the view under this id is not an EditText; the
        // ImageButton, Button and RecyclerView lookups below are cast the same way.
        EditText fipZappingFragmentChannelFilter = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (fipZappingFragmentChannelFilter == null) {
            return missingId(rootView, id);
        }

        id = R.id.fip_zapping_fragment_clear_channel_filter;
        ImageButton fipZappingFragmentClearChannelFilter = (ImageButton) ViewBindings.findChildViewById(rootView, id);
        if (fipZappingFragmentClearChannelFilter == null) {
            return missingId(rootView, id);
        }

        id = R.id.fip_zapping_fragment_manage_favorite_channels_button;
        Button fipZappingFragmentManageFavoriteChannelsButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (fipZappingFragmentManageFavoriteChannelsButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.fip_zapping_fragment_recycler_view;
        RecyclerView fipZappingFragmentRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (fipZappingFragmentRecyclerView == null) {
            return missingId(rootView, id);
        }

        id = R.id.fip_zapping_fragment_empty_message;
        TextView fipZappingFragmentEmptyMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (fipZappingFragmentEmptyMessage == null) {
            return missingId(rootView, id);
        }

        // The root is cast to LinearLayout only after every child lookup succeeded, so a wrong
        // root type shows up as ClassCastException here.
        return new ZappingBinding(
            (LinearLayout) rootView,
            fipZappingFragmentToolbar,
            fipZappingFragmentThematicExtraLayout,
            fipZappingFragmentChannelFilter,
            fipZappingFragmentClearChannelFilter,
            fipZappingFragmentManageFavoriteChannelsButton,
            fipZappingFragmentRecyclerView,
            fipZappingFragmentEmptyMessage
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static ZappingBinding missingId(@NonNull View rootView, int id) {
        // For a missing list this yields a name of the form
        // package:id/fip_zapping_fragment_recycler_view, which the message carries instead of the
        // int id.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Overrides ViewBinding.getRoot with the LinearLayout type, so callers need no cast to use the
     * root's layout methods.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
