/*
 * Binds the record_fip_details_actions_view layout, whose LinearLayout root holds a Button with id
 * button and a TextView with id availability_text. The inflate methods produce the view and pass
 * it to bind. bind checks both ids in turn and only then calls the private constructor, so every
 * instance has both children non-null.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the record details actions view layout. Every field is required.
 */
public final class MyDownloadQualityParameters implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button button;

    @NonNull
    public final TextView availabilityText;

    private MyDownloadQualityParameters(
        @NonNull LinearLayout rootView,
        @NonNull Button button,
        @NonNull TextView availabilityText
    ) {
        this.rootView = rootView;
        this.button = button;
        this.availabilityText = availabilityText;
    }

    @NonNull
    public static MyDownloadQualityParameters inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MyDownloadQualityParameters inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // The layout inflated is record_fip_details_actions_view. With attachToRoot true, parent
        // must be non-null, since the view is added to it below.
        View view = inflater.inflate(R.layout.record_fip_details_actions_view, parent, false);
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static MyDownloadQualityParameters bind(@NonNull View rootView) {
        // id holds whichever lookup is in progress, so missingId reports the one that failed.
        int id;

        id = R.id.button;
        Button button = (Button) ViewBindings.findChildViewById(rootView, id);
        if (button == null) {
            return missingId(rootView, id);
        }

        // Reached only when button was found. If both views are missing, the error names button,
        // not availability_text.
        id = R.id.availability_text;
        TextView availabilityText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (availabilityText == null) {
            return missingId(rootView, id);
        }

        return new MyDownloadQualityParameters(
            (LinearLayout) rootView,
            button,
            availabilityText
        );
    }

    @NonNull
    private static MyDownloadQualityParameters missingId(@NonNull View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        // The NullPointerException carries the resource name of the missing id. Nothing here
        // catches it, so it reaches the caller of bind or inflate.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
