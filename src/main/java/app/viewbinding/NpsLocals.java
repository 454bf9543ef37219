/*
 * Inflates or adopts the player_info_fragment layout and exposes its root plus eleven child views
 * as typed fields, so callers skip repeated findViewById calls and casts. Both inflate overloads
 * end in bind, which resolves each child by id in a fixed order, casts it, and hands all of them
 * with the root to the private constructor. bind can also be called directly on a view tree
 * inflated elsewhere. Fields are final and set once, so an instance does not change after bind
 * returns.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the player info fragment layout. Every field is required.
 */
public final class NpsLocals implements ViewBinding {
    /**
     * Holds the view passed to bind, cast to ScrollView; a layout whose root is any other type
     * fails in bind with ClassCastException.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Child fields are public and final so callers read them directly; none is ever null, because
     * bind throws before construction when any lookup fails.
     */
    @NonNull
    public final ImageView playerInfoFragmentProviderLogo;

    @NonNull
    public final TextView playerInfoFragmentTitle;

    @NonNull
    public final ImageView playerInfoFragmentLiveIcon;

    @NonNull
    public final TextView playerInfoFragmentSubtitle;

    @NonNull
    public final TextView playerInfoFragmentEpisodeInfo;

    @NonNull
    public final TextView playerInfoFragmentYear;

    @NonNull
    public final TextView playerInfoFragmentDuration;

    @NonNull
    public final ImageView playerInfoFragmentParentalRating;

    @NonNull
    public final TextView playerInfoFragmentDescriptionAndCasting;

    /**
     * This field and playerInfoFragmentButton come from two different ids; both casts to Button
     * succeed, so swapping the two ids in the layout would not be detected here.
     */
    @NonNull
    public final Button playerInfoFragmentDetailsButton;

    @NonNull
    public final Button playerInfoFragmentButton;

    /**
     * Private so that bind is the only way to create an instance, which keeps every field
     * non-null.
     */
    private NpsLocals(
        @NonNull ScrollView rootView,
        @NonNull ImageView playerInfoFragmentProviderLogo,
        @NonNull TextView playerInfoFragmentTitle,
        @NonNull ImageView playerInfoFragmentLiveIcon,
        @NonNull TextView playerInfoFragmentSubtitle,
        @NonNull TextView playerInfoFragmentEpisodeInfo,
        @NonNull TextView playerInfoFragmentYear,
        @NonNull TextView playerInfoFragmentDuration,
        @NonNull ImageView playerInfoFragmentParentalRating,
        @NonNull TextView playerInfoFragmentDescriptionAndCasting,
        @NonNull Button playerInfoFragmentDetailsButton,
        @NonNull Button playerInfoFragmentButton
    ) {
        // Plain assignment with no checks of its own; all null and type checks happen in bind
        // before this runs.
        this.rootView = rootView;
        this.playerInfoFragmentProviderLogo = playerInfoFragmentProviderLogo;
        this.playerInfoFragmentTitle = playerInfoFragmentTitle;
        this.playerInfoFragmentLiveIcon = playerInfoFragmentLiveIcon;
        this.playerInfoFragmentSubtitle = playerInfoFragmentSubtitle;
        this.playerInfoFragmentEpisodeInfo = playerInfoFragmentEpisodeInfo;
        this.playerInfoFragmentYear = playerInfoFragmentYear;
        this.playerInfoFragmentDuration = playerInfoFragmentDuration;
        this.playerInfoFragmentParentalRating = playerInfoFragmentParentalRating;
        this.playerInfoFragmentDescriptionAndCasting = playerInfoFragmentDescriptionAndCasting;
        this.playerInfoFragmentDetailsButton = playerInfoFragmentDetailsButton;
        this.playerInfoFragmentButton = playerInfoFragmentButton;
    }

    @NonNull
    public static NpsLocals inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so LayoutInflater creates no layout params for the root and its
        // layout_ attributes are not applied until some container assigns params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NpsLocals inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.player_info_fragment, parent, false);
        // Attaching happens before bind, so if bind then throws on a missing id, the inflated view
        // stays attached to parent.
        if (attachToRoot) {
            parent.addView(view);
        }
        // The same lookup path serves views inflated here and views handed to bind directly.
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static NpsLocals bind(@NonNull View rootView) {
        // A single variable tracks the id being checked, so each failure branch passes missingId
        // exactly the id whose lookup returned null.
        int id;

        // Lookups run in declaration order and stop at the first absent id; with both title and
        // year missing, only player_info_fragment_title is reported.
        id = R.id.player_info_fragment_provider_logo;
        // The cast throws ClassCastException, not the missing-id NullPointerException, when the id
        // exists but sits on a view of another type.
        ImageView playerInfoFragmentProviderLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (playerInfoFragmentProviderLogo == null) {
            // missingId always throws; the return only satisfies this method's declared result
            // type.
            return missingId(rootView, id);
        }

        id = R.id.player_info_fragment_title;
        TextView playerInfoFragmentTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (playerInfoFragmentTitle == null) {
            return missingId(rootView, id);
        }

        id = R.id.player_info_fragment_live_icon;
        ImageView playerInfoFragmentLiveIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (playerInfoFragmentLiveIcon == null) {
            return missingId(rootView, id);
        }

        id = R.id.player_info_fragment_subtitle;
        TextView playerInfoFragmentSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (playerInfoFragmentSubtitle == null) {
            return missingId(rootView, id);
        }

        id = R.id.player_info_fragment_episode_info;
        TextView playerInfoFragmentEpisodeInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (playerInfoFragmentEpisodeInfo == null) {
            return missingId(rootView, id);
        }

        id = R.id.player_info_fragment_year;
        TextView playerInfoFragmentYear = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (playerInfoFragmentYear == null) {
            return missingId(rootView, id);
        }

        id = R.id.player_info_fragment_duration;
        TextView playerInfoFragmentDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (playerInfoFragmentDuration == null) {
            return missingId(rootView, id);
        }

        id = R.id.player_info_fragment_parental_rating;
        ImageView playerInfoFragmentParentalRating = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (playerInfoFragmentParentalRating == null) {
            return missingId(rootView, id);
        }

        id = R.id.player_info_fragment_description_and_casting;
        TextView playerInfoFragmentDescriptionAndCasting = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (playerInfoFragmentDescriptionAndCasting == null) {
            return missingId(rootView, id);
        }

        id = R.id.player_info_fragment_details_button;
        Button playerInfoFragmentDetailsButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (playerInfoFragmentDetailsButton == null) {
            return missingId(rootView, id);
        }

        id = R.id.player_info_fragment_button;
        Button playerInfoFragmentButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (playerInfoFragmentButton == null) {
            return missingId(rootView, id);
        }

        // Reached only after all eleven lookups succeed; the root cast here is the last point
        // where bind can fail.
        return new NpsLocals(
            (ScrollView) rootView,
            playerInfoFragmentProviderLogo,
            playerInfoFragmentTitle,
            playerInfoFragmentLiveIcon,
            playerInfoFragmentSubtitle,
            playerInfoFragmentEpisodeInfo,
            playerInfoFragmentYear,
            playerInfoFragmentDuration,
            playerInfoFragmentParentalRating,
            playerInfoFragmentDescriptionAndCasting,
            playerInfoFragmentDetailsButton,
            playerInfoFragmentButton
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static NpsLocals missingId(@NonNull View rootView, int id) {
        // getResourceName returns the full package:type/entry form, so for the title lookup the
        // message ends in <package>:id/player_info_fragment_title.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        // Returns the same ScrollView that bind received, typed narrower than the View declared by
        // ViewBinding.
        return rootView;
    }
}
