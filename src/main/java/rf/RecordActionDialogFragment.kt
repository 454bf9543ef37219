/*
 * Shows a bottom options sheet for one recording. newInstance packs the record and a flag into the
 * arguments, and onViewCreated reads them back, fills the info, subtitle and title texts, and asks
 * the view model for that record's actions. Each emitted action list becomes buttons, and a tapped
 * button is reported to the listener before the sheet closes.
 */
package rf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.dalrera.android.tv.record.model.Record
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.StringResources
import sheet.OptionsSheet
import app.account.extensions.getParcelableCompat
import app.extension.TimeFormat
import app.extension.capitalizeFirst
import app.extension.getRemainingTimeText
import app.extension.getScheduleDescription
import app.extension.isToday
import app.extension.isTomorrow
import app.extension.makeGone
import app.extension.makeVisible
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import recordui.RecordViewModel
import recording.RecordStatus
import org.slf4j.LoggerFactory
import record.RecordAction

internal class RecordActionDialogFragment(
    recordActionBottomDialogListener: RecordActionListener? = null
) : OptionsSheet(recordActionBottomDialogListener) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutResources.record_action_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        infoText = view.findViewById(Ids.info_text)
        actionsLabel = view.findViewById(Ids.actions_label)
        // Requires the record stored by newInstance; the !! throws if the arguments lack it. The
        // flag falls back to true when absent.
        record = arguments?.getParcelableCompat(BUNDLE_KEY_RECORD, Record::class.java)!!
        showGotoRecord = arguments?.getBoolean(BUNDLE_KEY_SHOW_GOTO_RECORD, true) ?: true
        // The list is observed with the view's lifecycle, so showActions runs on each emission
        // only while this view exists.
        viewModel.getRecordActions(record, showGotoRecord).observe(viewLifecycleOwner, Observer(::showActions))

        val calendar = Calendar.getInstance().apply {
            timeInMillis = record.beginTimestamp
        }
        val title = record.title
        val subtitle = record.subtitle
        infoText?.text = if (subtitle != null) {
            "$title / $subtitle"
        } else {
            title
        }
        // Today and tomorrow get their own word; any other day uses the weekday plus
        // day/month/two-digit year in the device locale, e.g. Monday 3 June 2024 in an English
        // locale gives "Monday 03/06/24".
        val date = when {
            calendar.isToday() -> getString(StringResources.today)
            calendar.isTomorrow() -> getString(StringResources.tomorrow)
            else -> SimpleDateFormat("EEEE dd/MM/yy", Locale.getDefault()).format(record.beginTimestamp).capitalizeFirst()
        }
        val begin = TimeFormat.formatHourMinute(record.beginTimestamp)
        val end = TimeFormat.formatHourMinute(record.endTimestamp)
        // Starts as the date followed by the begin-end time range; the later lines are appended
        // below it.
        var subTitle = date + " " + getString(StringResources.time_range, begin, end)

        record.getScheduleDescription(requireContext())?.let { schedule -> subTitle += "\n $schedule" }
        // Expiry details are added only for finished recordings while recording is allowed. A null
        // expireTimestamp gets the no-expiry text; otherwise the remaining-time text is added only
        // if one is returned.
        if ((record.recordStatus == RecordStatus.TERMINATED) && viewModel.isRecordingAllowed()) {
            if (record.expireTimestamp == null) {
                subTitle += "\n" + getString(StringResources.record_no_expiry_date)
            } else {
                record.getRemainingTimeText(requireContext())?.let { remainingText -> subTitle += "\n$remainingText" }
            }
        }
        setSubtitle(subTitle)

        // Any other status leaves the sheet's title unchanged.
        when (record.recordStatus) {
            RecordStatus.SCHEDULED -> setTitle(getString(StringResources.dialog_title_not_started))
            RecordStatus.RECORDING -> setTitle(getString(StringResources.dialog_title_in_progress))
            RecordStatus.TERMINATED -> setTitle(getString(StringResources.dialog_title_finished))
            else -> {}
        }
    }

    private fun showActions(actions: List<RecordAction>) {
        // An empty list reveals actionsLabel instead of adding buttons.
        if (actions.isEmpty()) {
            actionsLabel?.makeVisible()
        } else {
            actionsLabel?.makeGone()

            // Each action adds one button with its icon, label and icon padding; a tap notifies
            // the listener, if any, and then dismisses the sheet.
            actions.forEach { action ->
                addButton(
                    action.iconResId,
                    getString(action.labelResId),
                    { v ->
                        actionListener?.onActionSelected(action)
                        dismiss()
                    },
                    action.iconPaddingResId
                )
            }
        }
    }

    internal companion object {
        private val LOG = LoggerFactory.getLogger(RecordActionDialogFragment::class.java)

        private const val BUNDLE_KEY_RECORD = "kbp_r"
        private const val BUNDLE_KEY_SHOW_GOTO_RECORD = "kbb_sgrf"

        fun newInstance(
            record: Record,
            recordActionBottomDialogListener: RecordActionListener,
            showGotoRecordFragment: Boolean
        ): RecordActionDialogFragment {
            return RecordActionDialogFragment(recordActionBottomDialogListener).apply {
                // The record and flag go into the arguments, which the framework keeps when it
                // recreates the fragment, so onViewCreated can still read them.
                arguments = Bundle().apply {
                    putParcelable(BUNDLE_KEY_RECORD, record)
                    putBoolean(BUNDLE_KEY_SHOW_GOTO_RECORD, showGotoRecordFragment)
                }
            }
        }
    }

    lateinit var record: Record
    private var showGotoRecord: Boolean = true

    private var infoText: TextView? = null
    private var actionsLabel: TextView? = null

    /**
     * Created lazily on first use in onViewCreated, through the factory from RecordViewModel, and
     * scoped to this fragment.
     */
    private val viewModel: RecordViewModel by viewModels(factoryProducer = { RecordViewModel.getFactory() })

    /**
     * Taken from the constructor and may be null, in which case a tap only dismisses.
     */
    private var actionListener: RecordActionListener? = recordActionBottomDialogListener

}
