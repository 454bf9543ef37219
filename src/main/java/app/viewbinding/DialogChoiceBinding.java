/*
 * Typed holder for the dialog_choice layout: inflate builds the view tree from the layout
 * resource, optionally adds it to a parent, and hands the root to bind. bind looks up eight
 * required children by id and casts each to its widget class. A binding is only constructed after
 * every lookup succeeds, so each public field is non-null and fixed for the binding's life. A
 * missing child ends bind through missingId with a NullPointerException naming that id's resource.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the dialog_choice layout. Every field is required.
 */
public final class DialogChoiceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView titleView;

    /**
     * Declared as an ImageButton here, while ExpirationDialogBinding reads the same close_button
     * id as a Button; each layout must hold the matching widget class or the cast in bind throws
     * ClassCastException.
     */
    @NonNull
    public final ImageButton closeButton;

    /**
     * qualityList, choiceGroup and optionsContainer are three distinct ids, each checked on its
     * own in bind.
     */
    @NonNull
    public final RadioGroup qualityList;

    @NonNull
    public final RadioGroup choiceGroup;

    @NonNull
    public final RadioGroup optionsContainer;

    @NonNull
    public final Button dismissButton;

    private DialogChoiceBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView title,
        @NonNull TextView titleText,
        @NonNull TextView titleView,
        @NonNull ImageButton closeButton,
        @NonNull RadioGroup qualityList,
        @NonNull RadioGroup choiceGroup,
        @NonNull RadioGroup optionsContainer,
        @NonNull Button dismissButton
    ) {
        this.rootView = rootView;
        this.title = title;
        this.titleText = titleText;
        this.titleView = titleView;
        this.closeButton = closeButton;
        this.qualityList = qualityList;
        this.choiceGroup = choiceGroup;
        this.optionsContainer = optionsContainer;
        this.dismissButton = dismissButton;
    }

    @NonNull
    public static DialogChoiceBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the inflated root gets no layout parameters from a container and is
        // attached nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogChoiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.dialog_choice, parent, false);
        if (attachToRoot) {
            // Adding the view here, instead of letting the inflater attach it, keeps view pointing
            // at the layout's own root; an inflater that attaches returns the parent, which bind
            // could not cast to LinearLayout.
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static DialogChoiceBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.title;
        // findChildViewById returns null when no view under rootView has the id; a view with the
        // id but another class fails the cast with ClassCastException before the null check.
        TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            return missingId(rootView, id);
        }

        id = R.id.title_text;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            return missingId(rootView, id);
        }

        id = R.id.title_view;
        TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (titleView == null) {
            return missingId(rootView, id);
        }

        id = R.id.close_button;
        ImageButton closeButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
        if (closeButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.quality_list;
        RadioGroup qualityList = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
        if (qualityList == null) {
            return missingId(rootView, id);
        }

        // Example: a layout without choice_group gets past the title through quality_list checks,
        // then stops here; options_container and dismiss_button are never looked up, and the
        // message names choice_group.
        id = R.id.choice_group;
        RadioGroup choiceGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
        if (choiceGroup == null) {
            return missingId(rootView, id);
        }

        id = R.id.options_container;
        RadioGroup optionsContainer = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
        if (optionsContainer == null) {
            return missingId(rootView, id);
        }

        id = R.id.dismiss_button;
        Button dismissButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (dismissButton == null) {
            return missingId(rootView, id);
        }

        // The root is cast only after all eight children are found, so a root that is not a
        // LinearLayout fails here with ClassCastException rather than through missingId.
        return new DialogChoiceBinding(
            (LinearLayout) rootView,
            title,
            titleText,
            titleView,
            closeButton,
            qualityList,
            choiceGroup,
            optionsContainer,
            dismissButton
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static DialogChoiceBinding missingId(@NonNull View rootView, int id) {
        // getResourceName yields the full package:type/entry name, which the exception message
        // carries.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
