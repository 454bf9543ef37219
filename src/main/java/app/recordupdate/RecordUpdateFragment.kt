/*
 * A full-screen bottom sheet that edits an existing recording's title, start and end margins, and
 * recurrence, then sends the changes through the activity-scoped view model. onViewCreated reads
 * an UpdateRecordDto and a flag from the arguments that newInstance put there, then fills every
 * label from that DTO. Picker dialogs and the title watcher write back into the same DTO and
 * refresh the labels that depend on it. Saving observes the view model's result. onUpdateResult
 * then either posts a notification or shows an error dialog, and always dismisses the sheet. The
 * binding is usable only between onCreateView and onDestroyView.
 */
package app.recordupdate

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.account.extensions.getParcelableCompat
import app.activityhelper.DateFormatter
import app.errors.ErrorMessages
import app.extension.addStrikeThrough
import app.extension.getColorLogoUrlWithInit
import app.extension.getRecurrenceLabel
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.glide.GlideWith
import app.glide.NotificationIconRes
import app.glide.Drawables
import app.glide.StringResources
import app.model.ApiResult
import app.model.Outcome
import app.sheet.FullscreenBottomSheet
import app.viewbinding.RecordUpdateDialogBinding
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.record.model.Record
import com.welvelia.android.gen8.core.app.record.dto.UpdateRecordDto
import app.dialog.ConfirmDialog
import notification.NotificationBuilder
import notification.NotificationListener
import recordui.MarginFormatter
import recording.RecordError
import recording.RecordRecurrence
import ui.picker.MarginChangeListener
import ui.picker.MarginPickerDialog
import ui.picker.RecurrencePickerDialog
import ui.picker.RecurrenceSelectionListener
import org.slf4j.LoggerFactory
import app.recordupdate.RecordUpdateBottomDialogViewModel
import java.util.Calendar

class RecordUpdateFragment : FullscreenBottomSheet() {

    /**
     * Backing field for the view binding; the non-null accessor below throws if it is read before
     * onCreateView or after onDestroyView.
     */
    private var _binding: RecordUpdateDialogBinding? = null
    private val binding get() = _binding!!

    /**
     * Assigned in onViewCreated and mutated in place by the margin, recurrence and title
     * listeners, so updateRecord sends whatever the user last chose.
     */
    private lateinit var updateRecordDto: UpdateRecordDto
    /**
     * Cached by bindChannel and stays null when the view model finds no channel for the record's
     * epgId.
     */
    private var channel: Channel? = null
    /**
     * Receives onShowRecords from the error dialog's cancel button and from the success
     * notification's action; calls are skipped while it is null.
     */
    var callback: RecordUpdateListener? = null
    /**
     * Read from the arguments; chooses the two-button error dialog and the notification action
     * over their plain forms.
     */
    private var canGoToRecords: Boolean = false

    fun setListener(listener: RecordUpdateListener) {
        callback = listener
    }

