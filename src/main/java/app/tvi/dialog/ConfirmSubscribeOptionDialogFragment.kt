/*
 * A bottom sheet that asks the user to confirm subscribing to one chosen option and then runs the
 * subscription through TviViewModel. build() packs the access, meta option and chosen option into
 * the fragment arguments, and onViewCreated reads them back before it fills the title, access
 * name, prices, impacts and waiver. Tapping confirm swaps the button for a progress bar. The sheet
 * then either subscribes at once or, when forceToCheckout is set, first runs an OTP check, which
 * can lead to an info dialog, an OTP verification dialog or the subscription. Each outcome goes to
 * the optional ConfirmationListener as onConfirm or onCancel, and the sheet usually dismisses
 * itself.
 */
package app.tvi.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.R
import app.account.extensions.getParcelableCompat
import app.activityhelper.ActivityHelper
import app.activityhelper.AnalyticsTracker
import app.dialog.ConfirmDialog
import app.extension.addStrikeThrough
import app.extension.getErrorMessage
import app.extension.getImpactsText
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.extension.setNormal
import app.sheet.FullscreenBottomSheet
import app.tvi.TviViewModel
import app.tvi.pricing.PriceFormatter
import app.viewbinding.ConfirmSubscribeOptionDialogBinding
import app.model.ApiResult
import app.model.Outcome
import app.parc.error.TviError
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOption
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.app.notification.NotificationViewModel
import com.welvelia.android.gen8.core.model.TviServiceAccess
import org.slf4j.LoggerFactory

/*
 *
 * Confirmation dialog for subscribing to a TVI option
 *
 */
class ConfirmSubscribeOptionDialogFragment : FullscreenBottomSheet() {

    companion object {

        private val LOG = LoggerFactory.getLogger(ConfirmSubscribeOptionDialogFragment::class.java)

        /**
         * Stores the three parcelables under the same keys that extractBundleData reads, so the
         * values come back after the fragment is recreated.
         */
        fun build(
            tviServiceAccessAuthorized: TviServiceAccess.Authorized, metaOption: TviMetaOption,
            selectedOption: TviOption
        ): ConfirmSubscribeOptionDialogFragment {
            val instance = ConfirmSubscribeOptionDialogFragment()
            val args =
                Bundle().apply {
                    putParcelable("bkp.tsaa", tviServiceAccessAuthorized)
                    putParcelable("bkp.mo", metaOption)
                    putParcelable("bkp.so", selectedOption)
                }

            instance.arguments = args

            return instance
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws a NullPointerException through the !! below.
     */
    private var _binding: ConfirmSubscribeOptionDialogBinding? = null

    private val binding get() = _binding!!

    /**
     * Scoped to this fragment and created by the view model's own factory.
     */
    private val viewModel by
        viewModels<TviViewModel> {
            TviViewModel.factory
        }

    /**
     * Scoped to the hosting activity, so error notifications posted here reach observers outside
     * this sheet.
     */
    private val notificationViewModel by
        viewModels<NotificationViewModel>(ownerProducer = { requireActivity() }) {
            NotificationViewModel.factory
        }

    /**
     * Notified when the subscription is confirmed or cancelled
     */
    private var listener: ConfirmationListener? = null

    /**
     * These three fields start null and are filled by extractBundleData; a missing argument key
     * leaves its field null, and the methods that need it then return early.
     */
    private var authorizedAccess: TviServiceAccess.Authorized? = null

    private var metaOption: TviMetaOption? = null

    private var selectedOption: TviOption? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ConfirmSubscribeOptionDialogBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped to stop holding the
        // destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.confirmSubscribeOptionDialogCloseButton.setOnClickListener {
            dismiss()
        }

        binding.confirmSubscribeOptionDialogWaiver.setNormal()
        AnalyticsTracker.trackScreen(getString(R.string.gen8_analytics_screen_view_tvi_option_subscribe))
        // Has to run before the two bind calls, which read the fields it sets and would otherwise
        // bind nothing.
        extractBundleData()

        bindAccessName()
        bindOptionDetails()
    }

    private fun bindOptionDetails() {
        // If either value is missing, nothing is bound and the confirm button never gets a click
        // listener.
        val metaOption = metaOption ?: return
        val option = selectedOption ?: return

        binding.confirmSubscribeOptionDialogTitle.text = metaOption.name
        bindPrices(metaOption, option)
        bindImpacts(metaOption)

        // The waiver is shown only for retainable options, and the terms link only when a cgvUrl
        // is also present.
        if (metaOption.retainable) {
            binding.confirmSubscribeOptionDialogWaiver.makeVisible()

            val cgvUrl = metaOption.cgvUrl
            if (cgvUrl != null) {
                binding.confirmSubscribeOptionDialogCgvLink.makeVisible()
                binding.confirmSubscribeOptionDialogCgvLink.paint.isUnderlineText = true
                binding.confirmSubscribeOptionDialogCgvLink.setOnClickListener {
                    ActivityHelper.openUrl(requireActivity(), cgvUrl)
                }
            }
        }

        // showProgress hides the button so it cannot be tapped again during a request; paths that
        // keep the sheet open call showConfirmButton to restore it.
        binding.confirmSubscribeOptionDialogConfirmButton.setOnClickListener {
            showProgress()

            // Options flagged forceToCheckout go through the OTP check first; the others subscribe
            // at once with a null msisdn.
            if (metaOption.forceToCheckout) {
                subscribeOption(metaOption, option)
            } else {
                observeSubscription(metaOption, option, null)
            }
        }
    }

