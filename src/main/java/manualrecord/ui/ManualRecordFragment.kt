/*
 * Lets the user book a manual recording on a chosen channel between a start and an end time, with
 * an optional name and recurrence, then reports the result. The begin and end times live in this
 * fragment and are kept consistent by updateBeginTime and updateEndTime, which call each other and
 * refresh the date, time and name-hint texts. The save button stays disabled until a channel is
 * picked, because buildCreateDto needs one. A successful save first checks record expiration, may
 * show an expiration dialog, then dismisses the sheet and sends a "record created" notification. A
 * failed save shows an error dialog and also dismisses the sheet.
 */
package manualrecord.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.activityhelper.AnalyticsTracker
import app.dialog.ConfirmDialog
import app.errors.ErrorMessages
import app.expiration.DismissListener
import app.expiration.ExpirationDialogFragment
import app.extension.addStrikeThrough
import app.extension.getColorLogoUrlWithInit
import app.extension.getRecurrenceLabel
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.glide.Drawables
import app.glide.GlideWith
import app.glide.NotificationIconRes
import app.glide.StringResources
import app.model.ApiResult
import app.model.Outcome
import app.sheet.FullscreenBottomSheet
import app.ui2.BaseRecordFragment
import app.viewbinding.RecordCreateManualBinding
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.record.model.Record
import com.welvelia.android.gen8.core.app.record.dto.CreateRecordDto
import notification.NotificationBuilder
import notification.NotificationListener
import recordui.DatePickers
import recording.RecordError
import recording.RecordRecurrence
import ui.picker.ChannelSelectionListener
import ui.picker.RecordChannelPickerDialogFragment
import ui.picker.RecurrencePickerDialog
import ui.picker.RecurrenceSelectionListener
import java.util.Calendar
import org.slf4j.LoggerFactory
import record.RecordAction

class ManualRecordFragment : FullscreenBottomSheet() {

    companion object {
        /**
         * One hour in milliseconds: the default recording length and the gap kept when one end of
         * the range pushes the other.
         */
        private const val HOUR_MS = 3600000L
        private val LOG18 = LoggerFactory.getLogger(
            ManualRecordFragment::class.java
        )
        fun create(): ManualRecordFragment {
            return ManualRecordFragment()
        }
    }

