/*
 * Presents a full-screen bottom sheet where the user tunes a recording before it is created, then
 * passes the edited CreateRecordDto to a CreateRecordListener. Titles and the DTO come from the
 * fragment arguments, and the sheet edits the DTO in one of two modes. Margin mode keeps the
 * program's own start and end and adds minute margins, while date-time mode writes picked begin
 * and end instants with zero margins. Picker dialogs report back through listener objects and
 * callbacks that update both the DTO and private fields, and each change ends by recomputing the
 * summary. Because margins and picked times live in fields, switching modes back and forth
 * restores earlier choices.
 */
package rf

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.sheet.FullscreenBottomSheet
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.app.record.dto.CreateRecordDto
import app.glide.Drawables
import app.glide.Ids
import app.glide.StringResources
import app.viewbinding.RecordCreateBinding
import java.util.Calendar
import app.extension.getRecurrenceLabel
import app.extension.fromHtmlOrEmpty
import app.extension.removeStrikeThrough
import app.extension.makeGone
import app.extension.makeVisible
import app.extension.setVisibleIfNotEmpty
import app.activityhelper.DateFormatter
import app.account.extensions.getParcelableCompat
import recordui.DatePickers
import recordui.MarginFormatter
import recordui.RecordViewModel
import recording.RecordRecurrence
import ui.picker.MarginChangeListener
import ui.picker.MarginPickerDialog
import ui.picker.RecurrencePickerDialog
import ui.picker.RecurrenceSelectionListener

/**
 * Bottom sheet which selects the recording parameters : margin and recurrence.
 */
