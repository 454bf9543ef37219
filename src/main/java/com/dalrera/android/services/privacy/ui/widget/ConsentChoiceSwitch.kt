/*
 * Shows a consent choice as a SeekBar and maps the thumb position to a ConsentValue. A user drag
 * goes to onProgressChanged, which reads choice, snaps the bar with setChoice and passes the value
 * to the one listener. NEUTRAL is a three-step bar with the thumb centred, while YES and NO use
 * two steps, so after the user picks an end they cannot drag back to the middle.
 */
package com.dalrera.android.services.privacy.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.core.content.res.ResourcesCompat
import databinding.ConsentChoiceSwitchBinding
import res.R

class ConsentChoiceSwitch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SeekBar.OnSeekBarChangeListener {

    private var binding: ConsentChoiceSwitchBinding? = null

    private var choiceListener: ChoiceListener? = null

    init {
        initView()
    }

    private fun initView() {
        binding = ConsentChoiceSwitchBinding.inflate(LayoutInflater.from(context), this)
        binding?.seekBar?.setOnSeekBarChangeListener(this)
    }

    /**
     * Derived from max and progress rather than stored. With max 2, progress 0, 1 and 2 map to NO,
     * NEUTRAL and YES. With max 1, 0 is NO and anything else is YES. Any other max gives NEUTRAL,
     * and a missing binding gives null.
     */
    val choice: ConsentValue?
        get() {
            return binding?.seekBar?.let {
                when (it.max) {
                    2 -> {
                        when (it.progress) {
                            0 -> ConsentValue.NO
                            1 -> ConsentValue.NEUTRAL
                            else -> ConsentValue.YES
                        }
                    }
                    1 -> {
                        if (it.progress == 0) ConsentValue.NO
                        else ConsentValue.YES
                    }
                    else -> ConsentValue.NEUTRAL
                }
            }
        }

    /**
     * Keeps one listener; a later call replaces the earlier one.
     */
    fun setOnChoiceChangedListener(listener: (ConsentValue) -> Unit) {
        choiceListener = ChoiceListenerAdapter(listener)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // setChoice itself changes progress, which calls back here with fromUser false. Returning
        // then stops the snap from re-entering and keeps programmatic changes from reaching the
        // listener.
        if (!fromUser) return

        val newChoice = choice ?: return

        // Example: from NEUTRAL (max 2, progress 1), a drag to 2 reads YES, and setChoice turns
        // the bar into max 1, progress 1 with the yes tint.
        setChoice(newChoice)
        choiceListener?.onChoiceChanged(newChoice)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    fun setChoice(choice: ConsentValue) {
        // Does nothing before the binding exists; unlike a drag, it never calls the listener.
        val seekBar = binding?.seekBar ?: return

        when (choice) {
            ConsentValue.YES -> {
                seekBar.max = 1
                seekBar.progress = 1
                seekBar.backgroundTintList = loadYesTint(seekBar)
            }
            ConsentValue.NO -> {
                seekBar.max = 1
                seekBar.progress = 0
                seekBar.backgroundTintList = loadNoTint(seekBar)
            }
            ConsentValue.NEUTRAL -> {
                seekBar.max = 2
                seekBar.progress = 1
                seekBar.backgroundTintList = loadNeutralTint(seekBar)
            }
        }
    }

    companion object {
        // Tint lists are loaded once and shared by every switch.
        private var yesTint: ColorStateList? = null
        private var noTint: ColorStateList? = null
        private var neutralTint: ColorStateList? = null

        /**
         * Returns the cached list, or loads it with no theme from the first caller's resources and
         * stores it.
         */
        private fun loadYesTint(view: View) =
            yesTint ?: ResourcesCompat.getColorStateList(view.resources, R.color.consent_switch_yes, null).also {
                yesTint = it
            }

        private fun loadNoTint(view: View) =
            noTint ?: ResourcesCompat.getColorStateList(view.resources, R.color.consent_switch_no, null).also {
                noTint = it
            }

        private fun loadNeutralTint(view: View) =
            neutralTint ?: ResourcesCompat.getColorStateList(view.resources, R.color.consent_switch_neutral, null).also {
                neutralTint = it
            }
    }

    private interface ChoiceListener {
        fun onChoiceChanged(value: ConsentValue)
    }

    private class ChoiceListenerAdapter(private val listener: (ConsentValue) -> Unit) : ChoiceListener {
        override fun onChoiceChanged(choice: ConsentValue) {
            listener.invoke(choice)
        }
    }
}
