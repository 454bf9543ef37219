/*
 * Shows a paged list of a season's episodes or of a pack's items, either inside a content page or
 * when opened from the player. Arguments built by newArgs or newPackArgs set the player flag,
 * series info and pack id. onViewCreated binds the views and observes the shared
 * ContentDetailViewModel, and each successful content-details result runs refreshHeader, which
 * picks exactly one loading path. Every load builds a fresh EpisodesAdapter, moves the single
 * load-state listener onto it, cancels the previous paging job and collects a new paging flow into
 * it. serieInfo is shared mutable state that season changes update in place and that each new
 * adapter receives.
 */
package app.episode.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.extensions.getSerializableCompat
import app.detail.ContentDetailViewModel
import app.details.ContentFipFragment
import app.extension.makeInvisible
import app.extension.makeVisible
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.StringResources
import app.model.Outcome
import app.model2.GroupType
import app.viewbinding.SeasonToolbarBinding
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Season
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import player.seasons.SeasonToolbarHolder
import settings.SettingSwitchObserver

class EpisodesOrMoviesFragment : Fragment(), SeasonToolbarHolder.ToolbarDrawerListener {

    companion object {
        private val logger = LoggerFactory.getLogger(EpisodesOrMoviesFragment::class.java)

        /**
         * Series info is put only when non-null, so onViewCreated's containsKey check leaves
         * serieInfo null otherwise.
         */
        fun newArgs(fromPlayer: Boolean, seriesInfo: Gen8SerieInfo?): Bundle {
            return Bundle().apply {
                putBoolean("bkb_from_player", fromPlayer)
                if (seriesInfo != null) {
                    putSerializable("bks_series_info", seriesInfo)
                }
            }
        }
        /**
         * A pack id from these arguments wins over any seasons of non-pack content in
         * refreshHeader.
         */
        fun newPackArgs(fromPlayer: Boolean, packId: String): Bundle {
            return Bundle().apply {
                putBoolean("bkb_from_player", fromPlayer)
                putSerializable("bks_pack_id", packId)
            }
        }
    }

    // Shares the view model with the enclosing content page when there is one
    private val viewModel: ContentDetailViewModel by viewModels(
        ownerProducer = {
            when {
                // The direct parent is checked first, then the grandparent, so a fragment nested
                // one level deeper still shares the page's view model.
                parentFragment is ContentFipFragment -> parentFragment as ContentFipFragment
                parentFragment?.parentFragment is ContentFipFragment -> parentFragment?.parentFragment as ContentFipFragment
                else -> this
            }
        },
        factoryProducer = { ContentDetailViewModel.FACTORY }
    )

    /**
     * Mirrors the synopsis switch so that each newly built adapter starts with the current
     * setting.
     */
    private var showSynopsis = false

    private var episodesAdapter: EpisodesAdapter? = null

    /**
     * Holds the one active paging collection; it is cancelled before every new load so pages of an
     * earlier season or pack never reach the new adapter.
     */
    private var loadJob: Job? = null

    /**
     * Empty view shows only when refresh is NotLoading and the adapter has zero items, e.g. a
     * season without episodes. A refresh Error hides the list, empty view and progress bar
     * together.
     */
    private val loadStateListener = { combinedLoadStates: CombinedLoadStates ->
        val isEmpty = combinedLoadStates.refresh is LoadState.NotLoading && episodesAdapter?.itemCount?.let { it == 0 } ?: false
        emptyView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
        recyclerView?.visibility = if (combinedLoadStates.source.refresh is LoadState.NotLoading) View.VISIBLE else View.GONE
        progressBar?.visibility = if (combinedLoadStates.source.refresh is LoadState.Loading) View.VISIBLE else View.GONE
    }
    private var fromPlayer = false

    private var titleView : TextView? = null

    private var recyclerView: RecyclerView? = null
    private var emptyView: TextView? = null
    private var progressBar: ProgressBar? = null

    private var contentDetails: ContentDetails? = null
    private var packInfo: GroupType? = null
    private var serieInfo: Gen8SerieInfo? =null
    private var packId: String? = null

    /**
     * Created in onViewCreated; the scroll listener, updateSeasons and onSeasonChanged depend on
     * it being set first.
     */
    private lateinit var toolbarViewHolder: SeasonToolbarHolder
    private var episodesListener: EpisodesAdapter.EpisodeActionListener? = null
    private var toolbarListener: SeasonToolbarHolder.ToolbarDrawerListener? = null

    /**
     * Kept in a field so onDestroyView can remove exactly this observer.
     */
    private lateinit var showEpisodeSynopsisObserver: SettingSwitchObserver

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView = view.findViewById(Ids.title)
        recyclerView = view.findViewById(Ids.recycler_view)
        progressBar = view.findViewById(Ids.progressBar)
        emptyView = view.findViewById(Ids.emptyView)

        recyclerView?.layoutManager = LinearLayoutManager(context)

        // Passing this as listener routes the toolbar's season picks back to onSeasonChanged.
        toolbarViewHolder =  SeasonToolbarHolder(SeasonToolbarBinding.bind(view.findViewById(Ids.toolbar_episodes)), this)

