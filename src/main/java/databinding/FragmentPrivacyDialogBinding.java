/*
 * Builds the privacy dialog's view tree, or wraps one already built, and holds typed references to
 * its ten child views: a header image, six text views and three buttons. Both inflate overloads
 * pass the inflated root to bind. bind looks up each child by id, casts it to its declared class,
 * and constructs the binding only once all ten are found and the root is a ScrollView. Callers
 * read the children through the public final fields and the root through getRoot. None of these
 * change after construction.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the fragment_privacy_dialog layout. Every field is required.
 */
public final class FragmentPrivacyDialogBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, which returns it already typed as ScrollView
     * rather than as a plain View.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Each public field is set once by the constructor, so a binding stays tied to the tree it was
     * built from; a new tree needs a new call to bind or inflate.
     */
    @NonNull
    public final ImageView headerImage;

    @NonNull
    public final TextView pseudoText;

    @NonNull
    public final TextView appNameText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final TextView firstLinkView;

    @NonNull
    public final TextView secondLinkView;

    @NonNull
    public final Button acceptButton;

    @NonNull
    public final Button refuseButton;

    @NonNull
    public final Button manageButton;

    /**
     * Private, so bind is the only place that builds a binding, and it passes only views it has
     * already found.
     */
    private FragmentPrivacyDialogBinding(
        @NonNull ScrollView rootView,
        @NonNull ImageView headerImage,
        @NonNull TextView pseudoText,
        @NonNull TextView appNameText,
        @NonNull TextView titleText,
        @NonNull TextView messageText,
        @NonNull TextView firstLinkView,
        @NonNull TextView secondLinkView,
        @NonNull Button acceptButton,
        @NonNull Button refuseButton,
        @NonNull Button manageButton
    ) {
        this.rootView = rootView;
        this.headerImage = headerImage;
        this.pseudoText = pseudoText;
        this.appNameText = appNameText;
        this.titleText = titleText;
        this.messageText = messageText;
        this.firstLinkView = firstLinkView;
        this.secondLinkView = secondLinkView;
        this.acceptButton = acceptButton;
        this.refuseButton = refuseButton;
        this.manageButton = manageButton;
    }

    @NonNull
    public static FragmentPrivacyDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout parameters from the XML have nothing to apply to, and
        // the view is left unattached for the caller to add.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPrivacyDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.fragment_privacy_dialog, parent, false);
        // Inflating with false and adding by hand means the inflated root, not the parent, is what
        // bind receives, whichever way attachToRoot is set.
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static FragmentPrivacyDialogBinding bind(@NonNull View rootView) {
        // One variable is reused so that, whichever lookup fails, missingId gets the id that was
        // just searched.
        int id;

        id = R.id.header_image;
        // The search covers the root's descendants, not the root itself; a view of another class
        // under this id makes the cast throw ClassCastException.
        ImageView headerImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (headerImage == null) {
            return missingId(rootView, id);
        }

        id = R.id.pseudo_text;
        TextView pseudoText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (pseudoText == null) {
            return missingId(rootView, id);
        }

        id = R.id.app_name_text;
        TextView appNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (appNameText == null) {
            return missingId(rootView, id);
        }

        id = R.id.title_text;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            return missingId(rootView, id);
        }

        // Example: with both message_text and accept_button absent, checking stops here at the
        // fifth lookup and accept_button is never searched.
        id = R.id.message_text;
        TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (messageText == null) {
            return missingId(rootView, id);
        }

        id = R.id.first_link_view;
        TextView firstLinkView = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (firstLinkView == null) {
            return missingId(rootView, id);
        }

        id = R.id.second_link_view;
        TextView secondLinkView = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (secondLinkView == null) {
            return missingId(rootView, id);
        }

        id = R.id.accept_button;
        Button acceptButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (acceptButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.refuse_button;
        Button refuseButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (refuseButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.manage_button;
        Button manageButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (manageButton == null) {
            return missingId(rootView, id);
        }

        // This cast comes last, so a root that is not a ScrollView throws ClassCastException only
        // after all ten children were found.
        return new FragmentPrivacyDialogBinding(
            (ScrollView) rootView,
            headerImage,
            pseudoText,
            appNameText,
            titleText,
            messageText,
            firstLinkView,
            secondLinkView,
            acceptButton,
            refuseButton,
            manageButton
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static FragmentPrivacyDialogBinding missingId(@NonNull View rootView, int id) {
        // getResourceName returns the "package:type/entry" form, so a missing accept button gives
        // a message ending in ":id/accept_button".
        String resourceName = rootView.getResources().getResourceName(id);
        // The binding return type lets bind write "return missingId(...)" in every branch, even
        // though a value is never produced.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
