/*
 * Shows a full-screen sheet that verifies a one-time SMS code before subscribing the selected
 * option for an authorized service access. newInstance stores the inputs as arguments, and
 * onViewCreated reads them, wires the buttons and starts listening for an SMS. Requesting a code
 * calls tviViewModel.checkOtp, whose offer picks the next step; submitting calls subscribeOption
 * and reports to the RetryListener. smsReceiver launches the Play services consent screen for a
 * matching SMS, and codes arriving through the activity-scoped smsViewModel are typed in by
 * SlowTextTyper.
 */
package app.tvi.dialog

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import app.account.extensions.getParcelableCompat
import app.activityhelper.ActivityHelper
import app.activityhelper.AnalyticsTracker
import app.activityhelper.GooglePlayHelper
import app.dialog.ConfirmDialog
import app.extension.ErrorMessages
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.StringResources
import app.model.ApiResult
import app.model.Outcome
import app.parc.error.TviError
import app.sheet.FullscreenBottomSheet
import app.tvi.SmsViewModel
import app.tvi.TviViewModel
import app.account3.AccountLineType
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOption
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.Gen8BaseActivity
import com.welvelia.android.gen8.core.app.notification.NotificationViewModel
import com.welvelia.android.gen8.core.model.TviServiceAccess
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@StabilityInferred(parameters = 0)
class OtpVerificationFragment : FullscreenBottomSheet() {
    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(OtpVerificationFragment::class.java)
        /**
         * Bundle keys shared by newInstance and extractBundleData; each value is written and read
         * with the same constant.
         */
        private const val ARG_SERVICE_ACCESS = "bkp.tsaa"
        private const val ARG_META_OPTION = "bkp.mo"
        private const val ARG_SELECTED_OPTION = "bkp.so"
        private const val ARG_MSISDN = "bks.m"

