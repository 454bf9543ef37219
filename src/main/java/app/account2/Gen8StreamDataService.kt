/*
 * Turns channel, program, recording and catalogue data into player stream descriptors: either a
 * single MediaStream that must be DASH with Widevine, or a MultiDrmMediaStream that carries every
 * mapped DRM variant. Raw stream lists are first converted to DrmMediaStream by the getDrmStreams
 * extensions, and live, restart and recording URLs are rewritten when the feature config's
 * isForceHdStreams flag is set. Catalogue, live-window and restart entry points wrap the result in
 * Outcome and return an AppError with a short message when the playback context, offer or streams
 * are missing. Restart also asks the channel repository for a restart stream and works out where
 * the program sits inside it, while replay content asks the optional ads service for a VAST URL on
 * the IO dispatcher.
 */
package app.account2

import android.net.Uri
import app.ads.AdsReplayApi
import app.ads.PlaybackStartMode
import app.content.options.PlaybackType
import app.deeplink2.PlaybackWindow
import app.extension.isClearPlayable
import app.extension.toChannelEntry
import app.extension.toDisplayRecord
import app.features.FeatureConfig
import app.mediaerror.MediaContentError
import app.model.ApiResult
import app.model.Outcome
import app.repository3.ChannelRepository
import com.dalrera.android.tv.gen8.model.Gen8Stream
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.live.model.RestartStreams
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordSession
import com.dalrera.android.tv.v2.model.DrmMediaStream
import com.dalrera.android.tv.v2.model.MediaContent
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * Construit les flux média à lire pour les contenus Gen8, les chaînes live, le restart et les enregistrements.
 */
