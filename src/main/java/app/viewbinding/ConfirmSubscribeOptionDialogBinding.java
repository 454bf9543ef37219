/*
 * Binds the subscription option confirmation dialog layout to typed fields. inflate builds the
 * view tree without attaching it, optionally adds it to the parent, and passes the root to bind.
 * bind looks up twelve child views by id, in a fixed order, and passes them with the root, cast to
 * LinearLayout, to the private constructor. Callers then use the public fields, and getRoot
 * returns the root view.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the confirm_subscribe_option_dialog layout. Every field is required.
 */
public final class ConfirmSubscribeOptionDialogBinding implements ViewBinding {
    /**
     * This is private and is returned by getRoot. bind casts it to LinearLayout, so if the
     * layout's root is another view type, binding throws ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each public field is assigned once in the constructor and points at a view inside the bound
     * tree.
     */
    @NonNull
    public final TextView confirmSubscribeOptionDialogTitle;

    /**
     * This is the only ImageButton here. bind casts the view to ImageButton, so a different widget
     * under this id fails the cast.
     */
    @NonNull
    public final ImageButton confirmSubscribeOptionDialogCloseButton;

    @NonNull
    public final TextView confirmSubscribeOptionDialogAccessName;

    @NonNull
    public final TextView confirmSubscribeOptionDialogStarterOptionPrimaryPrice;

    @NonNull
    public final TextView confirmSubscribeOptionDialogStarterOptionCrossedOutPrice;

    @NonNull
    public final TextView confirmSubscribeOptionDialogStarterOptionSecondaryPrice;

    @NonNull
    public final TextView confirmSubscribeOptionDialogStarterOptionCommitment;

    @NonNull
    public final TextView confirmSubscribeOptionDialogImpacts;

    @NonNull
    public final TextView confirmSubscribeOptionDialogWaiver;

    @NonNull
    public final TextView confirmSubscribeOptionDialogCgvLink;

    @NonNull
    public final Button confirmSubscribeOptionDialogConfirmButton;

    @NonNull
    public final ProgressBar confirmSubscribeOptionDialogProgressBar;

