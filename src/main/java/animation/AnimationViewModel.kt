/*
 * Loads a menu's layout and exposes it as a hot UI state flow. Each load cancels the jobs of the
 * previous load, fetches the menu structure, and then builds one of two layouts: a single Grid
 * when the structure has an untitled mosaic spot, or else a Feed of rails with an optional ONFY
 * banner. A Feed is shown at once with placeholders. Child coroutines then fill in the banner
 * channels and each rail's contents, merging their results one at a time under a mutex.
 * loadAnimation must run before retry can do anything, because retry replays the last menu id it
 * stored.
 */
package animation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.account2.EpgCache
import app.activityhelper.NetworkErrorHelper
import app.deeplink2.ContentWithAccess
import app.deeplink2.AnimationOnfy
import app.deeplink2.ErrorMessage
import app.deeplink2.Layout
import app.deeplink2.OnfyContent
import app.deeplink2.Rail
import app.extension.SpotFilters
import app.extension.mapWhere
import app.glide.StringResources
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.RailLayout
import app.model2.Structure
import app.repository2.MenuRepository
import app.repository3.ChannelRepository
import app.settings.Gen8SettingsProvider
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Program
import com.welvelia.android.gen8.core.Gen8Application
import upvr.UpvrRecordFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.slf4j.LoggerFactory

/**
 * The isDownloadAvailable flag decides whether download entries survive filtering, and
 * liveChannelsDataService also backs the store access check for grid items.
 */