class RecordCreateDialog(private var listener : CreateRecordListener? = null)
    : FullscreenBottomSheet()
{
    /**
     * Decides which section the expanded sheet shows and which values applyMode writes into the
     * DTO.
     */
    private enum class EditMode {
        MARGIN, DATE_TIME
    }

    /**
     * Set only between onCreateView and onDestroyView; outside that window the binding getter
     * throws a NullPointerException, so view code must not run after the view is destroyed.
     */
    private var _binding : RecordCreateBinding? = null
    private val binding : RecordCreateBinding
        get() = _binding!!
    private lateinit var programTitle : String
    private lateinit var channelTitle : String
    private lateinit var createRecordDto : CreateRecordDto
    /**
     * Picked begin and end instants in epoch milliseconds, seeded from the DTO; they survive
     * margin mode, which overwrites the DTO's dates with the program's own.
     */
    private var beginTime : Long = 0L
    private var endTime : Long = 0L
    /**
     * Chosen margins in minutes, kept apart from the DTO because date-time mode sets the DTO's
     * margins to zero and margin mode copies these values back.
     */
    private var startMargin : Int = 0
    private var endMargin : Int = 0
    private lateinit var supportedRecurrences : List<RecordRecurrence>
    /**
     * Whether the editing sections are open; the expand icon and the expand title both toggle it.
     */
    private var expanded : Boolean = false
    private var mode : EditMode = EditMode.MARGIN

    /**
     * The owner producer is the activity, so this sheet gets the activity-scoped RecordViewModel
     * rather than one of its own.
     */
    private val viewModel : RecordViewModel by viewModels({ requireActivity() }) {
        RecordViewModel.getFactory()
    }

    /**
     * Controller side of changes in margins.
     */
    private val marginListener = object : MarginChangeListener {
        // Writes the value to both the DTO and the field, so the choice is kept when the user
        // later toggles modes, then refreshes the label and the summary.
        override fun onStartMarginChanged(value: Int) {
            createRecordDto.startMargin = value
            startMargin = value
            showStartMargin()
            refreshDuration()
        }

        override fun onEndMarginChanged(value: Int) {
            createRecordDto.endMargin = value
            endMargin = value
            showEndMargin()
            refreshDuration()
        }
    }

    /**
     * Controller side for recurrence changes.
     */
    private val recurrenceListener = object : RecurrenceSelectionListener {
        // The recurrence lives only in the DTO, and neither mode branch in applyMode resets it.
        override fun onRecurrenceSelected(recurrence: RecordRecurrence) {
            createRecordDto.recurrence = recurrence
            showRecurrence()
        }
    }

    /**
     * Event listeners management
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // After this, submit() notifies only the parent fragment, when it is a listener.
        listener = null
        // Listeners are detached before _binding is cleared, because the binding getter throws
        // once it is null.
        binding.recordCreateDialogExpandTitle.setOnClickListener(null)
        binding.recordCreateDialogExpandIcon.setOnClickListener(null)
        binding.recordCreateDialogIconMarginDateToggle.setOnClickListener(null)
        binding.recordCreateDialogMarginStart.setOnClickListener(null)
        binding.recordCreateDialogMarginEnd.setOnClickListener(null)
        binding.recordCreateDialogDateStartButton.setOnClickListener(null)
        binding.recordCreateDialogTimeStartButton.setOnClickListener(null)
        binding.recordCreateDialogDateEndButton.setOnClickListener(null)
        binding.recordCreateDialogTimeEndButton.setOnClickListener(null)
        binding.recordCreateDialogValidateButton.setOnClickListener(null)
        _binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View
    {
        // General view
        _binding = RecordCreateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing titles fall back to an empty string, but the DTO argument is required: the !!
        // throws when the key is absent.
        this.programTitle = arguments?.getString("bks_program_title", "") ?: ""
        this.channelTitle = arguments?.getString("bks_channel_title", "") ?: ""
        this.createRecordDto = arguments?.getParcelableCompat("bkp_dto", CreateRecordDto::class.java)!!
        this.beginTime = createRecordDto.startDateMs
        this.endTime = createRecordDto.endDateMs
        // Must be set before bindRecurrenceClick and any expanded layout pass read it, or the
        // lateinit access throws.
        this.supportedRecurrences = viewModel.getRecordStreams()

        binding.recordCreateDialogExpandIcon.setOnClickListener {
            expanded = !expanded
            updateLayoutVisibility()
        }
        binding.recordCreateDialogExpandTitle.setOnClickListener(::onIconToggleClick)

        // expanded starts false, so this first pass hides every editing section and the mode
        // toggle.
        updateLayoutVisibility()

        binding.recordCreateDialogValidateButton.setOnClickListener(::onSubmitClick)

        binding.recordCreateDialogMarginStart.setVisibleIfNotEmpty()
        binding.recordCreateDialogMarginEnd.setVisibleIfNotEmpty()
        binding.recordCreateDialogDateStartButton.setVisibleIfNotEmpty()
        binding.recordCreateDialogTimeStartButton.setVisibleIfNotEmpty()
        binding.recordCreateDialogDateEndButton.setVisibleIfNotEmpty()
        binding.recordCreateDialogTimeEndButton.setVisibleIfNotEmpty()
        binding.recordCreateDialogRecurrenceButton.setVisibleIfNotEmpty()

        bindMarginClicks()
        bindRecurrenceClick()
        // lockOngoingTimes runs after this, so for a recording already under way it can remove the
        // start date and time listeners set here.
        bindTimeClicks()

        binding.recordCreateDialogCheckboxRow.setOnClickListener(::onRowCheckClick)
        binding.recordCreateDialogCheckboxLabel.setOnClickListener(::onLabelCheckClick)

        // Display initial dates
        binding.recordCreateDialogStartTime.text = DateFormatter.formatWithPattern(createRecordDto.startDateMs, "HH'h'mm")
        binding.recordCreateDialogEndTime.text = DateFormatter.formatWithPattern(createRecordDto.endDateMs, "HH'h'mm")

        lockOngoingTimes()

        // The argument is the view model's recordable flag, not the expanded field: a recordable
        // item keeps the current mode and shows the toggle, any other item is forced into margin
        // mode with the toggle hidden.
        onExpandedChanged(viewModel.isRecordable())

        // Default margins can arrive after the view is shown. They always update the fields but
        // reach the DTO and labels only in margin mode, since date-time mode keeps the DTO margins
        // at zero. Example: defaults of 5 and 10 minutes on an ongoing program give startMargin 0
        // and endMargin 10.
        viewModel.getRecordDefaultMargins().observe(viewLifecycleOwner) { margins ->

            // For ongoing recording, there is no start time modification
            this.startMargin = if (isActiveNow()) {
                0
            }
            else {
                margins.startMargin
            }
            this.endMargin = margins.endMargin

            if (mode == EditMode.MARGIN) {
                createRecordDto.startMargin = startMargin
                createRecordDto.endMargin = endMargin
                showStartMargin()
                showEndMargin()
                refreshDuration()
            }
        }

        binding.recordCreateDialogIconMarginDateToggle.setOnClickListener(::onModeToggleClick)

        refreshDuration()
        showRecurrence()
    }

    /**
     * Only flips the mode; applyMode does all the writing.
     */
    private fun onModeToggleClick(view: View) {
        val newMode = when(mode) {
            EditMode.MARGIN -> EditMode.DATE_TIME
            EditMode.DATE_TIME -> EditMode.MARGIN
        }
        applyMode(newMode)
    }

    /**
     * Each branch rewrites all four DTO time fields, so the DTO always matches exactly one mode:
     * margin mode restores programStartTs and programEndTs with the stored margins, and date-time
     * mode writes beginTime and endTime with zero margins. The closing refreshDuration recomputes
     * the summary from whichever values were written.
     */
    private fun applyMode(newMode: EditMode) {
        mode = newMode
        when(newMode) {
            EditMode.MARGIN -> {
                updateLayoutVisibility()
                binding.recordCreateDialogExpandTitle.text = getString(StringResources.record_create_margin_title)
                binding.recordCreateDialogIconMarginDateToggle.setImageResource(Drawables.ic_record_create_margin_mode)
                createRecordDto.apply {
                    startDateMs = programStartTs
                    endDateMs = programEndTs
                    // this@RecordCreateDialog is needed because inside apply the bare names
                    // resolve to the DTO's own margin properties.
                    startMargin = this@RecordCreateDialog.startMargin
                    endMargin = this@RecordCreateDialog.endMargin
                }
                showStartMargin()
                showEndMargin()
            }
            EditMode.DATE_TIME -> {
                updateLayoutVisibility()
                binding.recordCreateDialogExpandTitle.text = getString(StringResources.record_create_date_time_title)
                binding.recordCreateDialogIconMarginDateToggle.setImageResource(Drawables.ic_record_create_date_time_mode)
                createRecordDto.apply {
                    startDateMs = beginTime
                    endDateMs = endTime
                    startMargin = 0
                    endMargin = 0
                }
                showBeginDate(beginTime)
                showEndDate(endTime)
                showBeginTime(beginTime)
                showEndTime(endTime)
            }
        }
        refreshDuration()
    }

    private fun onIconToggleClick(view: View) {
        expanded = !expanded
        updateLayoutVisibility()
    }

    private fun onSubmitClick(v : View) {
        submit()
    }

    /// EVENT LISTENERS

    private fun bindMarginClicks() {
        binding.recordCreateDialogMarginStart.setOnClickListener(::onStartMarginClick)
        binding.recordCreateDialogMarginEnd.setOnClickListener(::onEndMarginClick)
    }

    private fun bindTimeClicks() {
        binding.recordCreateDialogDateStartButton.setOnClickListener(::onBeginDateClick)
        binding.recordCreateDialogDateEndButton.setOnClickListener(::onEndDateClick)

        binding.recordCreateDialogTimeStartButton.setOnClickListener(::onBeginTimeClick)
        binding.recordCreateDialogTimeEndButton.setOnClickListener(::onEndTimeClick)
    }

    private fun bindRecurrenceClick() {
        // With no supported recurrences the button gets no click listener, and
        // updateLayoutVisibility never shows the recurrence section.
        if (supportedRecurrences.isNotEmpty()) {
            binding.recordCreateDialogRecurrenceButton.setOnClickListener(::onRecurrenceClick)
        }
    }

    ///
    /// Date and time pickers
    ///

    private fun onBeginDateClick(v : View)
    {
        // The picker opens at the current begin instant. Its callback passes beginTime and the
        // picked value to DatePickers.copyDatePart and hands the result to setBeginTime, which
        // applies the clamping and ordering rules.
        DatePickers.createStartDatePicker(beginTime) { value ->
            setBeginTime(DatePickers.copyDatePart(beginTime, value))
        }.show(requireActivity().supportFragmentManager, "begin-date-picker")
    }

    private fun onEndDateClick(v : View)
    {
        DatePickers.createEndDatePicker(endTime) { value ->
            setEndTime(DatePickers.copyDatePart(endTime, value))
        }.show(requireActivity().supportFragmentManager, "end-date-picker")
    }

    private fun onBeginTimeClick(v : View)
    {
        // The Calendar starts from beginTime, so only hour and minute change, in the default time
        // zone. Example: a begin of 20:30:15 with 21:05 picked gives 21:05:15 on the same day.
        DatePickers.createTimePicker(requireContext(),
            StringResources.record_create_begin_time_picker_title, beginTime) { hour, minute ->
            val cal = Calendar.getInstance()
            cal.timeInMillis = beginTime
            cal.set(Calendar.HOUR_OF_DAY, hour)
            cal.set(Calendar.MINUTE, minute)
            setBeginTime(cal.timeInMillis)
        }.show(requireActivity().supportFragmentManager, "begin-time-picker")
    }

    private fun onEndTimeClick(v : View)
    {
        // Same steps as the begin-time picker, but on the end instant and through setEndTime.
        DatePickers.createTimePicker(requireContext(),
            StringResources.record_create_end_time_picker_title, endTime) { hour, minute ->
            val cal = Calendar.getInstance()
            cal.timeInMillis = endTime
            cal.set(Calendar.HOUR_OF_DAY, hour)
            cal.set(Calendar.MINUTE, minute)
            setEndTime(cal.timeInMillis)
        }.show(requireActivity().supportFragmentManager, "end-time-picker")
    }

    ///
    /// Display routines
    ///

    /**
     * Shows the sections matching the expanded state and the edit mode.
     */
    private fun updateLayoutVisibility() {
        // In this branch the recurrence section is only ever shown; only the collapsed branch
        // hides it. The mode toggle appears only when the view model also reports the item as
        // recordable.
        if (expanded) {
            when(mode) {
                EditMode.MARGIN -> {
                    binding.recordCreateDialogMarginLayout.makeVisible()
                    binding.recordCreateDialogDateLayout.makeGone()
                }
                EditMode.DATE_TIME -> {
                    binding.recordCreateDialogDateLayout.makeVisible()
                    binding.recordCreateDialogMarginLayout.makeGone()
                }
            }
            if (supportedRecurrences.isNotEmpty()) {
                binding.recordCreateDialogRecurrenceLayout.makeVisible()
            }
            // The icon's rotation alone marks the state: -90 degrees when open, 90 when closed.
            binding.recordCreateDialogExpandIcon.rotation = -90.0f
            if (viewModel.isRecordable()) {
                binding.recordCreateDialogIconMarginDateToggle.makeVisible()
            }
        }
        else {
            binding.recordCreateDialogMarginLayout.makeGone()
            binding.recordCreateDialogDateLayout.makeGone()
            binding.recordCreateDialogRecurrenceLayout.makeGone()
            binding.recordCreateDialogExpandIcon.rotation = 90.0f
            binding.recordCreateDialogIconMarginDateToggle.makeGone()
        }
    }

    /**
     * Shows the mode toggle and applies the current mode, or hides it and falls back to margins.
     */
    private fun onExpandedChanged(expanded: Boolean) {
        if (expanded) {
            binding.recordCreateDialogIconMarginDateToggle.makeVisible()
            applyMode(mode)
        } else {
            binding.recordCreateDialogIconMarginDateToggle.makeGone()
            applyMode(EditMode.MARGIN)
        }
    }

    /**
     * The summary start is the DTO start minus the start margin in minutes; for example, a 20:00
     * start with a 5 minute margin gives 19:55. If that instant is not after the current time, the
     * current time is used instead and the begin date, begin time and start-time labels are
     * rewritten with it. The DTO itself is left unchanged.
     */
    private fun refreshDuration() {
        var startTime = createRecordDto.startDateMs -
                (createRecordDto.startMargin * 60_000L)

        val today = Calendar.getInstance()
        if (startTime <= today.timeInMillis) {
            startTime = today.timeInMillis
            showBeginDate(startTime)
            showBeginTime(startTime)
            binding.recordCreateDialogStartTime.text = DateFormatter.formatWithPattern(startTime, "HH'h'mm")
        }
        showSummary(startTime)
    }

    private fun showStartMargin() {
        binding.recordCreateDialogMarginStart.text = getString(
            StringResources.record_create_margin_value,
            MarginFormatter.formatNegative(startMargin)
        )
    }

    private fun showEndMargin() {
        binding.recordCreateDialogMarginEnd.text = getString(
            StringResources.record_create_margin_value,
            MarginFormatter.formatPositive(endMargin)
        )
    }

    /**
     * The four show helpers format through android.text.format.DateFormat, using patterns from
     * string resources and the default time zone.
     */
    private fun showBeginDate(time : Long) {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        binding.recordCreateDialogDateStartButton.text = DateFormat.format(getString(StringResources.record_create_date_format), cal)
    }

    private fun showEndDate(time : Long) {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        binding.recordCreateDialogDateEndButton.text = DateFormat.format(getString(StringResources.record_create_date_format), cal)
    }

    private fun showBeginTime(time : Long) {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        binding.recordCreateDialogTimeStartButton.text = DateFormat.format(getString(StringResources.record_create_time_format), cal)
    }

    private fun showEndTime(time : Long) {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        binding.recordCreateDialogTimeEndButton.text = DateFormat.format(getString(StringResources.record_create_time_format), cal)
    }

    @SuppressLint("StringFormatInvalid")
    private fun showSummary(startTime: Long) {
        // The end shown is the DTO end plus the end margin; for example, a 21:00 end with a 10
        // minute margin gives 21:10.
        val endTime = createRecordDto.endDateMs + createRecordDto.endMargin * 60_000L
        binding.recordCreateDialogSummary.text = (
            getString(
                StringResources.record_create_summary,
                programTitle,
                channelTitle,
                DateFormatter.formatDate(requireContext(), startTime),
                DateFormatter.formatDateRange(requireContext(), startTime, endTime)
            )
        ).fromHtmlOrEmpty()
    }

    /**
     * Both bounds are inclusive, so a program starting exactly now counts as ongoing. The DTO
     * dates it reads depend on the current mode.
     */
    private fun isActiveNow(): Boolean {
        val today = Calendar.getInstance().timeInMillis
        return createRecordDto.startDateMs <= today &&
                today <= createRecordDto.endDateMs
    }

    private fun showRecurrence() {
        binding.recordCreateDialogRecurrenceButton.text = createRecordDto.recurrence.getRecurrenceLabel(
            requireContext())
    }

    /**
     * Has effect only when called after bindTimeClicks. For an ongoing item it hides the start
     * margin and makes the start date and time buttons inert, matching the zero start margin set
     * when defaults arrive.
     */
    private fun lockOngoingTimes() {
        if (isActiveNow()) {
            binding.recordCreateDialogMarginStart.makeGone()
            binding.recordCreateDialogDateStartButton.removeStrikeThrough()
            binding.recordCreateDialogTimeStartButton.removeStrikeThrough()
            binding.recordCreateDialogDateStartButton.setCompoundDrawables(null, null, null, null)
            binding.recordCreateDialogTimeStartButton.setCompoundDrawables(null, null, null, null)
            binding.recordCreateDialogDateStartButton.setOnClickListener(null)
            binding.recordCreateDialogTimeStartButton.setOnClickListener(null)
        }
    }

    /**
     * The one-click setting is written only when the box is checked; leaving it unchecked never
     * writes false.
     */
    private fun submit() {
        if (binding.recordCreateDialogCheckbox.isChecked) {
            val application = requireActivity().application as Gen8Application
            application.getSessionManager().settingsProvider.setSetting(Ids.setting_one_click_record, true)
        }
        // A sheet the system recreated has no listener from its constructor: the screen showing it
        // (its parent fragment) takes the record then.
        (listener ?: parentFragment as? CreateRecordListener)?.onRecordCreate(createRecordDto)
        // Dismissal follows notification, so the listener receives the DTO before onDestroyView
        // clears the constructor listener.
        dismiss()
    }

    private fun onRecurrenceClick(v : View) {
        // The picker is shown on the child fragment manager, so it belongs to this sheet. Its
        // listener is set on the instance after creation rather than passed in through
        // newInstance.
        RecurrencePickerDialog.newInstance(createRecordDto.recurrence, supportedRecurrences).apply {
            setListener(recurrenceListener)
        }.show(childFragmentManager, RecurrencePickerDialog::class.java.simpleName)
    }

    private fun onStartMarginClick(v : View) {
        // The current margin seeds the picker, and its answers come back through marginListener.
        MarginPickerDialog.newInstance(MarginPickerDialog.PickerMode.PICKER_MODE_START_TIME, startMargin).apply {
            setMarginListener(marginListener)
        }.show(childFragmentManager, MarginPickerDialog::class.java.simpleName)
    }

    private fun onEndMarginClick(v : View) {
        MarginPickerDialog.newInstance(MarginPickerDialog.PickerMode.PICKER_MODE_END_TIME, endMargin).apply {
            setMarginListener(marginListener)
        }.show(childFragmentManager, MarginPickerDialog::class.java.simpleName)
    }

    private fun onRowCheckClick(v : View)
    {
        // The row and its label both flip the same checkbox.
        binding.recordCreateDialogCheckbox.isChecked = !binding.recordCreateDialogCheckbox.isChecked
    }

    private fun onLabelCheckClick(v : View)
    {
        binding.recordCreateDialogCheckbox.isChecked = !binding.recordCreateDialogCheckbox.isChecked
    }

    /**
     * Values before now are raised to now. If the new end falls before the begin, begin moves to
     * one hour earlier through setBeginTime. Example: with begin 20:00 and end 21:00, picking an
     * end of 19:00 sets begin to 18:00 when that is still in the future. 1000 * 60 * 60 is
     * 3,600,000, which fits in an Int before being added to the Long.
     */
    private fun setEndTime(value : Long) {
        val today = Calendar.getInstance()
        val startTime = if (value < today.timeInMillis) {
            today.timeInMillis
        } else {
            value
        }
        this.endTime = startTime
        createRecordDto.endDateMs = endTime
        showEndDate(endTime)
        showEndTime(endTime)
        if (endTime < beginTime) {
            setBeginTime(endTime - 1000 * 60 * 60)
        }
        else {
            refreshDuration()
        }
    }

    /**
     * Mirrors setEndTime: a begin after the end pushes the end to one hour later through
     * setEndTime. That new end is never before this begin, so the mutual calls stop there and
     * refreshDuration runs at the end of the chain.
     */
    private fun setBeginTime(value: Long) {
        val today = Calendar.getInstance()
        val startTime = if (value < today.timeInMillis) {
            today.timeInMillis
        } else {
            value
        }
        this.beginTime = startTime
        createRecordDto.startDateMs = beginTime

        showBeginDate(beginTime)
        showBeginTime(beginTime)

        if (beginTime > endTime) {
            setEndTime(beginTime + 1000 * 60 * 60)
        }
        else {
            refreshDuration()
        }
    }

    /**
     * Builds the sheet with the arguments read back in onViewCreated. The listener goes through
     * the constructor, not the Bundle; a sheet the system recreates reports to its parent fragment.
     */
    companion object Factory {

        private val LOG = org.slf4j.LoggerFactory.getLogger(RecordCreateDialog::class.java)

        fun create(programTitle : String,
                   channelTitle : String,
                   createRecordDto : CreateRecordDto,
                   recordCreateBottomDialogListener : CreateRecordListener) : RecordCreateDialog
        {
            return RecordCreateDialog(recordCreateBottomDialogListener).apply {
                arguments = Bundle().apply {
                    // These keys must stay the same as the ones read in onViewCreated; a missing
                    // DTO entry makes that read throw.
                    putString("bks_program_title", programTitle)
                    putString("bks_channel_title", channelTitle)
                    putParcelable("bkp_dto", createRecordDto)
                }
            }
        }
    }
}
