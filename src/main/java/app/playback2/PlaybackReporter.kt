package app.playback2

/**
 * Interface to use to report playback.
 */
interface PlaybackReporter {
    /**
     * currentTimeMs and totalTimeMs are nullable, and logSequence and streamIndex default to null,
     * so callers may omit them.
     */
    suspend fun reportVodAudience(
        mediaIdentifier: String?,
        groupId: String?,
        storeId: String?,
        offerId: String?,
        currentTimeMs: Long?,
        totalTimeMs: Long?,
        videoType: VideoType?,
        transportType: TransportType?,
        encryption: DrmSystem?,
        mediaType: MediaType?,
        logSequence: Int? = null,
        url: String?,
        captionTrackLanguageCode: String?,
        audioTrackLanguageCode: String?,
        streamIndex: Int? = null,
        isEnded: Boolean
    )

    /**
     * logicalNumber and watchDurationSec have no default and must be passed explicitly,
     * even when null.
     */
    suspend fun reportLiveAudience(
        channelName: String?,
        channelServiceId: String?,
        logicalNumber: Int?,
        groupId: String?,
        videoType: VideoType?,
        transportType: TransportType?,
        encryption: DrmSystem?,
        logSequence: Int? = null,
        url: String?,
        captionTrackLanguageCode: String?,
        audioTrackLanguageCode: String?,
        streamIndex: Int? = null,
        watchDurationSec: Long?,
    )
}
