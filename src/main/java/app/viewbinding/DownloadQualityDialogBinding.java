/*
 * Typed holder for the download_quality_dialog layout: inflate builds the tree and passes its root
 * to bind. bind requires a title TextView and a RecyclerView beneath that root before constructing
 * the binding. Both fields are therefore non-null once a binding exists, and getRoot returns the
 * LinearLayout root.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the download_quality_dialog layout. Every field is required.
 */
public final class DownloadQualityDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView downloadQualityTitle;

    /**
     * Only the RecyclerView itself is bound; this class sets no adapter or layout manager on it.
     */
    @NonNull
    public final RecyclerView downloadQualityList;

    private DownloadQualityDialogBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView downloadQualityTitle,
        @NonNull RecyclerView downloadQualityList
    ) {
        this.rootView = rootView;
        this.downloadQualityTitle = downloadQualityTitle;
        this.downloadQualityList = downloadQualityList;
    }

    @NonNull
    public static DownloadQualityDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DownloadQualityDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.download_quality_dialog, parent, false);
        if (attachToRoot) {
            // The view is attached manually after inflating with attach false, so view stays the
            // layout root that bind casts; a null parent here throws NullPointerException.
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static DownloadQualityDialogBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.download_quality_title;
        TextView downloadQualityTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (downloadQualityTitle == null) {
            return missingId(rootView, id);
        }

        // If the title is present but this list is absent, the exception names
        // download_quality_list. Example: with both ids absent, only download_quality_title is
        // reported.
        id = R.id.download_quality_list;
        RecyclerView downloadQualityList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (downloadQualityList == null) {
            return missingId(rootView, id);
        }

        // The root is cast to LinearLayout after both lookups, so a different root class shows up
        // as ClassCastException.
        return new DownloadQualityDialogBinding(
            (LinearLayout) rootView,
            downloadQualityTitle,
            downloadQualityList
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static DownloadQualityDialogBinding missingId(@NonNull View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Narrows ViewBinding's View return type to LinearLayout, so callers need no cast.
        return rootView;
    }
}
