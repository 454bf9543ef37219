/*
 * Sends live channels, recordings, trailers, VOD titles and radio to a Cast receiver. Each public
 * cast method launches in viewModelScope and takes the session manager of the shared CastContext.
 * If there is none, it does nothing. Otherwise it builds MediaMetadata for the receiver's display
 * and a JSON custom-data object from a PlaybackContext. loadMediaOnCast then wraps both in a
 * MediaInfo and loads it on the current session's remote media client. Cast availability is a
 * Compose state that is set once at construction and can be changed later through the public
 * setter.
 */
package app.cast

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.account.auth.AccountRepository
import app.account3.AccountDataKey
import app.activityhelper.GooglePlayHelper
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.extension.findImage
import app.extension.getColorLogoUrl
import app.extension.getFormattedPrice
import app.extension.getPosterUrl
import app.extension.joinWithComma
import app.extension.formatHourMinute
import app.extension.toCastMetadata
import app.extension.toImages
import app.extension.toMediaStream
import app.glide.StringResources
import app.model2.ContinueWatching
import app.repository2.ContentRepository
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.radio.model.Radio
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.images.WebImage
import com.google.gson.GsonBuilder
import com.welvelia.android.gen8.core.Gen8Application
import drm2.EntitlementException
import drm2.LicenseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * ViewModel for Chromecast integration (casting live, record, VOD, and radio playback).
 */
