/*
 * Binds the record_create layout, a LinearLayout root with twenty required child views: text
 * fields, image views, nested LinearLayout containers, a CheckBox and a Button. Inflating goes
 * through the inflate overloads into bind, and bind can also wrap a tree inflated elsewhere. bind
 * resolves every id in a fixed order, casts each view to its declared type, and builds the object
 * through the private constructor only when all twenty are present. Containers and their inner
 * views are separate fields, so callers can address a whole group or a single view inside it. All
 * fields are final and never reassigned.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the record_create layout. Every field is required.
 */
public final class RecordCreateBinding implements ViewBinding {
    /**
     * Set from the view passed to bind after a LinearLayout cast; if the layout root is another
     * type, bind throws ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView recordCreateDialogExpandTitle;

    /**
     * Two ImageView fields come from different ids, record_create_dialog_icon_margin_date_toggle
     * and record_create_dialog_expand_icon; both casts succeed either way, so swapping them in the
     * layout goes undetected.
     */
    @NonNull
    public final ImageView recordCreateDialogIconMarginDateToggle;

    @NonNull
    public final ImageView recordCreateDialogExpandIcon;

    @NonNull
    public final TextView recordCreateDialogStartTime;

    @NonNull
    public final TextView recordCreateDialogEndTime;

    @NonNull
    public final TextView recordCreateDialogSummary;

    /**
     * A container typed as LinearLayout; the cast in bind accepts LinearLayout or any subclass,
     * and fails for other ViewGroup types.
     */
    @NonNull
    public final LinearLayout recordCreateDialogMarginLayout;

    /**
     * Found by id anywhere under the root, so this view binds the same whether or not it sits
     * inside the margin container.
     */
    @NonNull
    public final TextView recordCreateDialogMarginStart;

    @NonNull
    public final TextView recordCreateDialogMarginEnd;

    @NonNull
    public final LinearLayout recordCreateDialogDateLayout;

    /**
     * Typed as TextView despite its name, so the layout may use a TextView or any subclass such as
     * Button, and the cast still succeeds.
     */
    @NonNull
    public final TextView recordCreateDialogDateStartButton;

    @NonNull
    public final TextView recordCreateDialogTimeStartButton;

    @NonNull
    public final TextView recordCreateDialogDateEndButton;

    @NonNull
    public final TextView recordCreateDialogTimeEndButton;

    /**
     * The fourth LinearLayout field alongside the margin, date and checkbox-row containers; each
     * is checked independently in bind.
     */
    @NonNull
    public final LinearLayout recordCreateDialogRecurrenceLayout;

    @NonNull
    public final TextView recordCreateDialogRecurrenceButton;

    @NonNull
    public final LinearLayout recordCreateDialogCheckboxRow;

    /**
     * The only CheckBox field; bind fails with ClassCastException if the view with id
     * record_create_dialog_checkbox has another type.
     */
    @NonNull
    public final CheckBox recordCreateDialogCheckbox;

    @NonNull
    public final TextView recordCreateDialogCheckboxLabel;

    /**
     * The only field typed as Button; unlike the TextView-typed fields, a plain TextView under
     * this id fails the cast.
     */
    @NonNull
    public final Button recordCreateDialogValidateButton;

