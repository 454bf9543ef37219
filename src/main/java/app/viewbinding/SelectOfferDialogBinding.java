/*
 * Holds typed references to the select-offer dialog's root LinearLayout, its title text, its
 * elevation view and its RecyclerView list, found once so callers avoid repeated findViewById
 * calls. Both inflate overloads end in bind, and bind is the only caller of the private
 * constructor, so an instance exists only after all three children were found. A missing child
 * makes bind throw before any object is built. A root or child of the wrong class fails at its
 * cast with ClassCastException.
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
 * Binds the select_offer_dialog layout. Every field is required.
 */
public final class SelectOfferDialogBinding implements ViewBinding {
    /**
     * Private and reached through getRoot, which returns it typed as LinearLayout rather than
     * View.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView selectOfferDialogTitle;

    /**
     * Typed as plain View, so bind takes it without a cast and any view class carrying this id is
     * accepted.
     */
    @NonNull
    public final View selectOfferDialogElevation;

    @NonNull
    public final RecyclerView selectOfferDialogList;

    private SelectOfferDialogBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView selectOfferDialogTitle,
        @NonNull View selectOfferDialogElevation,
        @NonNull RecyclerView selectOfferDialogList
    ) {
        this.rootView = rootView;
        this.selectOfferDialogTitle = selectOfferDialogTitle;
        this.selectOfferDialogElevation = selectOfferDialogElevation;
        this.selectOfferDialogList = selectOfferDialogList;
    }

    @NonNull
    public static SelectOfferDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has nothing to build layout parameters from, so the
        // layout_ attributes on the XML root are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SelectOfferDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.select_offer_dialog, parent, false);
        // The inflater is always told not to attach, because attaching there would make it return
        // the parent instead of the inflated root; addView attaches afterwards, and bind still
        // receives the root itself.
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static SelectOfferDialogBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.select_offer_dialog_title;
        TextView selectOfferDialogTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (selectOfferDialogTitle == null) {
            // missingId never returns; the return only satisfies the compiler. If both the title
            // and the list are missing, the message names the title, since it is checked first.
            return missingId(rootView, id);
        }

        id = R.id.select_offer_dialog_elevation;
        View selectOfferDialogElevation = ViewBindings.findChildViewById(rootView, id);
        if (selectOfferDialogElevation == null) {
            return missingId(rootView, id);
        }

        id = R.id.select_offer_dialog_list;
        RecyclerView selectOfferDialogList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (selectOfferDialogList == null) {
            return missingId(rootView, id);
        }

        // The root is cast only after all three lookups succeed, so a root that is not a
        // LinearLayout but also lacks a child reports the missing id instead of a
        // ClassCastException.
        return new SelectOfferDialogBinding(
            (LinearLayout) rootView,
            selectOfferDialogTitle,
            selectOfferDialogElevation,
            selectOfferDialogList
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static SelectOfferDialogBinding missingId(@NonNull View rootView, int id) {
        // getResourceName yields the package:type/entry form, for example
        // "<package>:id/select_offer_dialog_list" when the list is absent.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