open class AnimationViewModel(
    application: Application,
    private val animationDataService: MenuRepository,
    private val liveChannelsDataService: ChannelRepository,
    private val epgCacheDataService: EpgCache,
    private val upvrRecordFactory: UpvrRecordFactory,
    private val settingsProvider: Gen8SettingsProvider,
    private val isDownloadAvailable: Boolean
) : AndroidViewModel(application) {

    companion object {
        private val LOG = LoggerFactory.getLogger(AnimationViewModel::class.java)

        /**
         * Builds the view model from CreationExtras. checkNotNull throws if APPLICATION_KEY is
         * absent, and the cast fails if the application is not a Gen8Application. The result is
         * cast to T unchecked, whatever modelClass is asked for.
         */
        val FACTORY =
            object : ViewModelProvider.Factory {

                override fun <T : ViewModel> create(
                    modelClass: Class<T>,
                    extras: CreationExtras
                ): T {
                    val application = checkNotNull(extras[APPLICATION_KEY]) as Gen8Application
                    val sessionManager = application.sessionManager
                    // The isDownloadAvailable argument receives sessionManager.isOnline.
                    return AnimationViewModel(
                        application,
                        sessionManager.menuRepository,
                        sessionManager.channelRepository,
                        sessionManager.epgCache,
                        sessionManager.upvrRecordFactory,
                        sessionManager.settingsProvider,
                        sessionManager.isOnline
                    ) as T
                }
            }
    }

    /**
     * Stays null until the first loadAnimation, so until then retry is a no-op. Subclasses that
     * call launchAnimationLoad directly do not set it.
     */
    private var currentMenuId: String? = null

    /**
     * Holds the load job and every child job it starts, so the next load can cancel them all. It
     * is only touched inside synchronized(rows), because track runs on Dispatchers.Default
     * threads.
     */
    private var rows = mutableListOf<Job>()
    /**
     * Starts with isLoading true, so the first state collectors see is a loading one.
     */
    private val uiState = MutableStateFlow(AnimationViewModelState(isLoading = true))
    /**
     * SharingStarted.Eagerly starts mapping in viewModelScope at construction, and the initial
     * value is computed from uiState.value, so state always holds a value.
     */
    val state =
        uiState
            .map { it.toUiState() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, uiState.value.toUiState())

    /**
     * Serialises the read-modify-write of the shared newAnimation local across the banner and rail
     * jobs. Without it, two jobs could copy the same snapshot and one rail update would be lost.
     */
    private val mutex = Mutex()

    fun loadAnimation(menuId: String) {
        currentMenuId = menuId
        launchAnimationLoad({ animationDataService.getMenuStructure(menuId) })
    }

    open fun retry() {
        currentMenuId?.let { menuId ->
            loadAnimation(menuId)
        }
    }

    protected fun launchAnimationLoad(
        getAnimation: suspend () -> Outcome<Structure, ApiResult<out AppError>>,
        getAdditionalRails: suspend () -> List<Rail> = { emptyList() }
    ) {
        // Cancels the previous load and its children first, so stale results cannot overwrite the
        // new layout.
        synchronized(rows) {
            rows.forEach { it.cancel() }
            rows.clear()
        }
        // Only isLoading changes here. The current animation stays in state so the Feed rebuild
        // below can reuse its loaded contents.
        uiState.update { it.copy(isLoading = true) }
        // The load job is tracked with a null parent, so it is always kept in rows.
        track(null,
            viewModelScope.launch(Dispatchers.Default) {
                // The load's own Job is captured so that track can cancel child jobs started after
                // this load was superseded.
                val loadJob = coroutineContext[Job]
                val result = getAnimation()
                if (result !is Outcome.Success) {
                    if (result is Outcome.Failure<*>) {
                        // A structure failure shows a message without a retry button; contrast the
                        // spot failure below.
                        val errorStringRes =
                            NetworkErrorHelper.getErrorStringRes(
                                getApplication(),
                                StringResources.defaultError
                            )
                        uiState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = ErrorMessage(errorStringRes)
                            )
                        }
                    }
                    return@launch
                }
                val structure = result.value

                // A mosaic spot takes precedence: when one is found, no rails are built and the
                // load ends after the spot fetch.
                val gridSpot = SpotFilters.findUntitledMosaicSpot(structure)
                if (gridSpot != null) {
                    val spotResult =
                        animationDataService.getSpotContents(gridSpot.id)
                    if (spotResult is Outcome.Success) {
                        // Each grid item gets hasAccess from isStoreAvailable, which is null for
                        // non-store items.
                        val gridContents =
                            filterNotAvailableFeatures(spotResult.value.contents)
                                .map { ContentWithAccess(content = it, hasAccess = isStoreAvailable(it)) }

                        uiState.update {
                            it.copy(
                                animation = Layout.Grid(gridContents),
                                isLoading = false
                            )
                        }
                    } else if (spotResult is Outcome.Failure<*>) {
                        // Unlike a structure failure, a failed spot fetch offers a retry button.
                        val errorStringRes =
                            NetworkErrorHelper.getErrorStringRes(
                                getApplication(),
                                StringResources.defaultError
                            )
                        uiState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = ErrorMessage(errorStringRes, showRetryButton = true)
                            )
                        }
                    }
                    return@launch
                }

                val railSpots = SpotFilters.filterRailSpots(structure)

                // A structure with neither a mosaic spot nor rail spots ends loading with the
                // empty-animation message.
                if (railSpots.isEmpty()) {
                    uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage =
                            ErrorMessage(
                                StringResources.emptyAnimation
                            )
                        )
                    }
                    return@launch
                }

                // Rebuild the spots from the structure, keeping the contents already loaded
                val currentState = uiState.value
                // Contents can only be reused when the previous layout was a Feed. After a Grid,
                // or on a first load, every rail starts empty and loading.
                val currentFeed = currentState.animation as? Layout.Feed
                val oldBanner = currentFeed?.onfy
                val content1 = oldBanner?.content1
                val content2 = oldBanner?.content2

                // A var, because the banner and rail jobs reassign it to the latest merged Feed.
                // Only the first ONFY spot becomes the banner, keeping old channel contents, and
                // every ONFY spot is excluded from rails. Rails are matched to old rails by id to
                // keep contents and titleOverride, and isLoading is true only when there is
                // nothing to show.
                var newAnimation =
                    Layout.Feed(
                        onfy =
                            railSpots.firstOrNull { it.layout == RailLayout.ONFY }?.let { spot ->
                                AnimationOnfy(
                                    id = spot.id,
                                    title = spot.title ?: "",
                                    isLoadingChannels = true,
                                    content1 = content1,
                                    content2 = content2
                                )
                            },
                        rails =
                            railSpots
                                .filter { it.layout != RailLayout.ONFY }
                                .map { spot ->
                                    val existingRail =
                                        currentFeed?.rails?.firstOrNull { it.id == spot.id }
                                    val contents = existingRail?.contents ?: emptyList<Content>()
                                    Rail(
                                        id = spot.id,
                                        title = spot.title ?: "",
                                        layout = spot.layout,
                                        showMoreAction = spot.showMoreAction,
                                        isLoading = contents.isEmpty(),
                                        titleOverride = existingRail?.titleOverride,
                                        contents = contents
                                    )
                                }
                    )

                uiState.update { it.copy(animation = newAnimation, isLoading = false) }

                // Launch banner ONFY channel fetch if applicable
                newAnimation.onfy?.let { gridState ->
                    track(loadJob, viewModelScope.launch(Dispatchers.Default) {
                        // Picks two channels. With no ids, they are 481 and 192. With ["481"],
                        // they are 481 and 192. With ["192"], they are 192 and 481. With
                        // ["a","b"], they are a and b.
                        val epgIds = settingsProvider.getLastTwoPlayedChannelEpgIds()
                        val channel1EpgId = epgIds.firstOrNull() ?: "481"
                        // A channel that cannot be fetched leaves its content null. A fetched
                        // channel gets its now-playing flow, and the empty flow{} stands in only
                        // where there is no channel.
                        val channel1 = liveChannelsDataService.fetchChannelByEpgId(channel1EpgId)
                        val programFlow1: Flow<Outcome<Program, String>> =
                            channel1?.let { epgCacheDataService.loadChannelNowProgram(it) } ?: flow { }
                        val onfyContent1 = channel1?.let { OnfyContent(it, programFlow1) }
                        val channel2EpgId =
                            if (epgIds.size == 1) {
                                if (epgIds[0] == "481") "192" else "481"
                            } else if (epgIds.size >= 2) {
                                epgIds[1]
                            } else {
                                "192"
                            }
                        val channel2 = liveChannelsDataService.fetchChannelByEpgId(channel2EpgId)
                        val programFlow2: Flow<Outcome<Program, String>> =
                            channel2?.let { epgCacheDataService.loadChannelNowProgram(it) } ?: flow { }
                        val onfyContent2 = channel2?.let { OnfyContent(it, programFlow2) }
                        // Shadows the lambda parameter with the filled-in banner, which has
                        // isLoadingChannels cleared.
                        val gridState =
                            gridState.copy(
                                isLoadingChannels = false,
                                content1 = onfyContent1,
                                content2 = onfyContent2
                            )
                        // Copies the newest newAnimation rather than the one captured at launch,
                        // so rail updates merged meanwhile are kept.
                        mutex.withLock {
                            uiState.update {
                                val copy =
                                    it.copy(
                                        animation = newAnimation.copy(onfy = gridState)
                                    )
                                newAnimation = copy.animation as Layout.Feed
                                copy
                            }
                        }
                    })
                }

                newAnimation.rails.forEach { rail ->
                    track(loadJob,
                        viewModelScope.launch(Dispatchers.Default) {
                            // Looks the rail up in newAnimation as it is when this job starts. The
                            // rail captured by forEach is the pre-fetch snapshot, and all copies
                            // below build on it.
                            val currentRail = newAnimation.rails.firstOrNull { it.id == rail.id }
                            if (currentRail?.contents?.isNotEmpty() == true) {
                                // The rail already shows contents: wait before refreshing them
                                delay(500)
                            }
                            val action = rail.showMoreAction

                            val result =
                                animationDataService.getSpotContents(rail.id)
                            val updatedRail =
                                when (result) {
                                    is Outcome.Success -> {
                                        val contents = filterNotAvailableFeatures(result.value.contents)
                                        // Counts apply after filtering. With 15 contents and no
                                        // spot action, showMoreAction becomes DisplaySpot(rail.id)
                                        // and 10 are kept. With exactly 10, it stays null. A
                                        // failure keeps the old contents and only clears
                                        // isLoading.
                                        rail.copy(
                                            titleOverride = result.value.title,
                                            isLoading = false,
                                            showMoreAction =
                                                action ?: if (contents.size > 10) Action.DisplaySpot(
                                                    rail.id
                                                ) else null,
                                            contents = contents.take(10)
                                        )
                                    }
                                    is Outcome.Failure<*> -> rail.copy(isLoading = false)
                                }
                            // Swaps in the updated rail by id over the latest newAnimation, so
                            // each rail's result is merged on top of the others.
                            mutex.withLock {
                                uiState.update {
                                    val copy =
                                        it.copy(
                                            animation =
                                                newAnimation.copy(
                                                    rails =
                                                        newAnimation.rails.mapWhere(
                                                            { it.id == updatedRail.id },
                                                            { updatedRail }
                                                        )
                                                )
                                        )
                                    newAnimation = copy.animation as Layout.Feed
                                    copy
                                }
                            }
                        })
                }

                // Load additional rails
                val additionalRails = getAdditionalRails()
                // getAdditionalRails runs after the rail jobs are launched, so these rails are not
                // fetched here and appear exactly as returned.
                if (additionalRails.isEmpty()) return@launch
                // distinctBy keeps the first occurrence, so a structure rail wins over an
                // additional rail with the same id.
                mutex.withLock {
                    uiState.update {
                        val copy =
                            it.copy(
                                animation =
                                    newAnimation.copy(
                                        rails =
                                            (newAnimation.rails + additionalRails).distinctBy { it.id }
                                    )
                            )
                        newAnimation = copy.animation as Layout.Feed
                        copy
                    }
                }
            }
        )
    }

    /**
     * Called with a null loadJob only for the load job itself. A child whose load has already
     * completed or been cancelled is cancelled at once.
     */
    private fun track(loadJob: Job?, job: Job) {
        synchronized(rows) {
            // A job started by a load that was already superseded is cancelled instead of kept.
            if (loadJob?.isActive == false) job.cancel() else rows.add(job)
        }
    }

    /**
     * Download entries are dropped when isDownloadAvailable is false. Record entries are dropped
     * unless the record repository reports that it is syncing, and a null repository counts as not
     * syncing. For example, [Downloads, Records, X] with downloads unavailable and no syncing
     * gives [X].
     */
    private suspend fun filterNotAvailableFeatures(contents: List<Content>) = contents
        .filterNot {
            !isDownloadAvailable
                    && it.action is Action.DisplayDownloads
        }
        .let { actualContents ->
            if (!actualContents.any { it.action is Action.DisplayRecords }) actualContents
            else {
                // The record repository is only consulted when at least one record entry is
                // present.
                val recordFactory = upvrRecordFactory.getRecordRepository()
                if (recordFactory?.isSyncing() != true)
                    actualContents
                        .filterNot { it.action is Action.DisplayRecords }
                else actualContents
            }
        }

    /**
     * Checks if store content is accessible.
     * Returns null if not a store content or if no channel matches its store.
     * Returns true if any matching channel is accessible, false otherwise.
     */
    private fun isStoreAvailable(content: Content): Boolean? {
        val action = content.action
        // Both checks must pass so that action is smart-cast and storeId can be read.
        if (content.type != "store" || action !is Action.DisplayStore) {
            return null
        }

        // Find channels associated with this store
        val matchingChannels = liveChannelsDataService.getChannelsByReplayCatalogId(action.storeId)
        if (matchingChannels.isEmpty()) {
            return null
        }

        // Check if user has access to any matching channel
        return matchingChannels.any { it.isAccess }
    }
}
