package app.guide.player

import android.content.res.Resources
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.liveData
import androidx.lifecycle.viewmodel.CreationExtras
import app.account.auth.AccountRepository
import app.account2.Gen8StreamDataService
import app.account3.AccountDataKey
import app.deeplink2.PlaybackWindow
import app.features.FeatureConfig
import app.glide.StringResources
import app.mediaerror.MediaContentError
import app.model.ApiResult
import app.model.Outcome
import app.repository3.ChannelRepository
import app.repository3.ProgramRepository
import app.settings.Gen8SettingsProvider
import app.ui3.AppRunBlocking
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.Gen8Application

/**
 * View model that give access to live data service
 */
class LiveViewModel(
    private val liveEpgDataService : ProgramRepository,
    private val liveChannelsDataService: ChannelRepository,
    private val authenticationDataService: AccountRepository,
    private val gen8RuntimeConfig: FeatureConfig,
    private val gen8SettingsProvider: Gen8SettingsProvider,
    private val gen8StreamDataService: Gen8StreamDataService,
) : ViewModel() {

    /**
     * Playback state: played channel, played program and restart flag
     */
    class ChannelState(val channel: Channel?, val program: Program?, val isRestart: Boolean) {

        // The restart flag is not part of the equality
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            other as ChannelState
            if (channel != other.channel) return false
            return program == other.program
        }

        /**
         * Hashes only channel and program so that states equal under equals hash alike; a null
         * part counts as 0, giving 31 * channelHash + programHash.
         */
        override fun hashCode(): Int {
            val result = channel?.hashCode() ?: 0
            return 31 * result + (program?.hashCode() ?: 0)
        }

        override fun toString(): String {
            return super.toString()
        }
    }

    val playbackState = MutableLiveData<ChannelState?>()
    private val selectedChannelLiveData = MutableLiveData<Channel?>()

    companion object {

        private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(LiveViewModel::class.java)

        private val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // The factory needs CreationExtras carrying the application, and that application
                // must be a Gen8Application, or the cast below throws.
                val application = extras[APPLICATION_KEY]
                    ?: throw IllegalStateException("Required value was null.")
                val apiFactory = (application as Gen8Application).sessionManager
                // Always builds a LiveViewModel whatever modelClass asks for, so the unchecked
                // cast holds only for LiveViewModel requests.
                return LiveViewModel(
                    liveEpgDataService = apiFactory.programRepository,
                    liveChannelsDataService = apiFactory.channelRepository,
                    authenticationDataService = apiFactory.authenticationDataService,
                    gen8RuntimeConfig = apiFactory.featureConfig,
                    gen8SettingsProvider = apiFactory.settingsProvider,
                    gen8StreamDataService = apiFactory.streamDataService,
                ) as T
            }
        }

        /**
         * Factory for this view model
         *
         * @return factory that can be used by a view model provider
         */
        fun getFactory(): ViewModelProvider.Factory {
            return FACTORY
        }
    }

    private var availableChannels: List<Channel>? = null
    private var selectedChannel : Channel? = null

    // Channels setup
    private val channelsObserver = Observer<List<Channel>> { onChannelsChanged(it) }

    /**
     * All available channels
     */
    private val channelsLiveData : LiveData<List<Channel>> = liveChannelsDataService.getAllChannels().apply {
        // channelsObserver and playbackState must be initialized above this line, because observe
        // can deliver the current list synchronously and run onChannelsChanged during
        // construction. Tying it to the process lifecycle keeps updates flowing independently of
        // any screen until this view model is cleared.
        observe(ProcessLifecycleOwner.get(), channelsObserver)
    }

    override fun onCleared() {
        channelsLiveData.removeObserver(channelsObserver)
        super.onCleared()
    }

    @UiThread
    private fun hasLiveRestart() : Boolean {
        return gen8RuntimeConfig.isPlaybackAvailable
    }

    /**
     * Observe channels collection changes
     */
    private fun onChannelsChanged(channels: List<Channel>) {
        this.availableChannels = channels
        autoPlayChannel()
    }

    private fun selectChannel(channels: List<Channel>, channelSelect: ((Channel) -> Boolean)?) : Channel? {

        var selectedChannel : Channel? = null

        if (channelSelect != null) {
            selectedChannel = channels.firstOrNull(channelSelect)
        }
        // Falls back to the first channel when there is no predicate or no match, so the result is
        // null only for an empty list.
        if (selectedChannel == null && channels.isNotEmpty()) {
            selectedChannel = channels.first()
        }
        return selectedChannel
    }

    @UiThread
    private fun autoPlayChannel() {
        // Avoid to change play state
        if (playbackState.value?.channel != null) {
            return
        }

        // Does nothing until the first channel list arrives. A selected channel is played as a
        // user action, otherwise the first channel as an automatic one; an empty list plays
        // nothing.
        this.availableChannels?.apply {
            selectedChannel?.apply {
                play(this, null, restart = false, fromUser = true)
            } ?: this.firstOrNull()?.apply {
                play(this, null, restart = false, fromUser = false)
            }
        }
    }


    @UiThread
    fun canStartOver() : Boolean {
        // Start-over needs the start-over flag, live restart and playback availability all
        // enabled.
        return gen8RuntimeConfig.isReady && isLiveRestartAvailable() && hasLiveRestart()
    }

    /**
     * Live channels
     */
    val channels: LiveData<List<Channel>>
    get() = channelsLiveData

    /**
     * Try to get selected channel or a default one
     *
     * @param predicate predicate for selecting channel
     * @return selection channel
     */
    fun getFilteredChannel(predicate : ((Channel) -> Boolean)?) : LiveData<Channel?> {
        
        val filteredChannelLiveData = MediatorLiveData<Channel?>()

        
        // A cached non-empty list gives a value immediately. A null or empty cache instead waits
        // on channelsLiveData and re-selects on every later emission, posting to the main thread.
        availableChannels?.takeIf { it.isNotEmpty() }?.let {
            filteredChannelLiveData.value = selectChannel(it, predicate)
        } ?: run {
            filteredChannelLiveData.addSource(channelsLiveData) { channels ->
                filteredChannelLiveData.postValue(selectChannel(channels, predicate))
            }
        }
        return filteredChannelLiveData
    }

    /**
     * Notify that the [currentChannel] has been played by [currentProgram]
     */
    @UiThread
    fun play(currentChannel: Channel?, currentProgram: Program?, restart: Boolean, fromUser: Boolean ) : Boolean {
        // Stays true when no channel can be resolved; otherwise it mirrors the channel's isAccess
        // flag. The playback state is updated either way.
        var streamReady = true
        // An explicit channel wins; otherwise the channel is looked up from the program's
        // channelEpgId.
        val channel = currentChannel ?: currentProgram?.let {
            liveChannelsDataService.getChannelByEpgId(it.channelEpgId)
        }
        channel?.apply {
            streamReady = this.isAccess
        }
        playbackState.value = ChannelState(channel, currentProgram, restart)
        return streamReady
    }

    /**
     * Channel by epg id
     */
    fun getChannelByEpgId(epgId: String): Channel? {
        return  liveChannelsDataService.getChannelByEpgId(epgId)
    }

    /**
     * Set the currently selected channel
     *
     * @param channel currently selected channel
     */
    fun setSelectedChannel(channel: Channel?) {
        selectedChannel = channel

        // Sets the value directly, so this must be called on the main thread.
        selectedChannelLiveData.value = channel

        if (channel != null) {
            // Only a non-null channel is recorded as last played.
            gen8SettingsProvider.addLastPlayedChannel(channel.epgId)
        }
    }

    fun selectChannelByEpgId(epgId: String) {
        // Unlike setSelectedChannel, this does not record the channel as last played. A lookup
        // miss clears the selection.
        this.selectedChannel = liveChannelsDataService.getChannelByEpgId(epgId)

        selectedChannelLiveData.value = this.selectedChannel
    }


    /**
     * Get programs for a given plurimedia id on a channel
     *
     * @param plurimediaId  plurimedia identifier
     * @param channelEpgId  channel epg identifier
     *
     */
    fun getPrograms(plurimediaId: String, channelEpgId: String): LiveData<List<Program>> {
        // The block runs when the LiveData gains an active observer and emits a single result.
        return liveData {
            emit(liveEpgDataService.getProgramsByPlurimediaId(plurimediaId, channelEpgId))
        }
    }

    /**
     * Get the channel before a specific channel number (zapping to the previous channel)
     *
     * @param currentChannelNumber specific channel number
     * @return channel or null
     */
    fun getChannelByNumber(currentChannelNumber: Int): Channel? {
        return liveChannelsDataService.getPreviousChannel(currentChannelNumber, withAccess = true, withStreamAvailable = true)

    }

    /**
     * Get the channel after a specific channel number (zapping to the next channel)
     *
     * @param currentChannelNumber specific channel number
     * @return channel or null
     */
    fun getChannelByNumberFallback(currentChannelNumber: Int): Channel? {
        return liveChannelsDataService.getNextChannel(currentChannelNumber, withAccess = true, withStreamAvailable = true)
    }


    /**
     * Get actual program for a given [channel]
     */
    @UiThread
    fun getNowTvProgram(channel: Channel): LiveData<Program?> {

        return liveData {
            emit(liveEpgDataService.getNowProgram(channel.epgId))
        }
    }

    /** The program on air on [channel], as the live player observes it. */
    fun programsOf(channel: Channel): LiveData<Program?> = getNowTvProgram(channel)

    /**
     * Get program of a given [channel] at [dateMs]
     */
    @UiThread
    fun getTvProgramAtDate(channel: Channel,
                           dateMs: Long): LiveData<Program?> {

        return liveData {
            emit(liveEpgDataService.getProgramAt(channel.epgId, dateMs))
        }
    }

    /**
     * Is catchup available
     */
    fun isCatchupAvailable(): Boolean {
        return gen8RuntimeConfig.isEnabled
    }

    /**
     * Is live restart available
     */
    @UiThread
    fun isLiveRestartAvailable() : Boolean {
        return gen8RuntimeConfig.isLiveRestartEnabled && hasLiveRestart()
    }

    /**
     * Observe restart data for [channel]
     *
     * @param channel the given channel
     * @return Observable
     */
    fun getChannelRestartData(channel : Channel): LiveData<Outcome<PlaybackWindow, ApiResult<MediaContentError>>> {
        return liveData {
            emit(gen8StreamDataService.getLiveChannelStreamData(channel))
        }
    }

    /**
     * Get the media stream of a live channel
     *
     * @param channel the given channel
     * @return media stream
     */
    fun getMediaStream(channel: Channel): MediaStream? {
        return gen8StreamDataService.getLiveMediaStream(channel)
    }


    /**
     * Get server time
     *
     * @return Observable
     */
    fun getServerTime(): LiveData<Long?> {
        return liveEpgDataService.observeLastUpdateTime()
    }

    fun getSelectedChannelLiveData(): MutableLiveData<Channel?> {
        return selectedChannelLiveData
    }

    /**
     * Observe restart data for [channel] and [program]
     *
     * @param channel the given channel
     * @param program the given program
     * @return Observable
     */
    fun getRestartData(channel: Channel, program : Program): LiveData<Outcome<PlaybackWindow, ApiResult<MediaContentError>>> {
        return liveData {
            emit(gen8StreamDataService.getRestartChannelRestartData(channel, program))
        }
    }

    /**
     * Check restart availability for [channel] and [program]
     *
     * @param channel the given channel
     * @return true if restart is available
     */
    fun checkRestartAvailability(channel: Channel?, program: Program?, resources: Resources): Boolean {
        // Starts as forbidden, so restart is refused unless the block below runs and assigns a
        // value.
        var restartForbidden = true
        AppRunBlocking.runBlockingWithTimeOut(resources, kpiOnErrorPrefix = resources.getString(StringResources.startOverCheckMessage)) {
            // Restart is forbidden when account data or the StartOver key is missing, or when its
            // value is anything other than the exact string "true".
            restartForbidden = authenticationDataService.getAccountData()
                ?.keyValues?.get(AccountDataKey.StartOver) != "true"
        }
        // A null channel skips the channel checks, but the program must be non-null and
        // restartable.
        return !restartForbidden && (channel == null || (channel.isAccess &&
                channel.isStreamAvailable && channel.isStartOver)) && (program?.isRestartable == true)
    }
}
