/*
 * Keeps a list of live TV channels from a remote service in a local Room database and hands it out
 * to the UI as LiveData, Flow and plain lists, along with thematic tabs and favourites. Almost
 * every read first starts or awaits updateChannels, which takes a mutex and decides from stored
 * timestamps and the last failure whether to download again. A successful download replaces the
 * channel table in one transaction and then refills an in-memory list that the synchronous lookups
 * read under synchronized(channels). Database-backed streams pick up the new rows on their own,
 * while the in-memory list only changes after updateChannels finishes, so synchronous lookups can
 * briefly lag behind or return nothing on a cold start.
 */
package app.epg.service

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.room.withTransaction
import app.analytics.EventLogger
import app.channel.model.FavoriteChannel
import app.channel.model.LastUpdateEntity
import app.livechannels.LiveChannelsWsProvider
import app.livedata.setIfChanged
import app.model2.AppError
import app.model.ApiResult
import app.model.Outcome
import app.repository3.ChannelRepository
import app.repository3.SessionRepository
import app.resources.R
import com.dalrera.android.tv.live.database.LiveDatabase
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.RestartStreams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import java.net.UnknownHostException
import kotlin.random.Random

/**
 * Depends on the SessionRepository both as a source of credentials for the web service provider
 * and as the event reporter for analytics.
 */
