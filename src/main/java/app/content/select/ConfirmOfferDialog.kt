/*
 * Shows one offer from the fragment arguments and lets the user confirm or cancel it. The offer's
 * title, definition, price, audio version and icon fill the sheet, and the catalog price is struck
 * through beside the current price when the two differ. Confirming hides the button, shows a
 * progress bar and logs an analytics action. It then starts one of four view-model operations,
 * chosen by purchase mode and offer kind. On success the returned transaction id is used to ask
 * for content options, the outcome goes to listener through onEvent or onCancel2, and the sheet
 * dismisses itself.
 */
package app.content.select

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.account.extensions.getParcelableCompat
import app.activityhelper.ActivityHelper
import app.activityhelper.AnalyticsTracker
import app.detail.ContentDetailViewModel
import app.details.ContentFipFragment
import app.extension.formatPrice
import app.extension.makeGone
import app.extension.makeVisible
import app.extension.setJustified
import app.glide.GlideWith
import app.glide.R
import app.model.Outcome
import app.offer.model.OfferKind
import app.offer.model.PurchaseMode
import app.sheet.FullscreenBottomSheet
import app.viewbinding.ConfirmOfferDialogBinding
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import java.util.Locale
import org.slf4j.LoggerFactory

class ConfirmOfferDialog : FullscreenBottomSheet() {

    /**
     * Valid only between onCreateView and onDestroyView; every use goes through !!, so click
     * handlers and observers must run while the view exists, which the viewLifecycleOwner
     * observers guarantee.
     */
    private var binding: ConfirmOfferDialogBinding? = null

    /**
     * Assigned in onViewCreated before any click listener is attached, so the click handlers can
     * read it without an initialization check.
     */
    private lateinit var offerItemModel: OfferItemModel

    // Shared with the enclosing content page (parent of the parent fragment)
    private val viewModel: ContentDetailViewModel by viewModels(
        ownerProducer = { requireParentFragment().parentFragment as ContentFipFragment },
        factoryProducer = { ContentDetailViewModel.factory() }
    )

    /**
     * Set by the caller after construction; when null, outcomes are dropped but the sheet still
     * dismisses.
     */
    var listener: QualityListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ConfirmOfferDialogBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.trackScreen(getString(R.string.h_offer_confirm))

        // The key must match the one written in newInstance; a dialog created any other way has no
        // such argument and the !! throws here.
        offerItemModel = requireArguments().getParcelableCompat("OFFER_ITEM", OfferItemModel::class.java)!!
        binding!!.confirmOfferDialogVodRetractInfo.setJustified()

        binding!!.title.text = offerItemModel.title
        binding!!.definition.text = offerItemModel.definition
        binding!!.currentPrice.text = offerItemModel.currentPrice.formatPrice(requireContext())
        // Example: catalog 4.99 and current 2.99 shows both, with 4.99 struck through; equal
        // prices leave the catalog view in its layout's default state.
        if (offerItemModel.catalogPrice != offerItemModel.currentPrice) {
            binding!!.confirmOfferDialogCatalogPrice.text = offerItemModel.catalogPrice.formatPrice(requireContext())
            binding!!.confirmOfferDialogCatalogPrice.paint.isStrikeThruText = true
            binding!!.confirmOfferDialogCatalogPrice.makeVisible()
        }
        binding!!.infoLabel.text = offerItemModel.getInfoLabel(requireContext())
        // An empty audio version hides both the icon and its label together, so neither is left
        // showing alone.
        if (offerItemModel.audioVersion.isNotEmpty()) {
            binding!!.confirmOfferDialogIcAudioVersion.makeVisible()
            binding!!.confirmOfferDialogAudioVersion.makeVisible()
            binding!!.confirmOfferDialogAudioVersion.text = offerItemModel.audioVersion
        } else {
            binding!!.confirmOfferDialogIcAudioVersion.makeGone()
            binding!!.confirmOfferDialogAudioVersion.makeGone()
        }

