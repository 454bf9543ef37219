/*
 * Lists setting rows in a RecyclerView, each with a label and a value text fed by a per-row
 * LiveData from the settings view model. setSettingEntries swaps the backing list without
 * notifying the adapter, so the caller has to trigger the refresh. Each holder observes its value
 * LiveData with the fragment's view lifecycle and removes that observer when the row is recycled.
 * A row click passes the row's entry to the optional SettingListener.
 */
package app.filter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.NotificationIconRes
import app.viewbinding.SettingItemBinding
import com.welvelia.android.gen8.core.model.SettingEntry
import content.SettingListener
import settings.SettingsViewModel
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SettingsAdapter(val settingListener: SettingListener?, val fragment: Fragment, val settingsViewModel: SettingsViewModel) :
    RecyclerView.Adapter<SettingsAdapter.SettingViewHolder>() {

    companion object {
        private var logger: Logger = LoggerFactory.getLogger(SettingsAdapter::class.java)
    }

    /**
     * Empty until setSettingEntries is called, so the list starts with zero rows.
     */
    private var settingEntries: List<SettingEntry> = ArrayList()

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        // The position is passed along only so bind can choose the row stripe.
        holder.bind(settingEntries[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
        val binding = SettingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SettingViewHolder(binding)
    }

    /**
     * Detaches the holder's observers and click listener before the view is reused for another
     * entry.
     */
    override fun onViewRecycled(holder: SettingViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
    }

    fun setSettingEntries(settingEntries: List<SettingEntry>) {
        this.settingEntries = settingEntries
    }

    override fun getItemCount(): Int {
        return settingEntries.size
    }

    inner class SettingViewHolder(private val binding: SettingItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private var settingEntry: SettingEntry? = null
        private var checkedLiveData: LiveData<Boolean>? = null
        private var valueLiveData: LiveData<String>? = null
        /**
         * Holders are reused, so every bind first resets the value label and switch to hidden
         * before applying the new entry.
         */
        fun bind(settingEntry: SettingEntry, position: Int) {
            this.settingEntry = settingEntry

            // Reset value label
            binding.settingsEntryValue.makeGone()

            // Set text fields
            binding.settingsEntryLabel.text = itemView.context.getString(settingEntry.labelResId)
            binding.settingsEntryLabel.makeVisible()

            // Hide the switch
            binding.settingsEntrySwitch.makeGone()

            // Setup the value label observer
            valueLiveData = settingsViewModel.getSettingLabel(itemView.context, settingEntry.entryId)
            // Requires the fragment's view to exist, since fragment.viewLifecycleOwner is read at
            // bind time.
            valueLiveData!!.observe(fragment.viewLifecycleOwner, valueObserver)

            itemView.setOnClickListener {
                // The lambda captures this bind's entry, so a click always reports the row as it
                // was last bound.
                settingListener?.onSettingChanged(settingEntry)
            }

            // Set item background
            if (position % 2 == 0) {
                // Even positions get the alternate background and odd ones white, matching the
                // stripes in ChoiceDialogFragment.
                itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        NotificationIconRes.alternateRowBackground
                    )
                )
            } else {
                itemView.setBackgroundColor(Color.WHITE)
            }
        }

        fun unbind() {
            itemView.setOnClickListener(null)
            // Skips observer removal for a holder that was never bound.
            if (settingEntry != null) {
                checkedLiveData?.removeObserver(checkedObserver)
                valueLiveData?.removeObserver(valueObserver)
            }
        }

        private val checkedObserver = Observer<Boolean?> { isChecked ->
            if (isChecked != null) {
                binding.settingsEntrySwitch.isChecked = isChecked
            }
        }
        /**
         * A null value hides the label, so rows with no value show only their title.
         */
        private val valueObserver = Observer<String?> { value ->
            if (value != null) {
                binding.settingsEntryValue.text = value
                binding.settingsEntryValue.makeVisible()
            } else {
                binding.settingsEntryValue.makeGone()
            }
        }
    }
}
