/*
 * Wraps the offer_item layout: its LinearLayout root and nine children become final typed fields.
 * inflate creates the view tree from R.layout.offer_item, optionally attaches it, and delegates to
 * bind; bind finds each child by id, casts it, and builds the instance through the private
 * constructor. Any missing id or wrong view type stops binding with an exception, so a returned
 * instance always holds every view.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the offer_item layout. Every field is required.
 */
public final class OfferItemBinding implements ViewBinding {
    /**
     * Set from the view given to bind after a LinearLayout cast; a layout with another root type
     * throws ClassCastException there.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView offerItemIcon;

    @NonNull
    public final TextView offerItemTitle;

    @NonNull
    public final TextView offerItemDefinition;

    /**
     * The two price fields come from separate ids, offer_item_current_price and
     * offer_item_catalog_price; both are TextViews, so a swap in the layout still binds without
     * error.
     */
    @NonNull
    public final TextView offerItemCurrentPrice;

    @NonNull
    public final TextView offerItemCatalogPrice;

    @NonNull
    public final TextView offerItemInfo;

    @NonNull
    public final ImageView offerItemIcAudioVersion;

    @NonNull
    public final TextView offerItemAudioVersion;

    /**
     * The only Button in this binding; bind casts the view with id offer_item_action to Button, so
     * any other type there fails binding.
     */
    @NonNull
    public final Button offerItemAction;

    /**
     * Only bind calls this constructor, so callers cannot build a binding with null or unchecked
     * views.
     */
    private OfferItemBinding(
        @NonNull LinearLayout rootView,
        @NonNull ImageView offerItemIcon,
        @NonNull TextView offerItemTitle,
        @NonNull TextView offerItemDefinition,
        @NonNull TextView offerItemCurrentPrice,
        @NonNull TextView offerItemCatalogPrice,
        @NonNull TextView offerItemInfo,
        @NonNull ImageView offerItemIcAudioVersion,
        @NonNull TextView offerItemAudioVersion,
        @NonNull Button offerItemAction
    ) {
        this.rootView = rootView;
        this.offerItemIcon = offerItemIcon;
        this.offerItemTitle = offerItemTitle;
        this.offerItemDefinition = offerItemDefinition;
        this.offerItemCurrentPrice = offerItemCurrentPrice;
        this.offerItemCatalogPrice = offerItemCatalogPrice;
        this.offerItemInfo = offerItemInfo;
        this.offerItemIcAudioVersion = offerItemIcAudioVersion;
        this.offerItemAudioVersion = offerItemAudioVersion;
        this.offerItemAction = offerItemAction;
    }

    @NonNull
    public static OfferItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the root's layout_ attributes produce no layout params until a
        // container supplies its own.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OfferItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.offer_item, parent, false);
        // The view is added to parent before bind checks children, so a binding failure leaves it
        // attached.
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static OfferItemBinding bind(@NonNull View rootView) {
        // Reused for each lookup so the failure branch always reports the id that was just
        // searched.
        int id;

        // Checks run top to bottom and stop at the first miss; if offer_item_icon and
        // offer_item_action are both absent, only offer_item_icon is named.
        id = R.id.offer_item_icon;
        ImageView offerItemIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (offerItemIcon == null) {
            // Never returns normally; the return keeps the compiler's result-type check satisfied.
            return missingId(rootView, id);
        }

        id = R.id.offer_item_title;
        TextView offerItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (offerItemTitle == null) {
            return missingId(rootView, id);
        }

        id = R.id.offer_item_definition;
        TextView offerItemDefinition = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (offerItemDefinition == null) {
            return missingId(rootView, id);
        }

        id = R.id.offer_item_current_price;
        TextView offerItemCurrentPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (offerItemCurrentPrice == null) {
            return missingId(rootView, id);
        }

        id = R.id.offer_item_catalog_price;
        TextView offerItemCatalogPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (offerItemCatalogPrice == null) {
            return missingId(rootView, id);
        }

        id = R.id.offer_item_info;
        TextView offerItemInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (offerItemInfo == null) {
            return missingId(rootView, id);
        }

        id = R.id.offer_item_ic_audio_version;
        // Two ids cover the audio version, one cast to ImageView and one to TextView; each cast
        // fails separately if the layout uses another type.
        ImageView offerItemIcAudioVersion = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (offerItemIcAudioVersion == null) {
            return missingId(rootView, id);
        }

        id = R.id.offer_item_audio_version;
        TextView offerItemAudioVersion = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (offerItemAudioVersion == null) {
            return missingId(rootView, id);
        }

        id = R.id.offer_item_action;
        Button offerItemAction = (Button) ViewBindings.findChildViewById(rootView, id);
        if (offerItemAction == null) {
            return missingId(rootView, id);
        }

        // Runs only when all nine lookups found a view; the LinearLayout cast of the root is the
        // last check.
        return new OfferItemBinding(
            (LinearLayout) rootView,
            offerItemIcon,
            offerItemTitle,
            offerItemDefinition,
            offerItemCurrentPrice,
            offerItemCatalogPrice,
            offerItemInfo,
            offerItemIcAudioVersion,
            offerItemAudioVersion,
            offerItemAction
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static OfferItemBinding missingId(@NonNull View rootView, int id) {
        // The message carries the full resource name, for example <package>:id/offer_item_title,
        // rather than the raw integer id.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the LinearLayout passed to bind, typed more narrowly than the View declared by
        // ViewBinding.
        return rootView;
    }
}