        GlideWith.withContext(requireContext()).load(offerItemModel.iconUrl).into(binding!!.icon)
        binding!!.cancelButton.setOnClickListener { onCancelClicked() }
        binding!!.confirmOfferDialogConfirmButton.setOnClickListener { onConfirmClicked() }
        binding!!.confirmOfferDialogCgvLink.paint.isUnderlineText = true
        (activity?.application as Gen8Application).let {
            // The CGV link is shown only when the feature config has CGV enabled. Its click
            // handler is attached either way.
            if (it.featureConfig.protectedPolicyFragmentUrl.isNotEmpty()) {
                binding!!.confirmOfferDialogCgvLink.makeVisible()
            } else {
                binding!!.confirmOfferDialogCgvLink.makeGone()
            }
        }
        // The handler is attached even when the link is gone, but a gone view takes no clicks, so
        // it only fires when the policy URL is non-empty.
        binding!!.confirmOfferDialogCgvLink.setOnClickListener { onCgvLinkClicked() }
    }

    private fun onCancelClicked() {
        dismiss()
    }

    /**
     * The nested when is used as an expression, so it must cover every PurchaseMode and OfferKind;
     * each branch yields the LiveData returned by its view-model call.
     */
    private fun onConfirmClicked() {
        // Hiding the confirm button before the request starts stops a second tap from launching a
        // duplicate rent or purchase.
        showLoading()
        // Perform offer operation
        val resultLiveData =
            when (offerItemModel.offerType) {
                PurchaseMode.RENT -> {
                    when (offerItemModel.offerContext) {
                        OfferKind.VOD -> {
                            AnalyticsTracker.trackOfferAction(
                                getString(
                                    R.string.h_offer_rent_vod_action,
                                    offerItemModel.definition.lowercase(Locale.getDefault())
                                ),
                                offerItemModel,
                            )
                            // Rent and purchase of VOD and PACK differ only in the analytics
                            // string and the view-model method; the definition is lowercased with
                            // the device locale before being formatted into the label.
                            viewModel.rentVodOffer(offerId = offerItemModel.offerId, productId = offerItemModel.productId)
                        }

                        OfferKind.PACK -> {
                            AnalyticsTracker.trackOfferAction(
                                getString(
                                    R.string.h_offer_rent_subscription_action,
                                    offerItemModel.definition.lowercase(Locale.getDefault())
                                ),
                                offerItemModel,
                            )
                            viewModel.rentPackOffer(offerItemModel.offerId, productId = offerItemModel.productId)
                        }
                    }
                }

                PurchaseMode.PURCHASE -> {
                    when (offerItemModel.offerContext) {
                        OfferKind.VOD -> {
                            AnalyticsTracker.trackOfferAction(
                                getString(
                                    R.string.h_offer_buy_vod_action,
                                    offerItemModel.definition.lowercase(Locale.getDefault())
                                ),
                                offerItemModel,
                            )
                            viewModel.purchaseVodOffer(offerItemModel.offerId, offerItemModel.productId)
                        }

                        OfferKind.PACK -> {
                            AnalyticsTracker.trackOfferAction(
                                getString(
                                    R.string.h_offer_buy_subscription_action,
                                    offerItemModel.definition.lowercase(Locale.getDefault())
                                ),
                                offerItemModel,
                            )
                            viewModel.purchasePackOffer(offerItemModel.offerId, offerItemModel.productId)
                        }
                    }
                }
            }
        // Observe result
        resultLiveData.observe(viewLifecycleOwner) {
            // A success value is passed on as the transaction id for the content-options request.
            when (it) {
                is Outcome.Success -> {
                    val selectContentLiveData =
                        viewModel.askForContentOptionsToConfirmVod(
                            offerId = offerItemModel.offerId,
                            productId = offerItemModel.productId,
                            transactionId = it.value
                        )
                    selectContentLiveData.observe(viewLifecycleOwner) { content ->
                        when (content) {
                            is Outcome.Success -> {
                                // The listener is told before dismiss here, while the failure
                                // paths dismiss first and then call onCancel2.
                                listener?.onEvent(content.value, offerItemModel.offerId)
                                dismiss()
                            }

                            is Outcome.Failure -> {
                                dismiss()
                                listener?.onCancel2()
                            }
                        }
                        // Removing observers after the first emission makes this a one-shot
                        // callback; without it a later emission would notify the listener and call
                        // dismiss again.
                        selectContentLiveData.removeObservers(viewLifecycleOwner)
                    }
                }

                is Outcome.Failure -> {
                    // the process failed. Finish everything.
                    dismiss()
                    listener?.onCancel2()
                }
            }
            // Same one-shot rule for the offer request, so a re-emitted result cannot start a
            // second content-options request.
            resultLiveData.removeObservers(viewLifecycleOwner)
        }
    }

    private fun onCgvLinkClicked() {
        // requireActivity throws if the fragment has been detached by the time the link is tapped.
        val context = requireActivity()
        ActivityHelper.openCustomTab(
            context,
            (activity?.application as Gen8Application).featureConfig.protectedPolicyFragmentUrl
        )
    }

    private fun showLoading() {
        // Swaps the confirm button for the progress bar; nothing restores the button, because
        // every outcome ends in dismiss.
        binding!!.confirmOfferDialogConfirmButton.makeGone()
        binding!!.confirmOfferDialogProgressBar.makeVisible()
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(ConfirmOfferDialog::class.java)

        /**
         * The only path that writes the "OFFER_ITEM" argument that onViewCreated needs, so callers
         * should build the dialog through it.
         */
        fun newInstance(offerItemModel: OfferItemModel): ConfirmOfferDialog {
            val dialog = ConfirmOfferDialog()

            val args = Bundle()
            args.putParcelable("OFFER_ITEM", offerItemModel)

            dialog.arguments = args

            return dialog
        }
    }
}
