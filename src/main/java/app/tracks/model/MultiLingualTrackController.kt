package app.tracks.model

import com.dalrera.android.tv.v2.model.MediaStream

/**
 * Allow set of tracks
 */
interface MultiLingualTrackController {

    /**
     * Value of track set
     */
    fun getTrackSet(): MultiLingualTrackSet?

    /**
     * Set current track
     *
     * @param track to be used
     */
    fun setAudioTrack(track: MultiLingualTrack?)

    /**
     * Set current track
     *
     * @param track track to be used
     */
    fun setSubtitleTrack(track: MultiLingualTrack)

    /**
     * Set media stream
     *
     * @param mediaStream media stream to be used
     */
    fun setMediaStream(mediaStream: MediaStream)

    /**
     * Update track of the set
     */
    fun setTracks(audioTrack: MultiLingualTrack?, subtitleTrack: MultiLingualTrack?)
}
