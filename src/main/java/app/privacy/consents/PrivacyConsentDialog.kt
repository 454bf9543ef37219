/*
 * Shows a full-screen dialog that lists consent purposes, lets the user answer each one or set all
 * at once, and submits the answers. newInstance packs the inputs into arguments, and onViewCreated
 * reads them back before calling loadData. loadData shows any preloaded config at once, then
 * observes the view model, whose emissions go through onDataChanged to bindData, which rebuilds
 * the purpose rows or shows the error state. Submitting walks the rows, stops if any answer is
 * neutral, sends a PrivacyDataAnswer, and on a result reloads the privacy services, notifies the
 * listener and dismisses. The host activity must implement PrivacyMessageListener, while
 * PrivacyScreenListener is optional.
 */
package app.privacy.consents

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.account.extensions.getSerializableCompat
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import com.dalrera.android.services.privacy.ui.widget.ConsentChoiceSwitch
import com.dalrera.android.services.privacy.ui.widget.ConsentValue
import databinding.ConsentDialogBinding
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyDataAnswer
import privacy.model.PrivacyParcours
import privacy.model.PrivacySession
import org.slf4j.LoggerFactory
import dalrera.privacy.PrivacyDataServiceHolder
import dalrera.privacy.PrivacyManager
import dalrera.privacy.PrivacyServiceCache
import privacy.PrivacyStyles
import privacy.R
import privacy.ui.PrivacyMessageListener
import privacy.ui.PrivacyScreenListener
import privacy.ui.PrivacyViewModel
import ui.privacy.PrivacyPurposeView

class PrivacyConsentDialog : DialogFragment() {

    private var binding: ConsentDialogBinding? = null
    /**
     * The fragment owns the view model, but it is built with the activity's default factory.
     */
    private val viewModel: PrivacyViewModel by viewModels { requireActivity().defaultViewModelProviderFactory }
    private var session: PrivacySession? = null
    private var optInData: PrivacyConsentConfig? = null
    private var listener: PrivacyScreenListener? = null
    private var activityListener: PrivacyMessageListener? = null
    private var parcours: PrivacyParcours? = null
    /**
     * Passed to every PrivacyPurposeView built in bindData, so a rebuild uses the same starting
     * switch state.
     */
    private var initSwitchValue = false

    /**
     * Starts non-cancelable; onViewCreated later replaces this with the configured value, and
     * enableClose can set it back to true.
     */
    init {
        isCancelable = false
    }

    private val dataObserver = Observer<PrivacyConsentConfig?> { onDataChanged(it) }

    private var closeClickListener = View.OnClickListener {
        onSubmitClick(it)
    }

