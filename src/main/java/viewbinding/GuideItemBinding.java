/*
 * Turns an inflated guide_item layout into typed references to its views. Both inflate overloads
 * inflate without attaching, add the view to the parent themselves when asked, then hand it to
 * bind. bind looks up the title TextView by its id and casts the root to LinearLayout. If the
 * title is absent, missingId throws a NullPointerException that names the resource. Callers reach
 * the views through the public title field and getRoot.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the guide_item layout. Every field is required.
 */
public final class GuideItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView guideToolbarDrawerItemTitle;

    private GuideItemBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView guideToolbarDrawerItemTitle
    ) {
        this.rootView = rootView;
        this.guideToolbarDrawerItemTitle = guideToolbarDrawerItemTitle;
    }

    @NonNull
    public static GuideItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the view is inflated detached and gets no layout parameters from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GuideItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Attaching is always false here, even when attachToRoot is true, so bind receives the
        // layout's own root rather than the parent.
        View view = inflater.inflate(R.layout.guide_item, parent, false);
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static GuideItemBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.guide_toolbar_drawer_item_title;
        TextView guideToolbarDrawerItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (guideToolbarDrawerItemTitle == null) {
            // missingId always throws, so this return exists only because the method must yield a
            // value.
            return missingId(rootView, id);
        }

        return new GuideItemBinding(
            (LinearLayout) rootView,
            guideToolbarDrawerItemTitle
        );
    }

    @NonNull
    private static GuideItemBinding missingId(@NonNull View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