    private fun bindImpacts(metaOption: TviMetaOption) {
        // A null impacts text hides the impacts view entirely.
        val impactsText = metaOption.getImpactsText(resources)
        if (impactsText != null) {
            binding.confirmSubscribeOptionDialogImpacts.text = impactsText
            binding.confirmSubscribeOptionDialogImpacts.makeVisible()
        } else {
            binding.confirmSubscribeOptionDialogImpacts.makeGone()
        }
    }

    private fun bindAccessName() {
        val access = authorizedAccess
        if (access != null) {
            binding.confirmSubscribeOptionDialogAccessName.text = access.buildTitle(requireContext())
        }
    }

    private fun extractBundleData() {
        // Throws IllegalStateException if the fragment was created without arguments, that is, not
        // through build().
        val bundle = requireArguments()
        if (bundle.containsKey("bkp.tsaa")) {
            authorizedAccess =
                bundle.getParcelableCompat("bkp.tsaa", TviServiceAccess.Authorized::class.java)
        }
        if (bundle.containsKey("bkp.mo")) {
            metaOption = bundle.getParcelableCompat("bkp.mo", TviMetaOption::class.java)
        }
        if (bundle.containsKey("bkp.so")) {
            selectedOption = bundle.getParcelableCompat("bkp.so", TviOption::class.java)
        }
    }

    private fun bindPrices(metaOption: TviMetaOption, option: TviOption) {
        val priceFormatter = PriceFormatter
        // The commitment line is shown only when the formatter returns text for this option and
        // its retainable flag.
        val retainableOption = priceFormatter.getRetainableOption(option, metaOption.retainable)
        if (retainableOption != null) {
            binding.confirmSubscribeOptionDialogStarterOptionCommitment.text = retainableOption
            binding.confirmSubscribeOptionDialogStarterOptionCommitment.makeVisible()
        } else {
            binding.confirmSubscribeOptionDialogStarterOptionCommitment.makeGone()
        }

        // The list price is drawn with a strike-through paint flag and is hidden when the
        // formatter returns null.
        val formattedListPrice = priceFormatter.formatPrice(requireContext(), option)
        if (formattedListPrice != null) {
            binding.confirmSubscribeOptionDialogStarterOptionCrossedOutPrice.text = formattedListPrice
            binding.confirmSubscribeOptionDialogStarterOptionCrossedOutPrice.paint.setStrikeThruText(true)
            binding.confirmSubscribeOptionDialogStarterOptionCrossedOutPrice.makeVisible()
        } else {
            binding.confirmSubscribeOptionDialogStarterOptionCrossedOutPrice.makeGone()
        }

        // The primary price label is always shown, unlike the three optional lines around it.
        val formattedPriceLabel = priceFormatter.formatPriceLabel(requireContext(), option)
        binding.confirmSubscribeOptionDialogStarterOptionPrimaryPrice.text = formattedPriceLabel
        binding.confirmSubscribeOptionDialogStarterOptionPrimaryPrice.makeVisible()

        val formattedDetailedPrice = priceFormatter.formatDetailedPrice(requireContext(), option)
        if (formattedDetailedPrice != null) {
            binding.confirmSubscribeOptionDialogStarterOptionSecondaryPrice.text = formattedDetailedPrice
            binding.confirmSubscribeOptionDialogStarterOptionSecondaryPrice.makeVisible()
        } else {
            binding.confirmSubscribeOptionDialogStarterOptionSecondaryPrice.makeGone()
        }
    }

    /**
     * The listener is a plain field and is not kept in the arguments, so after recreation it stays
     * null until set again, and every callback is skipped through ?.
     */
    fun getListener(): ConfirmationListener? {
        return this.listener
    }

    fun setListener(newListener: ConfirmationListener?) {
        this.listener = newListener
    }

