/*
 * Backs the player settings screen with LiveData read from and written to the media player and the
 * settings provider. Each getter first refreshes its LiveData from the player and then returns the
 * same instance, so observers see the current state after every call. Selecting a quality, audio
 * or subtitle track sends the choice to the player. It then updates the matching label and
 * selection LiveData and records a user action with the analytics tracker.
 */
package settings

import android.app.Application
import android.content.Context
import android.util.SparseArray
import androidx.annotation.IdRes
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.activityhelper.AnalyticsTracker
import app.glide.Ids
import app.glide.StringResources
import app.settings.Gen8SettingsProvider
import app.tracks.model.MultiLingualTrack
import com.dalrera.android.tv.v2.model.media.VideoPixelQuality
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.model.SettingEntry
import player.exo.ExoMediaPlayer
import org.slf4j.LoggerFactory

class SettingsViewModel(private val settingsProvider: Gen8SettingsProvider, private val exoMediaPlayer: ExoMediaPlayer) : ViewModel() {

    /**
     * Created lazily by getSettingEntries; until then populateSettings has nothing to write into.
     */
    private var settingEntries: MutableLiveData<List<SettingEntry>>? = null
    /**
     * Holds one label LiveData per setting id, created on first request and then reused. The
     * select methods update only labels that were requested through getSettingLabel.
     */
    private val labelsBySettingId = SparseArray<MutableLiveData<String>>()
    private val pixelQualities = MutableLiveData<PlayerVideoPixelQualities>()
    private val selectedQuality = MutableLiveData<VideoPixelQuality>()
    private val audioTracks = MutableLiveData<List<MultiLingualTrack>>()
    private val selectedAudio = MutableLiveData<MultiLingualTrack?>()

    private val subtitleTracks = MutableLiveData<List<MultiLingualTrack>>()
    private val selectedSubtitle = MutableLiveData<MultiLingualTrack?>()

    @UiThread
    fun getAudioTracks(): LiveData<List<MultiLingualTrack>> {
        // Reads from the player's track provider on every call, so calling again picks up tracks
        // that changed since the last call.
        audioTracks.value = exoMediaPlayer.getTrackProvider().getAudioTracks()

        return audioTracks
    }

    @UiThread
    fun getSelectedAudio(): LiveData<MultiLingualTrack?> {
        selectedAudio.value = exoMediaPlayer.getTrackProvider().getSelectedAudioTrack()

        return selectedAudio
    }

    @UiThread
    fun getSelectedSubtitle(): LiveData<MultiLingualTrack?> {
        selectedSubtitle.value = exoMediaPlayer.getTrackProvider().getSelectedSubtitleTrack()

        return selectedSubtitle
    }

    @UiThread
    fun getVideoQuality(): LiveData<VideoPixelQuality> {
        selectedQuality.value = exoMediaPlayer.getSelectedVideoQuality()

        return selectedQuality
    }

    @UiThread
    fun getSettingLabel(context: Context, @IdRes settingsId: Int): LiveData<String> {
        // A cache miss creates and stores a new LiveData, so later calls and the select methods
        // share the same instance.
        var data = labelsBySettingId[settingsId]
        if (data == null) {
            data = MutableLiveData<String>()
            labelsBySettingId.put(settingsId, data)
        }

        // Runs on every call, not only on creation, so a cached label is recomputed from the
        // player's current state.
        updateLabel(context, settingsId, data)

        return data
    }

    @UiThread
    fun getSettingEntries(): MutableLiveData<List<SettingEntry>> {
        // The first call creates the LiveData and fills it; later calls return it without
        // repopulating.
        if (settingEntries == null) {
            settingEntries = MutableLiveData()
            populateSettings()
        }

        return settingEntries as MutableLiveData<List<SettingEntry>>
    }

    @UiThread
    fun getSubtitleTracks(): LiveData<List<MultiLingualTrack>> {
        subtitleTracks.value = exoMediaPlayer.getTrackProvider().getSubtitleTracks()

        return subtitleTracks
    }

    /**
     * Delegates straight to the settings provider; nothing is cached in this class.
     */
    @UiThread
    fun getSettingEnabled(@IdRes settingsId: Int): LiveData<Boolean> = settingsProvider.observeSetting(settingsId)

    @UiThread
    fun getPixelQualities(): LiveData<PlayerVideoPixelQualities> {
        // Pairs the list of qualities the player offers with its current quality, so one observer
        // receives both.
        pixelQualities.value = PlayerVideoPixelQualities(exoMediaPlayer.getVideoQualities(), exoMediaPlayer.getVideoQuality())

        return pixelQualities
    }

