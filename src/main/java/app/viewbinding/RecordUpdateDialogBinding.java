/*
 * Wraps the record update layout in a typed holder of thirteen required child views plus its
 * LinearLayout root. Both inflate overloads inflate the layout without attaching, optionally add
 * it to a parent, and then pass the root to bind. bind resolves each child by id, casts it to its
 * declared type and passes all of them to the private constructor. The result keeps final
 * references that are read directly by callers; it does no work of its own after construction.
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
 * Binds the record_update_dialog layout. Every field is required.
 */
public final class RecordUpdateDialogBinding implements ViewBinding {
    /**
     * Exposed only through getRoot; its static type comes from the cast in bind.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView recordUpdateDialogChannelLogo;

    @NonNull
    public final TextView recordUpdateDialogChannelName;

    /**
     * The only editable field here; bind casts to EditText, so a read-only TextView with this id
     * is rejected with ClassCastException.
     */
    @NonNull
    public final EditText recordUpdateDialogTitle;

    /**
     * Bind asks only that this view be some TextView; what text it shows is left to callers.
     */
    @NonNull
    public final TextView recordUpdateDialogTimeRange;

    @NonNull
    public final TextView recordUpdateDialogStartTitle;

    /**
     * Bind checks only that this view exists and is a TextView; it sets no click behaviour, so
     * whether it reacts to taps depends on the layout and callers.
     */
    @NonNull
    public final TextView recordUpdateDialogProgramStartTimeNotClickable;

    @NonNull
    public final TextView recordUpdateDialogMarginStart;

    /**
     * The end time and the two margin views are separate fields with separate lookups; each one
     * missing stops bind on its own.
     */
    @NonNull
    public final TextView recordUpdateDialogEndTime;

    @NonNull
    public final TextView recordUpdateDialogMarginEnd;

    /**
     * Held apart from the recurrence TextView below; both ids are checked independently in bind.
     */
    @NonNull
    public final LinearLayout recordUpdateDialogRecurrenceLayout;

    @NonNull
    public final TextView recordUpdateDialogRecurrence;

    /**
     * Cast to Button in bind, which is stricter than the TextView used for most other views here.
     */
    @NonNull
    public final Button recordUpdateDialogSaveBtn;

    /**
     * Cast to ProgressBar; bind leaves its visibility and progress as the layout defines them.
     */
    @NonNull
    public final ProgressBar recordUpdateDialogProgress;

    /**
     * Called only from bind, after every view has been found and null-checked, so no field here
     * can be null.
     */
    private RecordUpdateDialogBinding(
        @NonNull LinearLayout rootView,
        @NonNull ImageView recordUpdateDialogChannelLogo,
        @NonNull TextView recordUpdateDialogChannelName,
        @NonNull EditText recordUpdateDialogTitle,
        @NonNull TextView recordUpdateDialogTimeRange,
        @NonNull TextView recordUpdateDialogStartTitle,
        @NonNull TextView recordUpdateDialogProgramStartTimeNotClickable,
        @NonNull TextView recordUpdateDialogMarginStart,
        @NonNull TextView recordUpdateDialogEndTime,
        @NonNull TextView recordUpdateDialogMarginEnd,
        @NonNull LinearLayout recordUpdateDialogRecurrenceLayout,
        @NonNull TextView recordUpdateDialogRecurrence,
        @NonNull Button recordUpdateDialogSaveBtn,
        @NonNull ProgressBar recordUpdateDialogProgress
    ) {
        // Argument order must mirror the call in bind, since ten parameters are TextView and a
        // swap between them would compile unnoticed.
        this.rootView = rootView;
        this.recordUpdateDialogChannelLogo = recordUpdateDialogChannelLogo;
        this.recordUpdateDialogChannelName = recordUpdateDialogChannelName;
        this.recordUpdateDialogTitle = recordUpdateDialogTitle;
        this.recordUpdateDialogTimeRange = recordUpdateDialogTimeRange;
        this.recordUpdateDialogStartTitle = recordUpdateDialogStartTitle;
        this.recordUpdateDialogProgramStartTimeNotClickable = recordUpdateDialogProgramStartTimeNotClickable;
        this.recordUpdateDialogMarginStart = recordUpdateDialogMarginStart;
        this.recordUpdateDialogEndTime = recordUpdateDialogEndTime;
        this.recordUpdateDialogMarginEnd = recordUpdateDialogMarginEnd;
        this.recordUpdateDialogRecurrenceLayout = recordUpdateDialogRecurrenceLayout;
        this.recordUpdateDialogRecurrence = recordUpdateDialogRecurrence;
        this.recordUpdateDialogSaveBtn = recordUpdateDialogSaveBtn;
        this.recordUpdateDialogProgress = recordUpdateDialogProgress;
    }