    /**
     * msisdn is null on the direct path and an empty string on the unsecured OTP path; it is
     * passed unchanged to the view model.
     */
    private fun observeSubscription(
        metaOption: TviMetaOption,
        option: TviOption,
        msisdn: String?
    ) {
        val access = authorizedAccess ?: return

        // Analytics are recorded before the request, whatever its result.
        AnalyticsTracker.trackOptionSubscription(requireContext(), metaOption, option)

        // Observing with viewLifecycleOwner stops updates once the view is destroyed; success
        // reports onConfirm, failure reports onCancel, and both dismiss the sheet.
        viewModel.subscribeOption(access, metaOption.id, option.code, msisdn).observe(viewLifecycleOwner) {
            when (it) {
                is Outcome.Success -> {
                    listener?.onConfirm()
                    dismiss()
                }
                is Outcome.Failure -> {
                    listener?.onCancel()
                    dismiss()
                }
            }
        }
    }

    /**
     * The run block lets return@run end the call early, returning Unit, when no authorized access
     * was passed in.
     */
    private fun subscribeOption(metaOption: TviMetaOption, option: TviOption) = run {
        val access = authorizedAccess ?: return@run

        AnalyticsTracker.trackOptionSubscription(requireContext(), metaOption, option)

        // The branches are chosen from the check result. Secured with an empty msisdn opens the
        // info dialog. Secured with a non-empty msisdn opens OTP verification. Not secured
        // subscribes straight away with an empty msisdn.
        viewModel.checkOtp(access).observe(viewLifecycleOwner) {
            when (it) {
                is Outcome.Success -> {
                    val otpCheck = it.value
                    // A secured option needs a phone number to receive the one-time password
                    if (otpCheck.isSecured && otpCheck.msisdn.isEmpty()) {
                        showOtpDialog()
                        showConfirmButton()
                    } else if (otpCheck.isSecured) {
                        showAuthenticationDialog(access, metaOption, option, otpCheck.msisdn)
                        showConfirmButton()
                    } else {
                        observeSubscription(metaOption, option, "")
                    }
                }
                is Outcome.Failure -> {
                    // On any failure the button comes back. A web-service error posts its message
                    // through the activity-scoped notification view model and leaves the sheet
                    // open; any other error reports cancel and dismisses.
                    showConfirmButton()

                    val error = it.error
                    if (error is ApiResult.WsError<*>) {
                        // Reads the error payload as a TviError to get its localized message.
                        val tviError = (error as ApiResult.WsError<TviError>).wsError
                        notificationViewModel.postError(tviError.getErrorMessage(resources))
                    } else {
                        listener?.onCancel()
                        dismiss()
                    }
                }
            }
        }
    }

    private fun showAuthenticationDialog(
        authorizedAccess: TviServiceAccess.Authorized,
        metaOption: TviMetaOption,
        option: TviOption,
        msisdn: String?
    ) {
        // Attached to childFragmentManager, so the verification dialog belongs to this fragment.
        // Its callbacks then close this sheet and report to its listener.
        val confirmationDialog =
            OtpVerificationFragment.newInstance(authorizedAccess, metaOption, option, msisdn.orEmpty())
        confirmationDialog.setListener(object : RetryListener {

            override fun onShow() {
                listener?.onCancel()
                dismiss()
            }

            override fun onHide() {
                listener?.onCancel()
                dismiss()
            }

            override fun onRetry() {
                // Only the retry callback (the code accepted) counts as a confirmed subscription.
                // Show and hide both report cancel.
                listener?.onConfirm()
                dismiss()
            }
        })

        // The dialog is tagged with this class's simple name.
        confirmationDialog.show(childFragmentManager, ConfirmSubscribeOptionDialogFragment::class.java.simpleName)
    }

    private fun showOtpDialog() {
        val confirmDialog =
            ConfirmDialog.createOkCancel(
                requireContext(),
                getString(R.string.tvi_otp_fragment_title),
                getString(R.string.tvi_error_otp_no_line),
                getString(R.string.tvi_otp_add_emergency_phone_number),
                getString(R.string.cancel)
            )
        // Only the OK button is handled here; it opens the emergency phone number page, and cancel
        // adds no action of its own.
        confirmDialog.setListener(object : ConfirmDialog.ConfirmListener {
            override fun onOkButton() {
                openSupportLink()
            }
        })
        confirmDialog.show()
    }

    /**
     * showConfirmButton and showProgress are exact inverses that toggle the confirm button and the
     * progress bar.
     */
    private fun showConfirmButton() {
        binding.confirmSubscribeOptionDialogConfirmButton.makeVisible()
        binding.confirmSubscribeOptionDialogProgressBar.makeInvisible()
    }

    private fun showProgress() {
        binding.confirmSubscribeOptionDialogConfirmButton.makeInvisible()
        binding.confirmSubscribeOptionDialogProgressBar.makeVisible()
    }

    private fun openSupportLink() {
        // Does nothing when the provider has no emergency-number URL.
        val url = (activity?.application as Gen8Application)
                .restrictedModeProvider
                .emergencyPhoneNumberUrl
                ?: return
        ActivityHelper.openCustomTab(requireActivity(), url)
    }
}
