/*
 * Hosts the meta-option picker as a Compose screen inside a full-screen bottom sheet. The channel
 * EPG ids and optional code come from the arguments. A meta option click opens a details dialog as
 * a child fragment. Each of that dialog's four outcomes is forwarded to listener, tagged with the
 * chosen option, and then closes this sheet. The go-to-TVI action only notifies the listener and
 * leaves closing to it.
 */
package app.tvi.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import app.parc.error.TviChannel
import app.sheet.FullscreenBottomSheet
import com.dalrera.android.tv.gen8.model.Store
import com.welvelia.android.gen8.core.model.TviServiceAccess
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ui.theme.Gen8Theme
import ui.tvi.dialog.SelectMetaOptionDialog

private val LOG: Logger = LoggerFactory.getLogger(SelectMetaOptionDialogFragment::class.java)

private const val ARG_TVI_SA = "bkp.tsaa"
private const val ARG_CHANNEL_EPG_ID = "bks.ceil"
/**
 * The code is optional. When newInstance gets null the key is not written, and getString then
 * returns null.
 */
private const val ARG_SI_CODE = "bks.sc"

class SelectMetaOptionDialogFragment : FullscreenBottomSheet() {

    var listener: SelectMetaOptionListener? = null

    companion object {

        fun newInstance(tviServiceAccessAuthorized: TviServiceAccess.Authorized, channelEpgIds: List<String>, siCode: String?): SelectMetaOptionDialogFragment {
            val fragment = SelectMetaOptionDialogFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_TVI_SA, tviServiceAccessAuthorized)
                putStringArrayList(ARG_CHANNEL_EPG_ID, ArrayList(channelEpgIds))
                siCode?.let { putString(ARG_SI_CODE, it) }
            }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = ComposeView(requireContext()).apply {
        // The arguments are read while composing, so a missing EPG id list becomes an empty list.
        setContent {
            Gen8Theme {
                SelectMetaOptionDialog(
                    channelEpgIds = arguments?.getStringArrayList(ARG_CHANNEL_EPG_ID) ?: emptyList(),
                    siCode = arguments?.getString(ARG_SI_CODE),
                    onGoToTviClick = {
                        listener?.onDismissed()
                    },
                    onMetaOptionClick = { tviServiceAccessAuthorized, metaOption ->
                        val metaOptionDialog = MetaOptionDetailsDialog.newInstance(tviServiceAccessAuthorized, metaOption)
                        metaOptionDialog.listener = object : StoreSelectionListener {
                            override fun onAccountReady() {
                                listener?.onPrimaryAction(metaOption)
                                dismiss()
                            }

                            override fun onRefresh() {
                                listener?.onSecondaryAction(metaOption)
                                dismiss()
                            }

                            override fun onStoreSelected(store: Store) {
                                listener?.onStoreSelected(metaOption, store)
                                dismiss()
                            }

                            override fun onSubscriptionSelected(tviChannel: TviChannel) {
                                listener?.onChannelSelected(metaOption, tviChannel)
                                dismiss()
                            }
                        }
                        metaOptionDialog.show(childFragmentManager, SelectMetaOptionDialogFragment::class.java.simpleName)
                    }
                )
            }
        }
    }
}