        // Each key is read only when present, so missing keys keep the field defaults of false and
        // null.
        arguments?.let {
            if(it.containsKey("bkb_from_player")) {
                fromPlayer = it.getBoolean("bkb_from_player")
            }

            if(it.containsKey("bks_series_info")) {
                serieInfo = it.getSerializableCompat("bks_series_info",Gen8SerieInfo::class.java)
            }

            if(it.containsKey("bks_pack_id")) {
                packId = it.getString("bks_pack_id")
            }
        }

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(-1) is true once the list has moved off its top, so the
                // toolbar elevation appears only then.
                toolbarViewHolder.setElevationVisible(recyclerView.canScrollVertically(-1))
            }
        })

        if(fromPlayer) {
            view.setBackgroundColor(Color.BLACK)
        }

        toolbarViewHolder.getShowSynopsisSwitch().let { switch ->
            showEpisodeSynopsisObserver = SettingSwitchObserver(Ids.SYNOPSIS_DISPLAY, switch)
            // The stored setting drives the switch; the change listener below writes user changes
            // back and pushes them to the current adapter.
            viewModel.getSettingLive(Ids.SYNOPSIS_DISPLAY).observe(viewLifecycleOwner, showEpisodeSynopsisObserver)
            switch.setOnCheckedChangeListener { buttonView, isChecked ->
                viewModel.setSetting(Ids.SYNOPSIS_DISPLAY, isChecked)
                showSynopsis = isChecked
                episodesAdapter?.showSynopsis = isChecked
            }
        }

        // packInfo is needed by loadSerieDetails; until it arrives that path shows the empty view.
        viewModel.contentDetailDataLive.observe(viewLifecycleOwner) { data ->
            data?.let {
                packInfo = it.universe
            }
        }

        // Every success reruns refreshHeader, which restarts loading from the new details.
        viewModel.contentDetailsResultLive.observe(viewLifecycleOwner) {
            when(it) {
                is Outcome.Success -> {
                    contentDetails = it.value
                    refreshHeader()
                }
                is Outcome.Failure -> {
                    contentDetails = null
                    emptyView?.makeVisible()
                }
            }
        }

        // Rebinds every visible row whenever the elapsed time changes.
        viewModel.elapsedTimeLive.observe(viewLifecycleOwner) {
            episodesAdapter?.notifyDataSetChanged()
        }

        viewModel.contentDetailsLive.observe(viewLifecycleOwner) {
            episodesAdapter?.selectedEpisode = it
        }
    }

    /**
     * serieInfo is updated before loadEpisodes so the new adapter receives the chosen season's
     * title and sequence; the change is then forwarded to the parent.
     */
    override fun onSeasonChanged(season: Season) {
        serieInfo?.let {
            it.seasonId = season.id
            it.setSeasonInfo(season.title, season.sequence)
        }
        loadEpisodes(season.id)
        toolbarListener?.onSeasonChanged(season)
    }

    /**
     * Sets texts, then chooses a source in order: series id from arguments, season id from
     * arguments, then from contentDetails a pack, the packId argument, the seasons list, a season
     * item, a series id, a season id, else the empty view.
     */
    private fun refreshHeader() {
        if(fromPlayer) {
            // Title is shown only in player mode.
            titleView?.setText(if(contentDetails?.isPack == true) StringResources.pack_title else StringResources.episodes_title)
            titleView?.makeVisible()
        }
        emptyView?.setText(if(contentDetails?.isPack == true) StringResources.pack_empty else StringResources.episodes_empty)
        if(serieInfo != null) {
            val sId = serieInfo!!.serieId
            if(sId != null) {
                loadSerieDetails(sId)
                return
            } else {
                val id = serieInfo!!.seasonId
                if (id != null) {
                    loadEpisodes(id)
                    return
                }
            }
        }
        contentDetails?.let {
            if (it.isPack) {
                loadPack(it.id)
            } else {
                val pId = packId
                val sId = it.seriesId
                if(!pId.isNullOrEmpty()) {
                    loadPack(pId)
                } else if (!it.seasons.isEmpty()) {
                    if (serieInfo == null) {
                        // Falls back to the content's own id when it carries no series id.
                        val id = sId ?: it.id
                        serieInfo = Gen8SerieInfo(it.title, id, null, it.images)
                        // Synthesized series info starts at sequence 1; a season item below uses
                        // 0.
                        serieInfo!!.setSeasonInfo(null, 1)
                    }
                    updateSeasons(it.seasons)
                } else if (it.isSeason) {
                    if (serieInfo == null) {
                        serieInfo = Gen8SerieInfo(null, null, it.id, it.images)
                        serieInfo!!.setSeasonInfo(it.title, 0)
                    }
                    loadEpisodes(it.id)
                } else if (sId != null) {
                    loadSerieDetails(sId)
                } else if (!it.seasonId.isNullOrEmpty()) {
                    if (serieInfo == null) {
                        serieInfo =
                            Gen8SerieInfo(null, null, it.seasonId, it.images)
                    }
                    loadEpisodes(it.seasonId)
                } else {
                    emptyView?.makeVisible()
                }
            }
        }
    }

    private fun updateSeasons(list: List<Season>) {
        // Sorted ascending by sequence, e.g. sequences 3, 1, 2 become 1, 2, 3.
        var seasons = list.sortedWith { o1, o2 -> compareValues(o1.sequence, o2.sequence) }
        toolbarViewHolder.setSeasons(seasons)
        if(seasons.isNotEmpty()) {
            var found = false
            // A season already named in serieInfo is preferred when it appears in the list.
            val selected = serieInfo?.seasonId
            if(selected != null) {
                val s = seasons.firstOrNull { it.id == selected }
                if(s != null) {
                    toolbarViewHolder.setSelectedSeason(s)
                    loadEpisodes(s.id)
                    found = true
                }
            }
            if(!found) {
                // With no match, the last season after sorting, i.e. the highest sequence, is
                // selected.
                val s = seasons.last()
                if(serieInfo == null) serieInfo = Gen8SerieInfo(null, null, s.id, s.images)
                serieInfo!!.setSeasonInfo(s.title, s.sequence)
                toolbarViewHolder.setSelectedSeason(s)
                loadEpisodes(s.id)
            }
        }
    }

    /**
     * The listener is removed from the old adapter first so a stale adapter cannot keep changing
     * view visibility.
     */
    private fun loadEpisodes(d: String) {
        episodesAdapter?.removeLoadStateListener(loadStateListener)
        episodesAdapter = EpisodesAdapter(this, fromPlayer, false, showSynopsis).apply {
            listener = episodesListener
            addLoadStateListener(loadStateListener)
            this.serieInfo = this@EpisodesOrMoviesFragment.serieInfo
        }
        recyclerView?.adapter = episodesAdapter
        loadJob?.cancel()
        // Runs in the view lifecycle scope, so it stops with the view; collectLatest abandons an
        // unfinished submit when newer paging data arrives.
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getSeasonEpisodesPaging(
                contentDetails?.channelMode,
                d
            ).collectLatest {
                episodesAdapter?.submitData(it)
            }
        }
    }

    /**
     * Same flow as loadEpisodes, but the adapter's third flag is true and data comes from the pack
     * paging source.
     */
    private fun loadPack(d: String) {
        episodesAdapter?.removeLoadStateListener(loadStateListener)
        episodesAdapter = EpisodesAdapter(this, fromPlayer, true, showSynopsis).apply {
            listener = episodesListener
            addLoadStateListener(loadStateListener)
            this.serieInfo = this@EpisodesOrMoviesFragment.serieInfo
        }
        recyclerView?.adapter = episodesAdapter
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getPackPaging(d).collectLatest {
                episodesAdapter?.submitData(it)
            }
        }
    }

    /**
     * Without packInfo nothing is requested and the empty view shows at once.
     */
    private fun loadSerieDetails(s: String) {
        val pInfo = packInfo
        if (pInfo != null) {
            progressBar?.makeVisible()
            // Each call registers another observer on the LiveData returned for this request.
            viewModel.getContentDetails(s, pInfo).observe(viewLifecycleOwner) {
                when(it) {
                    is Outcome.Success -> {
                        if (!it.value.seasons.isEmpty()) {
                            if (serieInfo == null) {
                                // Existing serieInfo is kept, so a season chosen earlier survives.
                                serieInfo = Gen8SerieInfo(
                                    it.value.title, it.value.seriesId, it.value.seasonId, it.value.images
                                )
                            }
                            // Skips the season update when contentDetails has been cleared by a
                            // failure result.
                            if (contentDetails == null) return@observe
                            updateSeasons(it.value.seasons)
                        } else {
                            progressBar?.makeInvisible()
                            emptyView?.makeVisible()
                        }
                    }
                    is Outcome.Failure -> {
                        progressBar?.makeInvisible()
                    }
                }

            }
        } else {
            progressBar?.makeInvisible()
            emptyView?.makeVisible()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Listeners come only from a parent implementing the interfaces; otherwise they stay null,
        // adapters get no listener and season changes are not forwarded.
        if(parentFragment is EpisodesAdapter.EpisodeActionListener) {
            episodesListener = parentFragment as EpisodesAdapter.EpisodeActionListener
        }
        if(parentFragment is SeasonToolbarHolder.ToolbarDrawerListener) {
            toolbarListener = parentFragment as SeasonToolbarHolder.ToolbarDrawerListener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating with the container's context applies the container's theme to the layout.
        return (if (container != null) LayoutInflater.from(container.context) else inflater)
            .inflate(LayoutResources.fragment_episodes_or_movies, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the shared listener and synopsis observer when the view goes away.
        episodesAdapter?.removeLoadStateListener(loadStateListener)
        viewModel.getSettingLive(Ids.SYNOPSIS_DISPLAY).removeObserver(showEpisodeSynopsisObserver)
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the parent reference taken in onAttach.
        episodesListener = null
    }
}
