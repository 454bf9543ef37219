/*
 * Builds one privacy purpose row, or wraps one already built, and holds typed references to its
 * seven child views. These are a question title, a ConsentChoiceSwitch, a chevron image, two
 * LinearLayouts and two more text views. Both inflate overloads hand the inflated root to bind.
 * bind finds and casts each child by id, stops at the first one missing, and requires the root to
 * be a LinearLayout. The fields are set once by the private constructor and read directly by
 * callers.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrera.android.services.privacy.ui.widget.ConsentChoiceSwitch;
import com.welvelia.android.normeren.R;

/**
 * Binds the privacy_purpose layout. Every field is required.
 */
public final class PrivacyPurposeBinding implements ViewBinding {
    /**
     * Exposed only through getRoot, already typed as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView questionTitle;

    /**
     * Filled from the id consentSwitch, so renaming that id in the layout breaks the lookup for
     * this field.
     */
    @NonNull
    public final ConsentChoiceSwitch choiceSwitch;

    @NonNull
    public final ImageView chevron;

    @NonNull
    public final LinearLayout choicesContainer;

    @NonNull
    public final TextView longQuestion;

    @NonNull
    public final LinearLayout detailsLayout;

    @NonNull
    public final TextView aboutText;

    /**
     * Only bind calls this, and only after every child has been found, so no field is null.
     */
    private PrivacyPurposeBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView questionTitle,
        @NonNull ConsentChoiceSwitch choiceSwitch,
        @NonNull ImageView chevron,
        @NonNull LinearLayout choicesContainer,
        @NonNull TextView longQuestion,
        @NonNull LinearLayout detailsLayout,
        @NonNull TextView aboutText
    ) {
        this.rootView = rootView;
        this.questionTitle = questionTitle;
        this.choiceSwitch = choiceSwitch;
        this.chevron = chevron;
        this.choicesContainer = choicesContainer;
        this.longQuestion = longQuestion;
        this.detailsLayout = detailsLayout;
        this.aboutText = aboutText;
    }

    @NonNull
    public static PrivacyPurposeBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the inflated row is returned unattached, and XML layout parameters on its
        // root are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrivacyPurposeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.privacy_purpose, parent, false);
        // The row is added by hand after inflating with false, so bind always gets the row itself
        // rather than the parent.
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static PrivacyPurposeBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup, so on failure it holds exactly the id that was missing.
        int id;

        id = R.id.question_title;
        TextView questionTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (questionTitle == null) {
            return missingId(rootView, id);
        }

        id = R.id.consentSwitch;
        // Throws ClassCastException if the view under consentSwitch is not a ConsentChoiceSwitch.
        ConsentChoiceSwitch choiceSwitch = (ConsentChoiceSwitch) ViewBindings.findChildViewById(rootView, id);
        if (choiceSwitch == null) {
            return missingId(rootView, id);
        }

        id = R.id.chevron;
        ImageView chevron = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (chevron == null) {
            return missingId(rootView, id);
        }

        // Example: if chevron and details_layout are both absent, bind stops at chevron, the third
        // check, and names only that id.
        id = R.id.choices_container;
        LinearLayout choicesContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (choicesContainer == null) {
            return missingId(rootView, id);
        }

        id = R.id.long_question;
        TextView longQuestion = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (longQuestion == null) {
            return missingId(rootView, id);
        }

        id = R.id.details_layout;
        LinearLayout detailsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (detailsLayout == null) {
            return missingId(rootView, id);
        }

        id = R.id.about_text;
        TextView aboutText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (aboutText == null) {
            return missingId(rootView, id);
        }

        // A root of any class other than LinearLayout fails this cast, and only after all seven
        // children were resolved.
        return new PrivacyPurposeBinding(
            (LinearLayout) rootView,
            questionTitle,
            choiceSwitch,
            chevron,
            choicesContainer,
            longQuestion,
            detailsLayout,
            aboutText
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static PrivacyPurposeBinding missingId(@NonNull View rootView, int id) {
        // For an id present in the app's resources this yields "package:id/entry", e.g. ending in
        // ":id/about_text".
        String resourceName = rootView.getResources().getResourceName(id);
        // Typed to return the binding so bind's branches can "return" it; control never comes
        // back.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