    /**
     * Only bind constructs this class, and it does so only after all twelve lookups have
     * succeeded, so every field is non-null.
     */
    private ConfirmSubscribeOptionDialogBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView confirmSubscribeOptionDialogTitle,
        @NonNull ImageButton confirmSubscribeOptionDialogCloseButton,
        @NonNull TextView confirmSubscribeOptionDialogAccessName,
        @NonNull TextView confirmSubscribeOptionDialogStarterOptionPrimaryPrice,
        @NonNull TextView confirmSubscribeOptionDialogStarterOptionCrossedOutPrice,
        @NonNull TextView confirmSubscribeOptionDialogStarterOptionSecondaryPrice,
        @NonNull TextView confirmSubscribeOptionDialogStarterOptionCommitment,
        @NonNull TextView confirmSubscribeOptionDialogImpacts,
        @NonNull TextView confirmSubscribeOptionDialogWaiver,
        @NonNull TextView confirmSubscribeOptionDialogCgvLink,
        @NonNull Button confirmSubscribeOptionDialogConfirmButton,
        @NonNull ProgressBar confirmSubscribeOptionDialogProgressBar
    ) {
        this.rootView = rootView;
        this.confirmSubscribeOptionDialogTitle = confirmSubscribeOptionDialogTitle;
        this.confirmSubscribeOptionDialogCloseButton = confirmSubscribeOptionDialogCloseButton;
        this.confirmSubscribeOptionDialogAccessName = confirmSubscribeOptionDialogAccessName;
        this.confirmSubscribeOptionDialogStarterOptionPrimaryPrice = confirmSubscribeOptionDialogStarterOptionPrimaryPrice;
        this.confirmSubscribeOptionDialogStarterOptionCrossedOutPrice = confirmSubscribeOptionDialogStarterOptionCrossedOutPrice;
        this.confirmSubscribeOptionDialogStarterOptionSecondaryPrice = confirmSubscribeOptionDialogStarterOptionSecondaryPrice;
        this.confirmSubscribeOptionDialogStarterOptionCommitment = confirmSubscribeOptionDialogStarterOptionCommitment;
        this.confirmSubscribeOptionDialogImpacts = confirmSubscribeOptionDialogImpacts;
        this.confirmSubscribeOptionDialogWaiver = confirmSubscribeOptionDialogWaiver;
        this.confirmSubscribeOptionDialogCgvLink = confirmSubscribeOptionDialogCgvLink;
        this.confirmSubscribeOptionDialogConfirmButton = confirmSubscribeOptionDialogConfirmButton;
        this.confirmSubscribeOptionDialogProgressBar = confirmSubscribeOptionDialogProgressBar;
    }

    @NonNull
    public static ConfirmSubscribeOptionDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root is inflated with no container-supplied layout parameters and
        // is not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConfirmSubscribeOptionDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.confirm_subscribe_option_dialog, parent, false);
        // The inflater is never told to attach, because it would then return the parent instead of
        // the layout root. Adding the view here keeps the layout root as the value passed to bind.
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static ConfirmSubscribeOptionDialogBinding bind(@NonNull View rootView) {
        // This tracks the id being resolved, so a failure can report which view is missing.
        int id;

        id = R.id.confirm_subscribe_option_dialog_title;
        // findChildViewById searches below the root. If the found view has another type, the cast
        // throws ClassCastException before the null check.
        TextView confirmSubscribeOptionDialogTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (confirmSubscribeOptionDialogTitle == null) {
            // missingId always throws, so this return never completes. It exists only to satisfy
            // the compiler.
            return missingId(rootView, id);
        }

        id = R.id.confirm_subscribe_option_dialog_close_button;
        ImageButton confirmSubscribeOptionDialogCloseButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
        if (confirmSubscribeOptionDialogCloseButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.confirm_subscribe_option_dialog_access_name;
        TextView confirmSubscribeOptionDialogAccessName = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (confirmSubscribeOptionDialogAccessName == null) {
            return missingId(rootView, id);
        }

        id = R.id.confirm_subscribe_option_dialog_starter_option_primary_price;
        TextView confirmSubscribeOptionDialogStarterOptionPrimaryPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (confirmSubscribeOptionDialogStarterOptionPrimaryPrice == null) {
            return missingId(rootView, id);
        }

        // Binding fails at the first absent id, and later ids are not checked, so a layout missing
        // several views reports only the earliest one in this order.
        id = R.id.confirm_subscribe_option_dialog_starter_option_crossed_out_price;
        TextView confirmSubscribeOptionDialogStarterOptionCrossedOutPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (confirmSubscribeOptionDialogStarterOptionCrossedOutPrice == null) {
            return missingId(rootView, id);
        }

        id = R.id.confirm_subscribe_option_dialog_starter_option_secondary_price;
        TextView confirmSubscribeOptionDialogStarterOptionSecondaryPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (confirmSubscribeOptionDialogStarterOptionSecondaryPrice == null) {
            return missingId(rootView, id);
        }

        id = R.id.confirm_subscribe_option_dialog_starter_option_commitment;
        TextView confirmSubscribeOptionDialogStarterOptionCommitment = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (confirmSubscribeOptionDialogStarterOptionCommitment == null) {
            return missingId(rootView, id);
        }

        id = R.id.confirm_subscribe_option_dialog_impacts;
        TextView confirmSubscribeOptionDialogImpacts = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (confirmSubscribeOptionDialogImpacts == null) {
            return missingId(rootView, id);
        }

        id = R.id.confirm_subscribe_option_dialog_waiver;
        TextView confirmSubscribeOptionDialogWaiver = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (confirmSubscribeOptionDialogWaiver == null) {
            return missingId(rootView, id);
        }

        id = R.id.confirm_subscribe_option_dialog_cgv_link;
        TextView confirmSubscribeOptionDialogCgvLink = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (confirmSubscribeOptionDialogCgvLink == null) {
            return missingId(rootView, id);
        }

        // This Button and the progress bar below are resolved last, so a missing title or price
        // view is reported before either of them.
        id = R.id.confirm_subscribe_option_dialog_confirm_button;
        Button confirmSubscribeOptionDialogConfirmButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (confirmSubscribeOptionDialogConfirmButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.confirm_subscribe_option_dialog_progress_bar;
        ProgressBar confirmSubscribeOptionDialogProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (confirmSubscribeOptionDialogProgressBar == null) {
            return missingId(rootView, id);
        }

        // The argument order must match the constructor parameters exactly, because several
        // neighbouring parameters share the TextView type and a swap would still compile.
        return new ConfirmSubscribeOptionDialogBinding(
            (LinearLayout) rootView,
            confirmSubscribeOptionDialogTitle,
            confirmSubscribeOptionDialogCloseButton,
            confirmSubscribeOptionDialogAccessName,
            confirmSubscribeOptionDialogStarterOptionPrimaryPrice,
            confirmSubscribeOptionDialogStarterOptionCrossedOutPrice,
            confirmSubscribeOptionDialogStarterOptionSecondaryPrice,
            confirmSubscribeOptionDialogStarterOptionCommitment,
            confirmSubscribeOptionDialogImpacts,
            confirmSubscribeOptionDialogWaiver,
            confirmSubscribeOptionDialogCgvLink,
            confirmSubscribeOptionDialogConfirmButton,
            confirmSubscribeOptionDialogProgressBar
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static ConfirmSubscribeOptionDialogBinding missingId(@NonNull View rootView, int id) {
        // getResourceName yields the package:type/entry form, so a missing waiver view gives a
        // message ending in ":id/confirm_subscribe_option_dialog_waiver" after the package name.
        String resourceName = rootView.getResources().getResourceName(id);
        // The failure surfaces as a NullPointerException, so code that handles a malformed layout
        // must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // This returns the LinearLayout that bind received, which inflate either left detached or
        // added to the parent.
        return rootView;
    }
}