    /**
     * Scoped to the activity rather than this fragment, so the instance outlives this sheet's own
     * recreation.
     */
    private val viewModel: RecordUpdateBottomDialogViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { RecordUpdateBottomDialogViewModel.factory }
    )

    /**
     * Margins are minutes. Each change also refreshes the time range, because that range is
     * computed from both margins.
     */
    private val pickerListener = object : MarginChangeListener {
        override fun onStartMarginChanged(marginStart: Int) {
            updateRecordDto.startMargin = marginStart
            updateMarginStartText()
            updateTimeRangeText()
        }

        override fun onEndMarginChanged(marginEnd: Int) {
            updateRecordDto.endMargin = marginEnd
            updateMarginEndText()
            updateTimeRangeText()
        }
    }

    private val recurrenceListener = object : RecurrenceSelectionListener {
        override fun onRecurrenceSelected(recurrence: RecordRecurrence) {
            updateRecordDto.recurrence = recurrence
            updateRecurrenceText()
        }
    }

    private val titleTextWatcher: TextWatcher by lazy {
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            /**
             * Stores the trimmed title, or null when only whitespace remains: "  News " becomes
             * "News", "   " becomes null. A null Editable leaves the DTO unchanged.
             */
            override fun afterTextChanged(title: Editable?) {
                title?.let {
                    var trimmed = it.toString().trim()
                    if (trimmed.isNotEmpty()) {
                        updateRecordDto.title = trimmed
                    } else {
                        updateRecordDto.title = null
                    }
                }
            }
        }
    }

    /**
     * The recording start is the program start minus the start margin, clamped so it is never in
     * the past. With start 20:00 and a 10-minute margin this gives 19:50; if it is already 19:55,
     * the result is 19:55.
     */
    private fun getEffectiveStartMillis(): Long {
        val marginStart = updateRecordDto.startDateMs - updateRecordDto.startMargin * 60_000L
        val now = Calendar.getInstance().timeInMillis
        return if (marginStart <= now) now else marginStart
    }

    private fun updateTimeRangeText() {
        val startMillis = getEffectiveStartMillis()
        // The end is not clamped. With end 21:00 and a 15-minute end margin the end becomes 21:15.
        val endMillis = updateRecordDto.endDateMs + updateRecordDto.endMargin * 60_000L

        binding.recordUpdateDialogTimeRange.text = getString(
            StringResources.record_update_dialog_time_range,
            DateFormatter.formatStartTime(requireContext(), startMillis),
            DateFormatter.formatDateRange(requireContext(), startMillis, endMillis)
        )
    }

    private fun showErrorDialog(errorTitle: String, errorMessage: String?) {
        // When the mapped error text is null or empty, the view model's generic message is shown
        // instead.
        val message = if (!TextUtils.isEmpty(errorMessage)) {
            errorMessage!!
        } else {
            viewModel.getErrorMessage(requireContext())
        }

        // With canGoToRecords, the cancel button is relabelled "go to records" and forwards to the
        // callback, while OK only closes the dialog.
        val dialog = if (canGoToRecords) {
            ConfirmDialog.FACTORY.createOkCancel(
                requireContext(),
                errorTitle,
                message,
                getString(StringResources.record_error_dialog_ok),
                getString(StringResources.record_error_dialog_go_to_records),
            ).also {
                it.setListener(object : ConfirmDialog.ConfirmListener {
                    override fun onCancelButton() {
                        callback?.onShowRecords()
                    }
                })
            }
        } else {
            ConfirmDialog.FACTORY.createWithOk(
                requireContext(),
                errorTitle,
                message,
                getString(StringResources.record_error_dialog_ok)
            )
        }
        dialog.show()
    }

    /**
     * Held in a field so each submit registers this same observer instance.
     */
    private val resultObserver = Observer<Outcome<Record, ApiResult<RecordError>>> {
        onUpdateResult(it)
    }

    /**
     * Both ends are inclusive and margins are ignored, so being inside the start margin before the
     * program begins counts as outside the window.
     */
    private fun isWithinRecordWindow(): Boolean {
        val now = Calendar.getInstance().timeInMillis
        val startMillis = updateRecordDto.startDateMs
        val endMillis = updateRecordDto.endDateMs

        return startMillis <= now && now <= endMillis
    }

    private fun bindChannel() {
        // The logo loads only when a URL can be built, and the name is set only when a channel is
        // found; otherwise both views keep their layout defaults.
        val channel = viewModel.findChannel(updateRecordDto.epgId)
        this.channel = channel
        if (channel != null) {
            val channelLogoUrl = channel.getColorLogoUrlWithInit(requireContext())
            if (channelLogoUrl != null) {
                GlideWith.withContext(requireContext())
                    .load(channelLogoUrl)
                    .into(binding.recordUpdateDialogChannelLogo)
            }
            binding.recordUpdateDialogChannelName.text = channel.title
        }
    }

    private fun submitUpdate() {
        // An invisible button takes no clicks, so no second request can start while one is
        // pending. The progress view is never hidden again because the result always dismisses the
        // sheet.
        binding.recordUpdateDialogSaveBtn.makeInvisible()
        binding.recordUpdateDialogProgress.makeVisible()

        // The observation is bound to viewLifecycleOwner, so a result that arrives after the view
        // is destroyed is not delivered.
        viewModel.updateRecord(requireContext(), updateRecordDto).observe(viewLifecycleOwner, resultObserver)
    }

    private fun onSaveClicked(view: View) {
        submitUpdate()
    }

    /**
     * Opens the picker with the current start margin. Both pickers share pickerListener, and the
     * mode decides which of its callbacks fires.
     */
    private fun onStartTimeClicked(view: View) {
        val pickerDialog = MarginPickerDialog.newInstance(
            MarginPickerDialog.PickerMode.PICKER_MODE_START_TIME,
            updateRecordDto.startMargin
        )
        pickerDialog.setMarginListener(pickerListener)
        pickerDialog.show(childFragmentManager, MarginPickerDialog::class.java.simpleName)
    }

    private fun onEndTimeClicked(view: View) {
        val pickerDialog = MarginPickerDialog.newInstance(
            MarginPickerDialog.PickerMode.PICKER_MODE_END_TIME,
            updateRecordDto.endMargin
        )
        pickerDialog.setMarginListener(pickerListener)
        pickerDialog.show(childFragmentManager, MarginPickerDialog::class.java.simpleName)
    }

    /**
     * Both the current recurrence and the list of choices come from the caller, so the picker can
     * only offer options the view model supports.
     */
    private fun onRecurrenceClicked(supportedRecurrences: List<RecordRecurrence>, view: View) {
        val dialog = RecurrencePickerDialog.newInstance(updateRecordDto.recurrence, supportedRecurrences)
        dialog.setListener(recurrenceListener)
        dialog.show(childFragmentManager, RecurrencePickerDialog::class.java.simpleName)
    }

    private fun updateRecurrenceText() {
        binding.recordUpdateDialogRecurrence.text = updateRecordDto.recurrence.getRecurrenceLabel(
            requireContext()
        )
    }

    /**
     * The start margin moves the recording earlier and goes through formatNegative, while the end
     * margin below moves it later and goes through formatPositive.
     */
    private fun updateMarginStartText() {
        binding.recordUpdateDialogMarginStart.text = String.format(
            getString(StringResources.record_update_dialog_margin_picker_title),
            MarginFormatter.formatNegative(updateRecordDto.startMargin)
        )
    }

    private fun updateMarginEndText() {
        binding.recordUpdateDialogMarginEnd.text = String.format(
            getString(StringResources.record_update_dialog_margin_picker_title),
            MarginFormatter.formatPositive(updateRecordDto.endMargin)
        )
    }

    /**
     * While the program is airing, the start time and start margin rows are hidden, matching the
     * clamp in getEffectiveStartMillis.
     */
    private fun updateTimeRowsVisibility() {
        // If user modify a recording during live program he won't have access to start time and margin
        if (isWithinRecordWindow()) {
            binding.recordUpdateDialogStartTitle.makeGone()
            binding.recordUpdateDialogProgramStartTimeNotClickable.makeGone()
            binding.recordUpdateDialogMarginStart.makeGone()
        } else {
            binding.recordUpdateDialogStartTitle.makeVisible()
            binding.recordUpdateDialogProgramStartTimeNotClickable.makeVisible()
            binding.recordUpdateDialogMarginStart.makeVisible()
        }
    }

    private fun onUpdateResult(result: Outcome<Record, ApiResult<RecordError>>) {
        when (result) {
            is Outcome.Success -> {
                // Action id 1 is both registered on the action and checked in onAction; the two
                // values must stay equal for the action to reach the callback.
                val notificationBuilder = NotificationBuilder()
                    .withTitle(getString(StringResources.notification_record_updated_title))
                    .withLeftIcon(NotificationIconRes.record_updated, Drawables.ic_notification_record)

                if (canGoToRecords) {
                    notificationBuilder.withDescription(getString(StringResources.notification_record_updated_desc_go_records))
                        .withAction(Drawables.ic_go_to_records, 1)
                        .withNotificationListener(object : NotificationListener {
                            override fun onAction(actionId: Int) {
                                if (actionId == 1) {
                                    callback?.onShowRecords()
                                }
                            }
                        })
                }
                viewModel.sendNotification(notificationBuilder)
            }
            is Outcome.Failure -> {
                // The dialog is created from this fragment's context before dismiss runs below.
                showErrorDialog(
                    getString(StringResources.record_update_record_error_title),
                    ErrorMessages.instance.getErrorMessage(result.error)
                )
            }
        }
        // Runs for both outcomes, so the sheet closes whether the update succeeded or failed.
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RecordUpdateDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Click listeners are cleared before the binding reference is dropped; the binding is still
     * readable here because _binding is nulled last.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding.recordUpdateDialogMarginStart.setOnClickListener(null)
        binding.recordUpdateDialogMarginEnd.setOnClickListener(null)
        binding.recordUpdateDialogSaveBtn.setOnClickListener(null)
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These keys must match newInstance. The !! throws when the DTO is missing, so the
        // fragment must be built through newInstance.
        updateRecordDto = arguments?.getParcelableCompat("bkp_dto", UpdateRecordDto::class.java)!!
        canGoToRecords = arguments?.getBoolean("bkb.cgtr") ?: false

        binding.recordUpdateDialogSaveBtn.setOnClickListener {
            onSaveClicked(it)
        }

        binding.recordUpdateDialogMarginStart.addStrikeThrough()
        binding.recordUpdateDialogMarginEnd.addStrikeThrough()

        binding.recordUpdateDialogMarginStart.setOnClickListener {
            onStartTimeClicked(it)
        }

        binding.recordUpdateDialogMarginEnd.setOnClickListener {
            onEndTimeClicked(it)
        }

        // These show the program's own start and end without margins; the margin-adjusted range is
        // shown separately by updateTimeRangeText.
        binding.recordUpdateDialogProgramStartTimeNotClickable.text =
            DateFormatter.formatWithPattern(updateRecordDto.startDateMs, "HH 'h' mm")
        binding.recordUpdateDialogEndTime.text =
            DateFormatter.formatWithPattern(updateRecordDto.endDateMs, "HH 'h' mm")

        val supportedRecurrences = viewModel.getRecordItems()
        // An empty recurrence list hides the whole row, so no picker can be opened.
        if (supportedRecurrences.isNotEmpty()) {
            binding.recordUpdateDialogRecurrenceLayout.makeVisible()
            binding.recordUpdateDialogRecurrence.setOnClickListener {
                onRecurrenceClicked(supportedRecurrences, it)
            }
        } else {
            binding.recordUpdateDialogRecurrenceLayout.makeGone()
        }

        binding.recordUpdateDialogTitle.setText(updateRecordDto.title)
        // The title watcher is attached only when the record is ready; otherwise the field is
        // disabled and the DTO keeps the title it arrived with.
        if (viewModel.isRecordReady) {
            binding.recordUpdateDialogTitle.isEnabled = true
            binding.recordUpdateDialogTitle.addTextChangedListener(titleTextWatcher)
        } else {
            binding.recordUpdateDialogTitle.isEnabled = false
        }

        // Time related bindings
        updateTimeRowsVisibility()
        // These calls read updateRecordDto, so they must stay after its assignment above.
        updateMarginStartText()
        updateMarginEndText()
        updateRecurrenceText()
        bindChannel()
        updateTimeRangeText()
    }

    companion object FACTORY {
        private val LOGGER = LoggerFactory.getLogger(RecordUpdateFragment::class.java)

        /**
         * newInstance method for [RecordUpdateFragment].
         * @param updateRecordDto Data used to display information to the user.
         * @param canGoToRecords Whether the user is offered to go to the records.
         */
        fun newInstance(updateRecordDto: UpdateRecordDto, canGoToRecords: Boolean = false): RecordUpdateFragment {
            // The values go into the arguments Bundle, where onViewCreated reads them back by the
            // same keys.
            val fragment = RecordUpdateFragment()
            val args = Bundle()
            args.putParcelable("bkp_dto", updateRecordDto)
            args.putBoolean("bkb.cgtr", canGoToRecords)
            fragment.arguments = args
            return fragment
        }
    }
}
