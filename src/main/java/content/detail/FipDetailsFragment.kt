/*
 * Shows a content item's details in one vertical list built from a ConcatAdapter: a details
 * adapter first, then similar content, with an episodes or movies adapter inserted between them
 * once details arrive. State comes from a ContentDetailViewModel shared with the parent fragment
 * through several LiveData observers. A successful details result stores the details and calls
 * showContent. showContent picks a pack's movies, a series' sorted seasons or a single season's
 * episodes, then loadPagedContent builds a fresh EpisodesAdapter and collects its paging flow in
 * pagingJob. Later update-time emissions restart collection on the current adapter, and season
 * picks and synopsis-mode changes come back through the SeasonListener callbacks.
 */
package content.detail

import android.app.AlarmManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.extensions.getSerializableCompat
import app.activityhelper.NetworkErrorHelper
import app.content.options.Gen8ContentOptions
import app.detail.ContentDetailViewModel
import app.broadcast.rail.SeasonViewHolder
import app.episode.ui.EpisodePagedData
import app.episode.ui.EpisodesAdapter
import app.extension.canScheduleAlarms
import app.extension.makeGone
import app.extension.makeVisible
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.GroupType
import app.reminder2.ReminderViewModel
import app.viewbinding.FipDetailsFragmentBinding
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Season
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import recordui.RecordViewModel
import org.slf4j.LoggerFactory

/**
 * Gen8 specific Fragment to show the content details.
 *
 */
internal class FipDetailsFragment : Fragment(), ContentDetailAdapter.SeasonListener {

    /**
     * Holds the logger and the builder for the argument keys that readArguments reads back.
     */
    companion object {
        private val LOG = LoggerFactory.getLogger(FipDetailsFragment::class.java)

        /**
         * Create typed fragment arguments
         * @param showFullSynopsis boolean to force display full synopsis at start
         * @param gen8SeriesInfo optional [Gen8SerieInfo] used to find back the season to show
         */
        fun createArguments(showFullSynopsis: Boolean, gen8SeriesInfo: Gen8SerieInfo?): Bundle {
            // The keys here must match those in readArguments; series info is only put when
            // non-null, so the containsKey check there then leaves serieInfo untouched.
            val args = Bundle()
            args.putBoolean("bkb_show_full_synopsis", showFullSynopsis)
            if (gen8SeriesInfo != null) {
                // Stored as a Serializable and read back with getSerializableCompat using the same
                // class.
                args.putSerializable("bks_series_info", gen8SeriesInfo)
            }
            return args
        }
    }

    // Widget
    private var binding: FipDetailsFragmentBinding? = null

    // Logic attributes
    private var rights: GroupType? = null
    /**
     * Filled by the contentDetailDataLive observer; on the first view creation it is still null
     * when the details adapter is built, so the adapter gets it later through
     * setContentIdAndUniverse.
     */
    private var contentId: String? = null
    private var channel: Channel? = null
    private var program: Program? = null
    /**
     * Only used on a failed details result, to decide whether the placeholder is shown.
     */
    private var mediaStream: MediaStream? = null
    private var contentDetails: ContentDetails? = null
    /**
     * Comes from the arguments, is replaced in showContent and updated by onSeasonSelected; its
     * seasonId decides which season the update-time observer reloads.
     */
    private var serieInfo: Gen8SerieInfo? = null
    /**
     * Read from the arguments before the details adapter is created, which takes it in its
     * constructor.
     */
    private var fullSynopsis: Boolean = false
    /**
     * Episode synopsis display mode, set by the background read or by onSynopsisChanged and passed
     * to every newly built EpisodesAdapter.
     */
    private var largeLayout: Boolean = false

    // Listeners
    private var listener: ContentDetailAdapter.ContentDetailListener? = null
    /**
     * Both listeners are taken from the parent fragment in onAttach and stay null if it does not
     * implement the interface.
     */
    private var similarListener: SimilarContentAdapter.SimilarContentClickListener? = null
    private var episodesListener: EpisodesAdapter.EpisodeActionListener? = null

    //Job to avoid creating multiple concurrent collector
    private var pagingJob: Job? = null

