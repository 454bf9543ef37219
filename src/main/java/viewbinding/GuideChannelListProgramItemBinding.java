/*
 * Holds typed references to the twelve children of one guide channel list program row plus its
 * LinearLayout root, so row code reads fields instead of searching the tree each time. inflate
 * builds the tree from R.layout.guide_channel_list_program_item, attaches it to a parent when
 * asked, and passes it to bind; bind finds each child by id once and hands all of them to the
 * private constructor. A lookup that finds nothing goes to missingId, which throws, so any binding
 * that is returned has every field set.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the guide channel list program item layout. Every field is required.
 */
public final class GuideChannelListProgramItemBinding implements ViewBinding {
    /**
     * Exposed only through getRoot; bind fills it by casting the given root view to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView guideChannelListProgramItemChannelLogo;

    /**
     * Declared as plain View, so bind applies no cast here and a view of any type with this id is
     * accepted.
     */
    @NonNull
    public final View guideChannelListProgramItemChannelNumberHighlight;

    @NonNull
    public final TextView guideChannelListProgramItemChannelNumber;

    @NonNull
    public final ImageView guideChannelListProgramItemOptionalChannel;

    @NonNull
    public final ImageView guideChannelListProgramItemThumbnail;

    @NonNull
    public final ImageView guideChannelListProgramItemImage;

    @NonNull
    public final TextView guideChannelListProgramItemTitle;

    @NonNull
    public final TextView guideChannelListProgramItemSubtitle;

    @NonNull
    public final TextView guideChannelListProgramItemSchedule;

    @NonNull
    public final TextView guideChannelListProgramItemLive;

    @NonNull
    public final ProgressBar guideChannelListProgramItemProgress;

    @NonNull
    public final TextView guideChannelListProgramItemNoData;

    /**
     * Private, so instances come only from bind, which has checked every argument against null
     * before calling it.
     */
    private GuideChannelListProgramItemBinding(
        @NonNull LinearLayout rootView,
        @NonNull ImageView guideChannelListProgramItemChannelLogo,
        @NonNull View guideChannelListProgramItemChannelNumberHighlight,
        @NonNull TextView guideChannelListProgramItemChannelNumber,
        @NonNull ImageView guideChannelListProgramItemOptionalChannel,
        @NonNull ImageView guideChannelListProgramItemThumbnail,
        @NonNull ImageView guideChannelListProgramItemImage,
        @NonNull TextView guideChannelListProgramItemTitle,
        @NonNull TextView guideChannelListProgramItemSubtitle,
        @NonNull TextView guideChannelListProgramItemSchedule,
        @NonNull TextView guideChannelListProgramItemLive,
        @NonNull ProgressBar guideChannelListProgramItemProgress,
        @NonNull TextView guideChannelListProgramItemNoData
    ) {
        this.rootView = rootView;
        this.guideChannelListProgramItemChannelLogo = guideChannelListProgramItemChannelLogo;
        this.guideChannelListProgramItemChannelNumberHighlight = guideChannelListProgramItemChannelNumberHighlight;
        this.guideChannelListProgramItemChannelNumber = guideChannelListProgramItemChannelNumber;
        this.guideChannelListProgramItemOptionalChannel = guideChannelListProgramItemOptionalChannel;
        this.guideChannelListProgramItemThumbnail = guideChannelListProgramItemThumbnail;
        this.guideChannelListProgramItemImage = guideChannelListProgramItemImage;
        this.guideChannelListProgramItemTitle = guideChannelListProgramItemTitle;
        this.guideChannelListProgramItemSubtitle = guideChannelListProgramItemSubtitle;
        this.guideChannelListProgramItemSchedule = guideChannelListProgramItemSchedule;
        this.guideChannelListProgramItemLive = guideChannelListProgramItemLive;
        this.guideChannelListProgramItemProgress = guideChannelListProgramItemProgress;
        this.guideChannelListProgramItemNoData = guideChannelListProgramItemNoData;
    }

