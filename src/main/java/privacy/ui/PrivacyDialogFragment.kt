/*
 * Shows a title-less consent dialog that starts with the opt-out parcours, then the opt-in-all
 * parcours, taken from the consent configs in its arguments, or else observes the view model's
 * privacy status for the session. newInstance packs the arguments; onAttach binds the host's
 * listeners; onViewCreated reads the arguments, wires the policy and terms links and calls
 * showInitialState. Accept and refuse submit purpose choices, then handleParcoursResult either
 * moves from opt-out to opt-in-all or closes. Closing and cancelling both call done and then
 * reserve on the display lock service for the privacy dialog id, and each parcours shown and each
 * tracked click sends an event.
 */
package privacy.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.account.extensions.getSerializableCompat
import app.privacy.consents.PrivacyConsentDialog
import com.dalrera.android.services.common.api.data.Event
import databinding.FragmentPrivacyDialogBinding
import privacy.ConsentIds
import dalrera.privacy.ConsentStrings
import privacy.ConsentStyles
import dalrera.privacy.PrivacyManager
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyParcours
import privacy.model.PrivacySession
import org.slf4j.LoggerFactory

internal open class PrivacyDialogFragment : DialogFragment() {

    /**
     * Starts non-cancelable; onViewCreated replaces this with the value from the privacy
     * configuration.
     */
    init {
        isCancelable = false
    }

    /**
     * callbacks will be resolved on attaching this fragment to the caller
     */
    private var callbacks: PrivacyScreenListener? = null

    /**
     * callbacks will be resolved on attaching this fragment to the caller
     */
    private var linkListener: PrivacyMessageListener? = null

    /**
     * session of data to be handled
     */
    private var session: PrivacySession? = null

    /**
     * parcours currently displayed or set to be displayed
     */
    private var parcours: PrivacyParcours? = null

    /**
     * name of the application
     */
    private var appName: String? = null

    /**
     * resource id of the image to be displayed
     */
    private var imageRes: Int? = null

    /**
     * Non-null only between onCreateView and onDestroyView, so every view access goes through a
     * safe call.
     */
    private var binding: FragmentPrivacyDialogBinding? = null

    /**
     * creation parameters
     */
    private var optOutResponse: PrivacyConsentConfig? = null
    private var optInResponse: PrivacyConsentConfig? = null

