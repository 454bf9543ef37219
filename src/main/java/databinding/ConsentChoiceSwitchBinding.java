package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the consent choice switch layout, a merge whose views are added to the parent given to
 * inflate. The parent is the root.
 */
public final class ConsentChoiceSwitchBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final SeekBar seekBar;

    private ConsentChoiceSwitchBinding(
        @NonNull View rootView,
        @NonNull SeekBar seekBar
    ) {
        this.rootView = rootView;
        this.seekBar = seekBar;
    }

    /**
     * The layout is a merge: its views are added to parent, which becomes the root.
     */
    @NonNull
    public static ConsentChoiceSwitchBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.consent_choice_switch, parent);
        return bind(parent);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static ConsentChoiceSwitchBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.seek_bar;
        SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(rootView, id);
        if (seekBar == null) {
            return missingId(rootView, id);
        }

        return new ConsentChoiceSwitchBinding(
            rootView,
            seekBar
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static ConsentChoiceSwitchBinding missingId(@NonNull View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }
}
