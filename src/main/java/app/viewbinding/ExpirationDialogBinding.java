/*
 * Typed holder for the expiration_dialog layout: inflate builds the tree, and bind resolves a
 * message TextView, a CheckBox and a close Button under the root, in that order. The private
 * constructor stores them only after all three are found. The fields never change after
 * construction, and getRoot exposes the LinearLayout root.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the expiration_dialog layout. Every field is required.
 */
public final class ExpirationDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView message;

    /**
     * Only the CheckBox view is held; its checked state lives in the widget and is not copied
     * here.
     */
    @NonNull
    public final CheckBox checkBox;

    /**
     * A Button here, whereas DialogChoiceBinding binds the same close_button id as an ImageButton.
     */
    @NonNull
    public final Button closeButton;

    private ExpirationDialogBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView message,
        @NonNull CheckBox checkBox,
        @NonNull Button closeButton
    ) {
        this.rootView = rootView;
        this.message = message;
        this.checkBox = checkBox;
        this.closeButton = closeButton;
    }

    @NonNull
    public static ExpirationDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExpirationDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.expiration_dialog, parent, false);
        if (attachToRoot) {
            // With attachToRoot true and a null parent this line throws NullPointerException, and
            // bind is then never reached.
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static ExpirationDialogBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.message;
        TextView message = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (message == null) {
            return missingId(rootView, id);
        }

        id = R.id.check_box;
        // A plain Button under check_box is not a CheckBox, so it would fail this cast with
        // ClassCastException.
        CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
        if (checkBox == null) {
            return missingId(rootView, id);
        }

        id = R.id.close_button;
        // Example: with message and check_box present but close_button absent, the third check
        // fails and the exception names close_button.
        Button closeButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (closeButton == null) {
            return missingId(rootView, id);
        }

        return new ExpirationDialogBinding(
            (LinearLayout) rootView,
            message,
            checkBox,
            closeButton
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static ExpirationDialogBinding missingId(@NonNull View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the same LinearLayout captured in bind, not a fresh lookup.
        return rootView;
    }
}
