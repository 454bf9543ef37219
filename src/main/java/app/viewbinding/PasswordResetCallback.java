/*
 * Binds the record_fip_details_metadata_view layout: the root is cast to LinearLayout and seven
 * children are resolved by id into final typed fields. Control runs from either inflate overload
 * into bind, then into the private constructor, or straight into bind for an already inflated
 * view. bind checks each id in turn and throws on the first absent one, so a returned instance
 * always has all seven views.
 */
package app.viewbinding;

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

import com.welvelia.android.normeren.R;

/**
 * Binds the record details metadata view layout. Every field is required.
 */
public final class PasswordResetCallback implements ViewBinding {
    /**
     * Holds the view given to bind, cast to LinearLayout; any other root type makes bind throw
     * ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Six of the seven children are TextViews; any TextView subclass in the layout also passes the
     * cast.
     */
    @NonNull
    public final TextView recordFipDetailsMetadataViewSubtitle;

    @NonNull
    public final TextView recordFipDetailsMetadataViewEpisodeInfo;

    @NonNull
    public final TextView recordFipDetailsMetadataViewYear;

    @NonNull
    public final TextView recordFipDetailsMetadataViewType;

    /**
     * The only ImageView in this binding; bind fails with ClassCastException if the view with id
     * record_fip_details_metadata_view_morality_level has another type.
     */
    @NonNull
    public final ImageView recordFipDetailsMetadataViewMoralityLevel;

    @NonNull
    public final TextView recordFipDetailsMetadataViewDescription;

    /**
     * Bound from its own id, separate from the description field, so the layout must provide both
     * views for bind to succeed.
     */
    @NonNull
    public final TextView recordFipDetailsMetadataViewDescriptionMore;

    /**
     * Private, leaving bind as the single entry point, so every instance is built from checked
     * views only.
     */
    private PasswordResetCallback(
        @NonNull LinearLayout rootView,
        @NonNull TextView recordFipDetailsMetadataViewSubtitle,
        @NonNull TextView recordFipDetailsMetadataViewEpisodeInfo,
        @NonNull TextView recordFipDetailsMetadataViewYear,
        @NonNull TextView recordFipDetailsMetadataViewType,
        @NonNull ImageView recordFipDetailsMetadataViewMoralityLevel,
        @NonNull TextView recordFipDetailsMetadataViewDescription,
        @NonNull TextView recordFipDetailsMetadataViewDescriptionMore
    ) {
        // Assignments only; nothing here validates, since bind has already rejected null and
        // mistyped views.
        this.rootView = rootView;
        this.recordFipDetailsMetadataViewSubtitle = recordFipDetailsMetadataViewSubtitle;
        this.recordFipDetailsMetadataViewEpisodeInfo = recordFipDetailsMetadataViewEpisodeInfo;
        this.recordFipDetailsMetadataViewYear = recordFipDetailsMetadataViewYear;
        this.recordFipDetailsMetadataViewType = recordFipDetailsMetadataViewType;
        this.recordFipDetailsMetadataViewMoralityLevel = recordFipDetailsMetadataViewMoralityLevel;
        this.recordFipDetailsMetadataViewDescription = recordFipDetailsMetadataViewDescription;
        this.recordFipDetailsMetadataViewDescriptionMore = recordFipDetailsMetadataViewDescriptionMore;
    }

    @NonNull
    public static PasswordResetCallback inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so LayoutInflater generates no layout params from the root's
        // layout_ attributes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PasswordResetCallback inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.record_fip_details_metadata_view, parent, false);
        // addView runs before bind, so a later failure in bind leaves the view already inside
        // parent.
        if (attachToRoot) {
            parent.addView(view);
        }
        // Both creation paths share this step, so the checks are the same whether the tree came
        // from inflate or elsewhere.
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static PasswordResetCallback bind(@NonNull View rootView) {
        // One variable carries the current id, letting each failure branch pass missingId the
        // exact id that was not found.
        int id;

        // Order matters for error reports: if subtitle and year are both absent, the exception
        // names only record_fip_details_metadata_view_subtitle.
        id = R.id.record_fip_details_metadata_view_subtitle;
        // A view found under this id but of a non-TextView type triggers ClassCastException here
        // instead of the missing-view error.
        TextView recordFipDetailsMetadataViewSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordFipDetailsMetadataViewSubtitle == null) {
            // missingId always throws; the return just satisfies the declared result type.
            return missingId(rootView, id);
        }

        id = R.id.record_fip_details_metadata_view_episode_info;
        TextView recordFipDetailsMetadataViewEpisodeInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordFipDetailsMetadataViewEpisodeInfo == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_fip_details_metadata_view_year;
        TextView recordFipDetailsMetadataViewYear = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordFipDetailsMetadataViewYear == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_fip_details_metadata_view_type;
        TextView recordFipDetailsMetadataViewType = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordFipDetailsMetadataViewType == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_fip_details_metadata_view_morality_level;
        ImageView recordFipDetailsMetadataViewMoralityLevel = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (recordFipDetailsMetadataViewMoralityLevel == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_fip_details_metadata_view_description;
        TextView recordFipDetailsMetadataViewDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordFipDetailsMetadataViewDescription == null) {
            return missingId(rootView, id);
        }

        id = R.id.record_fip_details_metadata_view_description_more;
        TextView recordFipDetailsMetadataViewDescriptionMore = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (recordFipDetailsMetadataViewDescriptionMore == null) {
            return missingId(rootView, id);
        }

        // Reached only when all seven lookups succeeded; the root cast is the final check.
        return new PasswordResetCallback(
            (LinearLayout) rootView,
            recordFipDetailsMetadataViewSubtitle,
            recordFipDetailsMetadataViewEpisodeInfo,
            recordFipDetailsMetadataViewYear,
            recordFipDetailsMetadataViewType,
            recordFipDetailsMetadataViewMoralityLevel,
            recordFipDetailsMetadataViewDescription,
            recordFipDetailsMetadataViewDescriptionMore
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static PasswordResetCallback missingId(@NonNull View rootView, int id) {
        // getResourceName gives the package:type/entry form, so a missing year view produces a
        // message ending in <package>:id/record_fip_details_metadata_view_year.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the root LinearLayout, typed narrower than the View declared by ViewBinding.
        return rootView;
    }
}