    /**
     * Scoped to the activity, so the same view model instance is shared with anything else in that
     * activity that asks for it this way, and it outlives this sheet.
     */
    private val viewModel: RecordCreateManualBottomDialogViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { RecordCreateManualBottomDialogViewModel.factory }
    )


    private var binding: RecordCreateManualBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; outside that window binding is null and
     * this throws.
     */
    private val requireBinding get() = binding!!

    private var channel: Channel? = null
    private var recordName: String? = null

    private var channelDialog: RecordChannelPickerDialogFragment? = null

    private var recurrence: RecordRecurrence = RecordRecurrence.ONCE

    /**
     * Both times start from "now" when the fragment is created, so the initial range is now to now
     * plus one hour.
     */
    private var beginTime = System.currentTimeMillis()

    private var endTime: Long = beginTime + HOUR_MS

    private val recurrenceListener = object : RecurrenceSelectionListener {
        override fun onRecurrenceSelected(recurrenceType: RecordRecurrence) {
            recurrence = recurrenceType
            updateRecurrenceText()
        }
    }

    /**
     * Success goes on to the expiration check; Failure shows an error dialog and closes the sheet.
     * Any other Outcome is ignored, and the save button stays hidden behind the progress view.
     */
    private val recordObserver: Observer<Outcome<Record, ApiResult<RecordError>>> =
        Observer { result ->
            when (result) {
                is Outcome.Success -> {
                    observeSaveResult(result.value)
                }
                is Outcome.Failure -> {
                    val title = getString(StringResources.createRecordErrorTitle)
                    val message = ErrorMessages.instance.getErrorMessage(result.error)
                    showErrorDialog(title, message)
                    // The sheet is dismissed right after show(). The dialog is created from
                    // requireContext() and not from this fragment, so it can stay up after the
                    // sheet closes.
                    dismiss()
                }
                else -> {
                    // Nothing to do.
                }
            }
        }

    /**
     * Set by the host and called when the user taps the update action on the created-record
     * notification; cleared in onDestroyView.
     */
    var recordListener: RecordListener? = null

    private val channelListener = object : ChannelSelectionListener {
        override fun onChannelSelected(channel: Channel) {
            this@ManualRecordFragment.channel = channel
            val context = requireContext()
            val channelLogoUrl = channel.getColorLogoUrlWithInit(context)
            // With no logo URL, nothing is loaded, so any logo from an earlier pick stays visible.
            if (null != channelLogoUrl) {
                GlideWith.withContext(requireContext())
                    .load(channelLogoUrl)
                    .into(requireBinding.recordCreateManualDialogChannelLogo)
            }
            requireBinding.recordCreateManualDialogChannelName.text = channel.title
            // The hint includes the channel title, so it must be rebuilt whenever the channel
            // changes.
            updateNameHint()
            // A channel is the only requirement for buildCreateDto to return a DTO, so this is
            // where saving becomes possible.
            requireBinding.recordCreateManualDialogSaveBtn.isEnabled = true
        }
    }

    private val nameWatcher: TextWatcher by lazy {
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // Whitespace-only input becomes null, for example "   " gives null, so the
                    // title falls back to defaultRecordName() when the DTO is built.
                    recordName = s.toString().trim().takeUnless(String::isEmpty)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    }

    private fun updateNameHint() {
        requireBinding.recordCreateManualDialogName.hint =
            defaultRecordName()
    }

    private fun updateBeginDateText() {
        val c = Calendar.getInstance().apply { timeInMillis = this@ManualRecordFragment.beginTime }
        requireBinding.recordCreateManualDialogDateStartButton.text =
            DateFormat.format(getString(StringResources.recordDateFormat), c)
    }

    private fun updateRecurrenceText() {
        val context = requireContext()
        requireBinding.recordCreateManualDialogRecurrenceButton.text =
            recurrence.getRecurrenceLabel(context)
    }

    private fun updateBeginTimeText() {
        val c = Calendar.getInstance().apply { timeInMillis = this@ManualRecordFragment.beginTime }
        requireBinding.recordCreateManualDialogTimeStartButton.text =
            DateFormat.format(getString(StringResources.recordTimeFormat), c)
    }

    private fun updateEndTimeText() {
        val c = Calendar.getInstance().apply { timeInMillis = this@ManualRecordFragment.endTime }
        requireBinding.recordCreateManualDialogTimeEndButton.text =
            DateFormat.format(getString(StringResources.recordTimeFormat), c)
    }

    private fun updateEndDateText() {
        val c = Calendar.getInstance().apply { timeInMillis = this@ManualRecordFragment.endTime }
        requireBinding.recordCreateManualDialogDateEndButton.text =
            DateFormat.format(getString(StringResources.recordDateFormat), c)
    }

    /**
     * Builds "<channel title> <begin time>" using the record-name date format, or just the
     * formatted begin time when no channel is chosen yet. It is used both as the name field's hint
     * and as the title when the user typed none.
     */
    private fun defaultRecordName(): String {
        val c = Calendar.getInstance().apply { timeInMillis = this@ManualRecordFragment.beginTime }
        return channel?.let {
            String.format(
                "%s %s",
                it.title,
                DateFormat.format(getString(StringResources.recordNameDateFormat), c)
            )
        }
            ?: String.format("%s", DateFormat.format(getString(StringResources.recordNameDateFormat), c))
    }

    private fun buildCreateDto(): CreateRecordDto? {
        // Returns null without a channel, so submitRecord does nothing in that case.
        val ch = channel ?: return null
        return CreateRecordDto(ch.epgId, null, programStartTs = beginTime, programEndTs = endTime, startDateMs = beginTime, endDateMs = endTime)
            .apply {
                startDateMs = beginTime
                endDateMs = endTime
                this.recurrence = this@ManualRecordFragment.recurrence
                title = recordName ?: defaultRecordName()
            }
    }

    private fun observeSaveResult(record: Record) {
        // Expiration is checked only after the record was created. If it is not approved, the user
        // must close the expiration dialog before the notification step runs.
        viewModel.getRecordsExpiration().observe(viewLifecycleOwner) { expiration ->
            if (expiration.approved) {
                observeRecordCreation(record)
            } else {
                ExpirationDialogFragment.newInstance(expiration.howManyDaysRecordsAreKept).also {
                    it.setCloseListener(object : DismissListener {
                        override fun onClose() {
                            observeRecordCreation(record)
                        }
                    })
                    it.show(
                        childFragmentManager,
                        BaseRecordFragment::class.java.simpleName
                    )
                }
            }
        }
    }

    private fun showErrorDialog(title: String, message: String?) {
        // Falls back to the view model's generic message when the mapped error text is null or
        // empty, so the dialog never shows a blank body.
        val msg = if (TextUtils.isEmpty(message)) {
            viewModel.getErrorMessage(requireContext())
        } else {
            message!!
        }
        ConfirmDialog.FACTORY.createWithOk(
            requireContext(),
            title,
            msg,
            getString(StringResources.recordErrorDialogOk)
        ).show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RecordCreateManualBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the listener here is why observeRecordCreation copies it into a local before
        // dismissing.
        recordListener = null
        requireBinding.recordCreateManualDialogDateStartButton.setOnClickListener(null)
        requireBinding.recordCreateManualDialogTimeStartButton.setOnClickListener(null)
        requireBinding.recordCreateManualDialogDateEndButton.setOnClickListener(null)
        requireBinding.recordCreateManualDialogTimeEndButton.setOnClickListener(null)
        requireBinding.recordCreateManualDialogSaveBtn.setOnClickListener(null)
        // Set to null last, because the lines above still go through requireBinding.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireBinding.recordCreateManualDialogSaveBtn.apply {
            // Disabled until channelListener enables it after a channel pick.
            isEnabled = false
            setOnClickListener { submitRecord() }
        }

        requireBinding.recordCreateManualDialogChannelName.addStrikeThrough()
        requireBinding.recordCreateManualDialogDateStartButton.addStrikeThrough()
        requireBinding.recordCreateManualDialogTimeStartButton.addStrikeThrough()
        requireBinding.recordCreateManualDialogDateEndButton.addStrikeThrough()
        requireBinding.recordCreateManualDialogTimeEndButton.addStrikeThrough()
        requireBinding.recordCreateManualDialogRecurrenceButton.addStrikeThrough()

        setupChannelClick()

        setupDateTimeClicks()

        observeRecurrences()

        // The watcher is lazy and created once, so the same instance is attached each time the
        // view is created.
        requireBinding.recordCreateManualDialogName.addTextChangedListener(nameWatcher)

        // The texts are filled from the current field values, so a recreated view shows the times
        // already chosen.
        updateBeginDateText()
        updateBeginTimeText()
        updateEndDateText()
        updateEndTimeText()
        updateRecurrenceText()
        updateNameHint()
    }

    private fun setupChannelClick() {
        requireBinding.recordCreateManualDialogChannelName.setOnClickListener {
            // A new picker is made on each tap; the field only keeps a reference to the latest
            // one.
            channelDialog = RecordChannelPickerDialogFragment().apply {
                listener = channelListener
            }
            channelDialog?.show(
                childFragmentManager,
                RecordChannelPickerDialogFragment::class.java.simpleName
            )
        }
    }

    private fun setupDateTimeClicks() {
        requireBinding.recordCreateManualDialogDateStartButton.setOnClickListener {
            // DatePickers.copyDatePart combines the current begin time with the picked date. The
            // result then goes through updateBeginTime, so a past date is clamped to now.
            DatePickers.createStartDatePicker(beginTime) { newDate ->
                val datePicked = DatePickers.copyDatePart(beginTime, newDate)
                updateBeginTime(datePicked)
            }.show(requireActivity().supportFragmentManager, "begin-date-picker")
        }
        requireBinding.recordCreateManualDialogDateEndButton.setOnClickListener {
            DatePickers.createEndDatePicker(endTime) { newDate ->
                val datePicked = DatePickers.copyDatePart(endTime, newDate)
                updateEndTime(datePicked)
            }.show(requireActivity().supportFragmentManager, "end-date-picker")
        }
        requireBinding.recordCreateManualDialogTimeStartButton.setOnClickListener {
            // The time pickers change only the hour and minute on a Calendar built from the
            // current value. The day, seconds and milliseconds are kept, and the result is then
            // clamped and ordered by updateBeginTime or updateEndTime.
            DatePickers.createTimePicker(
                requireContext(),
                StringResources.beginTimePickerTitle,
                beginTime
            ) { hour: Int, minute: Int ->
                val c = Calendar.getInstance().apply { timeInMillis = beginTime }
                c[Calendar.HOUR_OF_DAY] = hour
                c[Calendar.MINUTE] = minute
                updateBeginTime(c.timeInMillis)
            }.show(requireActivity().supportFragmentManager, "begin-time-picker")
        }
        requireBinding.recordCreateManualDialogTimeEndButton.setOnClickListener {
            DatePickers.createTimePicker(
                requireContext(),
                StringResources.endTimePickerTitle,
                endTime
            ) { hour: Int, minute: Int ->
                val c = Calendar.getInstance().apply { timeInMillis = endTime }
                c[Calendar.HOUR_OF_DAY] = hour
                c[Calendar.MINUTE] = minute
                updateEndTime(c.timeInMillis)
            }.show(requireActivity().supportFragmentManager, "end-time-picker")
        }
    }

    private fun observeRecurrences() {
        viewModel.getRecordChoices().observe(viewLifecycleOwner) { recurrenceTypes ->
            if (!recurrenceTypes.isEmpty()) {
                requireBinding.recordCreateManualDialogRecurrenceButton.setOnClickListener {
                    RecurrencePickerDialog.newInstance(recurrence, recurrenceTypes).apply {
                        setListener(recurrenceListener)
                    }.show(
                        childFragmentManager,
                        RecurrencePickerDialog::class.java.simpleName
                    )
                }
                requireBinding.recordCreateManualDialogRecurrenceLayout.makeVisible()
            } else {
                requireBinding.recordCreateManualDialogRecurrenceLayout.makeGone()
            }
        }
    }

    /**
     * Clamps the picked end to no earlier than now. If the end then falls before the begin, begin
     * is moved to one hour before it. For example, with begin 15:00 and a picked end of 14:00,
     * begin becomes 13:00, or now if 13:00 is already past.
     */
    private fun updateEndTime(pickedTime: Long) {
        endTime = Calendar.getInstance().let { now ->
            if (pickedTime < now.timeInMillis) {
                now.timeInMillis
            } else {
                pickedTime
            }
        }
        updateEndDateText()
        updateEndTimeText()
        // The else branch still calls clampBeginTimeToNow, which refreshes the name hint and pulls
        // a begin time that time has passed up to now.
        if (endTime < beginTime) {
            updateBeginTime(endTime - HOUR_MS)
        } else {
            clampBeginTimeToNow()
        }
    }

    /**
     * Moves beginTime up to the current time when it is now or past, refreshing the begin texts
     * only then. The name hint is refreshed on every call, since it shows the begin time.
     */
    @SuppressLint("StringFormatInvalid")
    private fun clampBeginTimeToNow() {
        Calendar.getInstance().let { now ->
            if (beginTime <= now.timeInMillis) {
                beginTime = now.timeInMillis
                updateBeginDateText()
                updateBeginTimeText()
            }
        }
        updateNameHint()
    }

    private fun submitRecord() {
        // Nothing happens without a channel. Otherwise the button is swapped for the progress view
        // and the result is delivered to recordObserver.
        buildCreateDto()?.also { dto ->
            requireBinding.recordCreateManualDialogSaveBtn.makeInvisible()
            requireBinding.recordCreateManualDialogProgress.makeVisible()
            AnalyticsTracker.trackScreen(getString(StringResources.analyticsCreateRecordManual))
            viewModel.createRecord(dto, false).observe(viewLifecycleOwner, recordObserver)
        }
    }

    /**
     * Mirrors updateEndTime. For example, with begin 10:00 and end 11:00, picking a begin of 12:00
     * gives end 13:00 through updateEndTime, which then ends in clampBeginTimeToNow and leaves
     * 12:00 unchanged because it is in the future.
     */
    private fun updateBeginTime(pickedTime: Long) {
        beginTime = Calendar.getInstance().let { now ->
            if (pickedTime < now.timeInMillis) {
                now.timeInMillis
            } else {
                pickedTime
            }
        }
        updateBeginDateText()
        updateBeginTimeText()
        // The two update methods call each other only when the order is broken; each call fixes
        // the order with a one-hour gap, so the chain stops.
        if (beginTime > endTime) {
            updateEndTime(beginTime + HOUR_MS)
        } else {
            clampBeginTimeToNow()
        }
    }

    /**
     * Runs once record actions are known. It closes the sheet, then builds a notification whose
     * update action is offered only when the record allows UPDATE.
     */
    private fun observeRecordCreation(record: Record) {
        viewModel.getRecordActions(record).observe(viewLifecycleOwner) { actions ->
            val createdListener = recordListener
            dismiss()
            val canUpdateRecord: Boolean = actions.contains(RecordAction.UPDATE)
            val title = getString(StringResources.notificationRecordCreatedTitle)
            val builder = NotificationBuilder()
                .withTitle(title)
                .withLeftIcon(NotificationIconRes.recordCreated, Drawables.recordCreatedIcon)
            if (canUpdateRecord) {
                val description = getString(StringResources.notificationRecordCreatedDescUpdateRecord)
                // Action code 2 opens the record for update
                builder
                    .withDescription(description)
                    .withAction(Drawables.updateRecordIcon, 2)
                builder.withNotificationListener(object : NotificationListener {
                    override fun onAction(actionCode: Int) {
                        // Only this action code reaches the listener; any other code is ignored.
                        if (actionCode == 2) {
                            createdListener?.onRecord(record)
                        }
                    }
                })
            }
            // Sent even without the update action, in which case the notification has just the
            // title and icon.
            viewModel.sendNotification(builder)
        }
    }
}
