/*
 * Holds typed references to the views of the badge layout, found once so callers need no id
 * lookups of their own. inflate builds the layout from LayoutResources.badge and hands its root to
 * bind. bind resolves each id under that root in a fixed order and stops at the first missing one
 * by throwing through missingId. The root ConstraintLayout is kept twice, as the value of getRoot
 * and as iconsLayout, so both fields refer to one object.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.glide.Ids;
import app.glide.LayoutResources;

public final class BadgeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Space leftSpacer;

    @NonNull
    public final Space rightSpacer;

    @NonNull
    public final TextView textView;

    /**
     * Same object as rootView: bind passes the root for both constructor arguments, so changes
     * made through either reference act on the whole badge.
     */
    @NonNull
    public final ConstraintLayout iconsLayout;

    @NonNull
    public final ImageView logoView;

    @NonNull
    public final ImageView backgroundView;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView tagView;

    private BadgeBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull Space leftSpacer,
        @NonNull Space rightSpacer,
        @NonNull TextView textView,
        @NonNull ConstraintLayout iconsLayout,
        @NonNull ImageView logoView,
        @NonNull ImageView backgroundView,
        @NonNull ImageView iconView,
        @NonNull TextView tagView
    ) {
        this.rootView = rootView;
        this.leftSpacer = leftSpacer;
        this.rightSpacer = rightSpacer;
        this.textView = textView;
        this.iconsLayout = iconsLayout;
        this.logoView = logoView;
        this.backgroundView = backgroundView;
        this.iconView = iconView;
        this.tagView = tagView;
    }

    @NonNull
    public static BadgeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Inflating against parent with attachToRoot false lets parent supply the root's
        // LayoutParams without adding it; the add is done separately below, so parent must be
        // non-null whenever attachToRoot is true.
        View view = inflater.inflate(LayoutResources.badge, parent, false);
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static BadgeBinding bind(@NonNull View rootView) {
        int id;

        id = Ids.badgeLeftSpacer;
        // findChildViewById searches the views under rootView, not rootView itself, and returns
        // null when no view has the id; the cast throws ClassCastException if a view of another
        // type carries this id.
        Space leftSpacer = (Space) ViewBindings.findChildViewById(rootView, id);
        if (leftSpacer == null) {
            return missingId(rootView, id);
        }

        id = Ids.badgeRightSpacer;
        Space rightSpacer = (Space) ViewBindings.findChildViewById(rootView, id);
        if (rightSpacer == null) {
            return missingId(rootView, id);
        }

        id = Ids.badgeTextView;
        TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textView == null) {
            return missingId(rootView, id);
        }

        // The root view itself serves as the icons layout
        ConstraintLayout iconsLayout = (ConstraintLayout) rootView;

        id = Ids.badgeLogoView;
        ImageView logoView = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (logoView == null) {
            return missingId(rootView, id);
        }

        id = Ids.badgeBackgroundView;
        ImageView backgroundView = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (backgroundView == null) {
            return missingId(rootView, id);
        }

        id = Ids.badgeIconView;
        ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconView == null) {
            return missingId(rootView, id);
        }

        id = Ids.badgeTagView;
        TextView tagView = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tagView == null) {
            return missingId(rootView, id);
        }

        // Reached only after all seven lookups succeed; the first missing id in the order above is
        // the one reported, so with both the text and tag views absent the message names the text
        // view's id.
        return new BadgeBinding(
            iconsLayout,
            leftSpacer,
            rightSpacer,
            textView,
            iconsLayout,
            logoView,
            backgroundView,
            iconView,
            tagView
        );
    }

    @NonNull
    private static BadgeBinding missingId(@NonNull View rootView, int id) {
        // Never returns normally: the declared return type only lets bind write "return
        // missingId(...)". getResourceName gives the "package:type/entry" form, and throws
        // Resources.NotFoundException instead when the id is unknown.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