    @UiThread
    private fun updateLabel(context: Context, @IdRes id: Int, data: MutableLiveData<String>) {
        // For any id other than quality, audio or subtitles, the value is left untouched, so a
        // newly created label for such an id stays without a value.
        if (id == Ids.settings_player_quality) {
            val defaultVideoQuality = exoMediaPlayer.getSelectedVideoQuality()
            val videoQuality = exoMediaPlayer.getVideoQuality()
            data.value = defaultVideoQuality.getLabel(exoMediaPlayer.getSelectedVideoQuality(), videoQuality)
        } else if (id == Ids.settings_player_audio) {
            // With no audio track selected, the label is the empty string.
            data.value = exoMediaPlayer.getTrackProvider().getSelectedAudioTrack()?.readableName ?: ""
        } else if (id == Ids.settings_player_subtitles) {
            val selectedSubtitle = exoMediaPlayer.getTrackProvider().getSelectedSubtitleTrack()
            // Falls back to the string resource for no subtitles when nothing is selected.
            val label = selectedSubtitle?.readableName ?: context.getString(StringResources.settings_player_subtitles_none)
            data.value = label

            // Only a selected subtitle is reported. It is reported each time this label is
            // recomputed, which means on every getSettingLabel call for subtitles.
            if (selectedSubtitle != null) {
                AnalyticsTracker.trackMessage(context.getString(StringResources.tracking_data_settings_subtitles), selectedSubtitle.technicalName, selectedSubtitle.readableName)
            }
        }
    }

    @UiThread
    fun populateSettings() {
        // The safe call makes this do nothing before settingEntries exists. It writes four entries
        // in fixed order: quality, audio, subtitles, options.
        settingEntries?.value = mutableListOf<SettingEntry>().apply {
            add(SettingEntry(Ids.settings_player_quality, StringResources.settings_player_quality))
            add(SettingEntry(Ids.settings_player_audio, StringResources.settings_player_audio))
            add(SettingEntry(Ids.settings_player_subtitles, StringResources.settings_player_subtitles))
            add(SettingEntry(Ids.player_options, StringResources.settings_player_options))
        }
    }

    @UiThread
    fun selectAudio(context: Context, track: MultiLingualTrack?) {
        // A null track is passed on to the provider, and the resulting label is empty.
        exoMediaPlayer.getTrackProvider().selectAudioTrack(track)

        val label = track?.readableName ?: ""

        // Runs only if the audio label was requested earlier through getSettingLabel; otherwise no
        // LiveData exists and this step is skipped.
        labelsBySettingId[Ids.settings_player_audio]?.value = label

        selectedAudio.value = track

        AnalyticsTracker.trackUserAction(context.getString(StringResources.tracking_event_user_action_audio), label)
    }

    @UiThread
    fun selectSubtitle(context: Context, track: MultiLingualTrack?) {
        exoMediaPlayer.getTrackProvider().selectSubtitleTrack(track)

        // A null track shows the no-subtitles string, and that same text is sent to analytics.
        val label = track?.readableName ?: context.getString(StringResources.settings_player_subtitles_none)

        labelsBySettingId[Ids.settings_player_subtitles]?.value = label

        selectedSubtitle.value = track

        AnalyticsTracker.trackUserAction(context.getString(StringResources.tracking_event_user_action_subtitles), label)
    }

    @UiThread
    fun selectVideoQuality(context: Context, videoPixelQuality: VideoPixelQuality) {
        exoMediaPlayer.setVideoQuality(videoPixelQuality)

        // Reads the player's quality back after setting it, so the label is built from what the
        // player reports as well as from the requested quality.
        val quality = exoMediaPlayer.getVideoQuality()
        val label = videoPixelQuality.getLabel(exoMediaPlayer.getSelectedVideoQuality(), quality)

        labelsBySettingId[Ids.settings_player_quality]?.value = label

        selectedQuality.value = videoPixelQuality

        AnalyticsTracker.trackUserAction(context.getString(StringResources.tracking_event_user_action_quality), label)
    }

    @UiThread
    fun setSettingEnabled(@IdRes settingsId: Int, enabled: Boolean) = settingsProvider.setSetting(settingsId, enabled)

    /**
     * The current quality comes from the player's getVideoQuality and may be null.
     */
    data class PlayerVideoPixelQualities(val videoPixelQualities: List<VideoPixelQuality>, val videoFormat: VideoPixelQuality.Quality?)

    companion object {

        private val LOG = LoggerFactory.getLogger(SettingsViewModel::class.java)

        fun getFactory(): ViewModelProvider.Factory {
            return FACTORY
        }

        private val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // Ignores modelClass and always builds a SettingsViewModel from the session manager's
            // settings provider and video player, cast unchecked to T.
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws if the creation extras carry no Application, and the cast
                // that follows fails unless the Application is a Gen8Application.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                (application as Gen8Application).sessionManager.let { sessionManager ->
                    return SettingsViewModel(sessionManager.settingsProvider, sessionManager.videoPlayer) as T
                }
            }
        }
    }
}
