/*
 * Runs a Media3 session service for radio playback on an ExoMediaPlayer and RadioManager, both
 * taken lazily from the application's session manager. onCreate starts copying the repository's
 * radio list into a cache, then reuses or builds the player's MediaSession, and installs a custom
 * notification provider and a service listener. Items added by controllers pass through
 * SessionCallback, which rebuilds known radio ids from the repository. A play or play-pause media
 * button that arrives while the queue is empty starts restoreLastRadio. If a foreground start is
 * refused, ServiceListener posts a plain notification on the same channel.
 */
package com.welvelia.android.gen8.core.app.radio

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import androidx.annotation.OptIn
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.lifecycle.asFlow
import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.CommandButton
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult

import app.account.extensions.getParcelableExtraCompat
import app.extension.toMediaItem
import app.glide.Drawables
import app.glide.StringResources

import com.dalrera.android.tv.radio.model.Radio
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.Gen8MainActivity

import media.player.MediaPlayer

import player.exo.ExoMediaPlayer

import radio2.RadioManager

import org.slf4j.LoggerFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A [androidx.media3.session.MediaSession] service that handle radio listening.
 */
@OptIn(UnstableApi::class)
class RadioService : MediaSessionService() {

    companion object {

        private val logger = LoggerFactory.getLogger(RadioService::class.java)

    }

    /**
     * One callback instance, attached only when setupMediaSession has to build a new session.
     */
    private val callback = SessionCallback()

    /**
     * Null until setupMediaSession runs. onGetSession hands this same instance to every
     * controller.
     */
    private var session: MediaSession? = null

    private val gen8Application: Gen8Application
        get() = application as Gen8Application

