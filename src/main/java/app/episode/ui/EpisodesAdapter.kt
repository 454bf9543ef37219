/*
 * Shows paged episode or movie rows in a RecyclerView and passes each row action from the view
 * holders up to one external listener. Paging diffs items by episode id, while the adapter picks a
 * layout from its player and movie flags and marks the selected episode when each row is bound.
 * Info taps are routed differently inside the player, and setting the selection or synopsis flag
 * redraws every row.
 */
package app.episode.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil

import app.content.options.Gen8ContentOptions
import app.download.DownloadItem
import app.glide.LayoutResources

import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.welvelia.android.gen8.core.model.Gen8SerieInfo

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class EpisodesAdapter(private val fragment: Fragment, private var fromPlayer : Boolean, private var forMovies: Boolean, showSynopsis: Boolean) :
    PagingDataAdapter<EpisodePagedData, SerieEpisodeViewHolder>(ITEM_CALLBACK), SerieEpisodeViewHolder.EpisodeItemListener {

    companion object {
        private var LOG: Logger = LoggerFactory.getLogger(EpisodesAdapter::class.java)

        /**
         * Items match when episode ids are equal; contents count as unchanged only when the string
         * forms of the whole pair are equal, so a change in the options also redraws the row.
         */
        private val ITEM_CALLBACK = object : DiffUtil.ItemCallback<EpisodePagedData>() {
            override fun areContentsTheSame(oldItem: EpisodePagedData, newItem: EpisodePagedData): Boolean {
                return oldItem.toString() == newItem.toString()
            }

            override fun areItemsTheSame(oldItem: EpisodePagedData, newItem: EpisodePagedData): Boolean {
                return oldItem.episode.id == newItem.episode.id
            }
        }
    }

    /**
     * Read during each bind, so rows already on screen see a new value only when bound again.
     */
    var serieInfo: Gen8SerieInfo? = null

    interface EpisodeActionListener {
        fun onEpisodeAction(episode: ContentDetails, genContentOption: Gen8ContentOptions? = null)
        fun onEpisodePlay(playableItems: List<PlayableItem>, content: ContentDetails, info: Gen8SerieInfo?)
        fun onEpisodeInfo(episode: ContentDetails, serieInfo: Gen8SerieInfo?)
        fun onMediaDownload(mediaDownload: DownloadItem)
    }

    /**
     * With no listener set, every row action is dropped.
     */
    var listener: EpisodeActionListener? = null

    /**
     * Compared by id, not by object, at bind time; any assignment, even of the same value, redraws
     * all rows.
     */
    var selectedEpisode: ContentDetails? = null
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Redraws only when the value actually changes.
     */
    var showSynopsis = showSynopsis
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            if (value != field) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SerieEpisodeViewHolder {
        // Four layouts: player or normal screen, crossed with movie or episode rows.
        val resource = if (fromPlayer) {
            if (forMovies) LayoutResources.itemPlayerMovie else LayoutResources.itemPlayerEpisode
        } else {
            if (forMovies) LayoutResources.itemMovie else LayoutResources.itemEpisode
        }

        // The download icon appears only outside the player.
        return SerieEpisodeViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(resource, parent, false),
            isMovie = forMovies,
            fragment = fragment,
            episodeItemListener = this,
            displayDownloadIcon = !fromPlayer
        )
    }

    override fun onBindViewHolder(viewHolder: SerieEpisodeViewHolder, position: Int) {
        val episode = getItem(position) as EpisodePagedData

        viewHolder.bind(episode, serieInfo, episode.episode.id == selectedEpisode?.id, showSynopsis)
    }

    override fun onViewRecycled(viewHolder: SerieEpisodeViewHolder) {
        viewHolder.unbind()
    }

    override fun onDownloadedPlay(mediaDownload: DownloadItem) {
        listener?.onMediaDownload(mediaDownload)
    }

    /**
     * Inside the player an info tap becomes an action carrying the row's options; elsewhere it
     * asks for details with the series info.
     */
    override fun onEpisodeInfo(episode: ContentDetails, genContentOption: Gen8ContentOptions?) {
        if (fromPlayer) {
            listener?.onEpisodeAction(episode, genContentOption)
        } else {
            listener?.onEpisodeInfo(episode, serieInfo)
        }
    }

    override fun onEpisodePlay(playableItems: List<PlayableItem>, episode: ContentDetails, info: Gen8SerieInfo?) {
        listener?.onEpisodePlay(playableItems, episode, info)
    }

    override fun onEpisodeAction(episode: ContentDetails, genContentOption: Gen8ContentOptions?) {
        listener?.onEpisodeAction(episode, genContentOption)
    }

}