    /**
     * A missing PrivacyScreenListener only silences callbacks, but a missing
     * PrivacyMessageListener throws, because link clicks rely on it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PrivacyScreenListener) {
            listener = context
        }
        if (context is PrivacyMessageListener) {
            activityListener = context
        } else {
            throw IllegalArgumentException("Activity should implement ${PrivacyMessageListener::class.java.name}")
        }
    }

    /**
     * Cancelling by back press or outside touch asks the host to retry.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onRetry()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, PrivacyStyles.DIALOG)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ConsentDialogBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * The fragment can outlive its view, so click listeners and the binding are dropped here to
     * avoid holding on to destroyed views.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        binding?.yesButton?.setOnClickListener(null)
        binding?.noButton?.setOnClickListener(null)
        binding?.submitButton?.setOnClickListener(null)
        binding?.link1?.setOnClickListener(null)
        binding?.link2?.setOnClickListener(null)
        binding?.closeButton?.setOnClickListener(null)

        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        activityListener = null
    }

    /**
     * Only for REQUEST_OPTIN_DETAILS, the display-data lock is marked done and then reserved again
     * under the same id, in that order.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (parcours == PrivacyParcours.REQUEST_OPTIN_DETAILS) {
            val displayDataLock = PrivacyManager.getInstance().lockDisplayDataService
            displayDataLock.done(userId = R.id.privacy_display_data_lock)
            displayDataLock.reserve(userId = R.id.privacy_display_data_lock)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.yesButton?.setOnClickListener { onYesClick(it) }
        binding?.noButton?.setOnClickListener { onNoClick(it) }
        binding?.submitButton?.setOnClickListener(closeClickListener)

        // This must run before the allow_close check below, since enableClose can override it to
        // true.
        isCancelable = PrivacyManager.getInstance().privacyConfiguration.isAllowCancelConsentRequest()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Throws if the dialog was not created with arguments, so instances should come from
        // newInstance.
        val args = requireArguments()
        session = args.getSerializableCompat("privacy_session", PrivacySession::class.java)
        optInData = args.getSerializableCompat("privacy_data_opt_in", PrivacyConsentConfig::class.java)
        parcours = args.getSerializableCompat("privacy_parcours", PrivacyParcours::class.java)
        initSwitchValue = args.getBoolean("init_switch_current_value")

        if (args.getBoolean("allow_close_dialog", false)) {
            enableClose()
        }
        val pseudo = session?.pseudo
        if (pseudo != null) {
            binding?.pseudoView?.text = pseudo
            binding?.pseudoView?.visibility = View.VISIBLE
        } else {
            binding?.pseudoView?.visibility = View.GONE
        }

        // Logs a view event whose value is the parcours name, or null when no parcours was passed.
        PrivacyManager.getInstance()
            .eventRepository
            .onEvent(
                event = Event.builder()
                    .setViewType()
                    .setKey(requireContext().getString(R.string.privacy_consents_dialog_page))
                    .setValue(parcours?.name)
                    .build()
            )

        // Each link is shown and wired only when its URL is non-empty; otherwise it is hidden and
        // has no click listener.
        val policyUrl = PrivacyViewModel.getDefaultPolicyUrl()
        if (!policyUrl.isNullOrEmpty()) {
            binding?.link1?.setOnClickListener {
                onPrivacyLinkClick(policyUrl, it)
            }
            binding?.link1?.visibility = View.VISIBLE
        } else {
            binding?.link1?.visibility = View.GONE
        }
        val termUrl = PrivacyViewModel.getDefaultTermsUrl()
        if (!termUrl.isNullOrEmpty()) {
            binding?.link2?.setOnClickListener {
                onSecondLinkClick(termUrl, it)
            }
            binding?.link2?.visibility = View.VISIBLE
        } else {
            binding?.link2?.visibility = View.GONE
        }


        // Runs last because it depends on session, optInData and parcours being read from the
        // arguments above.
        loadData()
    }

    /**
     * dismiss() does not trigger onCancel, so onRetry is called explicitly here to match the
     * cancel path.
     */
    private fun enableClose() {
        this@PrivacyConsentDialog.isCancelable = true
        binding?.closeButton?.setOnClickListener {
            dismiss()
            listener?.onRetry()
        }
        binding?.closeButton?.visibility = View.VISIBLE
    }

    /**
     * Every child of purposesList must contain a consentSwitch, or the !! throws.
     */
    private fun setAllChoices(choice: ConsentValue) {
        val list = binding?.purposesList ?: return

        for (i in 0 until list.childCount) {
            val view = list.getChildAt(i)
            val toggle = view.findViewById<ConsentChoiceSwitch>(R.id.consentSwitch)
            toggle!!.setChoice(choice)
        }
    }

    /**
     * On error the list and accept buttons are hidden and the close button is enabled, so even a
     * dialog configured as non-cancelable can be left.
     */
    private fun setErrorState(error: Boolean) {
        val b = binding ?: return
        b.privacyItemlistDataView.visibility = if (error) View.GONE else View.VISIBLE
        b.privacyItemlistConsentsAcceptWrapper.visibility = if (error) View.GONE else View.VISIBLE
        b.privacyItemlistError.visibility = if (error) View.VISIBLE else View.GONE

        if (error) {
            enableClose()
        }
    }

    private fun onNoClick(it: View) {
        setAllChoices(ConsentValue.NO)
        trackClick(it)
    }

    private fun onYesClick(it: View) {
        setAllChoices(ConsentValue.YES)
        trackClick(it)
    }

    private fun onPrivacyLinkClick(url: String, view: View) {
        trackClick(view)
        activityListener?.onMessage(url)
    }

    private fun onSecondLinkClick(url: String, view: View) {
        trackClick(view)

        activityListener?.onMessage(url)
    }

    /**
     * The label is the view's text, or the string "null" when the view is not a TextView; for
     * example, a Yes button under REQUEST_OPTIN_DETAILS logs "REQUEST_OPTIN_DETAILS:Yes".
     */
    private fun trackClick(view: View) {
        val label = (view as? TextView)?.text?.toString()
        PrivacyManager.getInstance()
            .eventRepository
            .onEvent(
                event = Event.builder()
                    .setUserActionType()
                    .setKey(requireContext().getString(R.string.privacy_consents_dialog_page))
                    .setValue("${parcours?.name}:$label")
                    .build()
            )
    }

