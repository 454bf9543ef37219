/*
 * Shows a dialog for picking a start or end margin from a list of allowed steps and reports the
 * confirmed value. The mode and starting value come from the arguments bundle. The step lists come
 * from an activity-scoped RecordViewModel, whose marginSteps are observed once the view exists.
 * Each emission loads the steps for the mode into the NumberPicker and wires scrolling into
 * selectedValue and the title. Confirm sends the value to the MarginChangeListener and, if the
 * checkbox is ticked, saves it as the default; both buttons close the dialog.
 */
package ui.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.NumberPicker
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.account.extensions.getSerializableCompat
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.ResStyles
import app.glide.StringResources
import recording.RecordMarginSteps
import recordui.MarginFormatter
import recordui.MarginValueListener
import recordui.RecordViewModel
import org.slf4j.LoggerFactory

@StabilityInferred(parameters = 0)
class MarginPickerDialog : DialogFragment() {

    /**
     * Chooses which step list the dialog edits and which listener method and default setter
     * confirm uses.
     */
    enum class PickerMode {
        PICKER_MODE_START_TIME,
        PICKER_MODE_END_TIME
    }

    /**
     * Read from the arguments on every access; requireArguments throws if the dialog was made
     * without arguments, so create it through newInstance.
     */
    private val pickerMode: PickerMode get() = requireArguments().getSerializableCompat(ARG_PICKER_MODE, PickerMode::class.java)!!
    private val initialValue: Int get() = requireArguments().getInt(ARG_INITIAL_VALUE)

