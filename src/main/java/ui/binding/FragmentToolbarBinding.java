/*
 * Gives typed access to the views of one layout: inflate() builds the tree from the
 * fragmentToolbar layout, and bind() looks up the fragment container and the toolbar under the
 * given root, then casts the root itself to a LinearLayout. If either view is missing, bind()
 * throws a NullPointerException that names the id of the first view not found.
 */
package ui.binding;

public final class FragmentToolbarBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.LinearLayout rootView;

  @androidx.annotation.NonNull
  public final androidx.fragment.app.FragmentContainerView fragmentContainer;

  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  private FragmentToolbarBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView,
      @androidx.annotation.NonNull androidx.fragment.app.FragmentContainerView fragmentContainer,
      @androidx.annotation.NonNull androidx.appcompat.widget.Toolbar toolbar) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static FragmentToolbarBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
    // With a null parent and no attach, the view returned is detached and the caller must add it
    // to a parent.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static FragmentToolbarBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach set to false and added by hand, so attaching
    // happens only on request; when attachToParent is true, parent must not be null or addView
    // fails.
    android.view.View root = inflater.inflate(app.account.ui.LayoutIds.fragmentToolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static FragmentToolbarBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
    // id always holds the id currently being looked up, so after a break the error message names
    // the view that was missing.
    int id;
    missingId: {
      id = app.account.ui.ViewIds.fragmentContainer;
      androidx.fragment.app.FragmentContainerView fragmentContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = app.account.ui.ViewIds.toolbar;
      androidx.appcompat.widget.Toolbar toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after both lookups
      // have succeeded.
      return new FragmentToolbarBinding((android.widget.LinearLayout) rootView, fragmentContainer,
          toolbar);
    }
    // getResourceName turns the numeric id into its full resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