        /**
         * Keeps all four values in the arguments Bundle, which the framework restores when it
         * recreates the fragment; the listener is not included and must be set separately.
         */
        fun newInstance(
            tviServiceAccessAuthorized: TviServiceAccess.Authorized,
            metaOption: TviMetaOption,
            selectedOption: TviOption,
            msisdn: String
        ): OtpVerificationFragment {
            val fragment = OtpVerificationFragment()
            val args = Bundle()
            args.putParcelable(ARG_SERVICE_ACCESS, tviServiceAccessAuthorized)
            args.putParcelable(ARG_META_OPTION, metaOption)
            args.putParcelable(ARG_SELECTED_OPTION, selectedOption)
            args.putString(ARG_MSISDN, msisdn)
            fragment.arguments = args
            return fragment
        }
    }

    // M A R K: dependency injection
    private val tviViewModel: TviViewModel by viewModels { TviViewModel.factory }

    // M A R K: properties
    private var serviceAccess: TviServiceAccess.Authorized? = null
    /**
     * Copied from the arguments by extractBundleData; submitOtp sends metaOption's id and
     * selectedOption's code along with the entered code.
     */
    private var metaOption: TviMetaOption? = null
    private var selectedOption: TviOption? = null
    private var msisdn: String? = null
    /**
     * Told onRetry after a successful subscription and onHide when a request fails in a way the
     * sheet does not handle itself.
     */
    private var listener: RetryListener? = null
    // W A R N I N G: shared viewmodel
    private val smsViewModel: SmsViewModel by viewModels(ownerProducer = { requireActivity() }) { SmsViewModel.factory }
    /**
     * Activity-scoped like smsViewModel; requestOtp posts server error messages here instead of
     * showing them in this sheet's views.
     */
    private val notificationViewModel: NotificationViewModel by viewModels(ownerProducer = { requireActivity() }) { NotificationViewModel.factory }
    /**
     * Stream for the current SMS attempt; startSmsRetriever removes its observers before replacing
     * it, so repeated attempts do not stack callbacks.
     */
    private var smsLiveData: LiveData<SmsViewModel.SmsResult>? = null

    // M A R K: views
    private var resendButton: Button? = null
    private var submitButton: Button? = null
    private var progressBar: ProgressBar? = null
    private var supportButton: Button? = null
    private var closeButton: Button? = null
    private var otpInput: EditText? = null
    private var titleView: TextView? = null
    private var phoneView: TextView? = null
    private var loadingContainer: View? = null
    private var errorView: TextView? = null
    private var loadingBar: ProgressBar? = null
    private var contentLayout: ConstraintLayout? = null
    private var consentGroup: Group? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutResources.fragment_tvi_otp, container, false)
    }

    /**
     * Hides the keyboard for whichever activity view still has focus, then removes smsReceiver,
     * which is registered on the activity and would otherwise outlive this view. The same Play
     * services and isSmsEnabled check as in startSmsRetriever gates the attempt, and any exception
     * from unregistering is ignored.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (activity != null) {
            val view = activity?.currentFocus
            if (view != null) {
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        // M A R K: unregister a broadcast receiver !
        val context = requireContext()
        if (GooglePlayHelper.isGooglePlayAvailable(context) && smsViewModel.isSmsEnabled) {
            try {
                activity?.unregisterReceiver(smsReceiver)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * extractBundleData must run before showServiceInfo and the title text, which read its fields;
     * startSmsRetriever runs last with first = true, so nothing is unregistered on this first
     * setup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        resendButton = view.findViewById(Ids.resend_button)
        submitButton = view.findViewById(Ids.submit_button)
        progressBar = view.findViewById(Ids.progress_bar)
        supportButton = view.findViewById(Ids.support_button)
        closeButton = view.findViewById(Ids.close_button)
        otpInput = view.findViewById(Ids.otp_input)
        titleView = view.findViewById(Ids.title_view)
        phoneView = view.findViewById(Ids.phone_view)
        loadingContainer = view.findViewById(Ids.loading_container)
        errorView = view.findViewById(Ids.error_view)
        loadingBar = view.findViewById(Ids.loading_bar)
        contentLayout = view.findViewById(Ids.content_layout)

        // The button held in resendButton only closes the sheet; requesting a code is bound to
        // submitButton, and sending the typed code is bound to closeButton.
        resendButton?.setOnClickListener {
            dismiss()
        }
        submitButton?.setOnClickListener {
            requestOtp()
        }
        supportButton?.setOnClickListener {
            openSupportLink()
            dismiss()
        }
        closeButton?.setOnClickListener {
            submitOtp(otpInput?.text.toString())
        }

        // monitoring
        AnalyticsTracker.trackUserAction(getString(StringResources.gen8_analytics_view_tvi_otp_verification))
        extractBundleData()
        showServiceInfo()
        titleView?.text = getString(StringResources.tvi_otp_description, msisdn)
        val serviceAccess = serviceAccess
        if (serviceAccess != null) {
            if (serviceAccess.selectedAccountLine.type == AccountLineType.Mobile) {
                consentGroup?.makeGone()
            } else {
                consentGroup?.makeVisible()
            }
        }
        startSmsRetriever()
    }

    /**
     * Does nothing without serviceAccess; otherwise shows loadingContainer and fills phoneView
     * with the title the service access builds.
     */
    private fun showServiceInfo() {
        val serviceAccess = serviceAccess
        if (serviceAccess != null) {
            loadingContainer?.makeVisible()
            phoneView?.text = serviceAccess.buildTitle(requireContext())
        }
    }

    /**
     * Reads each value only when its key is present, so an absent argument leaves its field null;
     * getParcelableCompat is given each expected class.
     */
    private fun extractBundleData() {
        val bundle = requireArguments()
        if (bundle.containsKey(ARG_SERVICE_ACCESS)) {
            serviceAccess = bundle.getParcelableCompat(ARG_SERVICE_ACCESS, TviServiceAccess.Authorized::class.java)
        }
        if (bundle.containsKey(ARG_META_OPTION)) {
            this.metaOption = bundle.getParcelableCompat(ARG_META_OPTION, TviMetaOption::class.java)
        }
        if (bundle.containsKey(ARG_SELECTED_OPTION)) {
            this.selectedOption = bundle.getParcelableCompat(ARG_SELECTED_OPTION, TviOption::class.java)
        }
        if (bundle.containsKey(ARG_MSISDN)) {
            this.msisdn = bundle.getString(ARG_MSISDN)
        }
    }

    /**
     * Leaves the loading state: hides loadingBar and shows the buttons and content again;
     * submitOtp calls it after an invalid code so the user can retry.
     */
    private fun hideLoadingViews() {
        loadingBar?.makeGone()
        closeButton?.makeVisible()
        resendButton?.makeVisible()
        contentLayout?.makeVisible()
    }

    /**
     * Enters the loading state while a subscription request runs: shows loadingBar and hides the
     * buttons and content with makeInvisible.
     */
    private fun hideErrorViews() {
        loadingBar?.makeVisible()
        closeButton?.makeInvisible()
        resendButton?.makeInvisible()
        contentLayout?.makeInvisible()
    }

    /**
     * Starts one SMS user consent attempt, or returns at once when Play services is unavailable or
     * isSmsEnabled is false. It re-creates the result observer, asks Play services to watch for an
     * SMS from smsSenderId and registers smsReceiver on the activity; repeat calls pass first =
     * false to remove the earlier registration so the receiver is not registered twice.
     */
    private fun startSmsRetriever(first: Boolean = true) {
        val context = requireContext()
        if (!GooglePlayHelper.isGooglePlayAvailable(context) || !smsViewModel.isSmsEnabled) {
            return
        }
        // M A R K: Sms listener initialization
        if (!first) {
            requireActivity().unregisterReceiver(smsReceiver)
        }
        smsLiveData?.removeObservers(viewLifecycleOwner)
        smsLiveData = smsViewModel.resetSmsResult()
        // Observed with the view lifecycle, so callbacks stop once the view is destroyed.
        // SMS_RECEIVED only announces the message and focuses the input; OTP_RECEIVED carries a
        // code in value that is typed into the field; other types are ignored.
        smsLiveData!!.observe(viewLifecycleOwner) { otpResult ->
            when (otpResult.type) {
                SmsViewModel.SmsResult.Type.SMS_RECEIVED -> {
                    val message = getString(StringResources.tvi_otp_sms_received)
                    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
                    otpInput?.requestFocus()
                }
                SmsViewModel.SmsResult.Type.OTP_RECEIVED -> {
                    startTypingAnimation(otpResult.value)
                }
                else -> {}
            }
        }
        // M A R K: Get an instance of SmsRetrieverClient, used to start listening for a matching
        // SMS message.
        val client = SmsRetriever.getClient(requireActivity())

        // M A R K: Starts the SMS user consent flow. The matching SMS message will be sent via a
        // Broadcast Intent with action SmsRetriever#SMS_RETRIEVED_ACTION.
        client.startSmsUserConsent(smsViewModel.smsSenderId)
        // Registered on the activity, so it must be unregistered explicitly; onDestroyView does
        // that.
        // Only a sender holding SmsRetriever.SEND_PERMISSION (Play services) can reach it.
        ContextCompat.registerReceiver(requireActivity(), smsReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
            SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED)
    }

    // M A R K: Broadcast receiver launching the SMS user consent screen once a matching SMS is retrieved.
    private val smsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Ignores broadcasts with another action, no extras or no status. Only
        // CommonStatusCodes.SUCCESS is acted on: its extras hold a consent intent, which the host
        // activity's smsConsentLauncher starts so the user can allow reading that message; other
        // codes, such as a timeout, are dropped.
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                if (extras != null) {
                    val smsRetrieverStatus = extras.getParcelableCompat(SmsRetriever.EXTRA_STATUS, Status::class.java)
                    if (smsRetrieverStatus != null) {
                        when (smsRetrieverStatus.statusCode) {
                            CommonStatusCodes.SUCCESS -> {
                                val consentIntent = extras.getParcelableCompat(SmsRetriever.EXTRA_CONSENT_INTENT, Intent::class.java)
                                // If no activity handles the consent intent, the exception is
                                // swallowed and the code must be typed by hand.
                                try {
                                    (requireActivity() as Gen8BaseActivity).smsConsentLauncher.launch(consentIntent!!)
                                } catch (e: ActivityNotFoundException) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Null or empty codes are skipped; otherwise SlowTextTyper fills otpInput from its own thread
     * one character at a time instead of all at once.
     */
    private fun startTypingAnimation(str: String?) {
        if (!TextUtils.isEmpty(str)) {
            val slowTextTyper = SlowTextTyper(str!!, this)
            slowTextTyper.start()
        }
    }

    /**
     * Opens the security URL from the application's feature config in a custom tab; nothing opens
     * when no URL is configured.
     */
    private fun openSupportLink() {
        val url = (activity?.application as Gen8Application).getFeatureConfig().getSecurityUrl()
        if (url != null) {
            ActivityHelper.openCustomTab(requireActivity(), url)
        }
    }

    /**
     * Restarts SMS listening, swaps the submit button for a spinner, clears input and error, then
     * asks tviViewModel.checkOtp for the customer offer. A secured offer with an empty msisdn
     * shows the no-line dialog, a secured one with a number focuses the input to await the code,
     * and an unsecured one asks for confirmation without a code.
     */
    private fun requestOtp() {
        // start the sms retriever
        // launch the service to send the OTP
        startSmsRetriever(false)
        submitButton?.makeInvisible()
        progressBar?.makeVisible()
        otpInput?.text?.clear()
        errorView?.makeInvisible()
        val serviceAccess = serviceAccess
        if (serviceAccess != null) {
            val liveData = tviViewModel.checkOtp(serviceAccess)
            liveData.observe(viewLifecycleOwner) { outcome ->
                submitButton?.makeVisible()
                progressBar?.makeGone()
                if (outcome is Outcome.Success) {
                    val customerOffer = outcome.value
                    if (customerOffer.isSecured && customerOffer.msisdn.isEmpty()) {
                        showCancelDialog()
                    } else if (customerOffer.isSecured) {
                        otpInput?.requestFocus()
                    } else {
                        showConfirmDialog()
                    }
                } else if (outcome is Outcome.Failure) {
                    val error = outcome.error
                    // A server error is posted to the activity's notification model and the sheet
                    // stays open for another try; any other failure tells the listener onHide and
                    // closes.
                    if (error is ApiResult.WsError) {
                        val wsError = error.wsError
                        notificationViewModel.postError(ErrorMessages.getErrorMessage(wsError, resources))
                    } else {
                        listener?.onHide()
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * Used when a secured offer has no phone number. Both buttons dismiss this fragment; OK,
     * labelled with the emergency number text, first opens the support link.
     */
    private fun showCancelDialog() {
        val dialog = ConfirmDialog.FACTORY.createOkCancel(requireContext(),
            getString(StringResources.tvi_otp_fragment_title),
            getString(StringResources.tvi_error_otp_no_line),
            getString(StringResources.tvi_otp_emergency_phone_number),
            getString(StringResources.close))
        dialog.setListener(object : ConfirmDialog.ConfirmListener {
            override fun onOkButton() {
                openSupportLink()
                this@OtpVerificationFragment.dismiss()
            }

            override fun onCancelButton() {
                this@OtpVerificationFragment.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Used when the offer is not secured: confirming calls submitOtp with an empty string as the
     * code; cancelling closes the sheet.
     */
    private fun showConfirmDialog() {
        val dialog = ConfirmDialog.FACTORY.createOkCancel(
            requireContext(),
            getString(StringResources.tvi_otp_fragment_title),
            getString(StringResources.tvi_otp_secured_transaction_message),
            getString(StringResources.confirm),
            getString(StringResources.cancel))
        dialog.setListener(object : ConfirmDialog.ConfirmListener {
            override fun onOkButton() {
                submitOtp("")
            }

            override fun onCancelButton() {
                this@OtpVerificationFragment.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Switches to the loading state, records the subscription in analytics and calls
     * subscribeOption. Success tells the listener onRetry and closes; a WsError holding
     * TviError.InvalidOtpCodeError restores the form and shows errorView so the user can type
     * again; any other failure calls onHide and closes.
     */
    private fun submitOtp(otp: String) {
        hideErrorViews()
        val serviceAccess = serviceAccess
        val metaOption = metaOption
        val option = selectedOption
        // No request is made unless all three arguments were provided.
        if (serviceAccess != null && metaOption != null && option != null) {
            AnalyticsTracker.trackOptionSubscription(requireContext(), metaOption, option)
            val liveData = tviViewModel.subscribeOption(serviceAccess, metaOption.id, option.code,
                otp)
            liveData.observe(viewLifecycleOwner) { outcome ->
                if (outcome is Outcome.Success) {
                    getListener()?.onRetry()
                    this@OtpVerificationFragment.dismiss()
                } else if (outcome is Outcome.Failure) {
                    val error = outcome.error
                    if (error is ApiResult.WsError && error.wsError is TviError.InvalidOtpCodeError) {
                        hideLoadingViews()
                        errorView?.makeVisible()
                    } else {
                        getListener()?.onHide()
                        this@OtpVerificationFragment.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Read by SlowTextTyper from its worker thread, which touches the returned view only inside
     * runOnUiThread.
     */
    internal fun getOtpInput(): EditText? {
        return otpInput
    }

    fun getListener(): RetryListener? {
        return listener
    }

    /**
     * The listener is a plain field, not an argument, so a fragment recreated by the framework has
     * none until the host sets it again.
     */
    fun setListener(listener: RetryListener?) {
        this.listener = listener
    }
}
