/*
 * Remembers two multilingual tracks for a media stream and hands them out as a
 * MultiLingualTrackSet. setTracks fills each slot only while it is empty. Its audioTrack argument
 * goes through setSubtitleTrack into selectedAudioTrack, and its subtitleTrack argument goes
 * through setAudioTrack into fallbackAudioTrack. The first stored values therefore stay until
 * those setters are called directly.
 */
package playback.audio

import app.tracks.model.MultiLingualTrack
import app.tracks.model.MultiLingualTrackController
import app.tracks.model.MultiLingualTrackSet
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory

/**
 * Controller for audio track selection and fallback
 */
class AudioTrackSelector : MultiLingualTrackController {

    private var selectedAudioTrack: MultiLingualTrack? = null
    private var fallbackAudioTrack: MultiLingualTrack? = null
    /**
     * Stays false until setMediaStream is given a REPLAY or VOD stream.
     */
    private var isReplayable: Boolean = false
    private var mediaStream: MediaStream? = null

    override fun setTracks(audioTrack: MultiLingualTrack?, subtitleTrack: MultiLingualTrack?) {
        audioTrack?.let {
            val track = selectedAudioTrack
            if (track == null) {
                setSubtitleTrack(it)
            }
        }
        if (this.fallbackAudioTrack == null) {
            setAudioTrack(subtitleTrack)
        }
    }

    override fun setMediaStream(mediaStream: MediaStream) {
        this.mediaStream = mediaStream
        this.isReplayable = mediaStream.type == MediaStream.ContentType.REPLAY || mediaStream.type == MediaStream.ContentType.VOD
    }

    override fun getTrackSet(): MultiLingualTrackSet? {
        // Null for any other stream type and when both slots are empty; a returned set may still
        // hold one null member.
        return if (isReplayable && (selectedAudioTrack != null || fallbackAudioTrack != null)) {
            MultiLingualTrackSet(selectedAudioTrack, fallbackAudioTrack)
        } else {
            null
        }
    }

    override fun setAudioTrack(audioTrack: MultiLingualTrack?) {
        // Stored with index -1 and groupIndex null; a null argument empties this slot.
        this.fallbackAudioTrack = audioTrack?.copy(index = -1, groupIndex = null)
    }

    override fun setSubtitleTrack(audioTrack: MultiLingualTrack) {
        // The copy with index -1 and groupIndex null goes into selectedAudioTrack, replacing any
        // earlier value.
        this.selectedAudioTrack = audioTrack.copy(index = -1, groupIndex = null)
    }

    companion object {
        private val logger = LoggerFactory.getLogger(AudioTrackSelector::class.java)
    }
}