    // Adapters
    private var contentDetailAdapter: ContentDetailAdapter? = null
    /**
     * Adapters survive view destruction and are only built when null, so a recreated view reuses
     * them.
     */
    private var similarAdapter: SimilarContentAdapter? = null
    private var episodesAdapter: EpisodesAdapter? = null

    // Last alarm scheduling state, checked again on resume
    private var lastAlarmState: Boolean? = null

    // View models
    private val detailsViewModel: ContentDetailViewModel by viewModels(
        ownerProducer = { requireParentFragment() },
        factoryProducer = { ContentDetailViewModel.FACTORY }
    )
    /**
     * Scoped to this fragment, unlike the other two view models.
     */
    private val accountViewModel: RecordViewModel by viewModels(
        factoryProducer = { RecordViewModel.provideFactory() }
    )
    /**
     * Scoped to the activity, so every fragment asking for it from that activity gets the same
     * instance.
     */
    private val playbackViewModel: ReminderViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { ReminderViewModel.factory },
    )

    // Concat adapter to show everything in same view (content/similar/episodes/movies)
    private val concatAdapter = ConcatAdapter()

    // Strong reference for livedata observer (needed to remove them on destroyview)
    private var contentDetailDataLiveData: LiveData<ContentDetailViewModel.ContentDetailData>? = null
    /**
     * References are kept so the matching observers can be removed in onDestroyView.
     */
    private var contentsLiveData: LiveData<Outcome<List<Content>, ApiResult<AppError>>>? = null
    private var contentDetailsResultLiveData: LiveData<Outcome<ContentDetails, ApiResult<AppError>>>? = null
    private var mediaLiveData: LiveData<Outcome<Gen8ContentOptions, ApiResult<AppError>>>? = null
    private var contentDetailsLiveData: LiveData<ContentDetails?>? = null
    /**
     * Holds the update time; each emission reloads the current movies or season episodes.
     */
    private var seasonLiveData: LiveData<Long>? = null

    /**
     * Each listener is assigned only when the parent fragment implements its interface; otherwise
     * the adapters receive null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // parentFragment is a platform getter, so Kotlin cannot smart cast it and an explicit cast
        // follows the type check.
        if (parentFragment is ContentDetailAdapter.ContentDetailListener) {
            listener = parentFragment as ContentDetailAdapter.ContentDetailListener
        }
        if (parentFragment is SimilarContentAdapter.SimilarContentClickListener) {
            similarListener = parentFragment as SimilarContentAdapter.SimilarContentClickListener
        }
        if (parentFragment is EpisodesAdapter.EpisodeActionListener) {
            episodesListener = parentFragment as EpisodesAdapter.EpisodeActionListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container; the binding is cleared in onDestroyView.
        binding = FipDetailsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read the episode synopsis display mode in background, then apply it on main thread
        viewLifecycleOwner.lifecycleScope.launch {
            // Only the read runs off the main thread; the result is applied on Main. If no
            // episodes adapter exists yet, the stored value is applied when one is created.
            val appContext = requireContext().applicationContext
            // The context and the lazy view model are resolved on the main thread, so the IO block
            // only does the read.
            val viewModel = detailsViewModel
            largeLayout = withContext(Dispatchers.IO) {
                viewModel.isShowEpisodeSynopsis(appContext)
            }
            episodesAdapter?.showSynopsis = largeLayout
        }

        binding?.let {
            val recyclerView = it.fipDetailsFragmentRecycler
            recyclerView.layoutManager = LinearLayoutManager(context)

            // The elevation shadow is shown whenever the list is not at its top:
            // canScrollVertically(-1) is true when content lies above, and here "it" still refers
            // to the binding.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (recyclerView.canScrollVertically(-1)) {
                        it.fipDetailsFragmentElevation.makeVisible()
                    } else {
                        it.fipDetailsFragmentElevation.makeGone()
                    }
                }
            })

            // Must run before the details adapter is created, since fullSynopsis goes into its
            // constructor.
            readArguments()

            // Setup content adapter
            if (contentDetailAdapter == null) {
                // The progress view is shown only when the details adapter is first built and is
                // hidden by the details result observer.
                it.fipDetailsFragmentProgress.makeVisible()

                contentDetailAdapter = ContentDetailAdapter(
                    this, detailsViewModel, accountViewModel, playbackViewModel,
                    contentId, rights, fullSynopsis,
                    (activity?.application as Gen8Application).sessionManager.authenticationDataService.observeUserState().value != null
                ).apply {
                    // This fragment is passed as the SeasonListener, so season picks and synopsis
                    // changes call back here.
                    setListeners(this@FipDetailsFragment.listener, this@FipDetailsFragment)
                }
            }

            // Setup similar content adapter
            if (similarAdapter == null) {
                similarAdapter = SimilarContentAdapter(this@FipDetailsFragment).apply {
                    this.setClickListener(this@FipDetailsFragment.similarListener)
                }
            }

            // Add content & similar content to viewhierarchy
            contentDetailAdapter?.let {
                // Order matters: details at index 0 and similar content after it, so an episodes
                // adapter added at index 1 sits between them.
                concatAdapter.addAdapter(it)
            }
            similarAdapter?.let {
                concatAdapter.addAdapter(it)
            }

            // Finally setup recycler view with concatenated adapter
            recyclerView.adapter = concatAdapter
        }

        contentDetailDataLiveData = detailsViewModel.contentDetailDataLive
        contentDetailDataLiveData?.observe(viewLifecycleOwner) {
            it?.let {
                // Each emission overwrites the cached channel, program and stream and pushes them
                // to the details adapter.
                contentId = it.contentId
                rights = it.universe
                channel = it.channel
                program = it.program
                mediaStream = it.downloadMediaStream

                contentDetailAdapter?.setContentIdAndUniverse(contentId, rights)
                contentDetailAdapter?.setChannel(channel)
                contentDetailAdapter?.setProgram(program)
            }
        }

        contentsLiveData = detailsViewModel.contentsLive
        contentsLiveData?.observe(viewLifecycleOwner) { result ->
            if (result is Outcome.Success) {
                // An empty list leaves any earlier similar content in place; failures are ignored.
                if (result.value.isNotEmpty()) {
                    similarAdapter?.setSimilarContent(result.value)
                }
            }
        }

        contentDetailsResultLiveData = detailsViewModel.contentDetailsResultLive
        contentDetailsResultLiveData?.observe(viewLifecycleOwner) {
            // Progress is hidden for any outcome, success or failure.
            binding?.fipDetailsFragmentProgress?.makeGone()

            if (it is Outcome.Success) {
                // Stored before showContent, which reads this field along with loadEpisodes and
                // the update-time observer.
                contentDetails = it.value
                contentDetailAdapter?.setContentDetails(contentDetails)

                // Start loading episodes or movies
                showContent()
            } else if (it is Outcome.Failure) {

                // Clear details and show placeholder if an error occurs
                contentDetailAdapter?.setContentDetails(null)
                // Placeholder rule: with the network up it is always shown, and offline it is
                // shown only without a download stream, so offline with a stream leaves the
                // cleared details without a placeholder.
                if (NetworkErrorHelper.isNetworkAvailable(requireContext()) || mediaStream == null) {
                    contentDetailAdapter?.setShowingPlaceholder(true)
                }
            }
        }

        mediaLiveData = detailsViewModel.offerLiveData
        mediaLiveData?.observe(viewLifecycleOwner) {
            if (it is Outcome.Success) {
                // Only successful option results reach the adapter.
                contentDetailAdapter?.setContentOptions(it.value)
            }
        }

        contentDetailsLiveData = detailsViewModel.contentDetailsLive
        // Marks the selected episode in the current episodes adapter; with no adapter yet the
        // value is dropped until a later emission.
        contentDetailsLiveData?.observe(viewLifecycleOwner) { value ->
            episodesAdapter?.selectedEpisode = value
        }

        // Reload current movies or season episodes on each update time change
        seasonLiveData = detailsViewModel.updateTimeLive
        // Unlike showContent, this keeps the current adapter and only restarts collection; series
        // or seasons reload only when serieInfo has a seasonId.
        seasonLiveData?.observe(viewLifecycleOwner){
            contentDetails?.let { details ->
                if (details.isPack) {
                    reloadEpisodesOrMovies(details.id) {
                        detailsViewModel.getPackPaging(details.id)
                    }
                } else if (details.isSeries || details.isSeason) {
                    serieInfo?.let { info ->
                        val id = info.seasonId
                        if (id != null) {
                            reloadEpisodesOrMovies(id) {
                                detailsViewModel.getSeasonEpisodesPaging(contentDetails?.channelMode, id)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Removes the observers and the load-state listener, cancels paging and drops the binding,
     * while the adapters and concatAdapter stay for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        contentDetailDataLiveData?.removeObservers(viewLifecycleOwner)
        contentsLiveData?.removeObservers(viewLifecycleOwner)
        contentDetailsResultLiveData?.removeObservers(viewLifecycleOwner)
        mediaLiveData?.removeObservers(viewLifecycleOwner)
        contentDetailsLiveData?.removeObservers(viewLifecycleOwner)
        episodesAdapter?.removeLoadStateListener(loadStateListener)
        pagingJob?.cancel()
        binding = null
    }

    /**
     * Only the main listener is cleared here.
     */
    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    /**
     * Alarm permission can change while the fragment is paused, so it is checked on each resume.
     */
    override fun onResume() {
        super.onResume()
        // Previous value, null on the first resume so that resume only records the state.
        val lastAlarmStateValue = lastAlarmState

        val alarmManager = requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        lastAlarmState = alarmManager.canScheduleAlarms()

        // Refresh header if alarm state has changed
        if (lastAlarmStateValue != null && lastAlarmStateValue != lastAlarmState) {
            // Example: false on the last resume and true now refreshes the header; null before, or
            // no change, does not.
            contentDetailAdapter?.refreshHeader()
        }
    }

    /* ************************************************************************************** */
    /* ***** SEASON ACTION LISTENER *********************************************************** */
    /* ************************************************************************************** */

    override fun onSeasonSelected(season: Season) {
        //Get rid of old loaded season info and synchronize with current season
        serieInfo?.seasonId = season.id
        // seasonId is updated first so update-time reloads and new adapters target the selected
        // season.
        serieInfo?.setSeasonInfo(season.title, season.sequence)
        val loadSeasonId = season.id
        // Uses the default updateSpinner false, so the season picker state is left as is.
        loadEpisodes(loadSeasonId)
    }

    override fun onSynopsisChanged(largeLayout: Boolean) {
        // Stored so adapters created later start in the same mode.
        this.largeLayout = largeLayout
        episodesAdapter?.showSynopsis = largeLayout
    }

    /* ************************************************************************************** */
    /* ***** PRIVATE METHODS ****************************************************************** */
    /* ************************************************************************************** */

    private fun showSeasonEpisodes(seasons: List<Season>, season: Season) {
        // Seasons are available, show the season picker
        contentDetailAdapter?.setToolbarListener(SeasonViewHolder.SeasonState.ForSeries(seasons, season))

        // Then load the given season episodes
        loadEpisodes(season.id)
    }

    /**
     * Missing keys leave the defaults, false and null.
     */
    private fun readArguments() {
        arguments?.let {
            if (it.containsKey("bkb_show_full_synopsis")) {
                fullSynopsis = it.getBoolean("bkb_show_full_synopsis")
            }
            if (it.containsKey("bks_series_info")) {
                serieInfo = it.getSerializableCompat("bks_series_info", Gen8SerieInfo::class.java)
            }
        }
    }

    /**
     * updateSpinner true puts the season picker into its Loading state, as showContent does when
     * the content is itself a season.
     */
    private fun loadEpisodes(loadSeasonId: String, updateSpinner: Boolean = false) {
        if (updateSpinner) {
            contentDetailAdapter?.setToolbarListener(SeasonViewHolder.SeasonState.Loading)
        }
        loadPagedContent(loadSeasonId, fromMovie = false) {
            detailsViewModel.getSeasonEpisodesPaging(contentDetails?.channelMode, loadSeasonId)
        }
    }


    /**
     * Packs have no season picker, so its state is set to Empty before movies load.
     */
    private fun loadMovies(packId: String) {
        contentDetailAdapter?.setToolbarListener(SeasonViewHolder.SeasonState.Empty)
        loadPagedContent(packId, fromMovie = true) {
            detailsViewModel.getPackPaging(packId)
        }
    }

    /**
     * Kept as a property so the same function instance is added and later removed; a new lambda
     * would not match at removal.
     */
    private val loadStateListener: (CombinedLoadStates) -> Unit = { loadStates ->
        //Use load state update to display progressbar while a new header season is loaded
        contentDetailAdapter?.setProgressVisible(loadStates.source.refresh is LoadState.Loading)
    }

    /**
     * Drops the old episodes adapter, builds a new one with the current listener, synopsis mode
     * and serieInfo, inserts it and restarts paging collection.
     */
    private fun loadPagedContent(id: String, fromMovie: Boolean, flow:  () -> Flow<PagingData<EpisodePagedData>>){
        // Recreate the episodes adapter from scratch on every load to keep state consistency
        episodesAdapter?.let {
            // The old adapter loses the listener first so it can no longer toggle the progress
            // bar.
            it.removeLoadStateListener(loadStateListener)
            if (concatAdapter.adapters.contains(it)) {
                concatAdapter.removeAdapter(it)
            }
        }

        episodesAdapter = EpisodesAdapter(this, fromPlayer = false, forMovies = fromMovie, showSynopsis = largeLayout).apply {
            listener = this@FipDetailsFragment.episodesListener
            addLoadStateListener(loadStateListener)
            this.serieInfo = this@FipDetailsFragment.serieInfo
        }

        if (episodesAdapter?.let { concatAdapter.adapters.contains(it) } == false) {
            // Index 1 places the list right after the details adapter and before similar content.
            concatAdapter.addAdapter(1, episodesAdapter!!)
        }

        // Cancelling first leaves only one collector feeding the adapter.
        pagingJob?.cancel()
        pagingJob = viewLifecycleOwner.lifecycleScope.launch {
            // Submitting empty data clears the previous list before the first page; collectLatest
            // drops an in-progress submit when newer PagingData arrives.
            episodesAdapter?.submitData(PagingData.empty())
            flow().collectLatest { pagingData ->
                episodesAdapter?.submitData(pagingData)
            }
        }
    }

    private fun showContent() {
        // Case order: a pack wins over seasons, and isSeason is only used when the seasons list is
        // empty.
        contentDetails?.let { details ->
            if (details.isPack) {
                // Pack: load its movies
                loadMovies(details.id)
            } else if (details.seasons.isNotEmpty()) {
                // Seasons are available, sort them by sequence
                val seasons = details.seasons.sortedWith(Comparator { s1, s2 ->
                    compareValues(s1.sequence, s2.sequence)
                })
                // Seasons are sorted by sequence with nulls first (compareValues), e.g. 3,1,2
                // gives 1,2,3; a matching serieInfo seasonId picks that season, otherwise the
                // first one, which exists because the list is non-empty.
                val first = serieInfo?.seasonId?.let { id -> seasons.firstOrNull { it.id == id } }
                    ?: seasons.first()

                // Series info starts on the requested season, or else the first one
                serieInfo = Gen8SerieInfo(details.title, details.id, first.id, details.images)
                // A null sequence is stored as 0.
                serieInfo?.setSeasonInfo(first.title, first.sequence ?: 0)

                // Update view and load episodes in that season
                showSeasonEpisodes(seasons, first)
            } else if (details.isSeason) {
                // Content is a season: load its episodes
                serieInfo = Gen8SerieInfo(
                    details.seriesTitle, details.seriesId,
                    details.id, details.images
                )
                // Season content has no known sequence here, so 0 is stored.
                serieInfo?.setSeasonInfo(details.title, 0)
                loadEpisodes(details.id, true)
            }
        }
    }

    /**
     * Restarts collection on the current episodes adapter without rebuilding it; with no adapter,
     * the submits are skipped by the safe calls.
     */
    private fun reloadEpisodesOrMovies(id: String, flow: () -> Flow<PagingData<EpisodePagedData>>) {
        pagingJob?.cancel()
        pagingJob = viewLifecycleOwner.lifecycleScope.launch {
            episodesAdapter?.submitData(PagingData.empty())
            flow().collectLatest { pagingData ->
                episodesAdapter?.submitData(pagingData)
            }
        }
    }
}
