package ui.privacy

import android.content.Context
import android.transition.Fade
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import com.dalrera.android.services.privacy.ui.widget.ConsentValue
import databinding.PrivacyPurposeBinding
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * View that contains logic of a question for purpose's questions.
 *
 * The purpose is given at construction; [consentChoice] can be read at any time.
 *
 *
 * Use [setChoice] to override consent choice.
 */
class PrivacyPurposeView(context: Context, purposeItem: PrivacyPurpose, initSwitchWithCurrentVal: Boolean) : LinearLayout(context) {

    private var binding: PrivacyPurposeBinding? = null
    private var purpose: PrivacyPurpose? = null
    private var useCurrentValue = false

    init {
        // Must run before displayPurpose, which writes through binding; binding stays null until
        // the layout is inflated.
        prepareViews()
        purpose = purposeItem
        useCurrentValue = initSwitchWithCurrentVal
        // purpose and useCurrentValue are assigned above because displayPurpose reads both.
        displayPurpose()
    }

    /**
     * Update UI of a question
     */
    private fun displayPurpose() {
        // With no purpose, the views keep their inflated layout defaults.
        if (purpose == null) return

        binding?.questionTitle?.text = purpose?.shortQuestion
        // The switch tag carries the consent type, so the switch itself identifies which consent
        // it holds.
        binding?.choiceSwitch?.tag = purpose?.typeConsent
        binding?.longQuestion?.text = purpose?.longQuestion

        var intChoice = ConsentValue.NEUTRAL

        val consentExpired = purpose?.isConsentExpired

        if(consentExpired != null) {
            /*
            * If consentExpired is set, user choice is overridden when consent has expired
            *   => user choice is reset to "default" value NEUTRAL whatever it was previously.
            *
            *   In the case "modificationDate" is null, user choice is also reset to "default" value.
            *
            * Otherwise user choice ("currentValue") is used.
            * */

            intChoice =
                if(useCurrentValue) {
                    // useCurrentValue takes precedence over expiry, e.g. an expired consent with
                    // currentValue true still shows YES.
                    if(purpose?.currentValue == true) ConsentValue.YES else ConsentValue.NO
                } else if (consentExpired) {
                    ConsentValue.NEUTRAL
                } else {
                    // A consent that was never modified stays NEUTRAL even when not expired.
                    if (purpose?.lastModificationDate == null) ConsentValue.NEUTRAL else
                        if (purpose?.currentValue == true) ConsentValue.YES else ConsentValue.NO
                }

            // The switch's change listener is empty, so this programmatic set triggers no further
            // action.
            setChoice(intChoice)
        } else {
            // Otherwise we only display user choice aka reflect "currentValue"

            intChoice =
                if(useCurrentValue) {
                    // A null currentValue maps to NO, since only true selects YES.
                    if(purpose?.currentValue == true) ConsentValue.YES else ConsentValue.NO
                } else ConsentValue.NEUTRAL

            setChoice(intChoice)
        }

        // A null purpose or null about counts as empty here, hiding both the details row and its
        // text.
        if (!purpose?.about.isNullOrEmpty()) {
            binding?.detailsLayout?.visibility = View.VISIBLE
            binding?.aboutText?.text = purpose?.about
            binding?.detailsLayout?.setOnClickListener { it: View -> onDetailsClick(it) }
        } else {
            binding?.detailsLayout?.visibility = View.GONE
            binding?.aboutText?.visibility = GONE
        }

        // The chevron and the title both toggle the same choices section.
        binding?.chevron?.setOnClickListener { it: View -> onChoiceClick(it) }
        binding?.questionTitle?.setOnClickListener { it: View -> onAcceptClick(it) }
    }

    /**
     * Internal action when we press details layout
     *
     *
     * Performs Layout transition to hide/show details part of question
     *
     * @param view View
     */
    private fun onDetailsClick(view: View?) {
        toggleDetails()
    }

    /**
     * Internal action when we press chevron
     *
     *
     * Performs Layout transition to hide/show choices part of question
     *
     * @param view View
     */
    private fun onChoiceClick(view: View?) {
        toggleChoices()
    }

