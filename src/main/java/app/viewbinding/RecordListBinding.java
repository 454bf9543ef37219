/*
 * Binds the record_list layout, a FrameLayout root around a RecyclerView with id list. Inflation
 * and binding run in that order: inflate builds the tree, then bind looks up list. bind either
 * builds the binding or throws through missingId.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the record_list layout. Every field is required.
 */
public final class RecordListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Public and final: set once in the constructor and non-null for the binding's whole life.
     */
    @NonNull
    public final RecyclerView list;

    private RecordListBinding(
        @NonNull FrameLayout rootView,
        @NonNull RecyclerView list
    ) {
        this.rootView = rootView;
        this.list = list;
    }

    @NonNull
    public static RecordListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecordListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // parent only feeds layout params. When attaching is asked for, it is done by the addView
        // below, which fails on a null parent.
        View view = inflater.inflate(R.layout.record_list, parent, false);
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static RecordListBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.list;
        RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (list == null) {
            // missingId always throws, so this return never completes; it only satisfies the
            // method's return type.
            return missingId(rootView, id);
        }

        return new RecordListBinding(
            (FrameLayout) rootView,
            list
        );
    }

    /**
     * Declared to return the binding type only so the call above can sit in a return statement.
     */
    @NonNull
    private static RecordListBinding missingId(@NonNull View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