    /**
     * With a null parent, LayoutInflater does not turn the root's layout_ attributes into layout
     * parameters, so the row comes back without any until it is added to a container.
     */
    @NonNull
    public static GuideChannelListProgramItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GuideChannelListProgramItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.guide_channel_list_program_item, parent, false);
        // The row is attached here instead of passing attachToRoot to LayoutInflater, because with
        // true LayoutInflater returns the parent, and bind needs the inflated row itself.
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static GuideChannelListProgramItemBinding bind(@NonNull View rootView) {
        // One variable is reused for every lookup, so each failing branch passes missingId the id
        // that was just searched.
        int id;

        id = R.id.guide_channel_list_program_item_channel_logo;
        // findChildViewById searches below rootView, not rootView itself; the cast throws
        // ClassCastException when the view found under this id is not an ImageView.
        ImageView guideChannelListProgramItemChannelLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (guideChannelListProgramItemChannelLogo == null) {
            // Written as a return so the method ends here for the compiler; missingId never
            // returns normally, so no partly filled binding can be built.
            return missingId(rootView, id);
        }

        id = R.id.guide_channel_list_program_item_channel_number_highlight;
        // No cast here, because the matching field is typed as plain View.
        View guideChannelListProgramItemChannelNumberHighlight = ViewBindings.findChildViewById(rootView, id);
        if (guideChannelListProgramItemChannelNumberHighlight == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_channel_list_program_item_channel_number;
        TextView guideChannelListProgramItemChannelNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (guideChannelListProgramItemChannelNumber == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_channel_list_program_item_optional_channel;
        ImageView guideChannelListProgramItemOptionalChannel = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (guideChannelListProgramItemOptionalChannel == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_channel_list_program_item_thumbnail;
        ImageView guideChannelListProgramItemThumbnail = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (guideChannelListProgramItemThumbnail == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_channel_list_program_item_image;
        ImageView guideChannelListProgramItemImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (guideChannelListProgramItemImage == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_channel_list_program_item_title;
        TextView guideChannelListProgramItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (guideChannelListProgramItemTitle == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_channel_list_program_item_subtitle;
        TextView guideChannelListProgramItemSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (guideChannelListProgramItemSubtitle == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_channel_list_program_item_schedule;
        TextView guideChannelListProgramItemSchedule = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (guideChannelListProgramItemSchedule == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_channel_list_program_item_live;
        TextView guideChannelListProgramItemLive = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (guideChannelListProgramItemLive == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_channel_list_program_item_progress;
        ProgressBar guideChannelListProgramItemProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (guideChannelListProgramItemProgress == null) {
            return missingId(rootView, id);
        }

        id = R.id.guide_channel_list_program_item_no_data;
        TextView guideChannelListProgramItemNoData = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (guideChannelListProgramItemNoData == null) {
            return missingId(rootView, id);
        }

        // The root is cast only after every child was found, so a layout whose root is not a
        // LinearLayout fails here with ClassCastException rather than with a missing-id message.
        return new GuideChannelListProgramItemBinding(
            (LinearLayout) rootView,
            guideChannelListProgramItemChannelLogo,
            guideChannelListProgramItemChannelNumberHighlight,
            guideChannelListProgramItemChannelNumber,
            guideChannelListProgramItemOptionalChannel,
            guideChannelListProgramItemThumbnail,
            guideChannelListProgramItemImage,
            guideChannelListProgramItemTitle,
            guideChannelListProgramItemSubtitle,
            guideChannelListProgramItemSchedule,
            guideChannelListProgramItemLive,
            guideChannelListProgramItemProgress,
            guideChannelListProgramItemNoData
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static GuideChannelListProgramItemBinding missingId(@NonNull View rootView, int id) {
        // getResourceName gives the full name in package:type/entry form, for example a name
        // ending in :id/guide_channel_list_program_item_title when the title is missing.
        String resourceName = rootView.getResources().getResourceName(id);
        // The message names the view by resource name instead of its int id; the exception
        // propagates out of bind and out of either inflate.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Overrides ViewBinding.getRoot with the narrower LinearLayout type, so callers need no cast
     * to use the row's layout methods.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