@Suppress("unused")
class Gen8StreamDataService(
    private val liveChannelsDataService: ChannelRepository,
    private val adLoaderDataService: AdsReplayApi?,
    private val gen8RuntimeConfig: FeatureConfig
) {

    companion object {
        private val log = LoggerFactory.getLogger(Gen8StreamDataService::class.java)
    }

    @Suppress("SameParameterValue")
    private fun buildDashWidevineStream(
        streamType: MediaStream.ContentType,
        mediaContent: MediaContent?,
        entitlementId: String?,
        drmMediaStreams: List<DrmMediaStream>
    ): MediaStream? {
        // Picks the first entry, in list order, that is both DASH and Widevine. Every other
        // combination, such as HLS or PlayReady, is ignored, so a list holding only PlayReady DASH
        // yields null.
        val drmMediaStream = drmMediaStreams
            .asSequence()
            .find {
                it.protocol == MediaStream.StreamProtocol.DASH
                    && it.protection == MediaStream.StreamProtection.WIDEVINE
            }

        if (drmMediaStream == null) {
            return null
        }

        // Protocol and protection are copied from the matched entry, so the result is always DASH
        // with Widevine, and the URI is stored as its string form.
        val builder = MediaStream.newBuilder()
            .setType(streamType)
            .setProtocol(drmMediaStream.protocol)
            .setProtection(drmMediaStream.protection)
            .setUri(drmMediaStream.uri.toString())

        if (mediaContent != null) {
            builder.setMediaContent(mediaContent)
        }

        // An empty entitlement string is treated like null and left unset on the builder.
        if (!entitlementId.isNullOrEmpty()) {
            builder.setEntitlementId(entitlementId)
        }

        return builder.build()
    }

    private fun buildMultiDrmStream(
        streamType: MediaStream.ContentType,
        mediaContent: MediaContent?,
        entitlementId: String?,
        vastUri: Uri?,
        drmMediaStreams: List<DrmMediaStream>
    ): MultiDrmMediaStream? {
        // Unlike the single-stream builder, nothing is filtered here. Every DrmMediaStream is
        // passed through, and only an empty list gives null.
        if (drmMediaStreams.isEmpty()) {
            return null
        }

        // toMutableList gives the builder a new list, so later changes to the caller's list do not
        // reach it.
        val builder = MultiDrmMediaStream.newBuilder()
            .setType(streamType)
            .setDrmMediaStreams(drmMediaStreams.toMutableList())

        if (mediaContent != null) {
            builder.setMediaContent(mediaContent)
        }

        if (!entitlementId.isNullOrEmpty()) {
            builder.setEntitlementId(entitlementId)
        }

        // Only getContentMultiDrmMediaStream passes a non-null value, and only for replay content;
        // the other callers pass null.
        if (vastUri != null) {
            builder.setVastUri(vastUri)
        }

        return builder.build()
    }

    /**
     * Builds live playback as a single stream, with the channel entry as media content and no
     * entitlement. It returns null when no mapped live stream is DASH with Widevine.
     */
    fun getLiveMediaStream(channel: Channel): MediaStream? {
        return buildDashWidevineStream(
            MediaStream.ContentType.LIVE,
            channel.toChannelEntry(),
            null,
            channel.liveStreams.getDrmStreams(gen8RuntimeConfig.isForceHdStreams)
        )
    }

    fun getPlayableItemMediaStream(
        mediaContent: Gen8MediaContent?,
        playableItem: PlayableItem,
        entitlementId: String
    ): Outcome<MediaStream, ApiResult<String>> {

        // VOD, SVOD and PACK all map to VOD, and REPLAY maps to REPLAY. Any other playback type
        // fails with "Context not handled" before the offer is inspected.
        val streamType = when (playableItem.playableContext) {
            PlaybackType.VOD,
            PlaybackType.SVOD,
            PlaybackType.PACK -> MediaStream.ContentType.VOD
            PlaybackType.REPLAY -> MediaStream.ContentType.REPLAY
            else -> null
        }

        if (streamType == null) {
            return Outcome.Failure(ApiResult.AppError("Context not handled"))
        }

        // A missing option and a missing playable offer both end in "No offer".
        val offer = playableItem.option?.playableOffer
        if (offer == null) {
            return Outcome.Failure(ApiResult.AppError("No offer"))
        }

        // Offer streams lose FairPlay entries and empty URLs during mapping.
        // buildDashWidevineStream then keeps the first DASH Widevine entry, and a null result
        // becomes "No streams".
        val mediaStream = buildDashWidevineStream(
            streamType,
            mediaContent,
            entitlementId,
            offer.getDrmStreams()
        )

        return if (mediaStream != null) {
            Outcome.Success(mediaStream)
        } else {
            Outcome.Failure(ApiResult.AppError("No streams"))
        }
    }

    /**
     * Suspends so the replay ad lookup can run on Dispatchers.IO. The playback type and offer
     * checks match getPlayableItemMediaStream, but the result keeps all DRM variants and may carry
     * a VAST URI.
     */
    suspend fun getContentMultiDrmMediaStream(
        mediaContent: Gen8MediaContent?,
        playableItem: PlayableItem,
        entitlementId: String,
        offset: Int?
    ): Outcome<MultiDrmMediaStream, ApiResult<String>> {

        val streamType = when (playableItem.playableContext) {
            PlaybackType.VOD,
            PlaybackType.SVOD,
            PlaybackType.PACK -> MediaStream.ContentType.VOD
            PlaybackType.REPLAY -> MediaStream.ContentType.REPLAY
            else -> null
        }

        if (streamType == null) {
            return Outcome.Failure(ApiResult.AppError("Context not handled"))
        }

        // The ad lookup runs before the offer check, so a replay item with no offer still calls
        // the ads service before failing.
        var vastUri : Uri? = null
        if (streamType == MediaStream.ContentType.REPLAY) {
            withContext(Dispatchers.IO) {
                // Passes the store id, the product id, the offset (0 when null), STANDARD start
                // mode and 0 as the last argument, then parses the returned string as a Uri. With
                // no ads service or a null result, vastUri stays null and the stream is built
                // without it.
                vastUri = adLoaderDataService?.buildReplayUrl(
                    playableItem.store?.id,
                    playableItem.option?.productId,
                    offset ?: 0,
                    PlaybackStartMode.STANDARD,
                    0
                )?.let { Uri.parse(it) }
            }
        }

        val offer = playableItem.option?.playableOffer
        if (offer == null) {
            return Outcome.Failure(ApiResult.AppError("No offer"))
        }

        val mediaStream = buildMultiDrmStream(
            streamType,
            mediaContent,
            entitlementId,
            vastUri,
            offer.getDrmStreams()
        )

        return if (mediaStream != null) {
            Outcome.Success(mediaStream)
        } else {
            Outcome.Failure(ApiResult.AppError("No streams"))
        }
    }

    fun getGen8MediaStream(
        mediaContent: Gen8MediaContent?,
        gen8Streams: List<Gen8Stream>
    ): Outcome<MediaStream, ApiResult<String>> {

        // Takes the first stream for which isClearPlayable holds, so list order decides when
        // several qualify.
        val clearStream = gen8Streams.find { it.isClearPlayable() }

        if (clearStream != null) {

            // The type is always OTHER, and protocol and protection come from the stream's format
            // and drm strings. An unrecognised format becomes UNKNOWN rather than a failure, and
            // no entitlement is set.
            val builder = MediaStream.newBuilder()
                .setUri(clearStream.url)
                .setType(MediaStream.ContentType.OTHER)
                .setProtocol(clearStream.format.toStreamType())
                .setProtection(clearStream.drm.toDrmType())

            if (mediaContent != null) {
                builder.setMediaContent(mediaContent)
            }

            return Outcome.Success(builder.build())
        } else {
            // Separates an empty list ("No streams") from a list in which no entry passes
            // isClearPlayable ("No supported stream").
            return if (gen8Streams.isEmpty()) {
                Outcome.Failure(ApiResult.AppError("No streams"))
            } else {
                Outcome.Failure(ApiResult.AppError("No supported stream"))
            }
        }
    }

    /**
     * Builds live multi-DRM playback with zero start and end offsets, no channel or program, and
     * false as the last flag, unlike the restart window.
     */
    fun getLiveChannelStreamData(channel: Channel): Outcome<PlaybackWindow, ApiResult<MediaContentError>> {

        val multiDrmMediaStream = buildMultiDrmStream(
            MediaStream.ContentType.LIVE,
            channel.toChannelEntry(),
            null,
            null,
            channel.liveStreams.getDrmStreams(gen8RuntimeConfig.isForceHdStreams)
        )

        return if (multiDrmMediaStream != null) {
            Outcome.Success(PlaybackWindow(multiDrmMediaStream, 0L, 0L, null, null, false))
        } else {
            Outcome.Failure(ApiResult.AppError(MediaContentError("No streams")))
        }
    }

    /**
     * Builds a recording as a single DASH Widevine stream of type NPVR. Channel may be null and is
     * handed to toDisplayRecord as is.
     */
    fun getRecordMediaStream(record: Record, channel: Channel?, recordSession: RecordSession): MediaStream? {
        return buildDashWidevineStream(
            MediaStream.ContentType.NPVR,
            record.toDisplayRecord(channel),
            null,
            recordSession.getDrmStreams(gen8RuntimeConfig.isForceHdStreams)
        )
    }

    /**
     * Takes the same inputs as getRecordMediaStream but keeps every mapped stream variant.
     */
    fun getRecordMultiDrmStream(record: Record, channel: Channel?, recordSession: RecordSession): MultiDrmMediaStream? {
        return buildMultiDrmStream(
            MediaStream.ContentType.NPVR,
            record.toDisplayRecord(channel),
            null,
            null,
            recordSession.getDrmStreams(gen8RuntimeConfig.isForceHdStreams)
        )
    }

    suspend fun getRestartChannelRestartData(
        channel: Channel,
        program: Program
    ): Outcome<PlaybackWindow, ApiResult<MediaContentError>> {

        // Channels without a startOverId fail at once, before any repository call.
        val startOverId = channel.startOverId ?: return Outcome.Failure(ApiResult.AppError(
            MediaContentError("No startOverId")))

        // For a program still on air the end is passed as null, so the restart stream is requested
        // open-ended. A finished program is bounded by its endDateMs.
        val outcome = liveChannelsDataService.restartStream(
            startOverId,
            program.startDateMs,
            if (program.isOnAir) null else program.endDateMs
        )

        return when (outcome) {
            is Outcome.Success -> {
                val restart: RestartStreams = outcome.value

                val isOnAir = program.isOnAir
                // Finished programs get the entitlement string
                // "VIRTUAL_ENTITLEMENT_RESTART_NOT_LIVE", and on-air programs get none.
                val multiDrmMediaStream = buildMultiDrmStream(
                    MediaStream.ContentType.LIVE_RESTART,
                    channel.toChannelEntry(),
                    if (isOnAir) null else "VIRTUAL_ENTITLEMENT_RESTART_NOT_LIVE",
                    null,
                    restart.streams.getDrmStreams(gen8RuntimeConfig.isForceHdStreams)
                )

                // A null stream means the restart response had no streams left after mapping.
                // Start offset example: program.startDateMs 1000 and restart.startTs 400 give 600
                // ms to skip, and a restart stream that starts after the program is clamped to 0.
                if (multiDrmMediaStream != null) {
                    // Décalage entre le début du flux restart et le début du programme
                    val startOffsetMs: Long = Math.max(program.startDateMs - restart.startTs, 0L)

                    // Dépassement du flux restart au-delà de la fin d'un programme terminé
                    val endOffsetMs: Long = if (!isOnAir) {
                        // Example: restart.endTs 5000 and program.endDateMs 4700 give 300 ms past
                        // the program end. A restart stream that ends before the program does is
                        // clamped to 0.
                        Math.max(restart.endTs - program.endDateMs, 0L)
                    } else {
                        0L
                    }

                    // The window carries the channel and program, and its last flag is true only
                    // for finished programs.
                    Outcome.Success(
                        PlaybackWindow(
                            multiDrmMediaStream,
                            startOffsetMs,
                            endOffsetMs,
                            channel,
                            program,
                            !isOnAir
                        )
                    )
                } else {
                    Outcome.Failure(
                        ApiResult.AppError(
                            MediaContentError("No streams")
                        )
                    )
                }
            }
            is Outcome.Failure -> {
                // A repository failure is reported through the Failure's string form, wrapped in a
                // MediaContentError.
                Outcome.Failure(
                    ApiResult.AppError(
                        MediaContentError(
                            outcome.toString()
                        )
                    )
                )
            }
        }
    }
}
