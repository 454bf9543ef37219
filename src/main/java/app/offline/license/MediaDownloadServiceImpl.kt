/*
 * Tracks offline media downloads and exposes them as LiveData through DownloadRepository, on top
 * of a media3 DownloadManager that writes into a SimpleCache. Commands such as add, remove, stop
 * reason and requirements go out as DownloadService intents. State is read back from the download
 * index by loadDownloads, which scheduleUpdate triggers on a main-looper handler after 500 ms and
 * which re-arms itself every 5 s while the manager is busy. Choosing a quality is a two-step flow:
 * observeQualities prepares a DownloadHelper whose PrepareCallback lists video tracks with size
 * estimates, then createDownload turns the chosen entry's track indices into selection overrides
 * and queues a DownloadRequest.
 */
package app.offline.license

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.common.StreamKey
import androidx.media3.common.util.Util
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Requirements
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import app.bitrate.DrmRetryCounter
import app.download.DownloadErrorType
import app.download.DownloadException
import app.download.DownloadMediaProfile
import app.download.DownloadMediaQuality
import app.download.DownloadMediaQualityList
import app.download.DownloadQuality
import app.download.DownloadRepository
import app.download.DownloadRestrictions
import app.download.DownloadStatus
import app.executor.TaskExecutors
import app.media.format.toMediaItem
import app.network.cookie.DrmSessionProvider
import com.dalrera.android.tv.v2.model.DataResult
import com.dalrera.android.tv.v2.model.MediaContent
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * The repository needs the DownloadService subclass to address its intents, and it needs
 * DownloadProvider for the data source factory and for mediaContentConverter, which turns index
 * entries into app download items.
 */
