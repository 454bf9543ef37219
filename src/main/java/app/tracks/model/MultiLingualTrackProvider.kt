package app.tracks.model

/**
 * Provide multi language tracks
 */
interface MultiLingualTrackProvider {

    /**
     * List of track audio available
     */
    fun getAudioTracks(): List<MultiLingualTrack>

    /**
     * Get current track
     */
    fun getSelectedAudioTrack(): MultiLingualTrack?

    /**
     * Set current track
     */
    fun selectAudioTrack(track: MultiLingualTrack?)

    /**
     * Set current track
     */
    fun selectSubtitleTrack(track: MultiLingualTrack?)

    /**
     * List of subtitle tracks available
     */
    fun getSubtitleTracks(): List<MultiLingualTrack>

    /**
     * Get current subtitle track
     */
    fun getSelectedSubtitleTrack(): MultiLingualTrack?

    /**
     * Reset
     */
    fun reset()
}
