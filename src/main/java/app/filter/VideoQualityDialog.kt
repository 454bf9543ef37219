/*
 * Lists the video pixel qualities from the activity-shared SettingsViewModel as a column of radio
 * buttons, and sends the user's pick back to the model. Two LiveData streams drive it. The
 * pixel-qualities state throws away all buttons and rebuilds them, while the current-quality
 * stream only changes which button is checked. Each button carries its VideoPixelQuality in its
 * tag, so listeners and updates can map a view back to a quality. Observers are registered in
 * onViewCreated and removed in onDestroyView before the binding is released.
 */
package app.filter

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.glide.LayoutResources
import app.glide.NotificationIconRes
import app.glide.ResStyles
import app.glide.StringResources
import app.sheet.FullscreenBottomSheet
import app.viewbinding.DialogChoiceBinding
import com.dalrera.android.tv.v2.model.media.VideoPixelQuality
import org.slf4j.LoggerFactory
import settings.SettingsViewModel

/**
 * Dialog listing the video qualities that can be selected
 */
class VideoQualityDialog : FullscreenBottomSheet() {

    companion object {
        private val LOG = LoggerFactory.getLogger(VideoQualityDialog::class.java)
    }

    private var _binding: DialogChoiceBinding? = null
    private val binding get() = _binding!!

    private val viewModel by activityViewModels<SettingsViewModel> { SettingsViewModel.getFactory() }

    private var qualities: List<VideoPixelQuality> = mutableListOf()
    private var currentQuality: VideoPixelQuality? = null
    private var selectedQuality: VideoPixelQuality.Quality? = null

    private var stateLiveData: LiveData<SettingsViewModel.PlayerVideoPixelQualities>? = null
    private var currentQualityLiveData: LiveData<VideoPixelQuality>? = null

    /**
     * Null states are ignored. A non-null state replaces both the quality list and the selected
     * format before the buttons are rebuilt.
     */
    private val stateObserver = Observer<SettingsViewModel.PlayerVideoPixelQualities?> {
        it?.let {
            qualities = it.videoPixelQualities
            selectedQuality = it.videoFormat
            rebuildQualityButtons()
        }
    }

    private val qualityObserver = Observer<VideoPixelQuality?> {
        // Equal values are skipped, so repeated emissions of the same quality leave the buttons
        // alone.
        if (currentQuality != it) {
            currentQuality = it
            updateCheckedStates()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, ResStyles.dialogTheme)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = DialogChoiceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stateLiveData?.removeObserver(stateObserver)
        currentQualityLiveData?.removeObserver(qualityObserver)
        // Clears the close listener before the binding is dropped, so the old view no longer
        // refers to this fragment.
        binding.closeButton.setOnClickListener(null)
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.title.text = getString(StringResources.videoQualityTitle)
        currentQualityLiveData = viewModel.getVideoQuality()
        // The current-quality observer is registered before the state observer. addQualityButton
        // reads currentQuality for both the label and the checked flag.
        currentQualityLiveData?.observe(viewLifecycleOwner, qualityObserver)
        stateLiveData = viewModel.getPixelQualities()
        stateLiveData?.observe(viewLifecycleOwner, stateObserver)
        binding.closeButton.setOnClickListener { dismiss() }
    }

    // region private


    private fun addQualityButton(quality: VideoPixelQuality, id: Int) {
        val button = LayoutInflater.from(requireContext())
                .inflate(LayoutResources.qualityRadioButton, binding.qualityList, false) as RadioButton
        // The id is the list index, so buttons are numbered 0, 1, 2 and so on in list order.
        button.id = id
        // The label is computed only when the button is built, from the current quality and the
        // selected format at that moment.
        button.text = quality.getLabel(currentQuality, selectedQuality)
        button.tag = quality

        // Set the background color based on odd/even position
        if (id % 2 == 0) {
            button.setBackgroundColor(ContextCompat.getColor(requireContext(), NotificationIconRes.evenRowBackground))
        } else {
            button.setBackgroundColor(Color.WHITE)
        }
        // The checked flag is set before the listener is attached, so this initial state does not
        // trigger a selection.
        button.isChecked = currentQuality == quality
        button.setOnCheckedChangeListener { checkBox: CompoundButton, checked: Boolean ->
            val currentQualityTmp = checkBox.tag as VideoPixelQuality
            // Unchecks are ignored, and so are checks of the quality that is already current. This
            // means updateCheckedStates, which only checks the current quality, never calls
            // selectVideoQuality.
            if (checked && currentQuality != currentQualityTmp) {
                viewModel.selectVideoQuality(requireContext(), currentQualityTmp)
            }
        }
        binding.qualityList.addView(button)
    }

    private fun rebuildQualityButtons() {
        // Clearing first stops buttons from a previous state from piling up next to the new ones.
        binding.qualityList.removeAllViews()
        qualities.forEachIndexed { index, quality -> addQualityButton(quality, index) }
    }

    private fun updateCheckedStates() {
        for (i in 0 until binding.qualityList.childCount) {
            val button = binding.qualityList.getChildAt(i) as RadioButton
            // The casts depend on addQualityButton being the only code that adds children, and on
            // it always adding a RadioButton tagged with a VideoPixelQuality.
            button.isChecked = (currentQuality == button.tag as VideoPixelQuality)
        }
    }

    // endregion

}