    /**
     * Internal action when we press full question text
     *
     *
     * Performs Layout transition to hide/show choices part of question
     *
     * @param view View
     */
    private fun onAcceptClick(view: View?) {
        toggleChoices()
    }

    private fun prepareViews() {
        // Layout inflation
        binding = PrivacyPurposeBinding.inflate(LayoutInflater.from(context), this, true)
        setupSwitchListener()
    }

    /**
     * aboutText visibility is the only state that decides which way toggleDetails goes.
     */
    private val isDetailsVisible: Boolean
        get() = (binding != null && binding?.aboutText != null && binding?.aboutText?.visibility == VISIBLE)

    /**
     * longQuestion visibility is the only state that decides which way toggleChoices goes.
     */
    private val isSecondaryVisible: Boolean
        get() = (binding != null && binding?.longQuestion != null && binding?.longQuestion?.visibility == VISIBLE)

    private fun setupSwitchListener() {
        if (binding != null && binding?.choiceSwitch != null) {
            // Choice changes are ignored
            binding?.choiceSwitch?.setOnChoiceChangedListener { }
        }
    }

    private fun toggleDetails() {
        if (binding != null) {
            if (isDetailsVisible) { // Hide
                val transition = Fade()
                transition.addTarget(binding?.detailsLayout)
                transition.addTarget(binding?.aboutText)
                // Must precede the visibility changes below, because the Fade animates only
                // changes made after this call.
                TransitionManager.beginDelayedTransition(this, transition)
                binding?.detailsLayout?.visibility = VISIBLE
                binding?.aboutText?.visibility = GONE
            } else {
                val transition = Fade()
                transition.addTarget(binding?.detailsLayout)
                transition.addTarget(binding?.aboutText)
                TransitionManager.beginDelayedTransition(this, transition)
                binding?.detailsLayout?.visibility = GONE
                binding?.aboutText?.visibility = VISIBLE
            }
        }
    }

    private fun toggleChoices() {
        if (binding != null) {
            if (isSecondaryVisible) { // Hide
                val transition = Fade()
                transition.addTarget(binding?.choicesContainer)
                transition.addTarget(binding?.longQuestion)
                transition.addTarget(binding?.detailsLayout)
                transition.addTarget(binding?.aboutText)
                TransitionManager.beginDelayedTransition(this, transition)
                binding?.choicesContainer?.visibility = GONE
                binding?.longQuestion?.visibility = GONE
                binding?.detailsLayout?.visibility = GONE
                // Collapsing also hides the details, so reopening always starts with aboutText
                // hidden.
                binding?.aboutText?.visibility = GONE
                binding?.chevron?.isSelected = false
            } else {
                val transition = Fade()
                transition.addTarget(binding?.choicesContainer)
                transition.addTarget(binding?.longQuestion)
                // aboutText is not targeted because it stays GONE when the choices reopen.
                transition.addTarget(binding?.detailsLayout)
                TransitionManager.beginDelayedTransition(this, transition)
                binding?.choicesContainer?.visibility = VISIBLE
                binding?.longQuestion?.visibility = VISIBLE
                // Same rule as displayPurpose: the details row appears only when there is about
                // text.
                binding?.detailsLayout?.visibility = if (purpose != null && !purpose?.about.isNullOrEmpty()) VISIBLE else GONE
                binding?.chevron?.isSelected = true
            }
        }
    }

    /**
     * Null until the layout is inflated, or when the layout has no switch.
     */
    val consentChoice: ConsentValue?
        /**
         * Retrieves consent choice made by user
         *
         * @return ConsentValue
         */
        get() = if (binding != null && binding?.choiceSwitch != null) binding?.choiceSwitch?.choice else null

    /**
     * Override consent choice
     * @param choice ConsentValue
     */
    fun setChoice(choice: ConsentValue) {
        // No-op while binding or the switch is missing.
        if (binding != null && binding?.choiceSwitch != null) {
            binding?.choiceSwitch?.setChoice(choice)
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(PrivacyPurposeView::class.java)
    }
}