class LiveChannelsDataServiceImpl(
    private val context: Context,
    private val config: LiveDataServiceConfig,
    private val callback: SessionRepository,
) : ChannelRepository { // Implémentation de notre interface

    private val liveDatabase = LiveDatabase.getInstance(context)
    /**
     * In-memory copy of the last channel list read from the database, used by the non-suspending
     * lookups; every access goes through synchronized(channels).
     */
    private val channels: MutableList<Channel> = mutableListOf()
    /**
     * Cache of the last computed thematic list, rewritten by buildThematics and read by
     * getThematics to emit a value straight away; access is guarded by synchronized(thematics).
     */
    private var thematics: MutableList<ChannelThematic> = mutableListOf()
    private val serviceSource = LiveChannelsWsProvider(config, callback)
    /**
     * Set only when the last download failed with UnknownHostException; it shortens the retry wait
     * in isChannelUpdateRequired to one minute.
     */
    private var offlineMode = false
    /**
     * Serialises updateChannels so concurrent callers never run two downloads or two table swaps
     * at once; later callers then usually find a fresh timestamp and skip.
     */
    private val updateMutex = Mutex()

    // Date du dernier échec de mise à jour des services (-1 si aucun)
    private var lastUpdateTime: Long = -1

    private val allThematicName = context.getString(R.string.tv_channel_thematic_all)
    private val favoritesThematicName = context.getString(R.string.tv_channel_thematic_favorites)

    companion object {
        private val logger = LoggerFactory.getLogger(LiveChannelsDataServiceImpl::class.java)
    }

    /**
     * Starts a background refresh without waiting for it, emits the cached list at once if there
     * is one, then follows the channel table so each database change is converted and pushed only
     * when it differs.
     */
    override fun getAllChannels(): LiveData<List<Channel>> {
        CoroutineScope(Dispatchers.IO).launch {
            updateChannels()
        }

        val result = MediatorLiveData<List<Channel>>()
        if (channels.isNotEmpty()) {
            // postValue is used because this may run off the main thread; it emits a copy so later
            // edits to the cache do not leak into the emitted list.
            result.postValue(channels.toMutableList())
        }

        result.addSource(
            liveDatabase.channelDao.observeAll()
                .map { channelEntities ->
                    channelEntities.map { entity ->
                        LiveChannelConverters.toChannel(entity)
                    }
                }
                .distinctUntilChanged()
        ) { list ->
            result.setIfChanged(list)
        }

        return result
    }

    /**
     * Pairs each stored channel with whether its id is among the favourite ids, re-emitting
     * whenever either table changes; conflate lets slow collectors skip to the latest pairing.
     */
    override fun observeFavoriteChannels(): Flow<List<Pair<Channel, Boolean>>> {
        CoroutineScope(Dispatchers.IO).launch {
            updateChannels()
        }

        return combine(
            liveDatabase.channelDao.observeAllFlow(),
            liveDatabase.favoriteChannelDao.observeFavoriteIds()
        ) { entities, favoriteIds ->
            entities.map { entity ->
                val channel = LiveChannelConverters.toChannel(entity)
                channel to favoriteIds.contains(entity.id)
            }
        }.flowOn(Dispatchers.IO).conflate()
    }

    /**
     * Combines two triggers: a change in the channel list, which is filtered against the favourite
     * ids read on demand, and a change in the favourite ids, which are looked up in the channel
     * table.
     */
    fun getFavoriteChannelsLiveData(): LiveData<List<Channel>> {
        CoroutineScope(Dispatchers.IO).launch {
            updateChannels()
        }

        val result = MediatorLiveData<List<Channel>>()

        // addSource has to be called on the main thread, hence the Main dispatcher; the filtering
        // itself runs on IO.
        CoroutineScope(Dispatchers.Main).launch {

            // Each emission starts its own coroutine, so when both sources fire close together the
            // coroutine that finishes last decides the value.
            result.addSource(getAllChannels()) { channels ->
                CoroutineScope(Dispatchers.IO).launch {

                    val favorites = liveDatabase.favoriteChannelDao.getFavoriteIds()
                    val favoriteChannels = channels.filter { channel ->
                        favorites.contains(channel.id)
                    }
                    result.setIfChanged(favoriteChannels)
                }
            }
            result.addSource(liveDatabase.favoriteChannelDao.observeFavoriteIdsLiveData()) { favoriteIds ->
                CoroutineScope(Dispatchers.IO).launch {

                    result.setIfChanged(
                        liveDatabase.channelDao.getByIds(favoriteIds).map {
                            LiveChannelConverters.toChannel(it)
                        }
                    )
                }
            }
        }
        return result
    }

    /**
     * Answers from the in-memory list straight away; the refresh launched just before has not
     * finished yet, so on a cold start this can return null even though the channel exists after
     * the update.
     */
    override fun getChannelByEpgId(epgId: String): Channel? {
        CoroutineScope(Dispatchers.IO).launch {
            updateChannels()
        }
        synchronized(channels) {
            return channels.firstOrNull { it.epgId == epgId }
        }
    }

    /**
     * Waits for the update check first and then reads from the database, so unlike
     * getChannelByEpgId it does not depend on the in-memory list being filled.
     */
    override suspend fun fetchChannelByEpgId(epgId: String): Channel? {
        updateChannels()
        return liveDatabase.channelDao.getByEpgId(epgId)?.let { channelEntity ->
            LiveChannelConverters.toChannel(channelEntity)
        }
    }

    /**
     * Awaits the update and reads the table; with filterWithAccess only channels that are both
     * accessible and have an available stream are kept, e.g. a channel with access but no stream
     * is dropped.
     */
    override suspend fun getChannels(
        filterWithAccess: Boolean
    ): List<Channel> {
        updateChannels()
        return liveDatabase.channelDao.getAll()
            .map { channelEntity ->
                LiveChannelConverters.toChannel(channelEntity)
            }
            .let { channels ->
                if (filterWithAccess) {
                    channels.filter {
                        it.isAccess && it.isStreamAvailable
                    }
                } else {
                    channels
                }
            }
    }

    /**
     * Emits the cached thematics at once if any exist, then rebuilds them from every channel list
     * emission; buildThematics also overwrites the shared thematics cache as a side effect.
     */
    override fun getThematics(): LiveData<List<ChannelThematic>> {
        CoroutineScope(Dispatchers.IO).launch {
            updateChannels()
        }
        val result = MediatorLiveData<List<ChannelThematic>>()
        if (thematics.isNotEmpty()) {
            synchronized(thematics) {
                result.postValue(thematics.toMutableList())
            }
        }
        result.addSource(getAllChannels().map { buildThematics(it) }
            .distinctUntilChanged()) { list ->
            result.setIfChanged(list)
        }
        return result
    }

    /**
     * A null thematic or the "all" label yields every channel, the favourites label switches to
     * the favourites LiveData, and any other name keeps channels whose categories contain that
     * exact name.
     */
    override fun getChannelsByThematic(thematic: ChannelThematic?): LiveData<List<Channel>> {
        return if (thematic?.name != favoritesThematicName) {
            getAllChannels().map { channels ->
                var channelItemList = channels
                if (thematic != null) {
                    if (thematic.name != allThematicName) {
                        // This match is case-sensitive, whereas prefixThematicName compares labels
                        // ignoring case.
                        channelItemList = channels.filter { it.categories.contains(thematic.name) }
                    }
                }
                channelItemList
            }
        } else {
            getFavoriteChannelsLiveData()
        }
    }

    /**
     * Runs under updateMutex; when a download is needed it refreshes the table and the in-memory
     * list, otherwise it only makes sure the in-memory list is filled from the database.
     */
    override suspend fun updateChannels(forceUpdate: Boolean): Outcome<Unit, ApiResult<AppError>> {
        return updateMutex.withLock {
            if (forceUpdate || isChannelUpdateRequired()) {
                // Invalide le champ de mesure de délai
                lastUpdateTime = -1
                offlineMode = false

                // NonCancellable keeps a cancelled caller from stopping the work halfway between
                // the table swap and the in-memory refresh.
                withContext(NonCancellable) {
                    serviceSource.getChannels().fold(
                        success = { rawChannels ->
                            val filteredRawChannels =
                                if (!config.allowAdultContent) {
                                    rawChannels.filter {
                                        // A channel whose categories are null is dropped too,
                                        // since null == false is false; only channels with a
                                        // non-null list lacking "Adulte" pass.
                                        it.categories?.contains("Adulte") == false
                                    }
                                } else {
                                    rawChannels
                                }

                            if (filteredRawChannels.isNotEmpty()) {
                                // Duplicate service ids are only reported here; the distinctBy
                                // below then keeps the first converted channel for each service
                                // id.
                                filteredRawChannels.groupBy { it.serviceId }.forEach {
                                    if (it.value.size > 1) {
                                        EventLogger.logEventOfType(
                                            eventRepository = callback.getReportObserver(),
                                            type = context.getString(R.string.list_multiple_service_id),
                                            key = it.key.toString()
                                        )
                                    }
                                }
                                val channels = filteredRawChannels
                                    .mapNotNull {
                                        // Raw channels that the converter cannot turn into a model
                                        // are silently dropped.
                                        LiveChannelConverters.toLiveChannelModel(it)
                                    }
                                    .distinctBy {
                                        it.serviceId
                                    }

                                // Delete, insert and the "channels" timestamp row are written in
                                // one transaction, so observers never see an empty table between
                                // the delete and the insert.
                                liveDatabase.withTransaction {
                                    liveDatabase.channelDao.deleteAll()
                                    liveDatabase.channelDao.insert(*channels.toTypedArray())
                                    liveDatabase.channelThematicDao.insert(
                                        LastUpdateEntity(
                                            feature = "channels",
                                            version = "",
                                            lastUpdate = System.currentTimeMillis(),
                                        )
                                    )
                                }

                                val channelWithAccess = channels.count { channel ->
                                    channel.access
                                }

                                // Summarises access for analytics, e.g. 3 of 10 channels
                                // accessible gives ">0" with "3/10"; an empty converted list gives
                                // "0" because that test comes first.
                                val status =
                                    if (channelWithAccess == 0) {
                                        "0"
                                    } else if (channelWithAccess == channels.size) {
                                        "all"
                                    } else {
                                        ">0"
                                    }

                                EventLogger.logError(
                                    eventRepository = callback.getReportObserver(),
                                    key = "data_${serviceSource.serviceName}_service_list_v2",
                                    value = status,
                                    bundle = Bundle().apply {
                                        putString(
                                            "access",
                                            "$channelWithAccess/${channels.size}"
                                        )
                                    })

                                // Reads the rows back rather than reusing the converted list so
                                // the cache matches exactly what the table holds.
                                val channelItems = liveDatabase.channelDao.getAll().map {
                                    LiveChannelConverters.toChannel(it)
                                }
                                synchronized(this@LiveChannelsDataServiceImpl.channels) {
                                    this@LiveChannelsDataServiceImpl.channels.clear()
                                    this@LiveChannelsDataServiceImpl.channels.addAll(channelItems)
                                }

                                Outcome.Success(Unit)
                            } else {
                                // Aucun service identifié => Retourne une erreur
                                lastUpdateTime = System.currentTimeMillis()

                                Outcome.Failure(
                                    ApiResult.AppError(
                                        AppError.MessageError("Empty service plan")
                                    )
                                )
                            }
                        },
                        failure = { error ->
                            lastUpdateTime = System.currentTimeMillis()
                            offlineMode = error.exception is UnknownHostException

                            Outcome.Failure(error)
                        }
                    )
                }
            } else {
                // Without a download, the in-memory list is filled once from the database so
                // synchronous lookups work after a restart.
                if (channels.isEmpty()) {
                    val channelItems = liveDatabase.channelDao.getAll().map {
                        LiveChannelConverters.toChannel(it)
                    }
                    synchronized(this@LiveChannelsDataServiceImpl.channels) {
                        this@LiveChannelsDataServiceImpl.channels.addAll(channelItems)
                    }
                }

                Outcome.Success(Unit)
            }
        }
    }

    /**
     * Only writes to the favourites table and always reports success; the favourite LiveData and
     * Flow pick the change up through their observed queries.
     */
    override suspend fun setChannelFavorite(
        channelId: String,
        isFavorite: Boolean
    ): Outcome<Unit, ApiResult<AppError>> {
        if (isFavorite) {
            liveDatabase.favoriteChannelDao.insert(FavoriteChannel(channelId))
        } else {
            liveDatabase.favoriteChannelDao.delete(FavoriteChannel(channelId))
        }

        return Outcome.Success(Unit)
    }

    /**
     * Wipes the caches, the channel table and the "channels" timestamp row, and the favourites
     * only when asked, so the next updateChannels finds no stored timestamp and downloads again.
     */
    override suspend fun clearFavorites(
        deleteFavoriteChannels: Boolean
    ): Unit = withContext(NonCancellable) {
        lastUpdateTime = -1
        offlineMode = false

        synchronized(channels) { channels.clear() }
        synchronized(thematics) { thematics.clear() }

        cleanDb(deleteFavoriteChannels)
    }

    override suspend fun restartStream(
        startOverId: String,
        programStartTs: Long,
        programEndTs: Long?
    ): Outcome<RestartStreams, ApiResult<AppError>> {
        // Rejects a start time that is zero, negative or in the future, e.g. a programme starting
        // in ten minutes fails before any network call.
        if (programStartTs <= 0 || programStartTs > System.currentTimeMillis()) {
            return Outcome.Failure(ApiResult.AppError(AppError.MessageError("Wrong program start date")))
        }

        return when (val result = serviceSource.getRestartStreams(
            startOverId = startOverId, startTimestamp = programStartTs, endTimestamp = programEndTs
        )) {
            is Outcome.Success -> {
                // Convertit la réponse dans le modèle de données .
                val programRestartStreams = LiveChannelConverters.toRestartStreams(result.value)

                // A successful response with no streams is still turned into a failure.
                if (programRestartStreams.streams.isNotEmpty()) {
                    Outcome.Success(programRestartStreams)
                } else {
                    return Outcome.Failure(ApiResult.AppError(AppError.MessageError("No restart streams")))
                }
            }

            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    /**
     * Builds the tab list: the "all" label, the favourites label when enabled, then every distinct
     * category across the channels, sorted with prefixThematicName and numbered by position.
     */
    private fun buildThematics(channels: List<Channel>): List<ChannelThematic> {
        var catsLabels = mutableListOf<String>()
        catsLabels.add(allThematicName)
        if (config.showFavoriteThematic) {
            catsLabels.add(favoritesThematicName)
        }
        val channelLabels = channels.flatMap { it.categories }.distinct()
        catsLabels.addAll(channelLabels)
        synchronized(thematics) {
            val sortedThematics = catsLabels.sortedWith { o1, o2 ->
                compareValues(prefixThematicName(o1), prefixThematicName(o2))
            }
                .mapIndexed { index, name -> ChannelThematic("$index", name) }
                .toMutableList()

            thematics.clear()
            thematics.addAll(sortedThematics)
            return sortedThematics
        }
    }

    /**
     * Deleting only the "channels" row in the timestamp table leaves any other feature's update
     * record in place.
     */
    private suspend fun cleanDb(deleteFavoriteChannels: Boolean) {
        if (deleteFavoriteChannels) {
            liveDatabase.favoriteChannelDao.deleteAll()
        }

        liveDatabase.channelDao.deleteAll()
        liveDatabase.channelThematicDao.deleteByFeature("channels")
    }

    // Préfixe le nom de la catégorie à des fins de tri
    private fun prefixThematicName(name: String): String {
        var thematicName = name
        if (thematicName.equals(allThematicName, ignoreCase = true)) thematicName =
            "000$thematicName"
        else if (thematicName.equals(favoritesThematicName, ignoreCase = true)) thematicName =
            "001$thematicName"
        else if (thematicName.equals(
                "Généralistes",
                ignoreCase = true
            )
        ) thematicName =
            "01$thematicName"
        else if (thematicName.equals(
                "Cinéma",
                ignoreCase = true
            )
        ) thematicName =
            "02$thematicName"
        else if (thematicName.equals(
                "Séries & Divertissements",
                ignoreCase = true
            )
        ) thematicName =
            "03$thematicName"
        else if (thematicName.equals(
                "Découverte",
                ignoreCase = true
            )
        ) thematicName =
            "04$thematicName"
        else if (thematicName.equals(
                "Sport",
                ignoreCase = true
            )
        ) thematicName =
            "05$thematicName"
        else if (thematicName.equals(
                "Jeunesse",
                ignoreCase = true
            )
        ) thematicName =
            "06$thematicName"
        else if (thematicName.equals(
                "Musique",
                ignoreCase = true
            )
        ) thematicName =
            "07$thematicName"
        else if (thematicName.equals(
                "Infos & Société",
                ignoreCase = true
            )
        ) thematicName =
            "08$thematicName"
        else if (thematicName.equals(
                "Art de vivre",
                ignoreCase = true
            )
        ) thematicName =
            "09$thematicName"
        else if (thematicName.equals(
                "Chaînes locales",
                ignoreCase = true
            )
        ) thematicName =
            "10$thematicName"
        else if (thematicName.equals(
                "Monde",
                ignoreCase = true
            )
        ) thematicName =
            "11$thematicName"
        // Catégorie adulte forcément à la fin
        else if (thematicName.equals(
                "Adulte",
                ignoreCase = true
            )
        ) thematicName =
            "z$thematicName"


        // Unknown names come back unchanged and therefore sort among themselves by plain string
        // comparison.
        return thematicName
    }

    /**
     * Returns the first channel in list order numbered above the current one that passes the
     * optional filters, wrapping to the first passing channel; e.g. numbers 1, 2, 5 with current 5
     * give channel 1.
     */
    override fun getNextChannel(
        currentChannelNumber: Int,
        withAccess: Boolean?,
        withStreamAvailable: Boolean?
    ): Channel? {
        synchronized(channels) {
            return channels.firstOrNull { channel ->
                channel.getNumber() > currentChannelNumber
                        && (withAccess == null || channel.isAccess == withAccess)
                        && (withStreamAvailable == null || channel.isStreamAvailable == withStreamAvailable)
            } ?: channels.firstOrNull { channel ->
                (withAccess == null || channel.isAccess == withAccess)
                        && (withStreamAvailable == null || channel.isStreamAvailable == withStreamAvailable)
            }
        }
    }

    /**
     * Mirror of getNextChannel: the last passing channel numbered below the current one, otherwise
     * wrapping to the last passing channel in the list.
     */
    override fun getPreviousChannel(
        currentChannelNumber: Int,
        withAccess: Boolean?,
        withStreamAvailable: Boolean?
    ): Channel? {
        synchronized(channels) {
            return channels.lastOrNull { channel ->
                channel.getNumber() < currentChannelNumber
                        && (withAccess == null || channel.isAccess == withAccess)
                        && (withStreamAvailable == null || channel.isStreamAvailable == withStreamAvailable)
            } ?: channels.lastOrNull { channel ->
                (withAccess == null || channel.isAccess == withAccess)
                        && (withStreamAvailable == null || channel.isStreamAvailable == withStreamAvailable)
            }
        }
    }

    /**
     * Like getChannelByEpgId it answers from the in-memory list before the launched refresh
     * completes, so it can return an empty list on a cold start.
     */
    override fun getChannelsByReplayCatalogId(replayCatalogId: String): List<Channel> {
        CoroutineScope(Dispatchers.IO).launch {
            updateChannels()
        }
        synchronized(channels) {
            return channels.filter { it.replayCatalogId == replayCatalogId }
        }
    }

    /**
     * Decides whether to download, from the stored "channels" timestamp, the time since the last
     * failure and offlineMode.
     */
    private suspend fun isChannelUpdateRequired(): Boolean {
        // Récupère la date de dernière mise à jour des chaînes
        val lastUpdate =
            liveDatabase.channelThematicDao.getByFeature("channels")

        var mustUpdate = true
        // When lastUpdateTime is -1 this is roughly the current epoch time, far above any failure
        // window.
        val connectionRetryDuration = System.currentTimeMillis() - lastUpdateTime

        // Hors ligne, une nouvelle tentative est forcée au-delà d'une minute
        if (!offlineMode || connectionRetryDuration <= 60_000L) {
            // Inside the failure window no download is attempted, whatever the age of the stored
            // data.
            if (connectionRetryDuration >= config.failureDurationValidity) {
                // Rafraîchissement après 6 h, plus un décalage aléatoire de 10 à 30 min
                val refreshDelay = Random.nextLong(600_000L, 1_800_000L) + 21_600_000L
                // With no stored timestamp, e.g. after clearFavorites, mustUpdate stays true.
                if (lastUpdate != null && System.currentTimeMillis() - lastUpdate.lastUpdate <= refreshDelay) {
                    mustUpdate = false
                }
            } else {
                mustUpdate = false
            }
        }

        return mustUpdate
    }
}
