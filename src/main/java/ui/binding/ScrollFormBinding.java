/*
 * Gives typed access to the views of the scrollForm layout: inflate() builds the tree, and bind()
 * looks up ten child views by id in a fixed order. The root itself, cast to a ScrollView, serves
 * as both the binding root and the contentScroll field. The first missing view stops the search,
 * and bind() throws a NullPointerException naming its id.
 */
package ui.binding;

public final class ScrollFormBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.ScrollView rootView;

  @androidx.annotation.NonNull
  public final android.widget.TextView titleView;

  @androidx.annotation.NonNull
  public final android.widget.TextView subtitleView;

  @androidx.annotation.NonNull
  public final android.widget.RadioGroup optionGroup;

  @androidx.annotation.NonNull
  public final android.widget.TextView messageView;

  @androidx.annotation.NonNull
  public final android.widget.TextView footerView;

  /**
   * Bound from the formProgressBar id, not from an id named after this field.
   */
  @androidx.annotation.NonNull
  public final android.widget.ProgressBar progressBar;

  @androidx.annotation.NonNull
  public final android.widget.Button submitButton;

  @androidx.annotation.NonNull
  public final com.google.android.material.textfield.TextInputEditText inputField;

  @androidx.annotation.NonNull
  public final com.google.android.material.textfield.TextInputLayout inputLayout;

  /**
   * Typed only as View, so any view class with this id is accepted.
   */
  @androidx.annotation.NonNull
  public final android.view.View dividerView;

  /**
   * Not a child view: bind() fills it with the root, so it is the same object getRoot() returns.
   */
  @androidx.annotation.NonNull
  public final android.widget.ScrollView contentScroll;

  /**
   * Called only from bind() after every lookup has succeeded, so each field is non-null.
   */
  private ScrollFormBinding(@androidx.annotation.NonNull android.widget.ScrollView rootView,
      @androidx.annotation.NonNull android.widget.TextView titleView,
      @androidx.annotation.NonNull android.widget.TextView subtitleView,
      @androidx.annotation.NonNull android.widget.RadioGroup optionGroup,
      @androidx.annotation.NonNull android.widget.TextView messageView,
      @androidx.annotation.NonNull android.widget.TextView footerView,
      @androidx.annotation.NonNull android.widget.ProgressBar progressBar,
      @androidx.annotation.NonNull android.widget.Button submitButton,
      @androidx.annotation.NonNull com.google.android.material.textfield.TextInputEditText inputField,
      @androidx.annotation.NonNull com.google.android.material.textfield.TextInputLayout inputLayout,
      @androidx.annotation.NonNull android.view.View dividerView,
      @androidx.annotation.NonNull android.widget.ScrollView contentScroll) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.optionGroup = optionGroup;
    this.messageView = messageView;
    this.footerView = footerView;
    this.progressBar = progressBar;
    this.submitButton = submitButton;
    this.inputField = inputField;
    this.inputLayout = inputLayout;
    this.dividerView = dividerView;
    this.contentScroll = contentScroll;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.ScrollView getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static ScrollFormBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching and added only when attachToParent is true; parent
    // must not be null in that case, or addView fails.
    android.view.View root = inflater.inflate(app.account.ui.LayoutIds.scrollForm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static ScrollFormBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
    // id tracks the lookup in progress, so after a break the error names the view that was
    // missing.
    int id;
    missingId: {
      // Lookups run in this order, and the first one that returns null ends the block. For
      // example, a layout missing both optionGroup and inputField reports only optionGroup.
      id = app.account.ui.ViewIds.titleView;
      android.widget.TextView titleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.subtitleView;
      android.widget.TextView subtitleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.optionGroup;
      android.widget.RadioGroup optionGroup = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (optionGroup == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.messageView;
      android.widget.TextView messageView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.footerView;
      android.widget.TextView footerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.formProgressBar;
      android.widget.ProgressBar progressBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.submitButton;
      android.widget.Button submitButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.inputField;
      com.google.android.material.textfield.TextInputEditText inputField = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.inputLayout;
      com.google.android.material.textfield.TextInputLayout inputLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.dividerView;
      android.view.View dividerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // The root is cast here only after all ten lookups succeed, so a missing child is reported
      // before a root of the wrong class could throw ClassCastException.
      android.widget.ScrollView contentScroll = (android.widget.ScrollView) rootView;

      // The same ScrollView is passed both as the root and as contentScroll.
      return new ScrollFormBinding((android.widget.ScrollView) rootView, titleView, subtitleView,
          optionGroup, messageView, footerView, progressBar, submitButton, inputField, inputLayout,
          dividerView, contentScroll);
    }
    // Runs only after a break; getResourceName turns the failed numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
