/*
 * Shows a bottom-sheet dialog that describes one TV option bundle and lets the user pick and
 * confirm one of its priced variants. The arguments bundle supplies the authorized access and the
 * meta option. Both are bound at once, then replaced when the view model's details request
 * succeeds, and the screen is bound again with a grid of included channels and contents. When
 * there are several variants, radio rows built per variant keep the confirm button disabled until
 * one is checked. Confirming opens a child confirmation dialog whose callbacks decide which
 * listener method runs before this dialog dismisses itself.
 */
package app.tvi.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.extensions.getParcelableCompat
import app.activityhelper.AnalyticsTracker
import app.deeplink2.ImageHeight
import app.extension.ErrorMessages
import app.extension.appendImageSize
import app.extension.fromHtmlOrEmpty
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.glide.Drawables
import app.glide.GlideWith
import app.glide.Ids
import app.glide.ResourceIdsA
import app.glide.LayoutResources
import app.glide.StringResources
import app.cytavan.ui.CytaVan
import app.cytavan.ui.CytaVanAdapter
import app.model.ApiResult
import app.model.Outcome
import app.parc.error.TviChannel
import app.parc.error.TviError
import app.sheet.FullscreenBottomSheet
import app.tvi.TviViewModel
import app.tvi.pricing.PriceFormatter
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOption
import com.dalrera.android.tv.tvi.model.TviSiCodeContent
import com.welvelia.android.gen8.core.model.TviServiceAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * A non-fullscreen sheet meant to be created through newInstance, so that extractBundleData finds
 * both arguments; without them detail binding and loading are skipped.
 */
