package app.detail

import android.app.Application
import android.content.Context
import androidx.annotation.IdRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.account2.ServiceAccessDataService
import app.content.options.Gen8ContentOptions
import app.extension.toChannelViewModel
import app.deeplink2.AccessState
import app.episode.ui.EpisodePagedData
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.ContinueWatching
import app.model2.GroupType
import app.model2.ProgramType
import app.repository2.ContentRepository
import app.repository2.StoreRepository
import app.repository2.SubscriptionRepository
import app.settings.Gen8CacheProvider
import app.settings.Gen8SettingsProvider
import app.glide.Ids
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.v2.model.MediaStream
import app.model2.EpgSource
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.welvelia.android.gen8.core.Gen8Application
import contentoption.ChannelContent
import contentoption.EpgDiffusion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The view model of a content's detail page, shared by the page and its dialogs (offers, rent or
 * purchase confirmation, playable items, episodes): it loads the details and the offers of the
 * content, runs the transactions and gives the play URL, through the catalogue services of the
 * injector. Each call is one of the app/detail coroutines.
 */
class ContentDetailViewModel(
    application: Application,
    val transactionDataService: SubscriptionRepository,
    val contentDataService: ContentRepository,
    val cacheProvider: Gen8CacheProvider,
    val serviceAccessDataService: ServiceAccessDataService,
    private val storeDataService: StoreRepository,
    private val settingsProvider: Gen8SettingsProvider,
) : AndroidViewModel(application) {

    /** Download or record state of a content shown on the page. */
    enum class DetailState { NONE, IN_PROGRESS, DELETED }

    /** The content whose offers the page shows; the options are reloaded for it after a transaction. */
    private var contentId: String? = null
    private var universe: GroupType = GroupType.PROVIDER

    /**
     * What the page shows: a content by id and universe, a live channel and its program, or a
     * downloaded stream. Set by the content page from its arguments.
     */
    data class ContentDetailData(
        val contentId: String?,
        val universe: GroupType?,
        val channel: Channel?,
        val program: Program?,
        val downloadMediaStream: MediaStream?,
    )

    val contentDetailDataLive = MutableLiveData<ContentDetailData>()

    /** The details of the page's content, its offers and the contents similar to it. */
    val contentDetailsResultLive = MutableLiveData<Outcome<ContentDetails, ApiResult<AppError>>>()
    val offerLiveData = MutableLiveData<Outcome<Gen8ContentOptions, ApiResult<AppError>>>()
    val contentsLive = MutableLiveData<Outcome<List<Content>, ApiResult<AppError>>>()

    /** The episode or movie being played, highlighted in the lists. */
    val contentDetailsLive = MutableLiveData<ContentDetails?>()

    /** When the customer's rights last changed (a confirmed rent or purchase): the lists reload. */
    val updateTimeLive = MutableLiveData<Long>()

    /** The playback position of the content being played, in milliseconds. */
    val elapsedTimeLive = MutableLiveData<Long>()

    /**
     * Shows [data] on the page: the details, the offers and the similar contents of its content
     * are loaded. A program without content id (not in the catalogue) is shown from the guide's
     * data; a live channel without program only shows the channel.
     */
    fun setContentDetailData(data: ContentDetailData) {
        contentDetailDataLive.value = data
        val id = data.contentId ?: run {
            data.program?.let { contentDetailsResultLive.value = Outcome.Success(it.toContentDetails(data.universe ?: GroupType.AGGREGATE)) }
            // Off air, no live player shows the program's times: its broadcast on its channel does, as a content's broadcasts do.
            val program = data.program
            if (program != null && data.channel != null && !program.isOnAir) offerLiveData.value = Outcome.Success(Gen8ContentOptions(listOf(
                ChannelContent(program.id, data.channel.toChannelViewModel(getApplication()), listOf(EpgDiffusion(program.id, program.title.orEmpty(),
                    program.startDateMs, program.endDateMs, (program.durationMs / 1000).toInt(), false))))))
            return
        }
        val group = data.universe ?: GroupType.PROVIDER
        contentId = id
        universe = group
        viewModelScope.launch(Dispatchers.IO) {
            val details = contentDataService.getContentDetails(id, group)
            contentDetailsResultLive.postValue(details)
            offerLiveData.postValue(transactionDataService.getOffer(id, group))
            val storeId = (details as? Outcome.Success)?.value?.storeId
            if (storeId != null) {
                contentsLive.postValue(contentDataService.getSimilarContents(id, storeId, EpgSource.EPG))
            }
        }
    }

    fun getContentDetails(contentId: String, universe: GroupType): LiveData<Outcome<ContentDetails, ApiResult<out AppError>>> =
        liveData(Dispatchers.IO) { contentDetailCoroutine(this, contentId, universe, this@ContentDetailViewModel) }

    /** The offers of the content and the customer's rights on them. */
    fun getContentOptions(contentId: String, universe: GroupType): LiveData<Outcome<Gen8ContentOptions, ApiResult<AppError>>> {
        this.contentId = contentId
        this.universe = universe
        return liveData(Dispatchers.IO) { gen8ContentOptionsCoroutine(this, contentId, universe, this@ContentDetailViewModel) }
    }

    /** The URL to play a playable item (VOD, SVOD or pack); an empty URL for a replay. */
    fun play(content: PlayableItem): LiveData<Outcome<String, ApiResult<AppError>>> {
        val data = MutableLiveData<Outcome<String, ApiResult<AppError>>>()
        viewModelScope.launch(Dispatchers.IO) { contentPlayCoroutine(content, this@ContentDetailViewModel, data) }
        return data
    }

    fun getNextEpisode(
        contentClass: ProgramType, seriesId: String, seasonId: String, episodeId: String
    ): LiveData<Outcome<ContentDetails?, ApiResult<AppError>>> {
        val data = MutableLiveData<Outcome<ContentDetails?, ApiResult<AppError>>>()
        viewModelScope.launch(Dispatchers.IO) {
            nextEpisodeCoroutine(contentClass, this@ContentDetailViewModel, episodeId, seasonId, seriesId, data)
        }
        return data
    }

    fun rentVodOffer(offerId: String, productId: String) = transaction { transactionDataService.getCheckoutUrl(offerId, productId) }

    fun rentPackOffer(offerId: String, productId: String) = transaction { transactionDataService.getUpgradeUrl(offerId, productId) }

    fun purchaseVodOffer(offerId: String, productId: String) = transaction { transactionDataService.getPurchaseUrl(offerId, productId) }

    fun purchasePackOffer(offerId: String, productId: String) = transaction { transactionDataService.getRenewUrl(offerId, productId) }

    private fun transaction(call: suspend () -> Outcome<String, ApiResult<AppError>>): LiveData<Outcome<String, ApiResult<AppError>>> =
        liveData(Dispatchers.IO) { emit(call()) }

    /**
     * Confirms a rent or purchase with the entitlement the transaction gave, then reloads the
     * content's offers, which now carry the new right. A refused confirmation is a failure.
     */
    fun askForContentOptionsToConfirmVod(
        offerId: String, productId: String, transactionId: String
    ): LiveData<Outcome<Gen8ContentOptions, ApiResult<AppError>>> = liveData(Dispatchers.IO) {
        when (val confirmed = transactionDataService.hasEntitlement(offerId, productId, transactionId)) {
            is Outcome.Success -> if (confirmed.value) {
                val options = transactionDataService.getOffer(contentId ?: productId, universe)
                offerLiveData.postValue(options)
                updateTimeLive.postValue(System.currentTimeMillis())
                emit(options)
            } else {
                emit(Outcome.Failure(ApiResult.AppError(AppError.MessageError("transaction not confirmed"))))
            }
            is Outcome.Failure -> emit(Outcome.Failure(confirmed.error))
        }
    }

    /** Whether the customer may rent or buy here. */
    fun getRentPurchaseAccess(context: Context, isOnRent: Boolean, isOnSell: Boolean): LiveData<AccessState> =
        liveData(Dispatchers.IO) { emitRentPurchaseAccess(this@ContentDetailViewModel, context, isOnRent, isOnSell) }

    /** Refreshes the continue-watching list once playback has moved on. */
    fun updateContinueWatching() {
        viewModelScope.launch(Dispatchers.IO) { updateContinueWatchingCoroutine(this@ContentDetailViewModel) }
    }

    /** The watch progress of a content, as the continue-watching list in Room has it. */
    /** Whether the content is among the profile's favourites, kept up to date. */
    fun getFavoriteState(contentId: String, groupId: String?, universe: GroupType): LiveData<Boolean> =
        contentDataService.observeContent(contentId, groupId, universe)

    fun getContentPlurimedia(contentId: String?, plurimediaId: String?): LiveData<ContinueWatching?> =
        contentDataService.observePlurimedia(contentId, plurimediaId)

    fun getSeasonEpisodesPaging(gen8Context: ProgramType?, seasonId: String): Flow<PagingData<EpisodePagedData>> =
        Pager(PagingConfig(pageSize = 10), pagingSourceFactory = ContentPagingSourceFactory(gen8Context, seasonId, this)).flow

    fun getPackPaging(packId: String): Flow<PagingData<EpisodePagedData>> =
        Pager(PagingConfig(pageSize = 10), pagingSourceFactory = PackPagingSourceFactory(packId, this)).flow

    fun getStore(storeId: String): Store? = storeDataService.getStore(storeId)

    /** The download state of each product shown on the page, as the page's download flow sets it. */
    private val detailStates = mutableMapOf<String, MutableLiveData<DetailState>>()

    fun getContentDetailState(productId: String): LiveData<DetailState> =
        detailStates.getOrPut(productId) { MutableLiveData(DetailState.NONE) }

    fun setContentDetailState(productId: String, state: DetailState) {
        detailStates.getOrPut(productId) { MutableLiveData(DetailState.NONE) }.postValue(state)
    }

    fun getSettingLive(@IdRes settingsId: Int): LiveData<Boolean> = settingsProvider.observeSetting(settingsId)

    /** Whether the episode lists show each episode's synopsis, as the customer last chose. */
    fun isShowEpisodeSynopsis(context: Context): Boolean = settingsProvider.observeSetting(Ids.SYNOPSIS_DISPLAY).value == true

    fun setSetting(@IdRes settingsId: Int, enable: Boolean) = settingsProvider.setSetting(settingsId, enable)

    /** The details the guide gives of a program: its title, subtitle, genre, episode and times. */
    private fun Program.toContentDetails(universe: GroupType) = ContentDetails(
        id = id,
        group = universe,
        storeId = null,
        groupId = null,
        publicId = null,
        productLiveId = null,
        channelMode = ProgramType.EPG,
        type = null,
        title = title,
        subtitle = subTitle,
        description = null,
        parentalRating = null,
        ratings = null,
        duration = (durationMs / 1000).toInt(),
        genres = listOfNotNull(genre),
        images = emptyList(),
        seriesId = null,
        seasonId = null,
        seasonNumber = seasonNumber,
        episodeNumber = episodeNumber,
        seasons = emptyList(),
        casting = emptyList(),
        releaseDate = null,
        year = null,
        trailers = emptyList(),
        episodeCount = null,
        seasonCount = null,
        eventName = null,
        eventDate = null,
        eventPlace = null,
        championShipName = null,
        championShipRound = null,
        programType = null,
        criticalDescription = null,
        countries = emptyList(),
        diffusionDate = startDateMs,
        productNatures = emptyList(),
        tags = emptyList(),
        seriesTitle = null,
        seasonTitle = null,
        beginDate = startDateMs,
        endDate = endDateMs,
        streams = emptyList(),
        parentId = null,
        parentTitle = null,
        collectionType = null,
        seasonCollectionType = null,
        notations = emptyList(),
        packIds = emptyList()
    )

    companion object {
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as Gen8Application
                val injector = application.sessionManager
                return ContentDetailViewModel(
                    application,
                    injector.transactionDataService,
                    injector.contentRepository,
                    injector.cacheProvider,
                    injector.serviceAccessDataService,
                    injector.storeDataService,
                    injector.settingsProvider,
                ) as T
            }
        }

        /** The factory, under the names the page's fragments and dialogs use. */
        val viewModelFactory: ViewModelProvider.Factory get() = FACTORY
        fun factory(): ViewModelProvider.Factory = FACTORY
        fun getFactory(): ViewModelProvider.Factory = FACTORY
        fun viewModelFactory(): ViewModelProvider.Factory = FACTORY
    }
}
