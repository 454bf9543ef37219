package app.filter

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.glide.LayoutResources
import app.glide.NotificationIconRes
import app.glide.ResStyles
import app.glide.StringResources
import app.sheet.FullscreenBottomSheet
import app.tracks.model.MultiLingualTrack
import app.viewbinding.DialogChoiceBinding
import settings.SettingsViewModel
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Fragment displaying a dialog with a list of radio buttons with subtitle tracks data.
 */
class PickerDialogFragment : FullscreenBottomSheet () {
    /**
     * The view model is scoped to the activity, so the selected subtitle is shared with the
     * activity and outlives this dialog.
     */
    private val viewModel by viewModels<SettingsViewModel> ({ requireActivity () }, factoryProducer = { SettingsViewModel.getFactory () })

    private var _binding: DialogChoiceBinding? = null

    // Only valid between onCreateView and onDestroyView.
    private val binding: DialogChoiceBinding get() = _binding!!

    private var selectedItem: MultiLingualTrack? = null
    private var itemsLiveData: LiveData<List<MultiLingualTrack>>? = null
    private var selectedLiveData: LiveData<MultiLingualTrack?>? = null
    private var items: List<MultiLingualTrack?> = ArrayList ()

    private fun addRadioButton (item: MultiLingualTrack?, id: Int) {
        val radioButton = LayoutInflater.from (requireContext ())
            .inflate (LayoutResources.choiceRadioButton, binding.optionsContainer, false) as RadioButton
        radioButton.id = id
        val label = item?.readableName ?: getString(StringResources.noTrackOption)
        radioButton.text = label
        radioButton.tag = item
        // Even ids get the alternate background, so the "no track" row (id 0) and every second row
        // after it are shaded.
        if (id % 2 == 0)
            radioButton.setBackgroundColor (ContextCompat.getColor (requireContext (), NotificationIconRes.alternateRowBackground))
        else
            radioButton.setBackgroundColor (Color.WHITE)
        // The checked state is set before the listener is attached, so marking the current
        // selection does not call onRadioChecked.
        radioButton.isChecked = selectedItem == item
        radioButton.setOnCheckedChangeListener (this::onRadioChecked)
        binding.optionsContainer.addView (radioButton)
    }

    @Suppress("KDocUnresolvedReference")
    /**
     * Callback function for when a radio button is checked or unchecked.
     *
     * @param buttonView The radio button view that was checked or unchecked.
     * @param isChecked True if the radio button was checked, false otherwise.
     */
    private fun onRadioChecked (buttonView: CompoundButton, isChecked: Boolean) {
        // The "no track" button has a null tag, so checking it selects no subtitle.
        val mediaItem = buttonView.tag as? MultiLingualTrack
        // Unchecked events are ignored. Programmatic checks for the item already held in
        // selectedItem are ignored too, so observer updates are not sent back to the view model.
        if (isChecked && selectedItem != mediaItem) {
            viewModel.selectSubtitle (requireContext (), mediaItem)
            selectedItem = mediaItem
        }
    }

    @Suppress("KDocUnresolvedReference")
    /**
     * Callback function for when the selected track is changed.
     *
     * @param track The new selected track, or null if no track is selected.
     */
    private fun onSelectedChanged(track: MultiLingualTrack?) {
        if (selectedItem != track) {
            // selectedItem must be updated before the buttons are rechecked. Otherwise
            // onRadioChecked would see a different item and send the selection back to the view
            // model.
            selectedItem = track
            updateCheckedState()
        }
    }

    /**
     * Populates the options container with radio buttons based on the items list.
     */
    private fun populateOptions() {
        // Every new list replaces the existing rows instead of appending to them.
        binding.optionsContainer.removeAllViews()
        // The "no track" option is always first, with id 0. Tracks follow with ids 1 to n, so
        // three tracks give ids 0, 1, 2 and 3.
        addRadioButton (null, 0)
        items.forEachIndexed { index, item -> addRadioButton (item, index + 1) }
    }