    /**
     * A null config shows the error state. When withTitle is false, the title, header and footer
     * are all hidden, but the rows are still built.
     */
    private fun bindData(data: PrivacyConsentConfig?, withTitle: Boolean) {
        if (data == null) {
            setErrorState(true)
            return
        }

        val b = binding ?: return
        setErrorState(false)

        if (withTitle) {
            b.title.text = data.title ?: ""
            b.header.text = data.header ?: ""
            b.title.visibility = View.VISIBLE
            b.header.visibility = View.VISIBLE

            // The footer is shown only when it has text, so an empty footer leaves no blank space.
            binding?.footer?.let { footer ->
                if (data.footer.isNullOrEmpty()) {
                    footer.visibility = View.GONE
                } else {
                    footer.text = data.footer
                    footer.visibility = View.VISIBLE
                }
            }
        } else {
            b.title.visibility = View.GONE
            b.header.visibility = View.GONE
            b.footer.visibility = View.GONE
        }

        // Clearing first keeps repeated emissions from stacking duplicate rows.
        b.purposesList.removeAllViews()
        for (purpose in data.privacyPurposeList) {
            val view = PrivacyPurposeView(requireContext(), purpose, initSwitchValue)
            b.purposesList.addView(view)
        }
    }

    /**
     * Builds one answer per row in list order. The row tag must be a String consent type, or the
     * cast throws.
     */
    private fun onSubmitClick(view: View) {
        val answer = PrivacyDataAnswer()

        val container = binding?.purposesList
        if (container != null) {
            for (i in 0..<container.childCount) {
                val child = container.getChildAt(i)
                val switch = child.findViewById<ConsentChoiceSwitch>(R.id.consentSwitch)
                val value = switch!!.choice
                // every purpose must be answered before submitting
                if (value === ConsentValue.NEUTRAL) {
                    Toast.makeText(
                        context, getString(R.string.privacy_consents_error),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                val purpose = PrivacyPurpose()
                purpose.newValue = value === ConsentValue.YES
                purpose.typeConsent = switch.tag as String

                answer.privacyPurposeList.add(purpose)
            }
        }

        // Without a session nothing is submitted and the dialog stays open.
        val sessionVal = session ?: return
        val result = viewModel.submitAnswer(sessionVal, answer)
        // Every emission of the result reloads the cached service, refreshes the data service,
        // tracks the click, calls onClose and dismisses.
        result.observe(viewLifecycleOwner) {
            PrivacyServiceCache.getPrivacyService(sessionVal).load()
            PrivacyDataServiceHolder.dataService.refresh()
            trackClick(view)
            listener?.onClose()
            dismiss()
        }
    }

    /**
     * A null emission keeps the previous optInData but rebinds it without the title, and it shows
     * the error state if there was none. The listener still receives the raw value, including
     * null.
     */
    private fun onDataChanged(data: PrivacyConsentConfig?) {
        if (data != null) {
            optInData = data
        }
        bindData(optInData, data != null)
        listener?.onActionRequested(parcours, data)
    }

    /**
     * Preloaded data appears immediately without a title, and fresh data from the observer
     * replaces it. Without a session, only the preloaded data is shown.
     */
    private fun loadData() {
        val localData = optInData
        if (localData != null) {
            bindData(localData, false)
        }
        val sessionVal = session ?: return
        viewModel.observePrivacyStatus(sessionVal, parcours, 0L)
            .observe(viewLifecycleOwner, dataObserver)
    }

    companion object Factory {
        private val LOG = LoggerFactory.getLogger(PrivacyConsentDialog::class.java)

        /**
         * Creates the consent dialog.
         * @param session the session whose consents are shown
         * @return a new instance of the dialog
         */
        fun newInstance(
            session: PrivacySession?,
            parcours: PrivacyParcours,
            privacyDataResponse: PrivacyConsentConfig? = null,
            allowClose: Boolean = false,
            initSwitchWithCurrentVal: Boolean = false,
        ): PrivacyConsentDialog {
            // These keys must match those read in onViewCreated; a null session or config is
            // stored as is and read back as null.
            val fragment = PrivacyConsentDialog()
            val args = Bundle()
            args.putSerializable("privacy_session", session)
            args.putSerializable("privacy_parcours", parcours)
            args.putSerializable("privacy_data_opt_in", privacyDataResponse)
            args.putBoolean("allow_close_dialog", allowClose)
            args.putBoolean("init_switch_current_value", initSwitchWithCurrentVal)
            fragment.arguments = args
            return fragment
        }
    }
}