internal class MetaOptionDetailsDialog : FullscreenBottomSheet(
    fullscreen = false
) {

    private val viewModel by viewModels<TviViewModel> { TviViewModel.factory }

    /**
     * Access read from the arguments; observeViewModel and onDetailsClick both return early while
     * it is null.
     */
    private var authorizedAccess: TviServiceAccess.Authorized? = null

    /**
     * Starts as the argument value and is overwritten by the fetched meta option on success, so
     * confirmation works from the latest options list.
     */
    private var metaOption: TviMetaOption? = null

    /**
     * One entry per variant row built by addOptionButton, in price order; each button's tag holds
     * its TviOption and its id equals its index in this list.
     */
    private val radioButtons = mutableListOf<RadioButton>()

    private var confirmButton: Button? = null

    private var accessLabel: TextView? = null

    private var recyclerView: RecyclerView? = null

    private var descriptionView: TextView? = null

    private var imageView: ImageView? = null

    private var optionGroup: RadioGroup? = null

    private var infoView: TextView? = null

    private var optionsLabel: TextView? = null

    private var priceLabel: TextView? = null

    private var priceView: TextView? = null

    private var strikePriceView: TextView? = null

    private var promoView: TextView? = null

    private var promoStrikeView: TextView? = null

    private var titleView: TextView? = null

    private var summaryView: TextView? = null

    private var progressBar: ProgressBar? = null

    /**
     * Stores and contents stay empty until the details request succeeds; they feed the
     * included-items grid and decide where onConfirm routes the user.
     */
    private var stores = emptyList<TviChannel>()

    private var contents = emptyList<TviSiCodeContent>()

    /**
     * Set by the caller; when null the confirmation callbacks reach no one, but the dialog still
     * dismisses.
     */
    var listener: StoreSelectionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(LayoutResources.metaOptionDetailsDialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment instance can outlive its view, so buttons from an earlier view are dropped
        // before new rows are built.
        radioButtons.clear()

        confirmButton = view.findViewById(Ids.metaOptionConfirmButton)

        accessLabel = view.findViewById(Ids.metaOptionAccessLabel)

        recyclerView = view.findViewById(Ids.metaOptionIncludedContents)

        progressBar = view.findViewById(Ids.metaOptionProgressBar)

        descriptionView = view.findViewById(Ids.metaOptionImpacts)

        priceLabel = view.findViewById(Ids.metaOptionNotEligibleLabel)

        titleView = view.findViewById(Ids.metaOptionTitle)

        summaryView = view.findViewById(Ids.metaOptionSummary)

        imageView = view.findViewById(Ids.metaOptionImage)

        priceView = view.findViewById(Ids.metaOptionRetainablePrice)

        strikePriceView = view.findViewById(Ids.metaOptionStrikePrice)

        promoView = view.findViewById(Ids.metaOptionPriceLabel)

        promoStrikeView = view.findViewById(Ids.metaOptionDetailedPrice)

        optionGroup = view.findViewById(Ids.metaOptionRadioGroup)

        infoView = view.findViewById(Ids.metaOptionPriceInfo)

        optionsLabel = view.findViewById(Ids.metaOptionChoiceLabel)

        // The companion handler receives this fragment explicitly because the companion has no
        // instance of its own.
        this.confirmButton?.setOnClickListener { onDetailsClick(this@MetaOptionDetailsDialog, it) }

        // Notify observer about screen view
        AnalyticsTracker.trackScreen(getString(StringResources.tviOptionDetailsScreenName))

        // Order matters: the arguments must be read before anything is bound, and the first bind
        // shows the argument data while the request started by observeViewModel is pending.
        extractBundleData()
        bindAccessLabel()
        bindDetails()
        observeViewModel()
    }

    private fun bindAccessLabel() {
        val authorizedAccess: TviServiceAccess.Authorized = authorizedAccess ?: return

        accessLabel?.text = authorizedAccess.buildTitle(requireContext())
    }

    private fun bindDetails() {
        val metaOption: TviMetaOption? = metaOption

        if (metaOption != null) {
            titleView?.text = metaOption.name

            var content = ""

            // Each characteristic is trimmed and passed through the item format string, and the
            // joined items then go through the list format; with ["HD ", " 4K"] the list wraps two
            // formatted items for "HD" and "4K". content is still empty here, so its prefix adds
            // nothing, and with no characteristics the plain description is used instead; either
            // result is rendered as HTML.
            if (metaOption.characteristics.isNotEmpty()) {
                var items = ""

                metaOption.characteristics.forEach {
                    items += getString(StringResources.characteristicItem, it.trim())
                }

                if (items.isNotEmpty()) items = content + getString(StringResources.characteristicList, items)

                content = items
            }
            else {
                content = metaOption.description
            }

            summaryView?.text = content.fromHtmlOrEmpty()

            imageView?.let {
                GlideWith.withContext(requireContext())
                    .load(metaOption.smallPicUrl?.appendImageSize(requireContext(), ImageHeight.EXTRA_TALL))
                    .placeholder(Drawables.metaOptionPlaceholder)
                    .error(Drawables.metaOptionPlaceholder)
                    .into(it)
            }

            // Header prices all come from the cheapest variant; each price view is shown only when
            // its formatter returns a value and the view exists, otherwise it is hidden.
            val cheapest: TviOption = PriceFormatter.getCheapestOption(metaOption)

            val retainablePrice = PriceFormatter.getRetainableOption(cheapest, metaOption.retainable)

            if (retainablePrice != null && priceView != null) {
                priceView!!.text = retainablePrice
                priceView!!.makeVisible()
            }
            else priceView?.makeGone()

            val price = PriceFormatter.formatPrice(requireContext(), cheapest)

            if (price != null && strikePriceView != null) {
                strikePriceView!!.text = price
                strikePriceView!!.paint.isStrikeThruText = true
                strikePriceView!!.makeVisible()
            }
            else strikePriceView?.makeGone()

            promoView?.text = PriceFormatter.formatPriceLabel(requireContext(), cheapest)
            promoView?.makeVisible()

            val promoPrice = PriceFormatter.formatDetailedPrice(requireContext(), cheapest)

            if (promoPrice != null && promoStrikeView != null) {
                promoStrikeView!!.text = promoPrice
                promoStrikeView!!.makeVisible()
            }
            else promoStrikeView?.makeGone()

            // The price info line appears only when the cheapest variant carries a price amount.
            if (PriceFormatter.hasPriceAmount(cheapest)) infoView?.makeVisible()
            else infoView?.makeGone()

            // With several variants the user must choose, so confirm stays disabled until
            // onOptionChecked enables it. The group and the list are emptied first because this
            // method runs again after the details load, which would otherwise duplicate rows; the
            // rebuild also drops any earlier choice.
            if (metaOption.options.size > 1) {
                confirmButton?.isEnabled = false

                optionsLabel?.makeVisible()

                radioButtons.clear()

                optionGroup?.removeAllViews()

                // Rows are ordered by ascending effective price, so variants priced 9.99 and 4.99
                // are listed as 4.99, then 9.99.
                for (option in metaOption.options.sortedWith { first, second -> compareValues(first.price.effectivePrice, second.price.effectivePrice) }) {
                    addOptionButton(option)
                }

                optionGroup?.makeVisible()
            }
            else {
                // A single variant needs no choice, so confirm is usable at once.
                confirmButton?.isEnabled = true

                optionsLabel?.makeGone()

                optionGroup?.makeGone()
            }

            // The impacts text is shown only when one is produced for this meta option.
            val impacts = ErrorMessages.getImpactsText(metaOption, resources)

            if (impacts != null && descriptionView != null) {
                descriptionView!!.text = impacts
                descriptionView!!.makeVisible()
            }
            else descriptionView?.makeGone()
        }

        // With nothing to list, the grid is made invisible rather than gone, and the progress bar
        // is left as observeViewModel set it.
        if (stores.isEmpty() && contents.isEmpty()) {
            recyclerView?.makeInvisible()
        }
        else {
            val spanCount = resources.getInteger(ResourceIdsA.secondaryResId)

            val storesAdapter = CytaVanAdapter(
                spanCount,
                StringResources.includedChannelsTitle,
                stores.map { store -> CytaVan(store.name, store.logoUrl) }
            )

            val contentsAdapter = CytaVanAdapter(
                spanCount,
                StringResources.includedContentsTitle,
                contents.map { content -> CytaVan(content.title, content.logoUrl) }
            )

            val layoutManager = GridLayoutManager(requireContext(), spanCount)

            // Full-width rows go to position 0 and, when the stores adapter has items, to the
            // first contents position right after them. With spanCount 4 and a stores adapter
            // reporting 5 items, positions 0 and 5 span 4 columns and every other cell takes one.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = if (position == 0 || (storesAdapter.itemCount > 0 && position == storesAdapter.itemCount)) layoutManager.spanCount else 1
            }

            recyclerView?.layoutManager = layoutManager

            // ConcatAdapter places the stores before the contents, which is the position order the
            // span lookup relies on.
            recyclerView?.adapter = ConcatAdapter(storesAdapter, contentsAdapter)

            progressBar?.makeGone()
            recyclerView?.makeVisible()
        }
    }

    private fun addOptionButton(option: TviOption) {
        // Inflated without attaching so the row can be filled in before it is added to the group
        // at the end.
        val button = LayoutInflater.from(requireContext()).inflate(LayoutResources.metaOptionRadioItem, optionGroup, false)

        val radioButton: RadioButton = button.findViewById(Ids.optionItemRadioButton)

        // The id is the row's index, 0 for the first button and 1 for the second, so ids are
        // unique within the group.
        radioButton.id = radioButtons.size

        // The tag links the button back to its variant for onOptionChecked and onDetailsClick.
        radioButton.tag = option

        // Tapping anywhere on the row checks its radio button, which fires the checked-change
        // listener below.
        button.setOnClickListener { onOptionRowClick(radioButton, it) }

        radioButton.setOnCheckedChangeListener { it, isChecked ->
            onOptionChecked(this@MetaOptionDetailsDialog, option, it, isChecked)
        }

        button.findViewById<TextView>(Ids.optionItemLabel).text = option.label

        button.findViewById<TextView>(Ids.optionItemPriceLabel).text = PriceFormatter.formatPriceLabel(requireContext(), option)

        val promoView: TextView = button.findViewById(Ids.optionItemDetailedPrice)

        val promoPrice = PriceFormatter.formatDetailedPrice(requireContext(), option)

        // As in the header, each price line in the row is hidden when its formatter returns null.
        if (promoPrice != null) {
            promoView.text = promoPrice
            promoView.makeVisible()
        }
        else promoView.makeGone()

        val strikePriceView: TextView = button.findViewById(Ids.optionItemStrikePrice)

        val price = PriceFormatter.formatPrice(requireContext(), option)

        if (price != null) {
            strikePriceView.text = price
            strikePriceView.makeVisible()
            strikePriceView.paint.isStrikeThruText = true
        }
        else strikePriceView.makeGone()

        radioButtons.add(radioButton)

        optionGroup?.addView(button)
    }

    private fun observeViewModel() {
        val authorizedAccess: TviServiceAccess.Authorized = authorizedAccess ?: return
        val metaOption: TviMetaOption = metaOption ?: return

        // The spinner is hidden on the first result of any kind, success or failure.
        progressBar?.makeVisible()

        viewModel.getOptionDetails(authorizedAccess, metaOption.id).observe(viewLifecycleOwner) {
            progressBar?.makeGone()

            // On success the fetched data replaces the argument data and the whole screen is bound
            // again, rebuilding the radio rows and the grid.
            if (it is Outcome.Success) {
                this@MetaOptionDetailsDialog.metaOption = it.value.metaOption

                stores = it.value.channels

                contents = it.value.siCodes

                bindDetails()
            } else if (it is Outcome.Failure) {
                val error = it.error

                // Only a not-eligible service error changes the screen: confirm is locked and the
                // not-eligible label appears. Other failures leave the argument data on screen.
                if (
                    error is ApiResult.WsError &&
                    error.wsError is TviError.NotEligibleAroError
                ) {
                    confirmButton?.isEnabled = false

                    priceLabel?.makeVisible()
                }
            }
        }
    }

    private fun extractBundleData() {
        val bundle: Bundle = requireArguments()

        // Keys match those written by newInstance; a missing key leaves the field null.
        if (bundle.containsKey("bkp.tsaa")) {
            authorizedAccess = bundle.getParcelableCompat("bkp.tsaa", TviServiceAccess.Authorized::class.java)
        }

        if (bundle.containsKey("bkp.mo")) {
            metaOption = bundle.getParcelableCompat("bkp.mo", TviMetaOption::class.java)
        }
    }

    companion object {

        private val LOG = LoggerFactory.getLogger(MetaOptionDetailsDialog::class.java)

        /**
         * Packs both values under the keys that extractBundleData reads back.
         */
        fun newInstance(tviServiceAccessAuthorized: TviServiceAccess.Authorized, metaOption: TviMetaOption): MetaOptionDetailsDialog {
            val fragment = MetaOptionDetailsDialog()
            val bundle = Bundle()
            bundle.putParcelable("bkp.tsaa", tviServiceAccessAuthorized)
            bundle.putParcelable("bkp.mo", metaOption)
            fragment.arguments = bundle
            return fragment
        }

        private fun onOptionRowClick(button: RadioButton, view: View) {
            // The row only ever checks its button, never unchecks it, so a second tap keeps the
            // selection.
            if (!button.isChecked) button.isChecked = true
        }

        private fun onOptionChecked(dialogFragment: MetaOptionDetailsDialog, option: TviOption, optionView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                // Every other button is unchecked by comparing tags, keeping at most one choice;
                // the unchecking events come back here with isChecked false and do nothing.
                dialogFragment.radioButtons.filter { it.tag != option }.forEach { it.isChecked = false }

                dialogFragment.confirmButton?.isEnabled = true
            }
        }

        private fun onDetailsClick(dialogFragment: MetaOptionDetailsDialog, view: View) {
            val authorizedAccess: TviServiceAccess.Authorized = dialogFragment.authorizedAccess ?: return
            val metaOption: TviMetaOption = dialogFragment.metaOption ?: return

            val fragment: ConfirmSubscribeOptionDialogFragment

            // A single variant is used directly; otherwise the checked button's tag is the choice,
            // which relies on confirm staying disabled until a button has been checked.
            if (metaOption.options.size == 1) {
                fragment = ConfirmSubscribeOptionDialogFragment.build(authorizedAccess, metaOption, metaOption.options[0])
            }
            else {
                val selectedOption = dialogFragment.radioButtons.first { it.isChecked }.tag as TviOption

                fragment = ConfirmSubscribeOptionDialogFragment.build(authorizedAccess, metaOption, selectedOption)
            }

            // After a cancel (the order failed) the owner refreshes. After a confirmation the owner
            // is routed to the first included channel, or else to the store found for the first
            // included content's SI code, or else to account-ready.
            fragment.setListener(object : ConfirmationListener {
                override fun onCancel() {
                    dialogFragment.listener?.onRefresh()

                    dialogFragment.dismiss()
                }

                override fun onConfirm() {
                    if (dialogFragment.stores.isNotEmpty()) {
                        dialogFragment.listener?.onSubscriptionSelected(dialogFragment.stores[0])

                        dialogFragment.dismiss()
                    }
                    else if (dialogFragment.contents.isNotEmpty()) {
                        // The SI-code lookup runs on the IO dispatcher, and the listener call and
                        // dismiss switch back to the main thread.
                        dialogFragment.lifecycleScope.launch(Dispatchers.IO) {
                            val service = dialogFragment.viewModel.getStoreBySiCode(dialogFragment.contents[0].siCode)

                            if (service != null) {
                                withContext(Dispatchers.Main) {
                                    dialogFragment.listener?.onStoreSelected(service)

                                    dialogFragment.dismiss()
                                }
                            }
                            else {
                                withContext(Dispatchers.Main) {
                                    dialogFragment.listener?.onAccountReady()

                                    dialogFragment.dismiss()
                                }
                            }
                        }
                    }
                    else {
                        dialogFragment.listener?.onAccountReady()

                        dialogFragment.dismiss()
                    }
                }
            })

            // Shown through the child fragment manager so the confirmation dialog belongs to this
            // dialog.
            fragment.show(dialogFragment.childFragmentManager, MetaOptionDetailsDialog::class.java.simpleName)
        }
    }
}