    /**
     * Callback function for when the dismiss button is clicked.
     *
     * @param view The view that was clicked.
     */
    private fun onDismissClick(view: View) { dismiss () }

    /**
     * Callback function for when the list of subtitle tracks is changed.
     *
     * @param itemsList The new list of subtitle tracks, or null if no tracks are available.
     */
    private val itemsObserver = Observer<List<MultiLingualTrack>> { itemsList ->
    // Populate the dialog if a valid list is received.
    itemsList?.let {
        items = it
        // Rebuilt rows take their checked state from selectedItem.
        populateOptions() // Update UI when new data arrives
        }
    }

    /**
     * Callback function for when the selected subtitle track is changed.
     *
     * @param track The new selected track, or null if no track is selected.
     */
    private val selectedObserver = Observer<MultiLingualTrack?> { track -> onSelectedChanged (track) }

    /**
     * Updates the "checked" state of the radio buttons in the options container.
     */
    private fun updateCheckedState() {
        for (i in 0 until binding.optionsContainer.childCount) {
            val radioButton = binding.optionsContainer.getChildAt(i) as RadioButton
            // The no-track button's tag is null, so it is checked when selectedItem is null.
            radioButton.isChecked = selectedItem == radioButton.tag as MultiLingualTrack?
        }
    }

    /**
    * Called when the Fragment is first created.
    *
    * This method is called when the Fragment is first created, before the view is created. It is used to
    * initialize the Fragment's state and set any necessary data.
    *
    * @param savedInstanceState The saved instance state of the Fragment.
    */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The style has to be set before the dialog is created, which is why it is set here and
        // not in a later callback.
        setStyle(STYLE_NO_TITLE, ResStyles.dialogTheme)
    }

    /**
     * Called to create the view hierarchy associated with the Fragment.
     *
     * This method is called by the system when the Fragment is created, and is used to inflate the
     * layout associated with the Fragment.
     *
     * @param inflater The LayoutInflater used to inflate the layout associated with the Fragment.
     * @param container The ViewGroup that contains the Fragment's view hierarchy.
     * @param savedInstanceState The saved instance state of the Fragment.
     * @return The root view of the Fragment's view hierarchy.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogChoiceBinding.inflate (inflater, container, false)
        return binding.root
    }

    /**
     * Called when the Fragment's view is destroyed.
     *
     * This method is used to clean up any resources associated with the Fragment's view.
     */
    override fun onDestroyView() {
        super.onDestroyView ()
        super.onDestroyView ()
        // Both observers write to views in the binding, so they are detached before the binding is
        // cleared.
        itemsLiveData?.removeObserver(itemsObserver)
        selectedLiveData?.removeObserver(selectedObserver)
        binding.dismissButton.setOnClickListener (null)
        _binding = null // Clear the binding reference
    }

    /**
     * Called when the Fragment's view is created.
     *
     * This method is called by the system when the Fragment's view is created, and is used to configure
     * the Fragment's view hierarchy.
     *
     * @param view The root view of the Fragment's view hierarchy.
     * @param savedInstanceState The saved instance state of the Fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.titleView.text = getString(StringResources.subtitlesDialogTitle)
        // The LiveData instances are kept so onDestroyView can detach its observers from the same
        // objects.
        itemsLiveData = viewModel.getSubtitleTracks ()
        itemsLiveData?.observe(viewLifecycleOwner, itemsObserver)

        selectedLiveData = viewModel.getSelectedSubtitle ()
        selectedLiveData?.observe(viewLifecycleOwner, selectedObserver)

        binding.dismissButton.setOnClickListener (this::onDismissClick)
    }

    companion object {
        /**
         * Logger in case things need to be debugged.
         */
        private val log: Logger = LoggerFactory.getLogger (PickerDialogFragment::class.java)
    }
}