    /**
     * Private, so bind is the only caller and every instance holds twenty checked, non-null views
     * plus the root.
     */
    private RecordCreateBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView recordCreateDialogExpandTitle,
        @NonNull ImageView recordCreateDialogIconMarginDateToggle,
        @NonNull ImageView recordCreateDialogExpandIcon,
        @NonNull TextView recordCreateDialogStartTime,
        @NonNull TextView recordCreateDialogEndTime,
        @NonNull TextView recordCreateDialogSummary,
        @NonNull LinearLayout recordCreateDialogMarginLayout,
        @NonNull TextView recordCreateDialogMarginStart,
        @NonNull TextView recordCreateDialogMarginEnd,
        @NonNull LinearLayout recordCreateDialogDateLayout,
        @NonNull TextView recordCreateDialogDateStartButton,
        @NonNull TextView recordCreateDialogTimeStartButton,
        @NonNull TextView recordCreateDialogDateEndButton,
        @NonNull TextView recordCreateDialogTimeEndButton,
        @NonNull LinearLayout recordCreateDialogRecurrenceLayout,
        @NonNull TextView recordCreateDialogRecurrenceButton,
        @NonNull LinearLayout recordCreateDialogCheckboxRow,
        @NonNull CheckBox recordCreateDialogCheckbox,
        @NonNull TextView recordCreateDialogCheckboxLabel,
        @NonNull Button recordCreateDialogValidateButton
    ) {
        // Plain assignments in the same order as the parameters; bind must pass arguments in this
        // order, since many share the TextView type and a mix-up would still compile.
        this.rootView = rootView;
        this.recordCreateDialogExpandTitle = recordCreateDialogExpandTitle;
        this.recordCreateDialogIconMarginDateToggle = recordCreateDialogIconMarginDateToggle;
        this.recordCreateDialogExpandIcon = recordCreateDialogExpandIcon;
        this.recordCreateDialogStartTime = recordCreateDialogStartTime;
        this.recordCreateDialogEndTime = recordCreateDialogEndTime;
        this.recordCreateDialogSummary = recordCreateDialogSummary;
        this.recordCreateDialogMarginLayout = recordCreateDialogMarginLayout;
        this.recordCreateDialogMarginStart = recordCreateDialogMarginStart;
        this.recordCreateDialogMarginEnd = recordCreateDialogMarginEnd;
        this.recordCreateDialogDateLayout = recordCreateDialogDateLayout;
        this.recordCreateDialogDateStartButton = recordCreateDialogDateStartButton;
        this.recordCreateDialogTimeStartButton = recordCreateDialogTimeStartButton;
        this.recordCreateDialogDateEndButton = recordCreateDialogDateEndButton;
        this.recordCreateDialogTimeEndButton = recordCreateDialogTimeEndButton;
        this.recordCreateDialogRecurrenceLayout = recordCreateDialogRecurrenceLayout;
        this.recordCreateDialogRecurrenceButton = recordCreateDialogRecurrenceButton;
        this.recordCreateDialogCheckboxRow = recordCreateDialogCheckboxRow;
        this.recordCreateDialogCheckbox = recordCreateDialogCheckbox;
        this.recordCreateDialogCheckboxLabel = recordCreateDialogCheckboxLabel;
        this.recordCreateDialogValidateButton = recordCreateDialogValidateButton;
    }

    @NonNull
    public static RecordCreateBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes yield no layout params until a
        // container assigns its own.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecordCreateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.record_create, parent, false);
        // The view joins parent before bind runs its checks, so if any of the twenty lookups
        // fails, the view remains attached.
        if (attachToRoot) {
            parent.addView(view);
        }
        // Shared with direct callers of bind, so both paths apply the same id and type checks.
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static RecordCreateBinding bind(@NonNull View rootView) {
        // One variable tracks the current id through all twenty checks, so missingId always
        // receives the id that just failed.
        int id;

        // Lookups follow field order and stop at the first absent id; with both start and end time
        // missing, only record_create_dialog_start_time is reported, and nothing after it is
        // checked.
        id = R.id.record_create_dialog_expand_title;
        TextView recordCreateDialogExpandTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogExpandTitle == null) {
            // missingId always throws, so this return never completes; it only satisfies the
            // declared result type.
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_icon_margin_date_toggle;
        ImageView recordCreateDialogIconMarginDateToggle = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogIconMarginDateToggle == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_expand_icon;
        ImageView recordCreateDialogExpandIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogExpandIcon == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_start_time;
        TextView recordCreateDialogStartTime = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogStartTime == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_end_time;
        TextView recordCreateDialogEndTime = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogEndTime == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_summary;
        TextView recordCreateDialogSummary = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogSummary == null) {
            return missingId(rootView, id);
        }

        // Containers are looked up like any other view; whether their children are nested inside
        // them has no effect on the lookups.
        id = R.id.record_create_dialog_margin_layout;
        LinearLayout recordCreateDialogMarginLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogMarginLayout == null) {
            return missingId(rootView, id);
        }

        // Resolved after its container but independently of it, so a layout that keeps this id and
        // drops the container still fails at the container's check first.
        id = R.id.record_create_dialog_margin_start;
        TextView recordCreateDialogMarginStart = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogMarginStart == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_margin_end;
        TextView recordCreateDialogMarginEnd = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogMarginEnd == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_date_layout;
        LinearLayout recordCreateDialogDateLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogDateLayout == null) {
            return missingId(rootView, id);
        }

        // Cast to TextView, which also accepts a Button in the layout, as for the three time and
        // date fields that follow.
        id = R.id.record_create_dialog_date_start_button;
        TextView recordCreateDialogDateStartButton = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogDateStartButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_time_start_button;
        TextView recordCreateDialogTimeStartButton = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogTimeStartButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_date_end_button;
        TextView recordCreateDialogDateEndButton = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogDateEndButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_time_end_button;
        TextView recordCreateDialogTimeEndButton = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogTimeEndButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_recurrence_layout;
        LinearLayout recordCreateDialogRecurrenceLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogRecurrenceLayout == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_recurrence_button;
        TextView recordCreateDialogRecurrenceButton = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogRecurrenceButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_checkbox_row;
        LinearLayout recordCreateDialogCheckboxRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogCheckboxRow == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_checkbox;
        // A view with this id that is not a CheckBox, even another CompoundButton, fails with
        // ClassCastException here.
        CheckBox recordCreateDialogCheckbox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogCheckbox == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_checkbox_label;
        TextView recordCreateDialogCheckboxLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogCheckboxLabel == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_create_dialog_validate_button;
        // The last lookup, so if it is the only one missing, all nineteen views before it have
        // already been found and cast.
        Button recordCreateDialogValidateButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (recordCreateDialogValidateButton == null) {
            return missingId(rootView, id);
        }

        // Reached only after all twenty lookups succeed; the root cast to LinearLayout is the
        // final possible failure.
        return new RecordCreateBinding(
            (LinearLayout) rootView,
            recordCreateDialogExpandTitle,
            recordCreateDialogIconMarginDateToggle,
            recordCreateDialogExpandIcon,
            recordCreateDialogStartTime,
            recordCreateDialogEndTime,
            recordCreateDialogSummary,
            recordCreateDialogMarginLayout,
            recordCreateDialogMarginStart,
            recordCreateDialogMarginEnd,
            recordCreateDialogDateLayout,
            recordCreateDialogDateStartButton,
            recordCreateDialogTimeStartButton,
            recordCreateDialogDateEndButton,
            recordCreateDialogTimeEndButton,
            recordCreateDialogRecurrenceLayout,
            recordCreateDialogRecurrenceButton,
            recordCreateDialogCheckboxRow,
            recordCreateDialogCheckbox,
            recordCreateDialogCheckboxLabel,
            recordCreateDialogValidateButton
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static RecordCreateBinding missingId(@NonNull View rootView, int id) {
        // getResourceName yields the package:type/entry form, so a missing checkbox row gives a
        // message ending in <package>:id/record_create_dialog_checkbox_row.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the same LinearLayout that bind received, with a narrower type than the View
        // declared by ViewBinding.
        return rootView;
    }
}
