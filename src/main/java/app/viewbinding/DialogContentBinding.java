/*
 * Inflates or wraps the dialog_content layout and holds typed references to its LinearLayout root
 * and its one RecyclerView. Both inflate overloads end in bind. bind looks the child up by id and
 * builds the binding only when it is found, so a binding never holds a null view.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the dialog_content layout. Every field is required.
 */
public final class DialogContentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private DialogContentBinding(
        @NonNull LinearLayout rootView,
        @NonNull RecyclerView recyclerView
    ) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static DialogContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // The parent is passed only so the inflater can make layout params for the root. Attaching
        // is left to the next step, so a true attachToRoot needs a non-null parent.
        View view = inflater.inflate(R.layout.dialog_content, parent, false);
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static DialogContentBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.recycler_view;
        // Searches the root's children for the id. A layout with no recycler_view gives null here.
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            return missingId(rootView, id);
        }

        // The cast throws ClassCastException if the given root is not a LinearLayout.
        return new DialogContentBinding(
            (LinearLayout) rootView,
            recyclerView
        );
    }

    @NonNull
    private static DialogContentBinding missingId(@NonNull View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
