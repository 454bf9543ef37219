/*
 * Finds and holds the views of the consent_dialog layout, so callers reach them as typed fields
 * instead of by id. inflate builds the view tree and passes it to bind. bind looks up each child
 * id in a fixed order and stops at the first missing one by throwing through missingId. The
 * binding is built only when all fourteen children are found, and bind casts the root to
 * LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the consent_dialog layout. Every field is required.
 */
public final class ConsentDialogBinding implements ViewBinding {
    /**
     * Root of the layout, returned unchanged by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final TextView pseudoView;

    @NonNull
    public final TextView header;

    @NonNull
    public final TextView privacyItemlistError;

    @NonNull
    public final ScrollView privacyItemlistDataView;

    @NonNull
    public final LinearLayout purposesList;

    @NonNull
    public final TextView footer;

    @NonNull
    public final TextView link1;

    @NonNull
    public final TextView link2;

    @NonNull
    public final LinearLayout privacyItemlistConsentsAcceptWrapper;

    @NonNull
    public final Button noButton;

    @NonNull
    public final Button yesButton;

    @NonNull
    public final Button submitButton;

    /**
     * Private, so bind is the only way to get a binding, and only after every view was found.
     */
    private ConsentDialogBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView title,
        @NonNull ImageButton closeButton,
        @NonNull TextView pseudoView,
        @NonNull TextView header,
        @NonNull TextView privacyItemlistError,
        @NonNull ScrollView privacyItemlistDataView,
        @NonNull LinearLayout purposesList,
        @NonNull TextView footer,
        @NonNull TextView link1,
        @NonNull TextView link2,
        @NonNull LinearLayout privacyItemlistConsentsAcceptWrapper,
        @NonNull Button noButton,
        @NonNull Button yesButton,
        @NonNull Button submitButton
    ) {
        this.rootView = rootView;
        this.title = title;
        this.closeButton = closeButton;
        this.pseudoView = pseudoView;
        this.header = header;
        this.privacyItemlistError = privacyItemlistError;
        this.privacyItemlistDataView = privacyItemlistDataView;
        this.purposesList = purposesList;
        this.footer = footer;
        this.link1 = link1;
        this.link2 = link2;
        this.privacyItemlistConsentsAcceptWrapper = privacyItemlistConsentsAcceptWrapper;
        this.noButton = noButton;
        this.yesButton = yesButton;
        this.submitButton = submitButton;
    }

    /**
     * Inflates with no parent and no attachment, so the root gets no layout parameters from a
     * parent.
     */
    @NonNull
    public static ConsentDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConsentDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.consent_dialog, parent, false);
        // The view is added here instead of by the inflater, so bind always receives the layout's
        // own root and not the parent.
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static ConsentDialogBinding bind(@NonNull View rootView) {
        // Holds the id being looked up, so missingId can name it in the error.
        int id;

        id = R.id.title;
        // findChildViewById searches the descendants of rootView. The cast expects the layout to
        // give this id to a TextView, and a view of another type under this id throws
        // ClassCastException.
        TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            // missingId always throws, so this return never completes and only fits the method's
            // return type.
            return missingId(rootView, id);
        }

        id = R.id.close_button;
        ImageButton closeButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
        if (closeButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.pseudo_view;
        TextView pseudoView = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (pseudoView == null) {
            return missingId(rootView, id);
        }

        id = R.id.header;
        TextView header = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (header == null) {
            return missingId(rootView, id);
        }

        id = R.id.privacy_itemlist_error;
        TextView privacyItemlistError = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (privacyItemlistError == null) {
            return missingId(rootView, id);
        }

        // The field types follow the layout: the data view must be a ScrollView and the purposes
        // list a LinearLayout for these casts to succeed.
        id = R.id.privacy_itemlist_data_view;
        ScrollView privacyItemlistDataView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
        if (privacyItemlistDataView == null) {
            return missingId(rootView, id);
        }

        id = R.id.purposes_list;
        LinearLayout purposesList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (purposesList == null) {
            return missingId(rootView, id);
        }

        id = R.id.footer;
        TextView footer = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (footer == null) {
            return missingId(rootView, id);
        }

        id = R.id.link1;
        TextView link1 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (link1 == null) {
            return missingId(rootView, id);
        }

        id = R.id.link2;
        TextView link2 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (link2 == null) {
            return missingId(rootView, id);
        }

        id = R.id.privacy_itemlist_consents_accept_wrapper;
        LinearLayout privacyItemlistConsentsAcceptWrapper = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (privacyItemlistConsentsAcceptWrapper == null) {
            return missingId(rootView, id);
        }

        id = R.id.no_button;
        Button noButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (noButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.yes_button;
        Button yesButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (yesButton == null) {
            return missingId(rootView, id);
        }

        // Last lookup. Reaching the constructor means all fourteen ids resolved.
        id = R.id.submit_button;
        Button submitButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (submitButton == null) {
            return missingId(rootView, id);
        }

        // The cast throws ClassCastException if bind is given a root that is not a LinearLayout,
        // even when every child was found.
        return new ConsentDialogBinding(
            (LinearLayout) rootView,
            title,
            closeButton,
            pseudoView,
            header,
            privacyItemlistError,
            privacyItemlistDataView,
            purposesList,
            footer,
            link1,
            link2,
            privacyItemlistConsentsAcceptWrapper,
            noButton,
            yesButton,
            submitButton
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static ConsentDialogBinding missingId(@NonNull View rootView, int id) {
        // getResourceName returns the full name in the form package:id/name, so the message says
        // which view is missing.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // The same LinearLayout that bind received.
        return rootView;
    }
}