    /**
     * Scoped to this fragment, but built with the host activity's default factory.
     */
    private val viewModel by viewModels<PrivacyViewModel> { requireActivity().defaultViewModelProviderFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Style is set here, before the dialog itself is created.
        setStyle(STYLE_NO_TITLE, ConsentStyles.dialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val b = FragmentPrivacyDialogBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The screen listener is optional, but the message listener is required: attaching to a
        // context that lacks it throws, so the host must implement PrivacyMessageListener.
        if (context is PrivacyScreenListener) {
            this.callbacks = context
        }

        if (context is PrivacyMessageListener) {
            this.linkListener = context
        } else {
            throw IllegalArgumentException("Activity should implement " + PrivacyMessageListener::class.java.name)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val b = binding
        if (b != null) {
            // Drops the link and manage click listeners before the binding is released.
            b.firstLinkView.setOnClickListener(null)
            b.secondLinkView.setOnClickListener(null)
            b.manageButton.setOnClickListener(null)
        }
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that no callback reaches a host the fragment no longer belongs to.
        this.callbacks = null
        this.linkListener = null
    }

    override fun onCancel(dialog: DialogInterface) {
        // Reachable only when the configuration allowed cancelling. It tells the host to retry
        // instead of close, then releases and re-reserves the display lock just as closeAndTrack
        // does.
        super.onCancel(dialog)
        callbacks?.onRetry()
        PrivacyManager.getInstance().lockDisplayDataService.apply {
            done(userId = ConsentIds.privacyDialog)
            reserve(userId = ConsentIds.privacyDialog)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // get require data ...
        val configuration = PrivacyManager.getInstance().privacyConfiguration
        // Overrides the false set in init.
        isCancelable = configuration.isAllowCancelConsentRequest()

        val arguments = requireArguments()
        // These keys must match the ones written in newInstance.
        this.session = arguments.getSerializableCompat("privacy_session", PrivacySession::class.java)
        this.optInResponse = arguments.getSerializableCompat("privacy_data_opt_in", PrivacyConsentConfig::class.java)
        this.optOutResponse = arguments.getSerializableCompat("privacy_data_opt_out", PrivacyConsentConfig::class.java)
        this.parcours = arguments.getSerializableCompat("privacy_parcours", PrivacyParcours::class.java)
        this.appName = arguments.getString("privacy_app_name")
        // no image when the caller did not give one
        this.imageRes = if (arguments.containsKey("privacy_image_res")) arguments.getInt("privacy_image_res") else null

        // set click callbacks
        val firstLink = PrivacyViewModel.getDefaultPolicyUrl()
        // A link is hidden when its URL is null or empty, so the host is never sent an empty URL.
        if (!firstLink.isNullOrEmpty()) {
            binding?.firstLinkView?.setOnClickListener { view -> onFirstLinkClick(firstLink, view) }
            binding?.firstLinkView?.visibility = View.VISIBLE
        } else {
            binding?.firstLinkView?.visibility = View.GONE
        }
        val secondLink = PrivacyViewModel.getDefaultTermsUrl()
        if (!secondLink.isNullOrEmpty()) {
            binding?.secondLinkView?.setOnClickListener { view -> onSecondLinkClick(secondLink, view) }
            binding?.secondLinkView?.visibility = View.VISIBLE
        } else {
            binding?.secondLinkView?.visibility = View.GONE
        }

        // Must run after the arguments are read, because the choice of parcours depends on them.
        showInitialState()
    }

    /**
     * callback for handling parcours completion result
     */
    private fun handleParcoursResult(parcours: PrivacyParcours?, privacyDataResponse: PrivacyConsentConfig?) {

        // do we have to 'fallback' on opt-in parcours ?
        val optIn = optInResponse
        // Falls back at most once. For example, with both configs holding questions, accepting or
        // refusing the opt-out screen shows opt-in-all; a second click there reaches this check
        // with REQUEST_OPTIN_ALL and closes.
        val firstFallBackToOptIn = parcours == PrivacyParcours.REQUEST_OPTOUT
            && optIn != null
            && optIn.hasConsentQuestions()

        if (firstFallBackToOptIn) {
            showParcours(PrivacyParcours.REQUEST_OPTIN_ALL, optIn!!)
        } else {
            closeAndTrack()
        }
    }

    /**
     * Tells the host the dialog closed and hands the display lock back by calling done and then
     * reserve.
     */
    private fun closeAndTrack() {
        callbacks?.onClose()
        PrivacyManager.getInstance().lockDisplayDataService.apply {
            done(userId = ConsentIds.privacyDialog)
            reserve(userId = ConsentIds.privacyDialog)
        }
        dismiss()
    }

    private fun trackClick(view: View?) {
        // The event value is "parcours name:link text". A view that is not a TextView gives null
        // text, which interpolates as "null".
        val linkText = (view as? TextView)?.text?.toString()
        PrivacyManager.getInstance().eventRepository.onEvent(
            Event.builder()
                .setUserActionType()
                .setKey(requireContext().getString(ConsentStrings.trackingCategory))
                .setValue("${parcours?.name}:$linkText")
                .build()
        )
    }

    /**
     * callbacks waiting for data coming from the service, and will trigger the
     * display of different parcours according to these data
     */
    private val dataObserver = Observer<PrivacyConsentConfig?> { privacyConsentConfig ->
        if (parcours != null && privacyConsentConfig != null && privacyConsentConfig.hasConsentQuestions()) {
            // A parcours is shown only if one is already set and the emitted config has questions.
            // The host is told on every emission, even a null one.
            showParcours(parcours!!, privacyConsentConfig)
        }
        callbacks?.onActionRequested(parcours, privacyConsentConfig)
    }

    /** CallBack Clicks */
    private fun onFirstLinkClick(url: String, view: View) {
        trackClick(view)
        linkListener?.onMessage(url)
    }

    private fun onSecondLinkClick(url: String, view: View) {
        trackClick(view)
        linkListener?.onMessage(url)
    }

    private fun showInitialState() {
        // Opt-out takes precedence over opt-in. The view model is observed only when neither
        // config has questions.
        if (optOutResponse?.hasConsentQuestions() == true) {
            showParcours(PrivacyParcours.REQUEST_OPTOUT, optOutResponse!!)
            return
        }

        if (optInResponse?.hasConsentQuestions() == true) {
            showParcours(PrivacyParcours.REQUEST_OPTIN_ALL, optInResponse!!)
            return
        }

        // With no session, nothing is observed and the dialog shows no parcours.
        session?.let { s ->
            viewModel.observePrivacyStatus(s, parcours).observe(viewLifecycleOwner, dataObserver)
        }
    }

    private fun showParcours(parcours: PrivacyParcours, data: PrivacyConsentConfig) {
        this.binding?.apply {
            // Opt-out hides refuse and manage, leaving only accept. Opt-in-all and every other
            // parcours show all three buttons; their manage handlers differ only in name.
            when (parcours) {
                PrivacyParcours.REQUEST_OPTOUT -> {
                    refuseButton.visibility = View.GONE
                    acceptButton.text = getString(ConsentStrings.optOutAcceptLabel)
                    manageButton.visibility = View.GONE
                }
                PrivacyParcours.REQUEST_OPTIN_ALL -> {
                    refuseButton.visibility = View.VISIBLE
                    acceptButton.text = getString(ConsentStrings.optInAcceptLabel)
                    manageButton.visibility = View.VISIBLE
                    manageButton.setOnClickListener(::onManageClick)
                }
                else -> {
                    refuseButton.visibility = View.VISIBLE
                    acceptButton.text = getString(ConsentStrings.optInAcceptLabel)
                    manageButton.visibility = View.VISIBLE
                    manageButton.setOnClickListener(::onManageClickDefault)
                }
            }
            // Records the parcours on screen. Tracking and the fallback check read it, and it is
            // not updated if the binding is gone.
            this@PrivacyDialogFragment.parcours = parcours

            // The header image is hidden when no image resource was passed.
            imageRes?.let { res -> headerImage.setImageResource(res) } ?: run { headerImage.visibility = View.GONE }
            session?.pseudo?.let { pseudo ->
                pseudoText.text = pseudo
                pseudoText.visibility = View.VISIBLE
            } ?: run { pseudoText.visibility = View.GONE }
            appNameText.text = getString(ConsentStrings.appNameMessage, appName)
            titleText.text = data.title ?: ""
            messageText.text = data.header ?: ""
            messageText.movementMethod = ScrollingMovementMethod()
            // The listeners capture this call's parcours and data, so handleParcoursResult sees
            // the parcours that was on screen when clicked.
            acceptButton.setOnClickListener { view -> onOptInClick(parcours, data, view) }
            refuseButton.setOnClickListener { view -> onOptOutClick(parcours, data, view) }
        }
        // Sends a view event keyed by the tracking category, with the stored parcours name as
        // value.
        PrivacyManager.getInstance().eventRepository.onEvent(
            Event.builder()
                .setViewType()
                .setKey(requireContext().getString(ConsentStrings.trackingCategory))
                .setValue(this.parcours?.name)
                .build()
        )
    }

    /**
     * Opens the details dialog through the parent fragment manager, then dismisses this one, so
     * the details dialog outlives it.
     */
    private fun onManageClickDefault(view: View) {
        showDetailsDialog()
        trackClick(view)
        dismiss()
    }

    /** Callback on details actions*/
    private fun onManageClick(view: View) {
        // Same steps as onManageClickDefault: details dialog, click tracking, dismiss.
        showDetailsDialog()
        trackClick(view)
        dismiss()
    }

    private fun onOptInClick(parcours: PrivacyParcours, data: PrivacyConsentConfig, view: View) {
        // Choices are submitted and tracked only when there is a session, but handleParcoursResult
        // runs either way.
        session?.let { s ->
            viewModel.submitPurposeChoices(s, data.privacyPurposeList, true)
            trackClick(view)
        }
        // Passing the parcours that was clicked decides between the opt-in fallback and closing.
        handleParcoursResult(parcours, data)
    }

    private fun onOptOutClick(parcours: PrivacyParcours, data: PrivacyConsentConfig, view: View) {
        session?.let { s ->
            viewModel.submitPurposeChoices(s, data.privacyPurposeList, false)
            trackClick(view)
        }
        handleParcoursResult(parcours, data)
    }

    private fun showDetailsDialog() {
        // The details dialog always gets the opt-in config, whichever parcours is on screen, and
        // the host is then told the state moved to details.
        PrivacyConsentDialog.newInstance(
            session, PrivacyParcours.REQUEST_OPTIN_DETAILS,
            optInResponse
        ).show(this.parentFragmentManager, "privacy_item_list_dialog")
        this@PrivacyDialogFragment.callbacks?.onStateChanged(
            PrivacyParcours.REQUEST_OPTIN_DETAILS
        )
    }

    companion object Factory {

        private val LOG = LoggerFactory.getLogger(PrivacyDialogFragment::class.java)

        /**
         * Create a new instance of this fragment
         */
        fun newInstance(
            session: PrivacySession,
            parcours: PrivacyParcours?,
            optOutResponse: PrivacyConsentConfig?,
            optInResponse: PrivacyConsentConfig?,
            appName: String,
            imageRes: Int?
        ): PrivacyDialogFragment {
            val fragment = PrivacyDialogFragment()
            // Serializable values may be null here; onViewCreated reads them back as nullable.
            fragment.arguments = Bundle().apply {
                putSerializable("privacy_session", session)
                putSerializable("privacy_parcours", parcours)
                putSerializable("privacy_data_opt_in", optInResponse)
                putSerializable("privacy_data_opt_out", optOutResponse)
                putString("privacy_app_name", appName)
                // The image id is stored only when present, which is why onViewCreated checks
                // containsKey instead of reading a default 0.
                imageRes?.let {
                    putInt("privacy_image_res", imageRes)
                }
            }
            return fragment
        }
    }
}