class CastViewModel(
    application: Application,
    private val castCacheProvider: SerializedIdentityHolder,
    private val authenticationDataService: AccountRepository,
    private val mediaLicenseDataService: LicenseManager,
    private val contentDataService: ContentRepository
) : AndroidViewModel(application) {

    /**
     * Compose state, so composables that read isCastAvailable() recompose when it changes. It
     * starts false until init decides.
     */
    private val castAvailableState = mutableStateOf(false)

    /**
     * Availability is true only when Google Play is available and CastContext.getSharedInstance()
     * returns non-null. Any other combination stores false.
     */
    init {
        val application = getApplication<Application>()
        if (GooglePlayHelper.isGooglePlayAvailable(application)) {
            if (CastContext.getSharedInstance() != null) {
                setCastAvailable(true)
            } else {
                setCastAvailable(false)
            }
        } else {
            setCastAvailable(false)
        }
    }

    /**
     * Runs the license call on the IO dispatcher. An EntitlementException becomes an empty string
     * rather than failing the cast, so the load still proceeds without a token. Exceptions of any
     * other type are not caught here.
     */
    private suspend fun getStreamCustomData(mediaStream: MediaStream): String {
        return withContext(Dispatchers.IO) {
            try {
                mediaLicenseDataService.fetchEntitlementToken(mediaStream, mediaStream.entitlementId)
            } catch (e: EntitlementException) {
                ""
            }
        }
    }

    /**
     * Only LIVE and LIVE_RESTART are sent as live streams. Every other content type, such as
     * records or VOD, is treated as a buffered stream the receiver can seek in.
     */
    private fun resolveStreamType(mediaStream: MediaStream): Int {
        return when (mediaStream.type) {
            MediaStream.ContentType.LIVE,
            MediaStream.ContentType.LIVE_RESTART -> MediaInfo.STREAM_TYPE_LIVE
            else -> MediaInfo.STREAM_TYPE_BUFFERED
        }
    }

    /**
     * Fills a PlaybackContext in a fixed order: stream fields first, then the connected cast
     * device, custom data, continue-watching and app info, and account-based playback options
     * last. Later steps are applied on top of earlier ones.
     */
    private suspend fun initMediaInfoCustomData(
        context: Context,
        mediaStream: MediaStream,
        customData: String?,
        continueWatching: ContinueWatching?
    ): PlaybackContext {
        val playbackContext = PlaybackContext()
        playbackContext.applyMediaStream(mediaStream)

        val castContext = CastContext.getSharedInstance()
        val sessionManager = castContext?.sessionManager
        val castDevice = sessionManager?.currentCastSession?.castDevice
        // With no active Cast session the device step is skipped, and the context carries no
        // device details.
        if (castDevice != null) {
            playbackContext.applyCastDevice(castDevice)
        }

        // Null (as passed for radio) leaves the context's own customData untouched. An empty
        // string from a failed entitlement lookup is not null, so it is still assigned.
        if (customData != null) {
            playbackContext.customData = customData
        }
        if (continueWatching != null) {
            playbackContext.applyContinueWatching(continueWatching)
        }
        playbackContext.applyAppInfo(context)

        // Without account data the context is returned early, so ascId, user id and the serialized
        // identity are all missing from the payload.
        val accountData = authenticationDataService.getAccountData() ?: return playbackContext
        val ascId = accountData.keyValues[AccountDataKey.AscId]
        val user = authenticationDataService.getCurrentUser()
        // A missing current user yields an empty id string rather than null.
        val userId = user?.id.orEmpty()
        playbackContext.applyPlaybackOptions(ascId, userId, castCacheProvider.serializedIdentity)
        return playbackContext
    }

    /**
     * Builds the MediaInfo from the stream URI and loads it at the given position, which the Cast
     * SDK reads as milliseconds. The content type is always "video/mp4", whatever the stream. If
     * there is no current session or remote media client, the let block is skipped and nothing is
     * loaded or reported.
     */
    private fun loadMediaOnCast(
        stream: MediaStream,
        metadata: MediaMetadata,
        obj: JSONObject,
        manager: SessionManager,
        position: Long
    ) {
        val mediaInfo = MediaInfo.Builder(stream.streamUri.toString())
            .setStreamType(resolveStreamType(stream))
            .setMetadata(metadata)
            .setContentType("video/mp4")
            .setCustomData(obj)
            .build()

        manager.currentCastSession?.remoteMediaClient?.let { client ->
            val request = MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setCurrentTime(position)
                .build()
            // The load result is delivered asynchronously to onLoadResult through a status
            // listener.
            client.load(request)
                .addStatusListener { status ->
                    onLoadResult(status)
                }
        }
    }

    private fun onLoadResult(status: Status) {
        // status listener callback
    }

    /**
     * Live payload: the entitlement token is fetched first, then channel and program details are
     * applied over the base context when present.
     */
    private suspend fun createLiveMediaInfoCustomData(
        context: Context,
        mediaStream: MediaStream,
        channel: Channel?,
        program: Program?
    ): JSONObject {
        val streamCustomData = getStreamCustomData(mediaStream)
        val playbackContext = initMediaInfoCustomData(context, mediaStream, streamCustomData, null)
        channel?.let { playbackContext.applyChannel(it) }
        program?.let { playbackContext.applyProgram(it) }
        // Gson serializes the PlaybackContext's fields to a JSON string. That string is parsed
        // into a JSONObject because MediaInfo.Builder.setCustomData takes that type.
        val gson = GsonBuilder().create()
        val json = gson.toJson(playbackContext)
        return JSONObject(json)
    }

    /**
     * Text depends on which inputs are present. For a sport program titled "Final" with subtitle
     * "A vs B", the title becomes "Final - A vs B" and the subtitle is just the time range. For a
     * non-sport program, the title stays and the subtitle becomes "<range>  <subtitle>" with two
     * spaces. With only a channel, the title is the channel title and the subtitle is empty. With
     * no channel, the metadata stays empty.
     */
    private fun buildProgramMetadata(
        context: Context,
        program: Program?,
        channel: Channel?
    ): MediaMetadata {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        if (program != null && channel != null) {
            var title = program.title ?: ""
            // The sport subtitle goes into the title here, and the non-sport check at the subtitle
            // step keeps it from appearing twice.
            if (program.isSportProgram) {
                val subTitle = program.subTitle
                if (!subTitle.isNullOrEmpty()) {
                    title = "$title - $subTitle"
                }
            }
            metadata.putString(MediaMetadata.KEY_TITLE, title)

            var subTitle = context.getString(
                StringResources.program_time_range,
                program.startDateMs.formatHourMinute(),
                program.endDateMs.formatHourMinute()
            )
            if (!program.isSportProgram) {
                val pSubTitle = program.subTitle
                if (!pSubTitle.isNullOrEmpty()) {
                    subTitle = "$subTitle  $pSubTitle"
                }
            }
            metadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle)
        } else if (channel != null) {
            metadata.putString(MediaMetadata.KEY_TITLE, channel.title)
            metadata.putString(MediaMetadata.KEY_SUBTITLE, "")
        }

        // Images are nested and added in this order: poster, channel logo, program picture. The
        // logo is only added when a poster exists, and the picture only when both do. With only a
        // channel, the logo alone is added.
        if (program != null && channel != null) {
            program.getPosterUrl()?.let { url ->
                metadata.addImage(WebImage(Uri.parse(url)))
                channel.getColorLogoUrl()?.let { logoUrl ->
                    metadata.addImage(WebImage(Uri.parse(logoUrl)))
                    program.image?.let { picUrl ->
                        metadata.addImage(WebImage(Uri.parse(picUrl)))
                    }
                }
            }
        } else if (channel != null) {
            channel.getColorLogoUrl()?.let { logoUrl ->
                metadata.addImage(WebImage(Uri.parse(logoUrl)))
            }
        }
        return metadata
    }

    /**
     * Radio skips the entitlement lookup by passing null custom data. The stream is derived from
     * the radio, and contentId is set to the radio id after the base context is built.
     */
    private suspend fun createRadioMediaInfoCustomData(context: Context, radio: Radio): JSONObject {
        val stream = radio.toMediaStream()
        val playbackContext = initMediaInfoCustomData(context, stream, null, null)
        playbackContext.contentMetadata.contentId = radio.id
        val gson = GsonBuilder().create()
        return JSONObject(gson.toJson(playbackContext))
    }

    /**
     * Record payload: entitlement token, then record details, then the channel if given, each
     * applied over the base context.
     */
    private suspend fun createRecordMediaInfoCustomData(
        context: Context,
        mediaStream: MediaStream,
        record: Record,
        channel: Channel?
    ): JSONObject {
        val streamCustomData = getStreamCustomData(mediaStream)
        val playbackContext = initMediaInfoCustomData(context, mediaStream, streamCustomData, null)
        playbackContext.applyRecord(record)
        if (channel != null) {
            playbackContext.applyChannel(channel, false)
        }
        val gson = GsonBuilder().create()
        return JSONObject(gson.toJson(playbackContext))
    }

    /**
     * The subtitle falls back to shortSynopsis when the record has no subtitle.
     */
    private fun buildRecordMetadata(
        context: Context,
        record: Record,
        channel: Channel?
    ): MediaMetadata {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        metadata.putString(MediaMetadata.KEY_TITLE, record.title)
        val subtitle = record.subtitle ?: record.shortSynopsis
        metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle)

        // One 16:9 image is looked up and reused for two URLs, which differ only in the
        // ImageHeight label appended to its url.
        val image = record.images.toImages().findImage(ScreenFormat.FORMAT_16_9)
        image?.let { img ->
            val url = img.url + ImageHeight.SMALL.getLabel(context)
            metadata.addImage(WebImage(Uri.parse(url)))
        }

        // The resulting image order is small 16:9, channel logo, tall 16:9. Without a 16:9 image
        // only the logo is added, and with neither there are no images.
        if (channel != null) {
            channel.getColorLogoUrl()?.let { logoUrl ->
                metadata.addImage(WebImage(Uri.parse(logoUrl)))
            }
        }

        image?.let { img ->
            val url = img.url + ImageHeight.TALL.getLabel(context)
            metadata.addImage(WebImage(Uri.parse(url)))
        }
        return metadata
    }

    /**
     * VOD and trailer payload. continueWatching reaches the context through
     * initMediaInfoCustomData, and content details and the optional playable item are applied
     * afterwards.
     */
    private suspend fun createVodMediaInfoCustomData(
        context: Context,
        mediaStream: MediaStream,
        contentDetail: ContentDetails,
        playableItem: PlayableItem?,
        continueWatching: ContinueWatching?
    ): JSONObject {
        val streamCustomData = getStreamCustomData(mediaStream)
        val playbackContext = initMediaInfoCustomData(context, mediaStream, streamCustomData, continueWatching)
        playbackContext.applyContentDetails(contentDetail, playableItem)
        val gson = GsonBuilder().create()
        return JSONObject(gson.toJson(playbackContext))
    }

    /**
     * The subtitle key is only set when there are genres, joined by joinWithComma. Otherwise it is
     * absent rather than empty.
     */
    private fun buildVodMetadata(
        context: Context,
        contentDetail: ContentDetails,
        store: Store?
    ): MediaMetadata {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        metadata.putString(MediaMetadata.KEY_TITLE, contentDetail.title ?: "")
        if (contentDetail.genres.isNotEmpty()) {
            val genres = contentDetail.genres.joinWithComma()
            metadata.putString(MediaMetadata.KEY_SUBTITLE, genres)
        }

        // Without a 16:9 image no images are added at all.
        contentDetail.images.findImage(ScreenFormat.FORMAT_16_9)?.let { img ->
            val url = img.url + ImageHeight.SMALL.getLabel(context)
            metadata.addImage(WebImage(Uri.parse(url)))

            // The formatted price string is parsed as a Uri and added as an image. The tall 16:9
            // image is added only when a store is given and its formatted price is non-null.
            if (store != null) {
                store.getFormattedPrice(context)?.let { priceUrl ->
                    metadata.addImage(WebImage(Uri.parse(priceUrl)))
                    val tallUrl = img.url + ImageHeight.TALL.getLabel(context)
                    metadata.addImage(WebImage(Uri.parse(tallUrl)))
                }
            }
        }
        return metadata
    }

    /** Sets whether Cast is available */
    fun setCastAvailable(value: Boolean) {
        // Writing the Compose state notifies any composables reading isCastAvailable().
        castAvailableState.value = value
    }

    fun isCastAvailable(): Boolean = castAvailableState.value

    /** Cast a live stream */
    fun castLive(
        context: Context,
        mediaStream: MediaStream,
        channel: Channel?,
        program: Program?,
        position: Long
    ) {
        // Metadata is built before the custom data. The coroutine then suspends for the
        // entitlement token fetch before the load.
        viewModelScope.launch {
            CastContext.getSharedInstance()?.sessionManager?.let { manager ->
                val meta = buildProgramMetadata(context, program, channel)
                val obj = createLiveMediaInfoCustomData(context, mediaStream, channel, program)
                loadMediaOnCast(mediaStream, meta, obj, manager, position)
            }
        }
    }

    /** Cast a radio stream */
    fun castRadio(context: Context, radio: Radio) {
        // Radio always starts at position 0, and both its stream and its metadata are derived from
        // the radio itself.
        viewModelScope.launch {
            CastContext.getSharedInstance()?.sessionManager?.let { manager ->
                val obj = createRadioMediaInfoCustomData(context, radio)
                val meta = radio.toCastMetadata()
                val mediaStream = radio.toMediaStream()
                loadMediaOnCast(mediaStream, meta, obj, manager, 0L)
            }
        }
    }

    /** Cast a record/replay stream */
    fun castRecord(
        context: Context,
        mediaStream: MediaStream,
        record: Record,
        channel: Channel?,
        position: Long
    ) {
        // Same sequence as castLive, with record metadata and payload.
        viewModelScope.launch {
            CastContext.getSharedInstance()?.sessionManager?.let { manager ->
                val meta = buildRecordMetadata(context, record, channel)
                val obj = createRecordMediaInfoCustomData(context, mediaStream, record, channel)
                loadMediaOnCast(mediaStream, meta, obj, manager, position)
            }
        }
    }

    /** Cast a trailer */
    fun castTrailer(
        context: Context,
        mediaStream: MediaStream,
        contentDetail: ContentDetails,
        store: Store?,
        position: Long
    ) {
        // A trailer is sent as VOD without a playable item or continue-watching data. Price images
        // come from the store passed in, if any.
        viewModelScope.launch {
            CastContext.getSharedInstance()?.sessionManager?.let { manager ->
                val meta = buildVodMetadata(context, contentDetail, store)
                val obj = createVodMediaInfoCustomData(context, mediaStream, contentDetail, null, null)
                loadMediaOnCast(mediaStream, meta, obj, manager, position)
            }
        }
    }

    /** Cast a VOD stream */
    fun castVod(
        context: Context,
        mediaStream: MediaStream,
        contentDetail: ContentDetails,
        playableItem: PlayableItem,
        position: Long
    ) {
        // The session manager is taken once at the start and reused after the IO fetch, even
        // though the fetch suspends.
        viewModelScope.launch {
            val manager = CastContext.getSharedInstance()?.sessionManager ?: return@launch
            val meta = buildVodMetadata(context, contentDetail, playableItem.store)
            // The continue-watching lookup runs on IO and passes contentDetail.id for both
            // arguments.
            val continueWatching = withContext(Dispatchers.IO) {
                contentDataService.getPlurimediaInfo(contentDetail.id, contentDetail.id)
            }
            val obj = createVodMediaInfoCustomData(context, mediaStream, contentDetail, playableItem, continueWatching)
            // An explicit position greater than 0 wins. For example, position 5000 starts at 5000.
            // Position 0 with a watchingOffset of 120000 starts at 120000, and with no data it
            // starts at 0.
            val startPosition = if (position > 0) position else (continueWatching?.watchingOffset ?: 0L)
            loadMediaOnCast(mediaStream, meta, obj, manager, startPosition)
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(CastViewModel::class.java)

        /**
         * Returns the single shared factory instance for ViewModelProvider.
         */
        fun getViewModelFactory(): androidx.lifecycle.ViewModelProvider.Factory = FACTORY

        private val FACTORY = object : androidx.lifecycle.ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : androidx.lifecycle.ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T {
                // checkNotNull throws IllegalStateException when the extras carry no Application.
                // The next line's cast to Gen8Application throws ClassCastException for any other
                // Application type.
                val application = checkNotNull(extras[androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // This sessionManager is the application's own object that supplies the
                // dependencies, not the Cast SessionManager used elsewhere.
                val sessionManager = (application as Gen8Application).sessionManager
                // The unchecked cast assumes the factory is only asked for CastViewModel. For any
                // other requested class it still returns a CastViewModel.
                return CastViewModel(
                    application,
                    sessionManager.serializedIdentityHolder,
                    sessionManager.authenticationDataService,
                    sessionManager.licenseManager,
                    sessionManager.contentRepository
                ) as T
            }
        }
    }
}