    // Scoped to the hosting activity so the margin settings are shared with it
    private val viewModel: RecordViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { RecordViewModel.provideFactory() }
    )
    /**
     * Both views are looked up in onViewCreated before marginSteps is observed, because the
     * observer dereferences picker with !!.
     */
    private var picker: NumberPicker? = null
    private var titleView: TextView? = null
    /**
     * Stays null until the margin steps are first shown. Confirming before then reports nothing
     * and saves no default.
     */
    private var selectedValue: Int? = null

    /**
     * Set from outside and not kept in the arguments, so after recreation it stays null until set
     * again; confirm then reports to no one but can still save a default.
     */
    private var marginListener: MarginChangeListener? = null

    private fun setupPicker(
        picker: NumberPicker,
        marginSteps: List<Int>,
        marginValues: Array<String>,
        initialValue: Int,
        onMarginChangeListener: MarginValueListener
    ) {
        // Picker positions run from 0 to marginSteps.size - 1, one per step, with marginValues
        // giving the label for each position in the same order.
        val minimum = 0
        val maximum = marginSteps.size - 1

        // Without wrapping, the wheel stops at the first and last step instead of cycling.
        picker.wrapSelectorWheel = false
        picker.minValue = minimum
        picker.maxValue = maximum
        picker.displayedValues = marginValues
        // A value not in the list gives -1, which NumberPicker clamps to position 0. Example:
        // steps [0, 5, 10] with initialValue 5 select position 1.
        picker.value = marginSteps.indexOf(initialValue)
        // Seeds selectedValue from the position actually shown, so confirming without scrolling
        // returns it: 5 in the example above.
        selectedValue = marginSteps[picker.value]
        picker.invalidate()
        // Scroll positions are turned back into step values before reaching the listener, so
        // position 2 in the example reports 10.
        picker.setOnValueChangedListener { picker, oldVal, newVal ->
            onMarginChangeListener.onValueChanged(marginSteps[newVal])
        }
        // Sets the title for the initial position, since the change listener only fires on later
        // scrolls.
        updateTitle()
    }

    /**
     * Every emission rebuilds the picker and moves it back to initialValue, replacing any earlier
     * scroll.
     */
    private val observer = Observer<RecordMarginSteps> { marginStates ->
        when (pickerMode) {
            // The start and end branches differ only in which step list and formatter they use.
            PickerMode.PICKER_MODE_START_TIME -> {
                val startMarginFormatted =
                    MarginFormatter.formatStartMargins(marginStates.startMarginSteps)
                setupPicker(
                    picker = picker!!,
                    marginSteps = marginStates.startMarginSteps,
                    marginValues = startMarginFormatted,
                    initialValue = initialValue,
                    onMarginChangeListener = object : MarginValueListener {
                        override fun onValueChanged(value: Int) {
                            // updateTitle reads the picker's own position, so calling it before
                            // storing the value still shows the new entry.
                            updateTitle()
                            selectedValue = value
                        }
                    }
                )
            }

            PickerMode.PICKER_MODE_END_TIME -> {
                val endMarginFormatted =
                    MarginFormatter.formatEndMargins(marginStates.endMarginSteps)
                setupPicker(
                    picker = picker!!,
                    marginSteps = marginStates.endMarginSteps,
                    marginValues = endMarginFormatted,
                    initialValue = initialValue,
                    onMarginChangeListener = object : MarginValueListener {
                        override fun onValueChanged(value: Int) {
                            updateTitle()
                            selectedValue = value
                        }
                    }
                )
            }
        }
    }

    /**
     * Lets a tap on the label text toggle the checkbox; the view argument is not used.
     */
    private fun toggleCheckBox(checkBox: CheckBox, view: View) {
        checkBox.isChecked = !checkBox.isChecked
    }

    private fun onCancelClicked(v: View) {
        dismiss()
    }

    /**
     * While selectedValue is null nothing is reported or saved, but the dialog still closes. The
     * checkbox only decides whether the value also becomes the saved default; the listener is told
     * either way.
     */
    private fun onConfirmClicked(checkBox: CheckBox, v: View) {
        selectedValue?.let { value ->
            when (pickerMode) {
                PickerMode.PICKER_MODE_START_TIME -> {
                    marginListener?.onStartMarginChanged(value)
                    if (checkBox.isChecked) {
                        viewModel.setDefaultStartMargin(value)
                    }
                }

                PickerMode.PICKER_MODE_END_TIME -> {
                    marginListener?.onEndMarginChanged(value)
                    if (checkBox.isChecked) {
                        viewModel.setDefaultEndMargin(value)
                    }
                }
            }
        }
        dismiss()
    }

    /**
     * Formats the title string resource with the label at the picker's current position; it does
     * nothing until both picker and titleView exist.
     */
    private fun updateTitle() {
        picker?.let { picker ->
            titleView?.apply {
                text =
                    String.format(
                        getString(StringResources.dialog_margin_picker_title),
                        picker.displayedValues[picker.value]
                    )
            }
        }
    }

    fun setMarginListener(listener: MarginChangeListener?) {
        this.marginListener = listener
    }

    /**
     * The style drops the window title; the layout has its own title view.
     */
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
            LayoutResources.dialog_margin_picker, container,
            false
        )
    }

    /**
     * Drops the listener so the dialog holds no reference to it once detached.
     */
    override fun onDetach() {
        super.onDetach()
        marginListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val checkBox = view.findViewById<CheckBox>(Ids.margin_picker_checkbox)!!
        picker = view.findViewById(Ids.margin_picker_number_picker)
        titleView = view.findViewById(Ids.margin_picker_title)

        // Bound to the view lifecycle, so the observer is removed when the view is destroyed and
        // can be added again for a new view.
        viewModel.marginSteps.observe(viewLifecycleOwner, observer)

        view.findViewById<TextView>(Ids.margin_picker_checkbox_label)!!.setOnClickListener { toggleCheckBox(checkBox, it) }
        view.findViewById<Button>(Ids.margin_picker_cancel_button)!!.setOnClickListener { onCancelClicked(it) }
        // The checkbox is handed to the confirm handler so its tick state is read at the moment of
        // confirming.
        view.findViewById<Button>(Ids.margin_picker_confirm_button)!!.setOnClickListener { onConfirmClicked(checkBox, it) }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(MarginPickerDialog::class.java)
        /**
         * Keys for the arguments bundle, written in newInstance and read by the pickerMode and
         * initialValue getters.
         */
        private const val ARG_PICKER_MODE = "pickerMode"
        private const val ARG_INITIAL_VALUE = "initialValue"

        /**
         * The mode and initial value go through the arguments bundle so they are restored when
         * the fragment is recreated.
         */
        fun newInstance(pickerMode: PickerMode, initialValue: Int): MarginPickerDialog {
            val fragment = MarginPickerDialog()
            val args = Bundle()
            args.putSerializable(ARG_PICKER_MODE, pickerMode)
            args.putInt(ARG_INITIAL_VALUE, initialValue)
            fragment.arguments = args
            return fragment
        }
    }
}
