/*
 * Drives a radio station screen that plays either locally through a Media3 MediaController bound
 * to RadioService or remotely through a Cast session. The radio list from RadioManager and the
 * cast header text go into a private state, which is mapped into radioItems for the UI, while cast
 * loads go out as events on commandFlow. The fields selectedIndex, paused, playerError, wasPlaying
 * and pendingRadioId are shared by player listeners, cast callbacks and coroutines, and
 * updateCurrentRadioState reads them to rebuild the current radio entry. initialize must run
 * before selections can play; a selection made while no player is ready is parked in
 * pendingRadioId and replayed by applyPendingSelection. When a cast session starts, the controller
 * is paused and released, and when the session ends the controller is rebuilt and the last index
 * is played locally.
 */
package radio

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import app.account2.NotificationHolder
import app.cast.CastSessionListener
import app.cast.CastSessionState
import app.extension.toMediaItem
import app.glide.Drawables
import app.glide.NotificationIconRes
import app.glide.StringResources
import com.dalrera.android.tv.radio.model.Radio
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.app.radio.RadioService
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import notification.NotificationBuilder
import radio.RadioListState.Data.CurrentRadioState
import radio.RadioListState.Data.CurrentRadioState.RadioPlaybackState
import radio2.RadioManager

class RadioViewModel(
    private val application: Application,
    private val radioManager: RadioManager,
    private val notificationDataService: NotificationHolder
) : AndroidViewModel(application) {

    private val uiState = MutableStateFlow(RadioViewModelState(isLoading = true))
    /**
     * Every uiState change is mapped through toRadioListState. SharingStarted.Eagerly starts
     * collecting in viewModelScope at once, so value stays current even with no subscribers, and
     * the initial value is taken from the loading state.
     */
    val radioItems: StateFlow<RadioListState> = uiState.map { it.toRadioListState() }
                                                       .stateIn(scope = viewModelScope,
                                                                started = SharingStarted.Eagerly,
                                                                initialValue = uiState.value.toRadioListState())

    /**
     * A buffered channel lets castRadio send without waiting for a collector. receiveAsFlow hands
     * each event to only one collector, so each CastRadio is consumed once.
     */
    private val commandChannel = Channel<RadioEvent>(Channel.BUFFERED)
    val commandFlow = commandChannel.receiveAsFlow()

    private val castListener = CastRadioSessionManagerListener()
    /**
     * Mirrors the remote player into paused. It acts only when the reported state differs from the
     * last one seen, and only the playing and paused states change paused; buffering or idle
     * states just record playerState.
     */
    private val castCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            super.onStatusUpdated()
            val remoteMediaClient = CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.remoteMediaClient ?: return
            if (remoteMediaClient.playerState != playerState) {
                playerState = remoteMediaClient.playerState
                when (playerState) {
                    MediaStatus.PLAYER_STATE_PLAYING,
                    MediaStatus.PLAYER_STATE_PAUSED -> {
                        // For example, PLAYER_STATE_PAUSED gives paused = true, and
                        // PLAYER_STATE_PLAYING gives false.
                        paused = (playerState == MediaStatus.PLAYER_STATE_PLAYING).not()
                        updateCurrentRadioState()
                    }

                    else -> {}
                }
            }
        }
    }
    /**
     * Assigned only in buildMediaController, so every read goes through getMediaControllerOrNull,
     * which checks isInitialized first.
     */
    private lateinit var mediaControllerFuture: ListenableFuture<MediaController>
    /**
     * The radio requested while isRadioUnavailable was true. While it is set,
     * updateCurrentRadioState does nothing, so the UI does not show a stale selection.
     */
    private var pendingRadioId: String? = null
    /**
     * Position in radioManager.getRadios() of the radio chosen in cast mode. onSessionStarting
     * copies it from the controller so it can be handed over to cast, and back again when the
     * session ends.
     */
    private var selectedIndex: Int? = null
    /**
     * Whether the local controller was playing when a cast session began starting. If it is true,
     * onSessionStarted starts the same index on cast, and handleCastRadioCommand loads it fresh
     * instead of resuming.
     */
    private var wasPlaying = false
    /**
     * Tri-state: null means the state is unknown, as at cast start. updateCurrentRadioState then
     * hides the selection unless something is playing.
     */
    private var paused: Boolean? = null
    private var playerError: Boolean? = null
    /**
     * Starts as paused, so a first PAUSED status from the remote client counts as no change.
     */
    private var playerState = MediaStatus.PLAYER_STATE_PAUSED


    fun initialize() {
        initializeRadios()
        connectPlayer()
    }

    /**
     * Collects the LiveData for the lifetime of viewModelScope. Each emission replaces the whole
     * radio list in uiState.
     */
    private fun initializeRadios() {
        viewModelScope.launch {
            var emittedCount = 0
            radioManager.getRadiosLiveData().asFlow()
                .collect { radios ->
                    emittedCount += 1
                    uiState.update { currentState ->
                        currentState.copy(radios = radios)
                    }
                }
        }
    }

    /**
     * During a cast session, no controller is built; only the header text and the loading flag are
     * refreshed.
     */
    private fun connectPlayer() {
        if (CastSessionState.isConnectingOrConnected()) {
            resetPlaybackState()
        } else {
            buildMediaController()
        }
    }

    private fun resetPlaybackState() {
        updateCastConnectionStatus()
        uiState.update { currentState ->
            currentState.copy(isLoading = false)
        }
    }

    private fun buildMediaController() {
        // buildAsync returns a future. The listener runs setMediaController on whatever thread
        // completes it, because directExecutor adds no thread hop.
        mediaControllerFuture = MediaController.Builder(
            application,
            SessionToken(application, ComponentName(application, RadioService::class.java))
        ).buildAsync()
            .apply {
                addListener({ setMediaController() }, MoreExecutors.directExecutor())
            }
    }

    private fun getMediaControllerOrNull(): MediaController? {
        // Returns null until the future has completed, so get() here never waits.
        return if (::mediaControllerFuture.isInitialized && mediaControllerFuture.isDone) mediaControllerFuture.get() else null
    }

    private fun isRadioUnavailable(): Boolean {
        // In cast mode, playback is unavailable only while the session is still connecting;
        // locally, it is unavailable until the controller has connected.
        return if (CastSessionState.isConnectingOrConnected()) CastSessionState.isConnecting()
        else getMediaControllerOrNull() == null
    }

    private fun isPlayingNow(): Boolean? {
        return if (CastSessionState.isConnectingOrConnected()) CastSessionState.getRemoteMediaClient()?.isPlaying
        else getMediaControllerOrNull()?.isPlaying
    }

    /**
     * In cast mode, the index is kept in selectedIndex. Locally, it is read from the controller,
     * and it is null when the controller has no item loaded.
     */
    private fun resolveCurrentIndex(): Int? {
        return when {
            CastSessionState.isConnectingOrConnected() -> selectedIndex
            getMediaControllerOrNull()?.currentMediaItem != null -> getMediaControllerOrNull()?.currentMediaItemIndex
            else -> null
        }
    }

    private fun applyPendingSelection() {
        uiState.update { currentState ->
            currentState.copy(isLoading = false)
        }
        // An idle controller is marked as paused, so playbackState reports Selected instead of
        // Loading.
        if (isPlayingNow() == false && paused != true) {
            paused = true
        }

        // Replayed with togglePause = false, so a radio that is already playing is not paused by
        // its own replay.
        pendingRadioId?.let { onSelectRadio(it, false) }
        pendingRadioId = null
    }

    /**
     * Picks an action by comparing the requested radio with the current one. Suppose radio index 3
     * is current and playing: togglePause gives Pause, and without it paused is cleared and the UI
     * refreshed. A different index, no current item, or nothing playing all give Play. An id not
     * found in the list does nothing.
     */
    fun onSelectRadio(radioId: String, togglePause: Boolean = true) {
        if (isRadioUnavailable()) {
            pendingRadioId = radioId
            return
        }
        playerError = false
        viewModelScope.launch {
            val radios = radioManager.getRadios()
            val index = radios.indexOfFirst { it.id == radioId }
                .takeIf { it >= 0 }

            index?.let {
                val currentIndex = resolveCurrentIndex()
                val action = when {
                    currentIndex == null || currentIndex != index || isPlayingNow() != true -> PlayerAction.Play
                    togglePause -> PlayerAction.Pause
                    else -> {
                        paused = false
                        updateCurrentRadioState()
                        return@launch
                    }
                }
                handleRadioCommand(index, action)
            }
        }
    }

    /**
     * The collector of commandFlow receives the radio to load on the cast device.
     */
    private fun castRadio(radio: Radio) {
        viewModelScope.launch {
            commandChannel.send(RadioEvent.CastRadio(radio))
        }
    }

    /**
     * Priority runs error, then paused, then playing. For example, with no error, paused false and
     * the player not yet playing, the result is Loading.
     */
    private fun playbackState(): RadioPlaybackState {
        return when {
            playerError == true -> RadioPlaybackState.Error
            paused == true -> RadioPlaybackState.Selected
            isPlayingNow() == true -> RadioPlaybackState.Playing
            else -> RadioPlaybackState.Loading
        }
    }

    /**
     * Pause pauses the remote media. Play resumes only when the same index is already selected and
     * the controller was not playing before the cast started; otherwise it sends a new CastRadio
     * event, remembers the index and updates that radio's last-listening timestamp.
     */
    private fun handleCastRadioCommand(index: Int, action: PlayerAction) {
        viewModelScope.launch {
            when (action) {
                PlayerAction.Pause -> {
                    CastSessionState.pausePlayback()
                    paused = true
                }

                PlayerAction.Play -> {
                    if (wasPlaying.not() && selectedIndex == index) {
                        CastSessionState.resumePlayback()
                        paused = false
                    } else {
                        wasPlaying = false
                        selectedIndex = index

                        val radios = radioManager.getRadios()
                        val radio = radios[index]
                        castRadio(radio)
                        radioManager.updateRadioLastListeningTimestamp(radio.id)
                        paused = false
                    }
                }

                else -> {}
            }

            updateCurrentRadioState()
        }
    }

    /**
     * Returns without acting if the controller is not connected. Pause stops playback and
     * refreshes the UI. Play fills an empty playlist with every radio, keeping the controller's
     * position, then seeks and starts playback.
     */
    private fun handleControllerRadioCommand(index: Int, action: PlayerAction) {
        val controller = getMediaControllerOrNull() ?: return
        viewModelScope.launch {
            when (action) {
                PlayerAction.Pause -> {
                    controller.pause()
                    paused = true
                    updateCurrentRadioState()
                    return@launch
                }
                PlayerAction.Play -> {
                    if (controller.mediaItemCount == 0) {
                        val radios = radioManager.getRadios()
                        val mediaItems = radios.map { it.toMediaItem(application) }
                        controller.setMediaItems(mediaItems, false)
                    }
                }
                else -> {
                    updateCurrentRadioState()
                    return@launch
                }
            }

            // Suppose the current index is 2 and the target is 5: the controller seeks. If the
            // current index is 5 and it is paused, there is no seek, and play resumes.
            if (controller.currentMediaItemIndex != index || controller.isPlaying) {
                getMediaControllerOrNull()?.seekTo(index, 0)
            }

            controller.playWhenReady = true
            controller.prepare()
            controller.play()
            paused = false
            updateCurrentRadioState()
        }
    }

    private fun handleRadioCommand(index: Int, action: PlayerAction) {
        if (CastSessionState.isConnectingOrConnected()) handleCastRadioCommand(index, action)
        else handleControllerRadioCommand(index, action)
    }

    private fun releaseController() {
        // Releases the controller if the future is done; otherwise the pending connection is
        // cancelled.
        MediaController.releaseFuture(mediaControllerFuture)
    }

    private fun setMediaController() {
        val controller = getMediaControllerOrNull() ?: return

        updateCurrentRadioState()

        // Reload the radios into an idle controller while keeping its current position
        viewModelScope.launch {
            if (!controller.isPlaying) {
                val radios = radioManager.getRadios()
                val mediaItems = radios.map { it.toMediaItem(application) }
                val currentIndex = controller.currentMediaItemIndex
                // Only a controller that already holds an item is reloaded. setMediaItems with a
                // position reset clears the position, seekToDefaultPosition brings back the old
                // index, and playWhenReady = false keeps it from starting.
                if (controller.currentMediaItem != null) {
                    controller.setMediaItems(mediaItems, true)
                    controller.seekToDefaultPosition(currentIndex)
                    controller.playWhenReady = false
                    controller.prepare()
                }
                updateCurrentRadioState()
            }
        }

        // isPlaying drives paused. Every playback-state change retries the pending selection. A
        // cleared error (null) is ignored, so playerError stays true until onSelectRadio resets
        // it.
        controller.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                paused = isPlaying.not()
                updateCurrentRadioState()
            }

            override fun onIsLoadingChanged(isLoading: Boolean) {
                updateCurrentRadioState()
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                applyPendingSelection()
            }

            override fun onPlayerErrorChanged(error: PlaybackException?) {
                if (error == null) return
                showErrorNotification()
                playerError = true
                updateCurrentRadioState()
            }
        })

        // Handles a selection made before the controller connected.
        applyPendingSelection()
    }

    private fun showErrorNotification() {
        val errorTitle: String = application.getString(StringResources.radios)
        val errorDescription: String = application.getString(StringResources.notificationErrorMessage)
        // Builds an error notification from string and icon resources and hands it to
        // NotificationHolder to show.
        NotificationBuilder().withTitle(errorTitle)
            .withLeftIcon(NotificationIconRes.errorIcon, Drawables.errorIconBackground)
            .withDescription(errorDescription)
            .also { notificationBuilder -> notificationDataService.show(notificationBuilder) }
    }

    private fun updateCastConnectionStatus() {
        // The header shows the status label while connecting and the device label once connected;
        // otherwise it is cleared.
        val castSessionMessage = when {
            CastSessionState.isConnecting() -> CastSessionState.getCastDeviceStatusLabel()
            CastSessionState.isConnectedToCast() -> CastSessionState.getCastDeviceLabel()
            else -> null
        }

        uiState.update { currentState ->
            currentState.copy(headerCastMessage = castSessionMessage)
        }

        viewModelScope.launch {
            // Works out selectedIndex from the cast content id only once: when connected, when
            // media is active, and when nothing is selected yet. An id not in the list leaves it
            // null.
            if (!CastSessionState.isConnectedToCast() || !CastSessionState.isMediaActive() || selectedIndex != null) {
                return@launch
            }
            val radioId = CastSessionState.getContentId()
            val radios = radioManager.getRadios()
            val radioIndex = radios.indexOfFirst { radio -> radio.id == radioId }
            selectedIndex = if (radioIndex < 0) {
                null
            } else {
                radioIndex
            }
            updateCurrentRadioState()
        }
    }

    /**
     * Rebuilds currentSelectedRadio. Suppose onSessionStarting set paused to null and
     * selectedIndex to 2, and the remote device is not playing: the entry is cleared. Once the
     * remote device reports playing, radio 2 is shown with its playbackState.
     */
    private fun updateCurrentRadioState() {
        if (pendingRadioId != null) {
            return
        }
        viewModelScope.launch {
            val index = resolveCurrentIndex()
            if (index == null || ((index == -1 || paused == null) && isPlayingNow() != true)) {
                uiState.update { currentState ->
                    currentState.copy(currentSelectedRadio = null)
                }
                return@launch
            }
            val radios = radioManager.getRadios()
            val radio = radios[index].toRadioItemData()
            uiState.update { currentState ->
                currentState.copy(currentSelectedRadio = CurrentRadioState(radio, index, playbackState()))
            }
        }
    }

    fun attachCastListeners() {
        // The callback is registered only on the session that exists now; onSessionStarted
        // registers it for sessions created later. Calls should be paired with
        // detachCastListeners.
        CastContext.getSharedInstance()?.sessionManager?.addSessionManagerListener(castListener, CastSession::class.java)
        CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.remoteMediaClient?.registerCallback(castCallback)
    }

    fun detachCastListeners() {
        CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.remoteMediaClient?.unregisterCallback(castCallback)
        CastContext.getSharedInstance()?.sessionManager?.removeSessionManagerListener(castListener, CastSession::class.java)
    }

    /**
     * In cast mode, the controller was already released in onSessionStarting, so only local mode
     * releases it here.
     */
    fun releaseIfNeeded() {
        if (CastSessionState.isConnectingOrConnected().not()) {
            releaseController()
        }
    }

    fun sendClosePipBroadcast(context: Context) {
        // Delivered only to receivers registered with LocalBroadcastManager for this action inside
        // the same process.
        val broadcastIntent = Intent("CLOSE_PIP_INTENT_ACTION")
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent)
    }

    /**
     * Moves playback between the local controller and the cast device as the session changes.
     */
    private inner class CastRadioSessionManagerListener : CastSessionListener() {

        override fun onSessionEnding(castSession: CastSession) = Unit

        /**
         * Rebuilds the controller and then replays selectedIndex locally. Because the controller
         * connects asynchronously, onSelectRadio usually parks the id in pendingRadioId, and
         * handleControllerRadioCommand returns early. Playback then resumes through
         * applyPendingSelection.
         */
        override fun onSessionEnded(castSession: CastSession, error: Int) {
            viewModelScope.launch {
                updateCastConnectionStatus()
                connectPlayer()

                selectedIndex?.let {
                    onSelectRadio(radioManager.getRadios()[it].id, false)
                    handleControllerRadioCommand(it, PlayerAction.Play)
                }
            }
        }

        override fun onSessionResuming(castSession: CastSession, sessionId: String) = Unit

        override fun onSessionStarted(castSession: CastSession, sessionId: String) {
            // Registers the status callback on the new session's client, because
            // attachCastListeners only covered the session that existed when it ran.
            CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.remoteMediaClient?.registerCallback(castCallback)

            viewModelScope.launch {
                getMediaControllerOrNull()?.pause()
                updateCastConnectionStatus()

                if (wasPlaying) {
                    selectedIndex?.let { handleCastRadioCommand(it, PlayerAction.Play) }
                }
            }
        }

        override fun onSessionStarting(castSession: CastSession) {
            viewModelScope.launch {
                // Records the local index and playing state before the controller is paused and
                // released. paused is reset to null because the remote state is not yet known.
                selectedIndex = getMediaControllerOrNull()?.currentMediaItemIndex
                wasPlaying = getMediaControllerOrNull()?.isPlaying == true
                getMediaControllerOrNull()?.pause()
                releaseController()
                paused = null
                updateCastConnectionStatus()
            }
        }

        override fun onSessionStartFailed(castSession: CastSession, error: Int) = Unit
    }

    companion object {
        private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(RadioViewModel::class.java)
        /**
         * Reads the Application from CreationExtras. checkNotNull throws if APPLICATION_KEY is
         * absent, and the cast requires the app to be a Gen8Application, whose component supplies
         * the dependencies.
         */
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val appComponent = (application as Gen8Application).appComponent
                return RadioViewModel(application, appComponent.radioManager, appComponent.notificationDataService) as T
            }
        }
    }
}
