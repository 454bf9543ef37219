/*
 * Binds the offer confirmation dialog layout to typed fields. inflate builds the view tree without
 * attaching it, optionally adds it to the parent, and passes the root to bind. bind looks up
 * thirteen child views by id, in declaration order, and hands them, with the root cast to
 * LinearLayout, to the private constructor. A caller reaches the views through the public fields
 * and gets the root from getRoot.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the confirm_offer_dialog layout. Every field is required.
 */
public final class ConfirmOfferDialogBinding implements ViewBinding {
    /**
     * This stays private and is reachable only through getRoot. bind casts it to LinearLayout, so
     * a layout with a different root type throws ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * These fields are set once by the constructor and reference views inside rootView's tree.
     */
    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView definition;

    @NonNull
    public final TextView currentPrice;

    @NonNull
    public final TextView confirmOfferDialogCatalogPrice;

    @NonNull
    public final TextView infoLabel;

    @NonNull
    public final ImageView confirmOfferDialogIcAudioVersion;

    @NonNull
    public final TextView confirmOfferDialogAudioVersion;

    @NonNull
    public final TextView confirmOfferDialogVodRetractInfo;

    @NonNull
    public final TextView confirmOfferDialogCgvLink;

    @NonNull
    public final Button confirmOfferDialogConfirmButton;

    @NonNull
    public final ProgressBar confirmOfferDialogProgressBar;

    @NonNull
    public final Button cancelButton;

    /**
     * Only bind calls this constructor, after every lookup has succeeded, so no argument is ever
     * null.
     */
    private ConfirmOfferDialogBinding(
        @NonNull LinearLayout rootView,
        @NonNull ImageView icon,
        @NonNull TextView title,
        @NonNull TextView definition,
        @NonNull TextView currentPrice,
        @NonNull TextView confirmOfferDialogCatalogPrice,
        @NonNull TextView infoLabel,
        @NonNull ImageView confirmOfferDialogIcAudioVersion,
        @NonNull TextView confirmOfferDialogAudioVersion,
        @NonNull TextView confirmOfferDialogVodRetractInfo,
        @NonNull TextView confirmOfferDialogCgvLink,
        @NonNull Button confirmOfferDialogConfirmButton,
        @NonNull ProgressBar confirmOfferDialogProgressBar,
        @NonNull Button cancelButton
    ) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
        this.definition = definition;
        this.currentPrice = currentPrice;
        this.confirmOfferDialogCatalogPrice = confirmOfferDialogCatalogPrice;
        this.infoLabel = infoLabel;
        this.confirmOfferDialogIcAudioVersion = confirmOfferDialogIcAudioVersion;
        this.confirmOfferDialogAudioVersion = confirmOfferDialogAudioVersion;
        this.confirmOfferDialogVodRetractInfo = confirmOfferDialogVodRetractInfo;
        this.confirmOfferDialogCgvLink = confirmOfferDialogCgvLink;
        this.confirmOfferDialogConfirmButton = confirmOfferDialogConfirmButton;
        this.confirmOfferDialogProgressBar = confirmOfferDialogProgressBar;
        this.cancelButton = cancelButton;
    }

    @NonNull
    public static ConfirmOfferDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout parameters from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConfirmOfferDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.confirm_offer_dialog, parent, false);
        // The inflater is never asked to attach the view itself, because then it would return the
        // parent. Adding the view afterwards means bind always receives the layout's own root.
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static ConfirmOfferDialogBinding bind(@NonNull View rootView) {
        // This holds the id currently being looked up, so missingId can name the exact view that
        // is absent.
        int id;

        id = R.id.icon;
        // findChildViewById searches the root's descendants. The cast throws ClassCastException if
        // the view with this id has a different type.
        ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (icon == null) {
            // The return is never reached, since missingId throws. It only satisfies the compiler.
            return missingId(rootView, id);
        }

        id = R.id.title;
        TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            return missingId(rootView, id);
        }

        id = R.id.definition;
        TextView definition = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (definition == null) {
            return missingId(rootView, id);
        }

        id = R.id.current_price;
        TextView currentPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (currentPrice == null) {
            return missingId(rootView, id);
        }

        // Lookups stop at the first missing id. Views later in the order are never searched once
        // an earlier one fails.
        id = R.id.confirm_offer_dialog_catalog_price;
        TextView confirmOfferDialogCatalogPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (confirmOfferDialogCatalogPrice == null) {
            return missingId(rootView, id);
        }

        id = R.id.info_label;
        TextView infoLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (infoLabel == null) {
            return missingId(rootView, id);
        }

        id = R.id.confirm_offer_dialog_ic_audio_version;
        ImageView confirmOfferDialogIcAudioVersion = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (confirmOfferDialogIcAudioVersion == null) {
            return missingId(rootView, id);
        }

        id = R.id.confirm_offer_dialog_audio_version;
        TextView confirmOfferDialogAudioVersion = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (confirmOfferDialogAudioVersion == null) {
            return missingId(rootView, id);
        }

        id = R.id.confirm_offer_dialog_vod_retract_info;
        TextView confirmOfferDialogVodRetractInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (confirmOfferDialogVodRetractInfo == null) {
            return missingId(rootView, id);
        }

        id = R.id.confirm_offer_dialog_cgv_link;
        TextView confirmOfferDialogCgvLink = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (confirmOfferDialogCgvLink == null) {
            return missingId(rootView, id);
        }

        id = R.id.confirm_offer_dialog_confirm_button;
        Button confirmOfferDialogConfirmButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (confirmOfferDialogConfirmButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.confirm_offer_dialog_progress_bar;
        ProgressBar confirmOfferDialogProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (confirmOfferDialogProgressBar == null) {
            return missingId(rootView, id);
        }

        id = R.id.cancel_button;
        Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (cancelButton == null) {
            return missingId(rootView, id);
        }

        // All thirteen lookups have succeeded at this point. The order of arguments must match the
        // constructor's parameter order.
        return new ConfirmOfferDialogBinding(
            (LinearLayout) rootView,
            icon,
            title,
            definition,
            currentPrice,
            confirmOfferDialogCatalogPrice,
            infoLabel,
            confirmOfferDialogIcAudioVersion,
            confirmOfferDialogAudioVersion,
            confirmOfferDialogVodRetractInfo,
            confirmOfferDialogCgvLink,
            confirmOfferDialogConfirmButton,
            confirmOfferDialogProgressBar,
            cancelButton
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static ConfirmOfferDialogBinding missingId(@NonNull View rootView, int id) {
        // getResourceName returns the package:type/entry form, so a missing icon gives a message
        // ending in ":id/icon" after the package name.
        String resourceName = rootView.getResources().getResourceName(id);
        // Callers that want to handle an incomplete layout must catch NullPointerException.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // This returns the same LinearLayout that bind received, which is also the view inflate
        // created or attached.
        return rootView;
    }
}
