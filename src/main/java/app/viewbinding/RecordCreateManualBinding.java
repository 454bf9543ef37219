/*
 * Builds a typed holder for the manual recording layout: inflate turns the layout into views and
 * hands its root to bind, which looks up eleven required descendants by id and passes them with
 * the root to the private constructor. Callers either inflate fresh views or call bind on a root
 * they already have, and both paths end in bind, so the same lookup rules apply. Once built, the
 * holder only exposes the found views as final fields and the root through getRoot. Nothing
 * refreshes these references if the view tree is changed later.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
 * Binds the record_create_manual layout. Every field is required.
 */
public final class RecordCreateManualBinding implements ViewBinding {
    /**
     * Private and typed as LinearLayout; callers reach it only through getRoot, which returns this
     * exact object.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView recordCreateManualDialogChannelLogo;

    @NonNull
    public final TextView recordCreateManualDialogChannelName;

    /**
     * Declared as EditText, so a view with this id that is only a plain TextView makes the cast in
     * bind throw ClassCastException.
     */
    @NonNull
    public final EditText recordCreateManualDialogName;

    /**
     * Typed as TextView, and bind casts to TextView, so a Button or any other TextView subclass
     * carrying this id is accepted.
     */
    @NonNull
    public final TextView recordCreateManualDialogDateStartButton;

    @NonNull
    public final TextView recordCreateManualDialogTimeStartButton;

    @NonNull
    public final TextView recordCreateManualDialogDateEndButton;

    @NonNull
    public final TextView recordCreateManualDialogTimeEndButton;

    /**
     * Looked up separately from the recurrence text view below; bind checks both ids on their own,
     * so each must exist in the layout.
     */
    @NonNull
    public final LinearLayout recordCreateManualDialogRecurrenceLayout;

    @NonNull
    public final TextView recordCreateManualDialogRecurrenceButton;

    /**
     * Bind casts to Button, so a plain TextView with this id fails the cast even though it could
     * show the same text.
     */
    @NonNull
    public final Button recordCreateManualDialogSaveBtn;

    @NonNull
    public final ProgressBar recordCreateManualDialogProgress;

    /**
     * Only bind calls this, passing views it has just found and null-checked, so every field is
     * set once and is never null.
     */
    private RecordCreateManualBinding(
        @NonNull LinearLayout rootView,
        @NonNull ImageView recordCreateManualDialogChannelLogo,
        @NonNull TextView recordCreateManualDialogChannelName,
        @NonNull EditText recordCreateManualDialogName,
        @NonNull TextView recordCreateManualDialogDateStartButton,
        @NonNull TextView recordCreateManualDialogTimeStartButton,
        @NonNull TextView recordCreateManualDialogDateEndButton,
        @NonNull TextView recordCreateManualDialogTimeEndButton,
        @NonNull LinearLayout recordCreateManualDialogRecurrenceLayout,
        @NonNull TextView recordCreateManualDialogRecurrenceButton,
        @NonNull Button recordCreateManualDialogSaveBtn,
        @NonNull ProgressBar recordCreateManualDialogProgress
    ) {
        // The parameter order must match the argument order in bind: most parameters share the
        // type TextView, so a swapped pair would still compile but bind the wrong views.
        this.rootView = rootView;
        this.recordCreateManualDialogChannelLogo = recordCreateManualDialogChannelLogo;
        this.recordCreateManualDialogChannelName = recordCreateManualDialogChannelName;
        this.recordCreateManualDialogName = recordCreateManualDialogName;
        this.recordCreateManualDialogDateStartButton = recordCreateManualDialogDateStartButton;
        this.recordCreateManualDialogTimeStartButton = recordCreateManualDialogTimeStartButton;
        this.recordCreateManualDialogDateEndButton = recordCreateManualDialogDateEndButton;
        this.recordCreateManualDialogTimeEndButton = recordCreateManualDialogTimeEndButton;
        this.recordCreateManualDialogRecurrenceLayout = recordCreateManualDialogRecurrenceLayout;
        this.recordCreateManualDialogRecurrenceButton = recordCreateManualDialogRecurrenceButton;
        this.recordCreateManualDialogSaveBtn = recordCreateManualDialogSaveBtn;
        this.recordCreateManualDialogProgress = recordCreateManualDialogProgress;
    }

