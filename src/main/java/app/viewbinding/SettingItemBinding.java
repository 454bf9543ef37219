/*
 * Gives one settings row typed access to its LinearLayout root, a label TextView, a value TextView
 * and a SwitchCompat. inflate creates the hierarchy and always passes the row root on to bind.
 * bind looks up the label, the value and the switch in that order and builds the binding through
 * the private constructor only when all three are present. A missing view throws
 * NullPointerException naming its id. A view of the wrong class throws ClassCastException at its
 * cast.
 */
package app.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welvelia.android.normeren.R;

/**
 * Binds the setting_item layout. Every field is required.
 */
public final class SettingItemBinding implements ViewBinding {
    /**
     * Exposed only through getRoot. It is the view a caller adds to a container or hands to a
     * RecyclerView holder.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView settingsEntryLabel;

    @NonNull
    public final TextView settingsEntryValue;

    /**
     * The cast in bind accepts only SwitchCompat or a subclass. An android.widget.Switch with this
     * id throws ClassCastException.
     */
    @NonNull
    public final SwitchCompat settingsEntrySwitch;

    private SettingItemBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView settingsEntryLabel,
        @NonNull TextView settingsEntryValue,
        @NonNull SwitchCompat settingsEntrySwitch
    ) {
        this.rootView = rootView;
        this.settingsEntryLabel = settingsEntryLabel;
        this.settingsEntryValue = settingsEntryValue;
        this.settingsEntrySwitch = settingsEntrySwitch;
    }

    @NonNull
    public static SettingItemBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching: the caller receives a detached row whose XML layout_
        // attributes are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot true, parent must be non-null. Otherwise parent only supplies layout
        // parameters for the inflated root.
        View view = inflater.inflate(R.layout.setting_item, parent, false);
        // Inflation never attaches, so the value passed to bind is the row itself. Passing
        // attachToRoot true with a null parent throws NullPointerException at addView.
        if (attachToRoot) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in a fixed order and throws on the first missing id.
     */
    @NonNull
    public static SettingItemBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.settings_entry_label;
        TextView settingsEntryLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (settingsEntryLabel == null) {
            // Lookups run label, value, switch. A row lacking the value and the switch reports
            // settings_entry_value.
            return missingId(rootView, id);
        }

        id = R.id.settings_entry_value;
        TextView settingsEntryValue = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (settingsEntryValue == null) {
            return missingId(rootView, id);
        }

        id = R.id.settings_entry_switch;
        SwitchCompat settingsEntrySwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
        if (settingsEntrySwitch == null) {
            return missingId(rootView, id);
        }

        // Every child is non-null here, which is what the non-null field annotations rely on. The
        // root cast is the last check made.
        return new SettingItemBinding(
            (LinearLayout) rootView,
            settingsEntryLabel,
            settingsEntryValue,
            settingsEntrySwitch
        );
    }

    /**
     * Always throws and never returns. If id is unknown, getResourceName throws
     * Resources.NotFoundException instead.
     */
    @NonNull
    private static SettingItemBinding missingId(@NonNull View rootView, int id) {
        // Builds the message from the entry name, for example
        // "<package>:id/settings_entry_switch", and then throws.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
