package app.content.select

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.extensions.getParcelableArrayListCompat
import app.account.extensions.getParcelableCompat
import app.account.extensions.getSerializableCompat
import app.content.options.PlaybackType
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.R
import app.sheet.FullscreenBottomSheet
import app.viewbinding.SelectPlayableItemDialogBinding
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import org.slf4j.LoggerFactory

/**
 * Une boîte de dialogue permettant la sélection d'une [PlayableItem] parmi celles disponibles
 */
class SelectPlayableItemDialogFragment : FullscreenBottomSheet() {

    companion object {

        /**
         * Logger
         */
        private val LOG = LoggerFactory.getLogger(SelectPlayableItemDialogFragment::class.java)
        private const val ARG_CONTENT_DETAIL = "bkp.cd"
        private const val ARG_PLAYABLE_ITEMS = "bkp.pi"
        private const val ARG_SERIE_INFO = "bks.si"
        private const val ARG_FOR_DOWNLOAD = "bkb.fd"

        /**
         * Inputs go through the arguments bundle so they are restored when the fragment is
         * recreated; the listener is the parent fragment, whose child manager must show it.
         */
        fun newInstance(
            contentDetail: ContentDetails,
            playableItems: ArrayList<PlayableItem>,
            gen8SerieInfo: Gen8SerieInfo?,
            forDownload: Boolean
        ): SelectPlayableItemDialogFragment {
            val fragment = SelectPlayableItemDialogFragment()
            val args = Bundle()
            args.putParcelable(ARG_CONTENT_DETAIL, contentDetail)
            args.putParcelableArrayList(ARG_PLAYABLE_ITEMS, playableItems)
            args.putSerializable(ARG_SERIE_INFO, gen8SerieInfo)
            args.putBoolean(ARG_FOR_DOWNLOAD, forDownload)
            fragment.arguments = args
            return fragment
        }
    }

    private val contentDetail: ContentDetails get() = requireArguments().getParcelableCompat(ARG_CONTENT_DETAIL, ContentDetails::class.java)!!
    private val playableItems: List<PlayableItem> get() = requireArguments().getParcelableArrayListCompat(ARG_PLAYABLE_ITEMS, PlayableItem::class.java)!!
    private val gen8SerieInfo: Gen8SerieInfo? get() = requireArguments().getSerializableCompat(ARG_SERIE_INFO, Gen8SerieInfo::class.java)
    private val forDownload: Boolean get() = requireArguments().getBoolean(ARG_FOR_DOWNLOAD)
    private val listener: PlayableItemSelectionListener get() = requireParentFragment() as PlayableItemSelectionListener

    /**
     * Le view binding de cette fragment
     */
    private var binding : SelectPlayableItemDialogBinding? = null

    /**
     * Set by any item click. onDetach reads it to tell a pick apart from closing the dialog
     * without one.
     */
    private var selectionMade: Boolean = false

    /**
     * [PlayableItemAdapter] associé à la boîte de dialogue
     */
    private lateinit var adapter : PlayableItemAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SelectPlayableItemDialogBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireBinding().selectPlayableItemDialogFragmentList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.canScrollVertically(-1)) {
                    requireBinding().selectPlayableItemDialogFragmentElevation.makeVisible()
                    recyclerView.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.dialog_list_padding_elevated))
                } else {
                    requireBinding().selectPlayableItemDialogFragmentElevation.makeGone()
                    recyclerView.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.dialog_list_padding))
                }
            }
        })

        // Paramétrer la liste
        requireBinding().selectPlayableItemDialogFragmentList.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))

        // Configure le mode download ou video
        requireBinding().selectPlayableItemDialogFragmentTitle.text =
            if (forDownload) getString(R.string.select_playable_item_download_title) else getString(R.string.select_playable_item_watch_title)

        // Initialialiser la liste avec un adapter vide pour l'instant
        adapter = PlayableItemAdapter(forDownload)
        adapter.setListener(object : PlayableItemSelectionListener {
            override fun onPlayableItemClicked(contentDetail: ContentDetails, playableItem: PlayableItem) {
                selectionMade = true
                listener.onPlayableItemClicked(contentDetail, playableItem)
            }

            override fun onPlayableItemClickedInSeries(
                contentDetail: ContentDetails,
                playableItem: PlayableItem,
                serieInfo: Gen8SerieInfo?
            ) {
                selectionMade = true
                listener.onPlayableItemClickedInSeries(contentDetail, playableItem, serieInfo)
            }
        })
        requireBinding().selectPlayableItemDialogFragmentList.setAdapter(adapter)

        // Trier les canaux par nom et les placer à la fin de la liste (live)
        val sortedChannels = playableItems.filter { item -> PlaybackType.LIVE == item.playableContext }.sortedWith(ChannelNameComparator())
        val sortedItems = ArrayList<PlayableItem>()

        // Trier les contextes pour mettre les items vidéos en premier
        sortedItems.addAll(playableItems.filter { item -> PlaybackType.LIVE != item.playableContext })
        sortedItems.addAll(sortedChannels)

        // Donner à l'adapter les playableItems à gérer
        adapter.updateContent(contentDetail, sortedItems, gen8SerieInfo)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Only in download mode, and only when nothing was picked. The arguments' unsorted list
        // is reported, not the sorted copy.
        if (!selectionMade && forDownload) {
            listener.onItemsChanged(playableItems)
        }
    }

    /**
     * Accès au view binding (valide uniquement entre [onCreateView] et [onDestroyView])
     */
    private fun requireBinding() = binding!!

    /**
     * Un comparateur d'item pour [PlaybackType.LIVE] qui permet de les trier par nom de chaîne
     */
    class ChannelNameComparator : Comparator<PlayableItem> {
        override fun compare(i1: PlayableItem, i2: PlayableItem): Int {
            // Trier par nom
            return compareValues(i1.channel?.title, i2.channel?.title)
        }
    }

}
