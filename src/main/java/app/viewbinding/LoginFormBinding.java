/*
 * Gives the login screen typed access to its views: inflate builds LayoutResources.loginForm and
 * passes the root to bind. bind resolves nineteen ids under that root in a fixed order and throws
 * through missingId at the first one it cannot find. The private constructor then stores each view
 * in two sets of fields: the plain names and the loginFragment-prefixed names. Four prefixed
 * fields share objects with plain ones, while the forgot-password, forgot-login, report-issue and
 * cover views are reachable only through prefixed fields.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.glide.Ids;
import app.glide.LayoutResources;

import com.dalrera.android.services.account.ui.view.LoginInstantAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LoginFormBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button loginButton;

    /**
     * Kept as a plain View, so bind casts nothing and the divider can be any view type in the
     * layout.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView labelText;

    /**
     * A custom field type; bind casts to it, so the layout must declare this class or a subclass
     * at the login field id.
     */
    @NonNull
    public final LoginInstantAutoCompleteTextView loginField;

    @NonNull
    public final TextInputEditText passwordField;

    @NonNull
    public final TextInputLayout loginLayout;

    @NonNull
    public final TextInputLayout passwordLayout;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final Guideline guidelineStart;

    @NonNull
    public final Guideline guidelineEnd;

    @NonNull
    public final ImageView logoView;

    // The names the login fragment gives the same views.
    @NonNull
    public final Button loginFragmentButtonLogin;

    @NonNull
    public final TextView loginFragmentError;

    @NonNull
    public final ProgressBar loginFragmentProgress;

    @NonNull
    public final ImageView loginLogo;

    /**
     * These four fields have no plain-named counterpart: the constructor's forgotPasswordText,
     * forgotLoginText, reportIssueText and cover arguments are stored only here.
     */
    @NonNull
    public final TextView loginFragmentForgotPassword;

    @NonNull
    public final TextView loginFragmentForgotLogin;

    @NonNull
    public final TextView loginFragmentReportIssue;

    /**
     * Typed as View like divider, so any view type may carry the cover id.
     */
    @NonNull
    public final View loginFragmentCover;

    /**
     * Argument order must match the call at the end of bind exactly; the title, subtitle and label
     * arguments share a type, so swapping two of them compiles but binds the wrong views.
     */
    private LoginFormBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull Button loginButton,
        @NonNull View divider,
        @NonNull TextView titleText,
        @NonNull TextView subtitleText,
        @NonNull TextView labelText,
        @NonNull LoginInstantAutoCompleteTextView loginField,
        @NonNull TextInputEditText passwordField,
        @NonNull TextInputLayout loginLayout,
        @NonNull TextInputLayout passwordLayout,
        @NonNull ProgressBar progressBar,
        @NonNull TextView errorText,
        @NonNull ScrollView scrollView,
        @NonNull Guideline guidelineStart,
        @NonNull Guideline guidelineEnd,
        @NonNull ImageView logoView,
        @NonNull TextView forgotPasswordText,
        @NonNull TextView forgotLoginText,
        @NonNull TextView reportIssueText,
        @NonNull View cover
    ) {
        this.rootView = rootView;
        this.loginButton = loginButton;
        this.divider = divider;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.labelText = labelText;
        this.loginField = loginField;
        this.passwordField = passwordField;
        this.loginLayout = loginLayout;
        this.passwordLayout = passwordLayout;
        this.progressBar = progressBar;
        this.errorText = errorText;
        this.scrollView = scrollView;
        this.guidelineStart = guidelineStart;
        this.guidelineEnd = guidelineEnd;
        this.logoView = logoView;
        // Second names for four views stored just above; assigning them from the same parameters
        // keeps each pair on one object, e.g. loginFragmentError == errorText.
        this.loginFragmentButtonLogin = loginButton;
        this.loginFragmentError = errorText;
        this.loginFragmentProgress = progressBar;
        this.loginLogo = logoView;
        this.loginFragmentForgotPassword = forgotPasswordText;
        this.loginFragmentForgotLogin = forgotLoginText;
        this.loginFragmentReportIssue = reportIssueText;
        this.loginFragmentCover = cover;
    }

    @NonNull
    public static LoginFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToParent false lets parent supply LayoutParams for the root
        // without adding it; the explicit addView then attaches it, so parent must be non-null
        // whenever attachToParent is true.
        View view = inflater.inflate(LayoutResources.loginForm, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // bind runs after the view is attached, so if an id is missing bind still throws, but the
        // inflated view stays added to parent.
        return bind(view);
    }

    @NonNull
    public static LoginFormBinding bind(@NonNull View rootView) {
        int id;

        id = Ids.loginButton;
        // Each lookup searches the views below rootView and returns null if none has the id; a
        // view of the wrong class at the id throws ClassCastException here instead of reaching
        // missingId.
        Button loginButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (loginButton == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginDivider;
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginTitleText;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginSubtitleText;
        TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (subtitleText == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginLabelText;
        TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (labelText == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginField;
        // The search descends through nested groups, so loginField and passwordField are found
        // from rootView even if they sit inside loginLayout and passwordLayout.
        LoginInstantAutoCompleteTextView loginField = (LoginInstantAutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
        if (loginField == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginPasswordField;
        TextInputEditText passwordField = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
        if (passwordField == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginLayout;
        TextInputLayout loginLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
        if (loginLayout == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginPasswordLayout;
        TextInputLayout passwordLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
        if (passwordLayout == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginProgressBar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginErrorText;
        TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (errorText == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginScrollView;
        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
        if (scrollView == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginGuidelineStart;
        Guideline guidelineStart = (Guideline) ViewBindings.findChildViewById(rootView, id);
        if (guidelineStart == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginGuidelineEnd;
        Guideline guidelineEnd = (Guideline) ViewBindings.findChildViewById(rootView, id);
        if (guidelineEnd == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginLogoView;
        ImageView logoView = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (logoView == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginForgotPasswordText;
        TextView forgotPasswordText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (forgotPasswordText == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginForgotLoginText;
        TextView forgotLoginText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (forgotLoginText == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginReportIssueText;
        TextView reportIssueText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (reportIssueText == null) {
            return missingId(rootView, id);
        }

        id = Ids.loginCover;
        View cover = ViewBindings.findChildViewById(rootView, id);
        if (cover == null) {
            return missingId(rootView, id);
        }

        // Reached only after all nineteen lookups succeed; the root cast to ConstraintLayout
        // happens last, so a root of another type throws ClassCastException only once every child
        // id has been found.
        return new LoginFormBinding(
            (ConstraintLayout) rootView,
            loginButton,
            divider,
            titleText,
            subtitleText,
            labelText,
            loginField,
            passwordField,
            loginLayout,
            passwordLayout,
            progressBar,
            errorText,
            scrollView,
            guidelineStart,
            guidelineEnd,
            logoView,
            forgotPasswordText,
            forgotLoginText,
            reportIssueText,
            cover
        );
    }

    @NonNull
    private static LoginFormBinding missingId(@NonNull View rootView, int id) {
        // Always throws; the return type exists so bind can end each branch with "return
        // missingId(...)". The message appends the "package:type/entry" name from getResourceName,
        // which itself throws Resources.NotFoundException for an unknown id.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
