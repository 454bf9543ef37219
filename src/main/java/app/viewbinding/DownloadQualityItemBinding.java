/*
 * Gives typed access to the download_quality_item layout: a LinearLayout root holding the TextView
 * downloadQualityLabel. inflate builds the view tree and hands it to bind. Only bind calls the
 * private constructor, after checking that the label exists.
 */
package app.viewbinding;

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
 * Binds the download_quality_item layout. Every field is required.
 */
public final class DownloadQualityItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView downloadQualityLabel;

    private DownloadQualityItemBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView downloadQualityLabel
    ) {
        this.rootView = rootView;
        this.downloadQualityLabel = downloadQualityLabel;
    }

    @NonNull
    public static DownloadQualityItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater ignores the root's layout attributes from the XML until
        // some parent adds the view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DownloadQualityItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // The view is added to parent here, not by the inflater, so inflating and attaching are
        // two separate steps. With attachToRoot true, parent must not be null.
        View view = inflater.inflate(R.layout.download_quality_item, parent, false);
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static DownloadQualityItemBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.download_quality_label;
        TextView downloadQualityLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (downloadQualityLabel == null) {
            // missingId always throws, so this return never completes; it only lets the compiler
            // accept the branch.
            return missingId(rootView, id);
        }

        return new DownloadQualityItemBinding(
            (LinearLayout) rootView,
            downloadQualityLabel
        );
    }

    @NonNull
    private static DownloadQualityItemBinding missingId(@NonNull View rootView, int id) {
        // The message carries the full resource name of the id rather than its integer value.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