    /**
     * The first read of player creates this. When the player is ready, its listener sets
     * REPEAT_MODE_ALL, so the queue wraps from the last station back to the first. It also passes
     * handleAudioFocus = true with the default audio attributes.
     */
    private val playerLazy: Lazy<ExoMediaPlayer> = lazy {
        gen8Application.sessionManager.radioPlayer().also {
            it.addPlayerListener(object : ExoMediaPlayer.PlayerListener {
                override fun onPlayerReady(mediaPlayer: ExoPlayer) {
                    mediaPlayer.repeatMode = Player.REPEAT_MODE_ALL
                    mediaPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true)
                }
                override fun onPlayerReleased(mediaPlayer: ExoPlayer) {}
            })
        }
    }

    private val player: ExoMediaPlayer get() = playerLazy.value

    private val repositoryLazy: Lazy<RadioManager> = lazy {
        gen8Application.sessionManager.radioManager()
    }

    private val repository: RadioManager get() = repositoryLazy.value

    /**
     * Written from the IO coroutine in fetchRadios and read by onAddMediaItems. It starts empty,
     * so until the first emission no media id matches and added items pass through unchanged.
     */
    private var radios = listOf<Radio>()

    /**
     * Replaced on every restoreLastRadio call, after the previous scope is cancelled.
     */
    private var scope: CoroutineScope? = null

    private var radiosJob: Job? = null

    /**
     * fetchRadios runs first, so the cache starts filling early. setupMediaSession is the first
     * access of player, which creates it through playerLazy.
     */
    override fun onCreate() {
        super.onCreate()
        fetchRadios()
        setupMediaSession()
        setupMediaNotificationProvider()
        setListener(ServiceListener())
    }

    /**
     * Stops the radio collection, then releases the session before stopping and releasing the
     * player it wraps.
     */
    override fun onDestroy() {
        radiosJob?.cancel()
        session?.release()
        player.stopAndRelease()
        clearListener()
        super.onDestroy()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
        return session
    }

    /**
     * Does anything only on API 26 and above, and creates the channel only if it does not exist
     * yet. The id matches the one given to NotificationProvider, so both notifications share the
     * channel.
     */
    private fun createNotificationChannel(notificationManagerCompat: NotificationManagerCompat) {
        if (Util.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManagerCompat.getNotificationChannel(
                    "RADIO_CHANNEL_ID"
                ) == null
            ) {
                val channel = NotificationChannel(
                    "RADIO_CHANNEL_ID",
                    getString(StringResources.radioChannelName),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManagerCompat.createNotificationChannel(channel)
            }
        }
    }

    /**
     * Restores a station only for a play or play-pause media button with an empty queue. If
     * getPlayer() is null, the comparison null == 0 is false and nothing is restored.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (isMediaButtonIntent(intent)) {
            if (player.getPlayer()?.mediaItemCount == 0) {
                restoreLastRadio()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The service keeps running only while the player is set to play and has items. A null
     * getPlayer() makes playWhenReady != true true, which stops the service.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        if (player.getPlayer()?.playWhenReady != true || player.getPlayer()?.mediaItemCount == 0) {
            stopSelf()
            return
        }
    }

    /**
     * Keeps the radios cache in step with the repository for onAddMediaItems. The collection is
     * cancelled in onDestroy.
     */
    private fun fetchRadios() {
        // The scope itself is not stored, so onDestroy can cancel this collection only through
        // radiosJob.
        radiosJob = CoroutineScope(Dispatchers.IO).launch {
            repository.getRadiosLiveData().asFlow().collect {
                radios = it
            }
        }
    }

    private fun setupMediaNotificationProvider() {
        setMediaNotificationProvider(NotificationProvider(this))
    }

    private fun setupMediaSession() {
        // Opens Gen8MainActivity with "bks.ntr" set to "radios" when the user taps the session.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request code
        // 0.
        val sessionActivityIntent = TaskStackBuilder.create(this).run {
            addNextIntent(
                Intent(this@RadioService, Gen8MainActivity::class.java).apply {
                    putExtra("bks.ntr", "radios")
                })
            getPendingIntent(
                0,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )!!
        }
        val playerListener = object : MediaPlayer.MediaPlayerListener {
            override fun onStateChanged(state: MediaPlayer.PlaybackState) {
                when (state) {
                    // When the player becomes READY while playing, the current item's mediaId is
                    // stamped as last listened. This is what getLastListenedRadio can later return
                    // to restoreLastRadio.
                    MediaPlayer.PlaybackState.READY -> {
                        if (player.isPlaying()) {
                            player.getPlayer()?.currentMediaItem?.mediaId?.let { id ->
                                repository.updateRadioLastListeningTimestamp(id)
                            }
                        }
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }

            override fun onVideoSizeChanged(width: Int, height: Int, pixelWidthHeightRatio: Float) {}
            override fun onError(type: MediaPlayer.PlayerError, exception: Exception) {}
        }
        player.addEventListener(playerListener)
        // A session already held by the player is reused. Otherwise a new one is built with a
        // time-based id and stored back through setMediaSession, so a later call finds it with
        // getMediaSession instead of building a second session.
        session = player.getMediaSession() ?: player.createMediaSessionBuilder().setId(System.currentTimeMillis().toString())
            .setCallback(callback)
            .setSessionActivity(sessionActivityIntent).build().also { player.setMediaSession(it) }
    }

    private fun isMediaButtonIntent(intent: Intent?): Boolean {
        intent ?: return false
        // The action string equals Intent.ACTION_MEDIA_BUTTON. The key event is non-null asserted,
        // so a media button intent without EXTRA_KEY_EVENT throws here.
        return if (intent.action == "android.intent.action.MEDIA_BUTTON") {
            val event = intent.getParcelableExtraCompat(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)!!
            event.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
        } else {
            false
        }
    }

    /**
     * Try to restore last or first station if none previously played.
     */
    private fun restoreLastRadio() {
        // Cancelling the previous scope stops a repeated button press from running two restores
        // that would both insert items.
        scope?.cancel("New call")
        scope = CoroutineScope(Dispatchers.IO)
        scope?.launch {
            val radios = repository.getRadios()
            val radio = repository.getLastListenedRadio() ?: radios.firstOrNull()
            withContext(Dispatchers.Main) {
                // The empty-queue check runs again on the main thread, because items may have been
                // added while the repository calls ran on IO.
                if (player.getPlayer()?.mediaItemCount == 0) {
                    radio?.toMediaItem(application)?.let {
                        player.getPlayer()?.setMediaItem(it)
                    }
                    val mediaItems = radios.map { it.toMediaItem(application) }
                    // radioIndex is the station's position in radios, or radios.size if it is not
                    // found. For example, with [A,B,C,D] and station C: index 2, the queue is set
                    // to [C], A and B are inserted at 0 giving [A,B,C], then D is inserted at 3
                    // giving [A,B,C,D].
                    var radioIndex = 0
                    for (current in radios) {
                        if (current.id == radio?.id) {
                            break
                        }
                        radioIndex++
                    }
                    // If the station is null or not in the list, index equals size, so every radio
                    // is inserted at 0 and the second branch is skipped. An empty list gives index
                    // 0, and 0 < -1 is false, so nothing is added.
                    if (radioIndex > 0) {
                        player.getPlayer()?.addMediaItems(0, mediaItems.subList(0, radioIndex))
                    }
                    if (radioIndex < radios.size - 1) {
                        // Inserting at radioIndex + 1 puts the rest after the prefix and the
                        // restored station. The order matches the repository list, and the current
                        // item keeps its position.
                        player.getPlayer()?.addMediaItems(radioIndex + 1, mediaItems.subList(radioIndex + 1, mediaItems.size))
                    }
                }
            }
        }
    }

    private inner class SessionCallback : MediaSession.Callback {

        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>
        ): ListenableFuture<List<MediaItem>> {
            // Any item whose mediaId matches a cached radio is replaced by a fresh item built from
            // repository.getRadioById. If that lookup returns null, the item is dropped. Unknown
            // ids pass through unchanged. All of this runs synchronously before the
            // already-completed future is returned.
            val updatedMediaItems = mutableListOf<MediaItem>()
            mediaItems.forEach { mediaItem ->
                var updateMediaItem: MediaItem? = mediaItem
                radios.firstOrNull { it.id == mediaItem.mediaId }?.let {
                    updateMediaItem = repository.getRadioById(it.id)?.toMediaItem(application)
                }
                updateMediaItem?.let { updatedMediaItems.add(it) }
            }
            return Futures.immediateFuture(updatedMediaItems)
        }

        override fun onConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo
        ): MediaSession.ConnectionResult {
            return super.onConnect(session, controller)
        }

        override fun onCustomCommand(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            customCommand: SessionCommand,
            args: Bundle
        ): ListenableFuture<SessionResult> {
            return super.onCustomCommand(session, controller, customCommand, args)
        }

        override fun onPostConnect(session: MediaSession, controller: MediaSession.ControllerInfo) {
            super.onPostConnect(session, controller)
        }

    }

    /**
     * Uses notification id 1012 and "RADIO_CHANNEL_ID", the same id and channel the fallback
     * notification in ServiceListener uses.
     */
    private inner class NotificationProvider(
        context: Context
    ) : DefaultMediaNotificationProvider(context, { 1012 }, "RADIO_CHANNEL_ID", StringResources.radioChannelName) {

        init {
            setSmallIcon(Drawables.notificationIcon)
        }

        override fun getMediaButtons(
            session: MediaSession,
            playerCommands: Player.Commands,
            customLayout: ImmutableList<CommandButton>,
            showPauseButton: Boolean
        ): ImmutableList<CommandButton> {
            // Keeps the default buttons and their order. Previous, play/pause and next buttons are
            // rebuilt with the app's drawables, keeping their command, display name and extras.
            // The play/pause icon follows showPauseButton. Every other button is added unchanged.
            val commandButtons = super.getMediaButtons(session, playerCommands, customLayout, showPauseButton)
            return ImmutableList.Builder<CommandButton>().apply {
                commandButtons.forEach { commandButton ->
                    when (commandButton.playerCommand) {
                        Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM,
                        Player.COMMAND_SEEK_TO_PREVIOUS -> {
                            add(
                                CommandButton.Builder().setPlayerCommand(commandButton.playerCommand)
                                    .setIconResId(Drawables.previousIcon)
                                    .setDisplayName(commandButton.displayName)
                                    .setExtras(commandButton.extras)
                                    .build()
                            )
                        }
                        Player.COMMAND_PLAY_PAUSE -> {
                            add(
                                CommandButton.Builder().setPlayerCommand(commandButton.playerCommand)
                                    .setIconResId(
                                        if (showPauseButton) Drawables.pauseIcon else Drawables.playIcon
                                    )
                                    .setDisplayName(commandButton.displayName)
                                    .setExtras(commandButton.extras)
                                    .build()
                            )
                        }
                        Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM,
                        Player.COMMAND_SEEK_TO_NEXT -> {
                            add(
                                CommandButton.Builder().setPlayerCommand(commandButton.playerCommand)
                                    .setIconResId(Drawables.nextIcon)
                                    .setDisplayName(commandButton.displayName)
                                    .setExtras(commandButton.extras)
                                    .build()
                            )
                        }
                        else -> {
                            add(commandButton)
                        }
                    }
                }
            }.build()
        }

    }

    private inner class ServiceListener : MediaSessionService.Listener {

        /**
         * If POST_NOTIFICATIONS is not granted, the method returns without posting anything, so
         * the refused foreground start goes unnoticed by the user.
         */
        override fun onForegroundServiceStartNotAllowedException() {
            if (ContextCompat.checkSelfPermission(
                    this@RadioService, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            // The channel is created here because this path can run before the media notification
            // provider has posted anything.
            val notificationManagerCompat = NotificationManagerCompat.from(this@RadioService)
            createNotificationChannel(notificationManagerCompat)
            val pendingIntent = TaskStackBuilder.create(this@RadioService).run {
                addNextIntent(
                    Intent(this@RadioService, Gen8MainActivity::class.java).apply {
                        putExtra("bks.ntr", "radios")
                    })
                getPendingIntent(
                    0,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            val notification = NotificationCompat.Builder(this@RadioService, "RADIO_CHANNEL_ID")
                .setContentIntent(pendingIntent)
                .setSmallIcon(Drawables.notificationIcon)
                .setContentTitle(getString(StringResources.radioNotificationTitle))
                .setStyle(NotificationCompat.BigTextStyle().bigText(getString(StringResources.radioNotificationText)))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true).build()
            // Posting with id 1012, the media notification provider's id, replaces any
            // notification the app already shows under that id.
            notificationManagerCompat.notify(1012, notification)
        }

    }

}