    @NonNull
    public static RecordUpdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means no layout parameters for the root, so root layout attributes are not
        // applied until the caller adds the view to a container.
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches by itself; the manual addView that follows keeps the returned view
     * the layout root, which is what bind needs.
     */
    @NonNull
    public static RecordUpdateDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.record_update_dialog, parent, false);
        if (attachToRoot) {
            // The layout parameters the inflater built from parent are on the view, so addView
            // uses them rather than defaults.
            parent.addView(view);
        }
        // Runs after any attach, so a failed lookup leaves the view already inside parent.
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static RecordUpdateDialogBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup so the failure branch hands missingId the id that was not
        // found.
        int id;

        id = R.id.record_update_dialog_channel_logo;
        // findChildViewById looks only among descendants of rootView, never at rootView itself; a
        // null result casts cleanly and falls to the check below.
        ImageView recordUpdateDialogChannelLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (recordUpdateDialogChannelLogo == null) {
            // missingId throws, so this return never yields a value; lookups below it are skipped,
            // so only the first missing id in this order is reported.
            return missingId(rootView, id);
        }

        id = R.id.record_update_dialog_channel_name;
        TextView recordUpdateDialogChannelName = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordUpdateDialogChannelName == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_update_dialog_title;
        EditText recordUpdateDialogTitle = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (recordUpdateDialogTitle == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_update_dialog_time_range;
        TextView recordUpdateDialogTimeRange = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordUpdateDialogTimeRange == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_update_dialog_start_title;
        TextView recordUpdateDialogStartTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordUpdateDialogStartTitle == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_update_dialog_program_start_time_not_clickable;
        // A view with this id that is not a TextView fails the cast here, before the null check,
        // with ClassCastException instead of the missing-view message.
        TextView recordUpdateDialogProgramStartTimeNotClickable = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordUpdateDialogProgramStartTimeNotClickable == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_update_dialog_margin_start;
        TextView recordUpdateDialogMarginStart = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordUpdateDialogMarginStart == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_update_dialog_end_time;
        TextView recordUpdateDialogEndTime = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordUpdateDialogEndTime == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_update_dialog_margin_end;
        TextView recordUpdateDialogMarginEnd = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordUpdateDialogMarginEnd == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_update_dialog_recurrence_layout;
        LinearLayout recordUpdateDialogRecurrenceLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (recordUpdateDialogRecurrenceLayout == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_update_dialog_recurrence;
        TextView recordUpdateDialogRecurrence = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordUpdateDialogRecurrence == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_update_dialog_save_btn;
        Button recordUpdateDialogSaveBtn = (Button) ViewBindings.findChildViewById(rootView, id);
        if (recordUpdateDialogSaveBtn == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_update_dialog_progress;
        // Last lookup; reaching past this check means all thirteen children were found.
        ProgressBar recordUpdateDialogProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (recordUpdateDialogProgress == null) {
            return missingId(rootView, id);
        }

        // The root cast runs only after every lookup has passed, so a non-LinearLayout root is
        // reported only when all ids exist.
        return new RecordUpdateDialogBinding(
            (LinearLayout) rootView,
            recordUpdateDialogChannelLogo,
            recordUpdateDialogChannelName,
            recordUpdateDialogTitle,
            recordUpdateDialogTimeRange,
            recordUpdateDialogStartTitle,
            recordUpdateDialogProgramStartTimeNotClickable,
            recordUpdateDialogMarginStart,
            recordUpdateDialogEndTime,
            recordUpdateDialogMarginEnd,
            recordUpdateDialogRecurrenceLayout,
            recordUpdateDialogRecurrence,
            recordUpdateDialogSaveBtn,
            recordUpdateDialogProgress
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static RecordUpdateDialogBinding missingId(@NonNull View rootView, int id) {
        // getResourceName returns the full package, type and entry name, which makes the message
        // identify the view exactly.
        String resourceName = rootView.getResources().getResourceName(id);
        // Missing views are signalled as NullPointerException, so callers must catch that type to
        // handle them.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // The same root passed to bind, now typed as LinearLayout.
        return rootView;
    }
}
