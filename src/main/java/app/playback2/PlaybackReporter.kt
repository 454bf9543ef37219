package app.playback2

/**
 * Interface to use to report playback.
 */
interface PlaybackReporter {
    /**
     * positionMs and durationMs are nullable, and sequenceNumber and bitrate default to null, so
     * callers may omit them.
     */
    suspend fun reportContentPosition(
        contentId: String,
        groupId: String,
        contentStoreId: String,
        offerId: String,
        positionMs: Long?,
        durationMs: Long?,
        videoType: VideoType,
        transportType: TransportType,
        encryptionType: DrmSystem,
        mediaType: MediaType,
        sequenceNumber: Int? = null,
        streamingSourceUrl: String,
        subtitleTrack: String,
        audioTrack: String,
        bitrate: Int? = null,
        shouldUpdateContinueWatching: Boolean
    )

    /**
     * channelLogicalNumber and lastZappingDelay have no default and must be passed explicitly,
     * even when null.
     */
    suspend fun reportChannelZapping(
        channelName: String,
        channelServiceId: String,
        channelLogicalNumber: Int?,
        groupId: String,
        videoType: VideoType,
        transportType: TransportType,
        encryptionType: DrmSystem,
        sequenceNumber: Int? = null,
        streamingSourceUrl: String,
        subtitleTrack: String,
        audioTrack: String,
        bitrate: Int? = null,
        lastZappingDelay: Long?,
    )
}
