/*
 * Shows the audio tracks from the activity-wide settings view model as a list of radio buttons and
 * sends the user's pick back through selectAudio. Two LiveData streams drive the UI: a new track
 * list rebuilds every button, and a new selected track only re-syncs which button is checked. Both
 * observers are attached in onViewCreated against the view lifecycle and removed in onDestroyView
 * before the binding is cleared. A tap updates selectedOption right after calling selectAudio, so
 * if the same track comes back through the selected stream, the observer sees no change and skips
 * the re-sync.
 */
package app.filter

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

class ChoiceDialogFragment :
    FullscreenBottomSheet() {

    companion object {
        private var logger: Logger = LoggerFactory.getLogger(ChoiceDialogFragment::class.java)
    }

    private var _binding: DialogChoiceBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding: DialogChoiceBinding
        get() = _binding!!
    /**
     * Scoped to the activity, so this sheet shares one view model instance with the other screens
     * of that activity.
     */
    private val viewModel: SettingsViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { SettingsViewModel.getFactory() }
    )

    private var entries: List<MultiLingualTrack> = ArrayList()
    private var entriesLiveData: LiveData<List<MultiLingualTrack>>? = null
    private val entriesObserver = Observer<List<MultiLingualTrack>?> { tracks ->
        if (tracks != null) {
            entries = tracks
            rebuildOptions()
        }
    }
    private var selectedOption: MultiLingualTrack? = null
    private var selectedLiveData: LiveData<MultiLingualTrack?>? = null
    private val selectedObserver = Observer<MultiLingualTrack?> { option ->
        if (selectedOption != option) {
            selectedOption = option
            updateCheckedStates()
        }
    }

    private fun addOption(option: MultiLingualTrack, index: Int) {
        val inflater = LayoutInflater.from(binding.root.context)
        inflater.inflate(LayoutResources.choiceOptionItem, binding.choiceGroup, false).let { view ->
            view as RadioButton
            // The list index doubles as the view id, giving each button in the group a distinct id
            // (0, 1, 2, …).
            view.id = index
            view.text = option.readableName
            view.tag = option
            // Stripes the rows: indices 0, 2, 4 get the alternate background and 1, 3, 5 get
            // white.
            if (index % 2 == 0) {
                view.setBackgroundColor(
                    ContextCompat.getColor(requireContext(), NotificationIconRes.alternateRowBackground)
                )
            } else {
                view.setBackgroundColor(Color.WHITE)
            }
            // Set before the listener is attached, so restoring the current choice during a
            // rebuild does not call selectAudio.
            view.isChecked = selectedOption == option
            view.setOnCheckedChangeListener { radioButton, isChecked ->
                val tag = radioButton.tag as? MultiLingualTrack
                // Uncheck events and a re-check of the already selected track are ignored, so
                // selectAudio runs only on a real change.
                if (isChecked && tag != selectedOption) {
                    viewModel.selectAudio(requireContext(), tag)
                    selectedOption = tag
                }
            }
            binding.choiceGroup.addView(view)
        }
    }

    private fun rebuildOptions() {
        // Cleared first so a re-emitted track list replaces the buttons instead of appending
        // duplicates.
        binding.choiceGroup.removeAllViews()
        entries.forEachIndexed { index, track ->
            addOption(track, index)
        }
    }

    private fun updateCheckedStates() {
        for (i in 0 until binding.choiceGroup.childCount) {
            val button = binding.choiceGroup.getChildAt(i) as RadioButton
            // Each button's tag holds its track; with a null selection every button ends up
            // unchecked.
            button.isChecked = (selectedOption == button.tag as MultiLingualTrack?)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, ResStyles.choiceDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = DialogChoiceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        super.onDestroyView()
        // Detaches the observers explicitly, in addition to the automatic removal tied to
        // viewLifecycleOwner.
        entriesLiveData?.removeObserver(entriesObserver)
        selectedLiveData?.removeObserver(selectedObserver)
        binding.closeButton.setOnClickListener(null)
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleText.text = getString(StringResources.choiceDialogTitle)
        entriesLiveData = viewModel.getAudioTracks()
        // Observing with viewLifecycleOwner stops updates once the view is gone, and LiveData
        // delivers its current value as soon as the view is active.
        entriesLiveData?.observe(viewLifecycleOwner, entriesObserver)
        selectedLiveData = viewModel.getSelectedAudio()
        selectedLiveData?.observe(viewLifecycleOwner, selectedObserver)
        binding.closeButton.setOnClickListener {
            dismiss()
        }
    }
}
