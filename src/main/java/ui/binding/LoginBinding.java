/*
 * Gives typed access to the views of the login layout: inflate() builds the tree, and bind() casts
 * the root to a ConstraintLayout and then looks up eighteen child views by id in a fixed order.
 * The first lookup that returns null stops the search, and bind() throws a NullPointerException
 * naming that id; otherwise every view goes into a final field through the private constructor.
 * This class has no single-argument inflate, so callers always pass a parent and an attach flag.
 */
package ui.binding;

public final class LoginBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  /**
   * Not a separate child: bind() fills it with the root view itself, so container and getRoot()
   * return the same object.
   */
  @androidx.annotation.NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout container;

  @androidx.annotation.NonNull
  public final android.widget.ImageView logoView;

  @androidx.annotation.NonNull
  public final android.widget.ImageView backgroundView;

  @androidx.annotation.NonNull
  public final android.widget.TextView titleText;

  @androidx.annotation.NonNull
  public final androidx.recyclerview.widget.RecyclerView accountList;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout buttonBar;

  @androidx.annotation.NonNull
  public final android.widget.Button primaryButton;

  @androidx.annotation.NonNull
  public final android.widget.ProgressBar loadingBar;

  @androidx.annotation.NonNull
  public final android.widget.Button secondaryButton;

  @androidx.annotation.NonNull
  public final android.widget.TextView errorText;

  @androidx.annotation.NonNull
  public final android.widget.TextView helpText;

  @androidx.annotation.NonNull
  public final android.widget.ImageView closeIcon;

  @androidx.annotation.NonNull
  public final com.google.android.material.textfield.TextInputEditText emailInput;

  @androidx.annotation.NonNull
  public final android.widget.CheckBox rememberCheckBox;

  @androidx.annotation.NonNull
  public final com.google.android.material.textfield.TextInputLayout emailLayout;

  /**
   * Bound from the loginProgressBar id; it is a different view from loadingBar.
   */
  @androidx.annotation.NonNull
  public final android.widget.ProgressBar progressBar;

  @androidx.annotation.NonNull
  public final android.widget.TextView forgotText;

  /**
   * Typed as a custom text view subclass; if the view with that id is some other class, the
   * assignment in bind() throws ClassCastException instead of the missing-view error.
   */
  @androidx.annotation.NonNull
  public final com.dalrera.android.services.account.ui.view.LoginInstantAutoCompleteTextView accountInput;

  @androidx.annotation.NonNull
  public final com.google.android.material.textfield.TextInputLayout passwordLayout;

  /**
   * Called only from bind() after every lookup has succeeded, so no field is ever null.
   */
  private LoginBinding(@androidx.annotation.NonNull
      androidx.constraintlayout.widget.ConstraintLayout rootView,
      @androidx.annotation.NonNull
      androidx.constraintlayout.widget.ConstraintLayout container,
      @androidx.annotation.NonNull android.widget.ImageView logoView,
      @androidx.annotation.NonNull android.widget.ImageView backgroundView,
      @androidx.annotation.NonNull android.widget.TextView titleText,
      @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView accountList,
      @androidx.annotation.NonNull android.widget.LinearLayout buttonBar,
      @androidx.annotation.NonNull android.widget.Button primaryButton,
      @androidx.annotation.NonNull android.widget.ProgressBar loadingBar,
      @androidx.annotation.NonNull android.widget.Button secondaryButton,
      @androidx.annotation.NonNull android.widget.TextView errorText,
      @androidx.annotation.NonNull android.widget.TextView helpText,
      @androidx.annotation.NonNull android.widget.ImageView closeIcon,
      @androidx.annotation.NonNull
      com.google.android.material.textfield.TextInputEditText emailInput,
      @androidx.annotation.NonNull android.widget.CheckBox rememberCheckBox,
      @androidx.annotation.NonNull
      com.google.android.material.textfield.TextInputLayout emailLayout,
      @androidx.annotation.NonNull android.widget.ProgressBar progressBar,
      @androidx.annotation.NonNull android.widget.TextView forgotText,
      @androidx.annotation.NonNull
      com.dalrera.android.services.account.ui.view.LoginInstantAutoCompleteTextView accountInput,
      @androidx.annotation.NonNull
      com.google.android.material.textfield.TextInputLayout passwordLayout) {
    this.rootView = rootView;
    this.container = container;
    this.logoView = logoView;
    this.backgroundView = backgroundView;
    this.titleText = titleText;
    this.accountList = accountList;
    this.buttonBar = buttonBar;
    this.primaryButton = primaryButton;
    this.loadingBar = loadingBar;
    this.secondaryButton = secondaryButton;
    this.errorText = errorText;
    this.helpText = helpText;
    this.closeIcon = closeIcon;
    this.emailInput = emailInput;
    this.rememberCheckBox = rememberCheckBox;
    this.emailLayout = emailLayout;
    this.progressBar = progressBar;
    this.forgotText = forgotText;
    this.accountInput = accountInput;
    this.passwordLayout = passwordLayout;
  }

  @Override
  @androidx.annotation.NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static LoginBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching and then added by hand only when attachToParent is
    // true; parent must not be null in that case, or addView fails.
    android.view.View root = inflater.inflate(app.account.ui.LayoutIds.login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static LoginBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
    // id is updated before each lookup so that, after a break, it still names the view that was
    // not found.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any id is checked.
      androidx.constraintlayout.widget.ConstraintLayout container = (androidx.constraintlayout.widget.ConstraintLayout) rootView;

      // Lookups run top to bottom, and the first null one ends the block. For example, if both
      // helpText and forgotText are missing, only helpText is named, because it is checked first.
      id = app.account.ui.ViewIds.logoView;
      android.widget.ImageView logoView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.backgroundView;
      android.widget.ImageView backgroundView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.titleText;
      android.widget.TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.accountList;
      androidx.recyclerview.widget.RecyclerView accountList = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (accountList == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.buttonBar;
      android.widget.LinearLayout buttonBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (buttonBar == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.primaryButton;
      android.widget.Button primaryButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.loadingBar;
      android.widget.ProgressBar loadingBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.secondaryButton;
      android.widget.Button secondaryButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.errorText;
      android.widget.TextView errorText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.helpText;
      android.widget.TextView helpText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.closeIcon;
      android.widget.ImageView closeIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.emailInput;
      com.google.android.material.textfield.TextInputEditText emailInput = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.rememberCheckBox;
      android.widget.CheckBox rememberCheckBox = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (rememberCheckBox == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.emailLayout;
      com.google.android.material.textfield.TextInputLayout emailLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      // The id name differs from the field name: this lookup fills the progressBar field, not
      // loadingBar.
      id = app.account.ui.ViewIds.loginProgressBar;
      android.widget.ProgressBar progressBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.forgotText;
      android.widget.TextView forgotText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (forgotText == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.accountInput;
      com.dalrera.android.services.account.ui.view.LoginInstantAutoCompleteTextView accountInput = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (accountInput == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.passwordLayout;
      com.google.android.material.textfield.TextInputLayout passwordLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      // rootView is cast a second time and passed as the root, and container already holds that
      // same object.
      return new LoginBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, container,
          logoView, backgroundView, titleText, accountList, buttonBar, primaryButton, loadingBar,
          secondaryButton, errorText, helpText, closeIcon, emailInput, rememberCheckBox, emailLayout,
          progressBar, forgotText, accountInput, passwordLayout);
    }
    // Reached only through a break, with id still set to the failed lookup; the resource name
    // makes the message readable instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