    @NonNull
    public static RecordCreateManualBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, LayoutInflater makes no layout parameters for the root, so the root
        // element's own layout width and height attributes are not applied until it is added to a
        // parent.
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach, and attaching is done by hand afterwards. That
     * way the view passed to bind is the layout root, not the parent that LayoutInflater returns
     * when it attaches itself.
     */
    @NonNull
    public static RecordCreateManualBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.record_create_manual, parent, false);
        if (attachToRoot) {
            // addView without explicit parameters keeps the layout parameters the inflater already
            // built from parent, so the root's layout attributes still apply.
            parent.addView(view);
        }
        // Binding runs after attaching, so if an id is missing the exception is thrown with the
        // view already added to parent.
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static RecordCreateManualBinding bind(@NonNull View rootView) {
        // One variable holds the id of the current lookup, so each failure branch reports exactly
        // the id it just searched for.
        int id;

        id = R.id.record_create_manual_dialog_channel_logo;
        // findChildViewById searches the descendants of rootView and skips rootView itself, so an
        // id placed on the root element would not be found. A null result passes the cast without
        // error and is caught by the check below.
        ImageView recordCreateManualDialogChannelLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateManualDialogChannelLogo == null) {
            // Returning the call satisfies the compiler's need for a return value, but missingId
            // throws. Later lookups are skipped, so if this view and the progress bar are both
            // missing, only this id is reported.
            return missingId(rootView, id);
        }

        id = R.id.record_create_manual_dialog_channel_name;
        TextView recordCreateManualDialogChannelName = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateManualDialogChannelName == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_manual_dialog_name;
        EditText recordCreateManualDialogName = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateManualDialogName == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_manual_dialog_date_start_button;
        TextView recordCreateManualDialogDateStartButton = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateManualDialogDateStartButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_manual_dialog_time_start_button;
        TextView recordCreateManualDialogTimeStartButton = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateManualDialogTimeStartButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_manual_dialog_date_end_button;
        TextView recordCreateManualDialogDateEndButton = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateManualDialogDateEndButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_manual_dialog_time_end_button;
        TextView recordCreateManualDialogTimeEndButton = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateManualDialogTimeEndButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_manual_dialog_recurrence_layout;
        LinearLayout recordCreateManualDialogRecurrenceLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateManualDialogRecurrenceLayout == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_manual_dialog_recurrence_button;
        TextView recordCreateManualDialogRecurrenceButton = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateManualDialogRecurrenceButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_manual_dialog_save_btn;
        // Failed casts happen here, before the null check, so a wrongly typed view with this id
        // throws ClassCastException rather than the missing-view exception.
        Button recordCreateManualDialogSaveBtn = (Button) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateManualDialogSaveBtn == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_manual_dialog_progress;
        ProgressBar recordCreateManualDialogProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateManualDialogProgress == null) {
            return missingId(rootView, id);
        }

        // The root is cast only after all eleven lookups succeed. A missing id is therefore
        // reported before a root that is not a LinearLayout, which surfaces as a
        // ClassCastException.
        return new RecordCreateManualBinding(
            (LinearLayout) rootView,
            recordCreateManualDialogChannelLogo,
            recordCreateManualDialogChannelName,
            recordCreateManualDialogName,
            recordCreateManualDialogDateStartButton,
            recordCreateManualDialogTimeStartButton,
            recordCreateManualDialogDateEndButton,
            recordCreateManualDialogTimeEndButton,
            recordCreateManualDialogRecurrenceLayout,
            recordCreateManualDialogRecurrenceButton,
            recordCreateManualDialogSaveBtn,
            recordCreateManualDialogProgress
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static RecordCreateManualBinding missingId(@NonNull View rootView, int id) {
        // getResourceName gives the full package, type and entry form of the id, so the message
        // names the view as it appears in resources.
        String resourceName = rootView.getResources().getResourceName(id);
        // The thrown type is NullPointerException, so code that wants to handle a missing view
        // must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the same object bind received, now typed as LinearLayout, to be placed wherever
        // the inflated layout should appear.
        return rootView;
    }
}
