/*
 * Shows a full-screen bottom sheet that lists offers, and opens a confirmation dialog when an
 * offer is tapped. newInstance puts the offers and a pack flag in the arguments bundle.
 * onViewCreated reads them back and hands them to the offer adapter together with a click
 * listener. The confirmation dialog's result, either an event or a cancel, is forwarded to this
 * sheet's own listener, and the sheet then dismisses itself. The caller must set that listener,
 * and it is cleared on detach. The view binding exists only between onCreateView and
 * onDestroyView.
 */
package app.content.select

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.extensions.getParcelableArrayListCompat
import app.activityhelper.AnalyticsTracker
import app.content.options.Gen8ContentOptions
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.R
import app.sheet.FullscreenBottomSheet
import app.viewbinding.SelectOfferDialogBinding
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import org.slf4j.LoggerFactory

/**
 *
 * Une boîte de dialogue permettant la sélection d'une offre parmi celles disponibles
 */
class SelectOfferDialogFragment : FullscreenBottomSheet() {

    companion object {

        /**
         * Créer une nouvelle instance de [SelectOfferDialogFragment]
         */
        fun newInstance(contentDetails: ContentDetails?, offerItems: ArrayList<OfferItemModel>): SelectOfferDialogFragment {
            val fragment = SelectOfferDialogFragment()
            val args = Bundle()
            // Keeping the offers in the arguments lets onViewCreated read them again when the
            // fragment is recreated.
            args.putParcelableArrayList("OFFER_LIST", offerItems)
            // A null contentDetails counts as not a pack, so the flag is stored as false.
            args.putBoolean("bkb.ip", contentDetails?.isPack == true)
            fragment.arguments = args
            return fragment
        }

        /**
         * Logger
         */
        private val LOG = LoggerFactory.getLogger(SelectOfferDialogFragment::class.java)

    }

    /**
     * Le view binding de cette fragment
     */
    private var binding : SelectOfferDialogBinding? = null

    /**
     * Liste des offres
     */
    private var offerItems : List<OfferItemModel>? = null

    /**
     * Indicateur "bkb.ip" transmis à l'adapter des offres
     */
    private var bkbIp = false

    /**
     * This listener is not kept in the arguments. While it is null, forwarded results are dropped.
     */
    var listener : QualityListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SelectOfferDialogBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the destroyed view hierarchy is not held. Any requireBinding call after this
        // point throws.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Accès au view binding (valide uniquement entre [onCreateView] et [onDestroyView])
     */
    private fun requireBinding() = binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireBinding().selectOfferDialogList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(-1) is true once the list has moved down from its top. In
                // that case the elevation view is shown and the bottom padding switches to the
                // elevated size. Back at the top, both revert.
                if (recyclerView.canScrollVertically(-1)) {
                    requireBinding().selectOfferDialogElevation.makeVisible()
                    recyclerView.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.dialog_list_padding_elevated))
                } else {
                    requireBinding().selectOfferDialogElevation.makeGone()
                    recyclerView.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.dialog_list_padding))
                }
            }
        })

        // Extraire les arguments et les conserver
        offerItems = requireArguments().getParcelableArrayListCompat<OfferItemModel>("OFFER_LIST", OfferItemModel::class.java)
        // If the key is absent, the flag defaults to false.
        bkbIp = requireArguments().getBoolean("bkb.ip", false)

        // Le tracking
        AnalyticsTracker.trackScreen(getString(R.string.gen8_event_view_vod_offers))

        // Initialiser la liste des offres
        requireBinding().selectOfferDialogList.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))

        // Initialiser le titre
        requireBinding().selectOfferDialogTitle.setText(getString(R.string.sreader_money))

        // Construire un listener de clic
        val clickListener = object : OfferClickListener {
            override fun onOfferClick(offerItemModel: OfferItemModel) {
                // The confirmation dialog is given its own listener, which relays to this sheet's
                // listener.
                val fragment = ConfirmOfferDialog.newInstance(offerItemModel)
                fragment.listener = object : QualityListener {
                    override fun onEvent(
                        gen8ContentOptions: Gen8ContentOptions,
                        offerId: String
                    ) {
                        listener?.onEvent(gen8ContentOptions, offerId)
                        // The sheet closes after the result is forwarded, for both the event and
                        // the cancel paths.
                        dismiss()
                    }

                    override fun onCancel2() {
                        listener?.onCancel2()
                        dismiss()
                    }
                }
                // Showing the dialog through childFragmentManager ties it to this sheet rather
                // than to the host activity.
                fragment.show(childFragmentManager, SelectOfferDialogFragment::class.java.simpleName)
            }
        }

        // Initialiser juste la liste des disponibles
        offerItems?.let { offers ->
            requireBinding().selectOfferDialogList.setAdapter(OfferAdapter(offers, bkbIp, clickListener))
        }

    }
}
