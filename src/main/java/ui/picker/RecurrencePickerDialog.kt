/*
 * Shows a dialog for choosing one recurrence from a supplied list and reports the confirmed choice
 * to a RecurrenceSelectionListener. newInstance stores the initial recurrence and the supported
 * list in the arguments. onViewCreated reads them back, loads the recurrences into a NumberPicker
 * as labels and sets selectedRecurrence from the shown entry. Scrolling updates
 * selectedRecurrence, confirm passes it to the listener set with setListener, and both buttons
 * dismiss.
 */
package ui.picker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.DialogFragment
import app.account.extensions.getSerializableCompat
import app.extension.getRecurrenceLabel
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.ResStyles
import recording.RecordRecurrence
import org.slf4j.LoggerFactory

@StabilityInferred(parameters = 0)
class RecurrencePickerDialog : DialogFragment() {

    /**
     * Both inputs are read from the arguments on every access; requireArguments throws if the
     * dialog was not built through newInstance.
     */
    private val initialValue: RecordRecurrence get() = requireArguments().getSerializableCompat(ARG_INITIAL_VALUE, RecordRecurrence::class.java)!!
    /**
     * The list is stored as names, and each is turned back into a RecordRecurrence with valueOf,
     * keeping the order given to newInstance.
     */
    private val supportedRecurrences: List<RecordRecurrence> get() = requireArguments().getStringArrayList(ARG_SUPPORTED_RECURRENCES)!!.map(RecordRecurrence::valueOf)

    /**
     * Set from outside and not kept in the arguments, so after recreation it stays null until set
     * again and confirm reports nothing.
     */
    private var listener: RecurrenceSelectionListener? = null
    /**
     * Set up from initialValue in onViewCreated, then matches the entry the picker shows.
     */
    private lateinit var selectedRecurrence: RecordRecurrence

    private fun setupRecurrencePicker(
        picker: NumberPicker,
        recurrences: List<RecordRecurrence>,
        selectedRecurrence: RecordRecurrence,
    ) {
        val minimum = 0
        // Picker positions run from 0 to recurrences.size - 1, one per recurrence in list order;
        // three recurrences with the second as initial give positions 0 to 2 and value 1.
        val maximum = recurrences.size - 1

        // Without wrapping, the wheel stops at the ends of the list.
        picker.wrapSelectorWheel = false
        picker.minValue = minimum
        picker.maxValue = maximum
        // Labels follow the order of recurrences, so position n always shows recurrences[n].
        picker.displayedValues = recurrences.map { it.getRecurrenceLabel(requireContext()) }
            .toTypedArray()
        // A recurrence missing from the list gives -1, which the picker clamps to the first entry.
        // The selection follows the entry the picker actually shows.
        picker.value = recurrences.indexOf(selectedRecurrence)
        this.selectedRecurrence = recurrences[picker.value]
        picker.invalidate()

        // Only the new position is used; the picker and oldVal are passed along but ignored.
        picker.setOnValueChangedListener { picker, oldVal, newVal ->
            onRecurrenceScrolled(recurrences, picker, oldVal, newVal)
        }
    }

    private fun onRecurrenceScrolled(
        recurrences: List<RecordRecurrence>,
        picker: NumberPicker,
        oldVal: Int,
        newVal: Int
    ) {
        // After setup, only this listener changes the selection.
        selectedRecurrence = recurrences[newVal]
    }

    private fun onCancelClicked(v: View) {
        dismiss()
    }

    /**
     * Reports whatever the picker last settled on, which is the initial entry if the user never
     * scrolled.
     */
    private fun onConfirmClicked(v: View) {
        listener?.onRecurrenceSelected(selectedRecurrence)
        dismiss()
    }

    fun setListener(listener: RecurrenceSelectionListener?) {
        this.listener = listener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, ResStyles.PickerDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            LayoutResources.dialog_recurrence_picker,
            container,
            false
        )
    }

    /**
     * Drops the listener so the dialog holds no reference to it once detached.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val picker: NumberPicker = view.findViewById(Ids.recurrence_picker_number_picker)!!

        // Runs on every view creation, so a recreated view starts again from the initial value in
        // the arguments, not from the last scroll.
        setupRecurrencePicker(picker, supportedRecurrences, initialValue)

        view.findViewById<Button>(Ids.recurrence_picker_cancel_button)!!.setOnClickListener { onCancelClicked(it) }
        view.findViewById<Button>(Ids.recurrence_picker_confirm_button)!!.setOnClickListener { onConfirmClicked(it) }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(RecurrencePickerDialog::class.java)
        private const val ARG_INITIAL_VALUE = "initialValue"
        private const val ARG_SUPPORTED_RECURRENCES = "supportedRecurrences"

        /**
         * The inputs go through the arguments bundle so they are restored when the fragment is
         * recreated.
         */
        fun newInstance(initialValue: RecordRecurrence, supportedRecurrences: List<RecordRecurrence>): RecurrencePickerDialog {
            val fragment = RecurrencePickerDialog()
            val args = Bundle()
            args.putSerializable(ARG_INITIAL_VALUE, initialValue)
            // Stored as names in a string list; supportedRecurrences decodes them back in the same
            // order.
            args.putStringArrayList(ARG_SUPPORTED_RECURRENCES, supportedRecurrences.mapTo(ArrayList()) { it.name })
            fragment.arguments = args
            return fragment
        }
    }
}
