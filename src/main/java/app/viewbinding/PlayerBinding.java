/*
 * Gives the player screen typed access to its views: inflate builds LayoutResources.player and
 * passes the root to bind. bind looks up each id below that root and stores the results through
 * the private constructor. Three guidelines are looked up without any check and may be null; every
 * other child id is required, and the first missing one throws through missingId. The root
 * ConstraintLayout is stored twice, as rootView for getRoot and as the public field root.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.glide.Ids;
import app.glide.LayoutResources;

public final class PlayerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @Nullable
    public final Guideline guide2;

    @Nullable
    public final Guideline guide5;

    @Nullable
    public final Guideline guide8;

    @NonNull
    public final ConstraintLayout buttonsContainer;

    @NonNull
    public final FrameLayout container2;

    @NonNull
    public final ConstraintLayout container3;

    @NonNull
    public final ImageButton playPause;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final Button background;

    @NonNull
    public final ConstraintLayout container6;

    /**
     * Found by id like any other child; bind treats it as required, so a layout without it fails
     * even though the guidelines may be absent.
     */
    @NonNull
    public final Group layers;

    @NonNull
    public final Button footer;

    @NonNull
    public final TextView userIdValue;

    /**
     * Same object as rootView: bind passes its single cast of the root for both constructor
     * arguments.
     */
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final PlayerView playerView;

    /**
     * Argument order must match the call at the end of bind; several neighbours share a type
     * (three Guidelines, FrameLayouts, Buttons, ConstraintLayouts), so a swap compiles but stores
     * the wrong view.
     */
    private PlayerBinding(
        @NonNull ConstraintLayout rootView,
        @Nullable Guideline guide2,
        @Nullable Guideline guide5,
        @Nullable Guideline guide8,
        @NonNull ConstraintLayout buttonsContainer,
        @NonNull FrameLayout container2,
        @NonNull ConstraintLayout container3,
        @NonNull ImageButton playPause,
        @NonNull FrameLayout container,
        @NonNull Button background,
        @NonNull ConstraintLayout container6,
        @NonNull Group layers,
        @NonNull Button footer,
        @NonNull TextView userIdValue,
        @NonNull ConstraintLayout root,
        @NonNull ProgressBar progressBar,
        @NonNull PlayerView playerView
    ) {
        this.rootView = rootView;
        this.guide2 = guide2;
        this.guide5 = guide5;
        this.guide8 = guide8;
        this.buttonsContainer = buttonsContainer;
        this.container2 = container2;
        this.container3 = container3;
        this.playPause = playPause;
        this.container = container;
        this.background = background;
        this.container6 = container6;
        this.layers = layers;
        this.footer = footer;
        this.userIdValue = userIdValue;
        this.root = root;
        this.progressBar = progressBar;
        this.playerView = playerView;
    }

    @NonNull
    public static PlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Inflating against parent without attaching lets parent supply the root's LayoutParams.
        // When attachToRoot is true, addView needs a non-null parent and runs before bind, so a
        // failed bind leaves the view added.
        View view = inflater.inflate(LayoutResources.player, parent, false);
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static PlayerBinding bind(@NonNull View rootView) {
        int id;

        // Guidelines are optional and may be absent from some layout variants
        id = Ids.playerGuide2;
        // No null check follows, so an absent guideline is stored as null; a view of another class
        // at this id still throws ClassCastException at the cast. The id assigned here is never
        // reported.
        Guideline guide2 = (Guideline) ViewBindings.findChildViewById(rootView, id);

        id = Ids.playerGuide5;
        Guideline guide5 = (Guideline) ViewBindings.findChildViewById(rootView, id);

        id = Ids.playerGuide8;
        Guideline guide8 = (Guideline) ViewBindings.findChildViewById(rootView, id);

        // From here on each required lookup returns through missingId on null, so the first absent
        // id in this order is the one named in the exception.
        id = Ids.playerButtonsContainer;
        ConstraintLayout buttonsContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (buttonsContainer == null) {
            return missingId(rootView, id);
        }

        id = Ids.playerContainer2;
        FrameLayout container2 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (container2 == null) {
            return missingId(rootView, id);
        }

        id = Ids.playerContainer3;
        ConstraintLayout container3 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (container3 == null) {
            return missingId(rootView, id);
        }

        id = Ids.playerPlayPause;
        ImageButton playPause = (ImageButton) ViewBindings.findChildViewById(rootView, id);
        if (playPause == null) {
            return missingId(rootView, id);
        }

        id = Ids.playerContainer;
        FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (container == null) {
            return missingId(rootView, id);
        }

        id = Ids.playerBackground;
        Button background = (Button) ViewBindings.findChildViewById(rootView, id);
        if (background == null) {
            return missingId(rootView, id);
        }

        id = Ids.playerContainer6;
        ConstraintLayout container6 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (container6 == null) {
            return missingId(rootView, id);
        }

        id = Ids.playerLayers;
        Group layers = (Group) ViewBindings.findChildViewById(rootView, id);
        if (layers == null) {
            return missingId(rootView, id);
        }

        id = Ids.playerFooter;
        Button footer = (Button) ViewBindings.findChildViewById(rootView, id);
        if (footer == null) {
            return missingId(rootView, id);
        }

        id = Ids.playerUserIdValue;
        TextView userIdValue = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (userIdValue == null) {
            return missingId(rootView, id);
        }

        // The cast runs after ten required lookups have passed and before the progress bar and
        // player view are checked, so a root of another type throws ClassCastException at this
        // point.
        ConstraintLayout root = (ConstraintLayout) rootView;

        id = Ids.playerProgressBar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
            return missingId(rootView, id);
        }

        id = Ids.playerView;
        // PlayerView is the media3 UI view; the cast requires the layout to declare that class or
        // a subclass at this id.
        PlayerView playerView = (PlayerView) ViewBindings.findChildViewById(rootView, id);
        if (playerView == null) {
            return missingId(rootView, id);
        }

        return new PlayerBinding(
            root,
            guide2,
            guide5,
            guide8,
            buttonsContainer,
            container2,
            container3,
            playPause,
            container,
            background,
            container6,
            layers,
            footer,
            userIdValue,
            root,
            progressBar,
            playerView
        );
    }

    @NonNull
    private static PlayerBinding missingId(@NonNull View rootView, int id) {
        // Never returns: the return type only lets bind write "return missingId(...)".
        // getResourceName yields the "package:type/entry" name, or throws
        // Resources.NotFoundException for an unknown id.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
