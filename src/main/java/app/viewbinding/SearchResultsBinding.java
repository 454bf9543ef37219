/*
 * Gives the search screen typed access to its views: inflate builds LayoutResources.searchResults
 * and hands the root to bind. bind resolves ten child ids in a fixed order and throws through
 * missingId at the first absent one. The toolbar child is not stored as a plain view but wrapped
 * in its own GuideToolbarBinding, so its inner views are reached through that nested binding. The
 * root ConstraintLayout is stored as both rootView and root.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.glide.Ids;
import app.glide.LayoutResources;

import com.google.android.material.card.MaterialCardView;
import com.welvelia.android.gen8.core.app.widget.SearchEditText;

public final class SearchResultsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View line;

    @NonNull
    public final SearchEditText searchInput;

    @NonNull
    public final RecyclerView resultsList;

    @NonNull
    public final ImageView emptyImage;

    @NonNull
    public final CoordinatorLayout snackBar;

    @NonNull
    public final TextView emptyDesc;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final MaterialCardView card2;

    /**
     * Nested binding built from the toolbar child view rather than a View; its own fields give
     * access to the toolbar's inner views.
     */
    @NonNull
    public final GuideToolbarBinding guideToolbar;

    @NonNull
    public final Guideline guideVerticalSplit;

    /**
     * Same object as rootView; bind casts the root once for each argument, and both casts yield
     * the one view.
     */
    @NonNull
    public final ConstraintLayout root;

    /**
     * Order must match the call at the end of bind; the two ConstraintLayout arguments both
     * receive the root, and a swap among same-typed arguments would compile unnoticed.
     */
    private SearchResultsBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull View line,
        @NonNull SearchEditText searchInput,
        @NonNull RecyclerView resultsList,
        @NonNull ImageView emptyImage,
        @NonNull CoordinatorLayout snackBar,
        @NonNull TextView emptyDesc,
        @NonNull ProgressBar progressBar,
        @NonNull MaterialCardView card2,
        @NonNull GuideToolbarBinding guideToolbar,
        @NonNull Guideline guideVerticalSplit,
        @NonNull ConstraintLayout root
    ) {
        this.rootView = rootView;
        this.line = line;
        this.searchInput = searchInput;
        this.resultsList = resultsList;
        this.emptyImage = emptyImage;
        this.snackBar = snackBar;
        this.emptyDesc = emptyDesc;
        this.progressBar = progressBar;
        this.card2 = card2;
        this.guideToolbar = guideToolbar;
        this.guideVerticalSplit = guideVerticalSplit;
        this.root = root;
    }

    @NonNull
    public static SearchResultsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Inflating against parent without attaching lets parent supply LayoutParams; when
        // attachToRoot is true, parent must be non-null for addView, and the view stays attached
        // even if bind then throws.
        View view = inflater.inflate(LayoutResources.searchResults, parent, false);
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static SearchResultsBinding bind(@NonNull View rootView) {
        int id;

        id = Ids.searchLine;
        // Kept as a plain View with no cast, so any view type may carry this id; the searches
        // below rootView return null when no view has the id.
        View line = ViewBindings.findChildViewById(rootView, id);
        if (line == null) {
            return missingId(rootView, id);
        }

        id = Ids.searchInput;
        // SearchEditText is a custom widget class; the cast throws ClassCastException if the view
        // at this id is of a different class.
        SearchEditText searchInput = (SearchEditText) ViewBindings.findChildViewById(rootView, id);
        if (searchInput == null) {
            return missingId(rootView, id);
        }

        id = Ids.searchResultsList;
        RecyclerView resultsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (resultsList == null) {
            return missingId(rootView, id);
        }

        id = Ids.searchEmptyImage;
        ImageView emptyImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (emptyImage == null) {
            return missingId(rootView, id);
        }

        id = Ids.searchSnackBar;
        CoordinatorLayout snackBar = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
        if (snackBar == null) {
            return missingId(rootView, id);
        }

        id = Ids.searchEmptyDesc;
        TextView emptyDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (emptyDesc == null) {
            return missingId(rootView, id);
        }

        id = Ids.searchProgressBar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
            return missingId(rootView, id);
        }

        id = Ids.searchCard;
        MaterialCardView card2 = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
        if (card2 == null) {
            return missingId(rootView, id);
        }

        id = Ids.searchGuideToolbar;
        // Checked for null like the other children before being passed to
        // GuideToolbarBinding.bind; any exception from that nested bind is not caught here, so it
        // ends this bind too.
        View guideToolbarView = ViewBindings.findChildViewById(rootView, id);
        if (guideToolbarView == null) {
            return missingId(rootView, id);
        }
        GuideToolbarBinding guideToolbar = GuideToolbarBinding.bind(guideToolbarView);

        id = Ids.searchGuideVerticalSplit;
        // A required lookup: an absent guideline throws through missingId like any other child.
        Guideline guideVerticalSplit = (Guideline) ViewBindings.findChildViewById(rootView, id);
        if (guideVerticalSplit == null) {
            return missingId(rootView, id);
        }

        // Reached only after all ten lookups succeed; the root casts run here, last, so a root of
        // another type throws ClassCastException only after every child id has been found.
        return new SearchResultsBinding(
            (ConstraintLayout) rootView,
            line,
            searchInput,
            resultsList,
            emptyImage,
            snackBar,
            emptyDesc,
            progressBar,
            card2,
            guideToolbar,
            guideVerticalSplit,
            (ConstraintLayout) rootView
        );
    }

    @NonNull
    private static SearchResultsBinding missingId(@NonNull View rootView, int id) {
        // Always throws; the return type only lets bind write "return missingId(...)". The message
        // ends with getResourceName's "package:type/entry" string, and getResourceName throws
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