class MediaDownloadServiceImpl(
    private val context: Context,
    val appExecutors: TaskExecutors,
    private val config: DownloadConfig,
    private val downloadServiceClass: Class<out DownloadService>,
    private val callback: DownloadProvider
) : DownloadRepository {

    companion object {

        private val logger = LoggerFactory.getLogger(MediaDownloadServiceImpl::class.java)

        /**
         *  @param uri The Uri.
         *  @return The [MediaStream.StreamProtocol].
         */
        @AnyThread
        fun streamTypeOf(uri: Uri): MediaStream.StreamProtocol {
            // inferContentType works mostly from the path's extension, so ".mpd" gives DASH and
            // ".m3u8" gives HLS. Progressive files and any other result fall through to UNKNOWN.
            return when (Util.inferContentType(uri)) {
                C.TYPE_DASH -> MediaStream.StreamProtocol.DASH
                C.TYPE_HLS -> MediaStream.StreamProtocol.HLS
                C.TYPE_SS -> MediaStream.StreamProtocol.SS
                else -> MediaStream.StreamProtocol.UNKNOWN
            }
        }
    }

    /**
     * A minimal MediaContent whose identity is only the download request id, and whose title is
     * always empty.
     */
    class DownloadItem(
            download: Download
    ) : MediaContent {

        private val mediaId: String = download.request.id

        override val id: String
            get() = mediaId

        override val title: String = ""

        override fun isSameMediaContentAs(another: MediaContent): Boolean {
            // Only another nested DownloadItem with an equal request id matches, so a different
            // MediaContent type with the same id never does.
            return (another is DownloadItem) && id == another.id
        }
    }

    /**
     * Snapshot of the download index keyed by request URI, rebuilt on every loadDownloads. If two
     * downloads share a URI, the later one read from the cursor wins. getStreamKeys and
     * prepareDownload read it.
     */
    private val downloadsByUri = ConcurrentHashMap<Uri, Download>()
    /**
     * One LiveData per media id. observeDownload and enqueueDownload create entries, and
     * loadDownloads fills them and prunes the ones nobody observes.
     */
    private val downloadLiveDataById = ConcurrentHashMap<String, MutableLiveData<DataResult<app.download.DownloadItem, DownloadException>>>()
    /**
     * Replaced as a whole by loadDownloads rather than mutated, so getDownloads can return it
     * directly.
     */
    private var downloads: List<app.download.DownloadItem> = arrayListOf()
    private val downloadsLiveData = MutableLiveData<DataResult<List<app.download.DownloadItem>, DownloadException>>()
    /**
     * When this LiveData gains its first active observer it asks for a reload, so that observer
     * soon receives a current byte total.
     */
    private val totalBytesLiveData: MutableLiveData<Long> = object : MutableLiveData<Long>() {
        override fun onActive() {
            super.onActive()
            // Force a download refresh to notify
            scheduleUpdate()
        }
    }
    /**
     * Bound to the main looper. updateRunnable is posted here, and the same handler is passed to
     * DrmSessionProvider.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val drmSessionManager: DrmSessionProvider
    val downloadDirectory: File
    private val downloadCache: Cache
    val downloadManager: DownloadManager
    private val upstreamDataSourceFactory: DataSource.Factory
    private val cacheDataSourceFactory: DataSource.Factory

    /**
     * A runnable used to delay the download update
     * @see DownloadManager.Listener
     */
    private val updateRunnable: Runnable

    /**
     * The order matters: the cache must exist before the DownloadManager that writes to it, and
     * both must exist before the playback factories and the listener. The service resume and the
     * first reload come last.
     */
    init {
        val databaseProvider = StandaloneDatabaseProvider(context)
        val dataSourceFactory = callback.dataSourceFactory
        drmSessionManager = DrmSessionProvider(context, dataSourceFactory, null, null, handler, DrmRetryCounter(dataSourceFactory))
        // getExternalFilesDir returns null when external storage is unavailable, and then the
        // app's internal files directory is used. In both cases the cache lives in a subfolder
        // named by config.downloadsTableName.
        downloadDirectory = File(context.getExternalFilesDir(null) ?: context.filesDir, config.downloadsTableName)
        // NoOpCacheEvictor never evicts, so downloaded data leaves the folder only through removal
        // requests. SimpleCache locks its folder, so a second instance on the same directory fails
        // to construct.
        downloadCache = SimpleCache(downloadDirectory, NoOpCacheEvictor(), databaseProvider)
        // The manager fetches content with its own HTTP factory carrying the configured user
        // agent. Segment downloads run on a pool of 6 threads.
        downloadManager = DownloadManager(
            context,
            databaseProvider,
            downloadCache,
            DefaultHttpDataSource.Factory().setUserAgent(config.userAgent),
            Executors.newFixedThreadPool(6)
        )
        // These starting requirements come from the config. updateRestrictions later changes them
        // through the service.
        downloadManager.requirements = config.downloadConstraints.getRequirements()
        // At most 3 downloads transfer at once. Each failing download is retried at least 5 times
        // before it is reported as failed.
        downloadManager.maxParallelDownloads = 3
        downloadManager.minRetryCount = 5
        // Playback reads go through cacheDataSourceFactory: downloaded bytes come from
        // downloadCache, and misses go upstream over HTTP. The cast matches the type built on this
        // same line.
        upstreamDataSourceFactory = DefaultDataSource.Factory(context, createHttpDataSourceFactory())
        cacheDataSourceFactory = createCacheDataSourceFactory(upstreamDataSourceFactory as DefaultDataSource.Factory, downloadCache)
        // Each change, removal and idle event only schedules a reload; none of them touches the
        // LiveData directly. A burst of events collapses into roughly one loadDownloads, because
        // scheduleRefresh clears queued posts first.
        downloadManager.addListener(object : DownloadManager.Listener {

            override fun onDownloadChanged(
                downloadManager: DownloadManager,
                download: Download,
                finalException: Exception?
            ) {
                scheduleUpdate()
            }

            override fun onDownloadRemoved(
                downloadManager: DownloadManager,
                download: Download
            ) {
                scheduleUpdate()
            }

            override fun onIdle(downloadManager: DownloadManager) {
                scheduleUpdate()
            }

            override fun onInitialized(downloadManager: DownloadManager) {
            }

            override fun onRequirementsStateChanged(
                downloadManager: DownloadManager,
                requirements: Requirements,
                notMetRequirements: Int
            ) {
            }
        })
        // The runnable is assigned after the listener is registered; the listener reaches it only
        // through scheduleUpdate.
        updateRunnable = Runnable { scheduleRefresh() }

        try {
            // Restarts any queued work when the repository is built. Any exception from starting
            // the service is ignored.
            DownloadService.sendResumeDownloads(context, downloadServiceClass, true)
        } catch (e: Exception) {
        }

        // Post a runnable to make the initial download load
        scheduleUpdate()
    }

    /**
     * Clears every pending post of updateRunnable, so events queued before this run do not trigger
     * extra reloads. While the manager still has work, it re-posts itself in 5000 ms, which polls
     * progress. After onIdle, the final run finds the manager idle and stops the loop.
     */
    @WorkerThread
    private fun scheduleRefresh() {
        handler.removeCallbacks(updateRunnable)
        loadDownloads()
        if (!downloadManager.isIdle) {
            handler.postDelayed(updateRunnable, 5000)
        }
    }

    /**
     * Request to remove the download
     * @see DownloadService.sendRemoveDownload
     */
    @AnyThread
    private fun removeDownloadTask(download: Download) {
        // The download is removed by its request id, and any exception from starting the service
        // is dropped.
        try {
            DownloadService.sendRemoveDownload(
                    context,
                    downloadServiceClass,
                    download.request.id,
                    true
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Restart a download task which has failed
     */
    @AnyThread
    private fun restartDownloadTask(mediaDownload: app.download.DownloadItem) {
        // Reads the index directly and acts only on downloads in STATE_FAILED, re-adding the
        // stored request unchanged. Items without a stream or media id, unknown ids and downloads
        // in any other state are ignored. Because it reads the index, updateDownload runs it on
        // the disk executor.
        mediaDownload.mediaStream?.let { it.getMediaId() }?.let { mediaId -> downloadManager.downloadIndex.getDownload(mediaId)?.let { download ->
            // Relaunch a DownloadService task to queue the download again
            if (download.state == Download.STATE_FAILED) {
                try {
                    DownloadService.sendAddDownload(
                            context,
                            downloadServiceClass,
                            download.request,
                            true
                    )
                } catch (e: Exception) {
                }
                scheduleUpdate()
            }
        } }
    }

    /**
     * Remove all downloads of this [DownloadMediaProfile]
     * @see clearDownloads
     */
    private fun removeProfileDownloads(profile: DownloadMediaProfile) {
        // getDownloads reloads the index first, so this works on a fresh list. An item without a
        // mediaStream, such as the FAILED placeholder built in loadDownloads, makes cancelDownload
        // throw, which ends the loop at that item.
        getDownloads(profile).forEach { mediaDownload ->
            cancelDownload(profile, mediaDownload)
        }
    }

    /**
     * Reload the downloads from the download index and post them to the live data.
     * Downloads which can't be converted are removed and reported as failed.
     */
    @WorkerThread
    @Synchronized
    private fun loadDownloads() {
        // The cursor yields every download in the index, whatever its state.
        val cursor = downloadManager.downloadIndex.getDownloads()
        val downloadByMediaId = arrayListOf<Download>()
        // The map is cleared before the refill, so downloads removed from the index drop out of
        // the map.
        downloadsByUri.clear()
        var totalBytes = 0L
        while (cursor.moveToNext()) {
            val download = cursor.download
            downloadsByUri[download.request.uri] = download
            downloadByMediaId.add(download)
            // The total counts bytesDownloaded of every state, including failed and stopped
            // downloads. For example, 40 MB done plus 10 MB from a failed download gives 50 MB.
            totalBytes += download.bytesDownloaded
        }
        cursor.close()
        // postValue hands the value to the main thread, so it is fine to call this off the main
        // thread.
        totalBytesLiveData.postValue(totalBytes)

        // Build other postValue now
        val newDownloads = arrayListOf<app.download.DownloadItem>()
        // Clear data if mediaId is no more in the downloadByMediaId list
        downloadLiveDataById.keys.forEach { key ->
            if (downloadByMediaId.none { it.request.id == key } && downloadLiveDataById[key]?.hasObservers() != true) {
                downloadLiveDataById.remove(key)
            }
        }
        // Update download information to live data
        downloadByMediaId.forEach { download ->
            try {
                // The converter rebuilds the app item, including its mediaStream, from the stored
                // download.
                val mediaDownload = download.toDownloadItem(callback.mediaContentConverter)
                val mediaStream = mediaDownload.mediaStream
                        ?: throw DownloadException(DownloadErrorType.BAD_MEDIA_STREAM, "Unable to get a mediaStream from $download")
                val mediaId = mediaStream.getMediaId()
                        ?: throw DownloadException(DownloadErrorType.BAD_MEDIA_STREAM, "Unable to get a downloadId from $mediaStream")
                // Keyed by the stream's media id. createDownload uses that same id as the request
                // id, so it matches the key checked during pruning. No LiveData is created here
                // for ids nobody asked about.
                downloadLiveDataById[mediaId]?.postValue(DataResult(mediaDownload))
                newDownloads.add(mediaDownload)
            } catch (exception: DownloadException) {
                // A download that cannot be converted is sent for removal, yet the list still
                // shows it as a FAILED placeholder. That placeholder has the alternate profile,
                // LOADING quality, no stream and zeroed numbers.
                removeDownloadTask(download)
                newDownloads.add(app.download.DownloadItem(DownloadMediaProfile.alternateProfile, DownloadStatus.FAILED, DownloadQuality.LOADING, null, 0f, 0L))
            }
        }
        downloads = newDownloads
        // Observers get the whole new list in one post, so they never see a partly built one.
        downloadsLiveData.postValue(DataResult(newDownloads))
    }

    @AnyThread
    private fun createCacheDataSourceFactory(upstreamFactory: DefaultDataSource.Factory, cache: Cache): CacheDataSource.Factory {
        // Cached bytes are read through FileDataSource, and anything not in the cache comes from
        // the upstream factory. FLAG_IGNORE_CACHE_ON_ERROR makes the source bypass the cache after
        // a cache read error, instead of failing playback.
        return CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheReadDataSourceFactory(FileDataSource.Factory())
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    @AnyThread
    private fun createHttpDataSourceFactory(): HttpDataSource.Factory {
        // Uses the same user agent as the DownloadManager's own HTTP factory, so playback and
        // downloads present the same client string.
        return DefaultHttpDataSource.Factory()
            .setUserAgent(config.userAgent)
    }

    @AnyThread
    private fun createDashMediaSource(mediaStream: MediaStream, dashContentUri: Uri): MediaSource {
        // Delegates with the cache-backed factory, so the result plays downloaded data for
        // whichever type createMediaSource infers, not only DASH.
        return createMediaSource(mediaStream, dashContentUri, cacheDataSourceFactory)
    }

    @AnyThread
    private fun createMediaSource(mediaStream: MediaStream, dashContentUri: Uri, dataSourceFactory: DataSource.Factory): MediaSource {
        // The source factory is chosen from the URI alone. TYPE_OTHER is treated as a progressive
        // file, and any other inferred type throws IllegalStateException.
        @C.ContentType val mediaSourceType: Int = Util.inferContentType(dashContentUri)
        val mediaSourceFactory = when (mediaSourceType) {
            C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory)
            C.TYPE_SS -> SsMediaSource.Factory(dataSourceFactory)
            C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory)
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(dataSourceFactory)
            else -> throw IllegalStateException("Unsupported type: $mediaSourceType")
        }

        // The stream keys limit playback to the tracks that were downloaded. When there is no
        // usable download the list is empty, and the item carries no track restriction.
        return mediaSourceFactory
            .setDrmSessionManagerProvider(drmSessionManager)
            .createMediaSource(mediaStream.toMediaItem().setStreamKeys(getStreamKeys(dashContentUri)).build())
    }

    @AnyThread
    private fun createDownloadHelper(mediaStream: MediaStream, dashContentUri: Uri, renderersFactory: RenderersFactory): DownloadHelper {
        val mediaItem = mediaStream.toMediaItem()
        @C.ContentType val mediaSourceType: Int = Util.inferContentType(dashContentUri)
        // DASH uses a helper around the cache-backed media source. SS and HLS use forMediaItem
        // with the upstream factory and a DRM session manager made for this stream. A progressive
        // item gets the context-only overload. Any other type throws IllegalStateException.
        return when (mediaSourceType) {
            C.TYPE_DASH -> DownloadHelper(
                    mediaItem.setMimeType(MimeTypes.APPLICATION_MPD).build(),
                    createDashMediaSource(mediaStream, dashContentUri),
                    DownloadHelper.getDefaultTrackSelectorParameters(context),
                    DownloadHelper.getRendererCapabilities(renderersFactory)
            )
            C.TYPE_SS -> DownloadHelper.forMediaItem(
                    mediaItem.setMimeType(MimeTypes.APPLICATION_SS).build(),
                    DownloadHelper.getDefaultTrackSelectorParameters(context),
                    renderersFactory,
                    upstreamDataSourceFactory,
                    drmSessionManager.createDrmSessionManager(mediaStream))
            C.TYPE_HLS -> DownloadHelper.forMediaItem(
                    mediaItem.setMimeType(MimeTypes.APPLICATION_M3U8).build(),
                    DownloadHelper.getDefaultTrackSelectorParameters(context),
                    renderersFactory,
                    upstreamDataSourceFactory,
                    drmSessionManager.createDrmSessionManager(mediaStream))
            C.TYPE_OTHER -> DownloadHelper.forMediaItem(context, mediaItem.build())
            else -> throw IllegalStateException("Unsupported type: $mediaSourceType")
        }
    }

    /**
     * Gets the [List] of [StreamKey] contained in the track selection of the [Download].
     *
     * @param uri The Uri of the [Download].
     * @return The stream keys, or an empty list if there is no download or it has failed.
     */
    @AnyThread
    private fun getStreamKeys(uri: Uri): List<StreamKey> {
        // Reads the snapshot from the last loadDownloads, so a download added since then is not
        // seen until the next reload.
        val download = downloadsByUri[uri]
        return if (download != null && download.state != Download.STATE_FAILED) {
            download.request.streamKeys
        } else {
            emptyList()
        }
    }

    /**
     * Clear downloads will remove all the downloads of the profile
     */
    @AnyThread
    override fun clearDownloads(profile: DownloadMediaProfile) {
        // Runs on the disk executor because getDownloads reads the download index.
        appExecutors.diskExecutor.execute { removeProfileDownloads(profile) }
    }

    /**
     * Create an observer which listen on downloads list changes
     */
    @UiThread
    override fun observeDownloads(profile: DownloadMediaProfile): LiveData<DataResult<List<app.download.DownloadItem>, DownloadException>> {
        // Schedules a reload so the shared list LiveData gets a fresh value soon after someone
        // subscribes.
        scheduleUpdate()
        return if (profile == DownloadMediaProfile.alternateProfile) { downloadsLiveData } else { TODO("Phase 2: manage profile") }
    }

    /**
     * Create an observer to listen on downloads media stream id
     */
    @UiThread
    override fun observeDownload(profile: DownloadMediaProfile, downloadId: String): LiveData<DataResult<app.download.DownloadItem, DownloadException>> {
        // The first caller for an id creates the LiveData and schedules a reload to fill it. Later
        // callers get the same instance without a reload.
        return downloadLiveDataById.getOrPut(downloadId) {
            scheduleUpdate()
            MutableLiveData()
        }
    }

    /**
     * Gets a media source playing the downloaded content, or null if the stream is not downloaded
     */
    @AnyThread
    @Throws(DownloadException::class)
    override fun prepareDownload(mediaStream: MediaStream): Any? {
        // Returns null when the stream has no media id, when the last snapshot has no download
        // with that request id, or when the stream has no Uri. Otherwise it returns a cache-backed
        // source limited to the downloaded stream keys.
        val mediaId = mediaStream.getMediaId() ?: return null
        downloadsByUri.values.firstOrNull { it.request.id == mediaId } ?: return null
        val streamUri = mediaStream.streamUri ?: return null
        return createDashMediaSource(mediaStream, streamUri)
    }

    @UiThread
    override fun observeQualities(mediaStream: MediaStream): LiveData<DataResult<DownloadMediaQualityList, DownloadException>> {
        // This throws before any LiveData exists, so callers must handle the exception themselves
        // rather than an error value.
        val dashContentUri = mediaStream.streamUri?: throw DownloadException(DownloadErrorType.BAD_MEDIA_STREAM, "No stream Uri on $mediaStream")
        val downloadHelper = createDownloadHelper(mediaStream, dashContentUri, DefaultRenderersFactory(context))
        val qualityLiveData = MutableLiveData<DataResult<DownloadMediaQualityList, DownloadException>>()
        // prepare works asynchronously and reports to PrepareCallback, which posts the final
        // quality list or a PREPARE_ERROR into qualityLiveData.
        downloadHelper.prepare(PrepareCallback(downloadHelper, qualityLiveData))

        // Automatically emit a loading value
        val loadingQualityList = DownloadMediaQualityList()
        // Posting this placeholder gives observers a LOADING entry while preparation is still
        // running.
        loadingQualityList.add(DownloadMediaQuality(DownloadQuality.LOADING))
        qualityLiveData.postValue(DataResult(loadingQualityList))

        return qualityLiveData
    }

    /**
     * On success the helper is not released, because each quality entry keeps it for
     * createDownload. Only the fallback and error paths release it here.
     */
    class PrepareCallback(private val downloadHelper: DownloadHelper, private val data: MutableLiveData<DataResult<DownloadMediaQualityList, DownloadException>>) : DownloadHelper.Callback {

        override fun onPrepared(helper: DownloadHelper) {
            val downloadQualities = DownloadMediaQualityList()
            // With no periods, or no tracks in the first period, the result is a single STANDARD
            // entry that carries no track parameters from this callback.
            if (helper.periodCount == 0) {
                downloadHelper.release()
                downloadQualities.add(DownloadMediaQuality(DownloadQuality.STANDARD))
                data.postValue(DataResult(downloadQualities))
                return
            }

            // Only the first period is inspected for tracks and sizes.
            val periodIndex = 0
            val mappedTrackInfo = downloadHelper.getMappedTrackInfo(periodIndex)
            if (!mappedTrackInfo.hasAnyTrack()) {
                downloadHelper.release()
                downloadQualities.add(DownloadMediaQuality(DownloadQuality.STANDARD))
                data.postValue(DataResult(downloadQualities))
                return
            }

            // Audio and text sizes are summed once and then added to every video option. For
            // example, 3 MB of audio plus 1 MB of subtitles with a 120 MB video track shows as 124
            // MB. Sizes are whole megabytes.
            var audioSizeMb = 0
            // Sum the sizes of the audio and text tracks
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                when (mappedTrackInfo.getRendererType(rendererIndex)) {
                    C.TRACK_TYPE_TEXT, C.TRACK_TYPE_AUDIO -> {
                        val trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex)
                        for (groupIndex in 0 until trackGroupArray.length) {
                            val trackGroup = trackGroupArray[groupIndex]
                            for (trackIndex in 0 until trackGroup.length) {
                                val format = trackGroup.getFormat(trackIndex)
                                val trackSupport = mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex)
                                // Filter all unsupported formats
                                if (trackSupport == C.FORMAT_HANDLED) {
                                    audioSizeMb += format.estimateSizeMb(downloadHelper.manifest)
                                }
                            }
                        }
                    }

                }
            }

            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO) {
                    val videoGroup = mappedTrackInfo.getTrackGroups(rendererIndex)
                    for (groupIndex in 0 until videoGroup.length) {
                        val group = videoGroup[groupIndex]
                        for (trackIndex in 0 until group.length) {
                            val track = group.getFormat(trackIndex)

                            // Check track support and estimate size
                            val trackSupport = mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex)

                            // Filter all unsupported formats
                            if (trackSupport == C.FORMAT_HANDLED
                                    // Keep tracks with a frame rate above 1 or an unset one
                                    && (track.frameRate > 1.0f || track.frameRate == -1.0f)) {
                                val mediaSizeMb = track.estimateSizeMb(downloadHelper.manifest) + audioSizeMb
                                val quality = track.getQuality()
                                // Records the exact renderer, group and track indices, together
                                // with the live helper, so createDownload can select this track
                                // later.
                                val parameters = MyDownloadQualityParameters(rendererIndex, groupIndex, trackIndex, downloadHelper)
                                downloadQualities.add(DownloadMediaQuality(quality, mediaSizeMb, parameters))
                            }
                        }
                    }
                }
            }

            downloadQualities.reduceToKeyQualities()
            data.postValue(DataResult(downloadQualities))
        }

        /**
         * The helper is released and the IOException is wrapped as PREPARE_ERROR, so observers
         * receive an error value in place of the LOADING entry.
         */
        override fun onPrepareError(helper: DownloadHelper, e: IOException) {
            downloadHelper.release()
            data.postValue(DataResult(DownloadException(DownloadErrorType.PREPARE_ERROR, e)))
        }
    }

    /**
     * Synchronized on the same instance as loadDownloads, so the list returned here comes from a
     * complete reload.
     */
    @WorkerThread
    @Synchronized
    fun getDownloads(profile: DownloadMediaProfile): List<app.download.DownloadItem> {
        loadDownloads()
        if (profile != DownloadMediaProfile.alternateProfile) {
            TODO("Phase 2: manage profile")
        }
        return downloads
    }

    @UiThread
    fun observeTotalBytes(): LiveData<Long> {
        return totalBytesLiveData
    }

    @AnyThread
    fun removeDownloadByStream(profile: DownloadMediaProfile, mediaStream: MediaStream) {
        // A missing media id throws inside the try block and is caught right there, so the call
        // silently does nothing.
        try {
            DownloadService.sendRemoveDownload(context, downloadServiceClass, mediaStream.getMediaId() ?: throw DownloadException(DownloadErrorType.BAD_MEDIA_STREAM, "removeDownload error on $mediaStream"), true)
        } catch (e: Exception) {
        }
    }

    /**
     * @see DownloadService.sendSetRequirements
     */
    @AnyThread
    override fun updateRestrictions(restrictions: DownloadRestrictions) {
        // Converted to media3 Requirements and sent to the service, which applies them to the
        // manager. This replaces the config values set at construction.
        val requirements = restrictions.getRequirements()
        try {
            DownloadService.sendSetRequirements(context, downloadServiceClass, requirements, true)
        } catch (e: Exception) {
        }
    }

    @AnyThread
    override fun updateDownload(mediaDownload: app.download.DownloadItem) {
        // Runs on the disk executor because restartDownloadTask reads the download index.
        appExecutors.diskExecutor.execute {
            restartDownloadTask(mediaDownload)
        }
    }

    /**
     * @see createDownload
     */
    @AnyThread
    override fun enqueueDownload(profile: DownloadMediaProfile, mediaStream: MediaStream, qualityToDownloadDownload: DownloadMediaQuality): LiveData<DataResult<app.download.DownloadItem, DownloadException>> {
        // Without a media id, the caller gets a one-off LiveData holding the error, and nothing is
        // stored in the per-id map.
        val mediaId = mediaStream.getMediaId()
            ?: return MutableLiveData<DataResult<app.download.DownloadItem, DownloadException>>().apply {
                postValue(DataResult(DownloadException(DownloadErrorType.BAD_MEDIA_STREAM, "Bad media stream $mediaStream")))
            }
        // This is the same LiveData that observeDownload returns for this id, so later reloads
        // post the real download state into it.
        val data = downloadLiveDataById.getOrPut(mediaId) { MutableLiveData() }
        try {
            // createDownload runs on the calling thread. It posts either a QUEUED item or the
            // exception it throws.
            data.postValue(DataResult(createDownload(profile, mediaStream, qualityToDownloadDownload)))
        } catch (exception: DownloadException) {
            data.postValue(DataResult(exception))
        }
        return data
    }

    @AnyThread
    override fun cancelDownload(profile: DownloadMediaProfile, mediaDownload: app.download.DownloadItem) {
        // Unlike the other commands, a missing stream throws out of this method to the caller.
        val mediaStream = mediaDownload.mediaStream
            ?: throw DownloadException(DownloadErrorType.BAD_MEDIA_STREAM, "removeDownload error on $mediaDownload")
        removeDownloadByStream(profile, mediaStream)
    }

    @AnyThread
    override fun pauseDownload(profile: DownloadMediaProfile, mediaDownload: app.download.DownloadItem) {
        try {
            val mediaId = mediaDownload.mediaStream?.let { it.getMediaId() }
                ?: throw DownloadException(DownloadErrorType.BAD_MEDIA_STREAM, "stopDownload error on $mediaDownload")
            // Any non-zero stop reason halts the download, and passing STOP_REASON_NONE lets it
            // run again. Every exception, including the one thrown just above, is dropped.
            DownloadService.sendSetStopReason(context, downloadServiceClass, mediaId, 1, true)
        } catch (e: Exception) {
        }
    }

    @AnyThread
    override fun resumeDownload(profile: DownloadMediaProfile, mediaDownload: app.download.DownloadItem) {
        try {
            val mediaId = mediaDownload.mediaStream?.let { it.getMediaId() }
                ?: throw DownloadException(DownloadErrorType.BAD_MEDIA_STREAM, "resumeDownload error on $mediaDownload")
            // STOP_REASON_NONE clears the stop reason set by pauseDownload, so the manager may
            // start the download again once its requirements are met.
            DownloadService.sendSetStopReason(context, downloadServiceClass, mediaId, Download.STOP_REASON_NONE, true)
        } catch (e: Exception) {
        }
    }

    /**
     * Select the tracks of the requested quality and queue the download
     * @see DownloadService.sendAddDownload
     */
    @AnyThread
    @Throws(DownloadException::class)
    fun createDownload(
        profile: DownloadMediaProfile,
        mediaStream: MediaStream,
        qualityToDownload: DownloadMediaQuality
    ): app.download.DownloadItem {
        // Only entries built by PrepareCallback carry these parameters. Placeholder or STANDARD
        // entries are rejected with BAD_DOWNLOAD_QUALITY.
        if (qualityToDownload.parameter !is MyDownloadQualityParameters) throw DownloadException(
            DownloadErrorType.BAD_DOWNLOAD_QUALITY
        )
        val parameters = qualityToDownload.parameter as MyDownloadQualityParameters
        val downloadHelper = parameters.downloadHelper
        // Each period's selection is rebuilt from scratch. Audio and text renderers get every
        // track of every group, while a video renderer gets only the one track whose renderer,
        // group and track indices match. Those indices are compared in every period, so choosing
        // (0, 0, 2) selects video track 2 of group 0 of renderer 0 in each period.
        for (periodIndex in 0 until downloadHelper.periodCount) {
            downloadHelper.clearTrackSelections(periodIndex)
            val mappedTrackInfo = downloadHelper.getMappedTrackInfo(periodIndex)
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                val trackType = mappedTrackInfo.getRendererType(rendererIndex)
                val overrides: MutableList<DefaultTrackSelector.SelectionOverride> = ArrayList()
                val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                for (i in 0 until trackGroups.length) {
                    val trackGroup = trackGroups[i]
                    val tracks: MutableList<Int> = ArrayList()
                    for (j in 0 until trackGroup.length) {
                        when (trackType) {
                            // Override with all selections
                            C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT -> {
                                tracks.add(j)
                            }
                            C.TRACK_TYPE_VIDEO -> {
                                if (parameters.rendererIndex == rendererIndex
                                        && parameters.groupIndex == i
                                        && parameters.trackIndex == j) {
                                    tracks.add(j)
                                }
                            }
                        }
                    }
                    // A group with no chosen track gets no override, so a non-matching video group
                    // is left out.
                    if (tracks.size > 0) {
                        overrides.add(DefaultTrackSelector.SelectionOverride(i, tracks.toIntArray(), 10000))
                    }
                }
                downloadHelper.addTrackSelectionForSingleRenderer(
                    periodIndex,
                    rendererIndex,
                    DownloadHelper.getDefaultTrackSelectorParameters(context),
                    overrides
                )
            }
        }

        val mediaId = mediaStream.getMediaId()?: throw DownloadException(DownloadErrorType.BAD_MEDIA_STREAM, "Unable to get a downloadId from $mediaStream")
        // The media id becomes the request id, which is how loadDownloads and the per-id LiveData
        // find this download again.
        val downloadRequest = downloadHelper.getDownloadRequest(
            mediaId,
            mediaStream.toDownloadData(callback.mediaContentConverter)
        )
        // Unsupported format
        if (downloadRequest.streamKeys.isEmpty()) {
            // When no stream key was selected, nothing is queued and the error goes back to the
            // caller.
            throw DownloadException(DownloadErrorType.NO_STREAM_SELECTED)
        }

        try {
            // Service errors are dropped, and the QUEUED item is returned whether or not the
            // intent was delivered.
            DownloadService.sendAddDownload(
                context,
                downloadServiceClass,
                downloadRequest,
                true
            )
        } catch (e: Exception) {
        }
        // The reload replaces this optimistic QUEUED item with the state stored in the index.
        scheduleUpdate()
        return app.download.DownloadItem(profile, DownloadStatus.QUEUED, qualityToDownload.quality, mediaStream, 0f, 0L)
    }

    /**
     * Schedule a refresh of the downloads in 500 ms
     */
    @AnyThread
    fun scheduleUpdate() {
        // Earlier posts are not removed here. scheduleRefresh clears them when it runs, so three
        // calls within 500 ms lead to a single reload.
        handler.postDelayed(updateRunnable, 500)
    }
}
