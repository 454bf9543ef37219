/*
 * Runs the live-session lifecycle for session-controlled channels. When an anonymous user selects
 * such a channel, it connects through the websocket client, re-checks access on timers posted to
 * the main looper, and publishes every state change to registered listeners. Control runs
 * startLiveSession → handleLiveSession → connect or verifyAccess, and each of those either ends
 * the flow or schedules another handleLiveSession. Stopping or switching channels cancels the
 * pending post and bumps sessionGeneration, so replies still in flight are dropped. The fields
 * state, abortReason and channelId are shared mutable state, and createLiveSession reads them to
 * build each snapshot.
 */
package app.epg.service

import android.os.Handler
import android.os.Looper
import app.live.session.LiveSession
import app.live.session.LiveSessionAbortReason
import app.live.session.LiveSessionState
import app.welletix.AsgardLiveSessionWsProvider
import app.model.ApiResult
import app.model.Outcome
import app.model.livesession.LiveSessionErrorCode
import app.model.livesession.LiveSessionResult
import app.repository3.PlayerListener
import app.repository3.SessionRepository
import com.dalrera.android.tv.live.model.Channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import kotlin.math.max

/**
 * Default live session data service
 * Implement the PlayerListener interface to listen for channel changes that start, verify
 * and stop the live session of session controlled channels
 */
internal class LiveSessionDataServiceImpl(
    config: LiveDataServiceConfig,
    private val callback: SessionRepository
) : PlayerListener {

    companion object {
        private val LOG = LoggerFactory.getLogger(LiveSessionDataServiceImpl::class.java)
    }

    private val wsClient = AsgardLiveSessionWsProvider(config, callback)
    private val handler = Handler(Looper.getMainLooper())
    private val listeners: MutableList<LiveDataListener> = mutableListOf()

    /**
     * Counts consecutive connect failures; success or resetSession clears it, and the tenth
     * failure aborts the session as Cancelled.
     */
    private var connectAttempts = 0
    private var connectStartTime = -1L
    /**
     * Incremented on each retryable verify failure and cleared on success or reset.
     */
    private var verifyAttempts = 0
    private var verifyStartTime = -1L

    /**
     * Decides what the next handleLiveSession tick does: CONNECTING connects, CONNECTED verifies,
     * and STOPPED or ABORTED does nothing.
     */
    private var state = LiveSessionState.STOPPED
    private var abortReason: LiveSessionAbortReason? = null
    private var channelId: String? = null

    /**
     * Incremented on every start and stop; connect and verifyAccess capture it before their
     * network call and discard the reply if it changed, so a reply for an earlier channel cannot
     * overwrite the current state.
     */
    @Volatile
    private var sessionGeneration = 0

    private fun cancelScheduledCheck() {
        // Passing null clears every pending post on this handler, so at most one scheduled check
        // exists at a time.
        handler.removeCallbacksAndMessages(null)
    }

    private suspend fun connect(channelId: String) {
        connectStartTime = System.currentTimeMillis()
        val generation = sessionGeneration
        val result = wsClient.connectV2(channelId)
        // A start or stop happened while the call was pending, so this reply belongs to an old
        // session.
        if (generation != sessionGeneration) return
        when (result) {
            is Outcome.Success -> {
                connectAttempts = 0
                // A positive ttl means connected, with the next check (a verify) after that ttl; a
                // null or non-positive ttl aborts the session as Stopped.
                result.value.ttlChannelScds.let { ttl ->
                    if (ttl != null && ttl > 0) {
                        state = LiveSessionState.CONNECTED
                        scheduleNextLiveSessionCheck(ttl.toDurationMs())
                    } else {
                        state = LiveSessionState.ABORTED
                        abortReason = LiveSessionAbortReason.Stopped
                    }
                }

                notifyListenersLiveSessionUpdated(createLiveSession())
            }

            is Outcome.Failure -> {
                // If return value true, breaking flow & don't schedule next connect
                val breakFlow = when (val error = result.error) {
                    is ApiResult.AppError -> handleLiveSessionError(error.appError)
                    is ApiResult.WsError -> handleWsError(error.wsError, LiveSessionAbortReason.Stopped)
                    else -> false
                }
                // The error handler already set a final state, so publish it and schedule nothing.
                if (breakFlow) {
                    notifyListenersLiveSessionUpdated(createLiveSession())
                    return
                }
                connectAttempts++
                if (connectAttempts >= 10) {
                    state = LiveSessionState.ABORTED
                    abortReason = LiveSessionAbortReason.Cancelled
                    notifyListenersLiveSessionUpdated(createLiveSession())
                    return
                }
                // State stays CONNECTING, so the next tick calls connect again.
                scheduleNextLiveSessionCheck(300000) // 5 minutes
            }
        }
    }

    /**
     * Returns null when no channel is set, and listeners then receive null.
     */
    private fun createLiveSession(): LiveSession? {
        return channelId?.let { channelId ->
            LiveSession(channelId, state, abortReason)
        }
    }

    /**
     * BadTokenResult aborts as Idle, BadAscIdResult stops with no reason, and any other result
     * returns false so the caller retries.
     */
    private fun handleLiveSessionError(liveSessionError: LiveSessionResult): Boolean {
        return when (liveSessionError) {

            is LiveSessionResult.BadTokenResult -> {
                state = LiveSessionState.ABORTED
                abortReason = LiveSessionAbortReason.Idle
                true
            }

            is LiveSessionResult.BadAscIdResult -> {
                state = LiveSessionState.STOPPED
                abortReason = null
                true
            }

            else -> false
        }
    }

    private suspend fun handleLiveSession() {
        // Cancels first so a direct call from startLiveSession cannot leave an older post pending
        // alongside it.
        cancelScheduledCheck()
        when (state) {
            LiveSessionState.CONNECTING -> {
                // With no channel the session is stopped instead of checked.
                channelId?.also { connect(it) } ?: stopSession()
            }

            LiveSessionState.CONNECTED -> {
                channelId?.also { verifyAccess(it) } ?: stopSession()
            }
            else -> { }
        }
    }

    private suspend fun handleWsError(wsError: LiveSessionResult, defaultAbortReason: LiveSessionAbortReason): Boolean {
        // Only device results are handled here; anything else returns false, which makes the
        // caller retry.
        if (wsError !is LiveSessionResult.LiveSessionDevicesResult) {
            return false
        }
        // Every handled code sets a final state and returns true; GSL005 also carries the waiting
        // delay and the list of connected devices.
        when (val errorCode = wsError.errorCode.parseGslCode()) {
            LiveSessionErrorCode.GSL001 -> {
                state = LiveSessionState.STOPPED
                abortReason = defaultAbortReason
            }

            LiveSessionErrorCode.GSL005 -> {
                state = LiveSessionState.ABORTED
                abortReason = LiveSessionAbortReason.MultipleConnectedDevice(
                    waitingDelayMs = wsError.waitingDelayScds.toDurationMs(0),
                    devices = wsError.devices.map { it.toSessionInfo() }
                )
            }

            LiveSessionErrorCode.GSL006 -> {
                state = LiveSessionState.ABORTED
                abortReason = LiveSessionAbortReason.Disconnected
            }

            else -> {
                // GSL004 logs the user out before aborting with the caller's default reason.
                if (errorCode == LiveSessionErrorCode.GSL004) {
                    callback.logout()
                }
                state = LiveSessionState.ABORTED
                abortReason = defaultAbortReason
            }
        }
        return true
    }

    private suspend fun notifyListenersLiveSessionUpdated(liveSession: LiveSession?) {
        // Listeners are always called on the IO dispatcher, whatever thread the update came from.
        withContext(Dispatchers.IO) {
            listeners.forEach { listener -> listener.onChanged(liveSession) }
        }
    }

    /**
     * Does not touch sessionGeneration; callers bump it themselves.
     */
    private fun resetSession() {
        channelId = null

        connectAttempts = 0
        connectStartTime = -1L

        verifyAttempts = 0
        verifyStartTime = -1L

        state = LiveSessionState.STOPPED
        abortReason = null
    }

    private fun scheduleNextLiveSessionCheck(delayMs: Long) {
        cancelScheduledCheck()
        // Negative delays are clamped to 0; the post runs on the main looper, and
        // launchScheduledCheck then moves the work onto Default.
        handler.postDelayed({ launchScheduledCheck() }, max(0L, delayMs))
    }

    private fun launchScheduledCheck() {
        // Each check runs in a new coroutine on Dispatchers.Default.
        CoroutineScope(Dispatchers.Default).launch {
            handleLiveSession()
        }
    }

    private fun startLiveSession(channelId: String) {
        resetSession()
        // Bumped before the new channel is set, so replies from the previous channel are
        // discarded.
        sessionGeneration++
        this.channelId = channelId
        state = LiveSessionState.CONNECTING
        // The snapshot is taken here so listeners see CONNECTING before any network reply changes
        // the state.
        val session = createLiveSession()
        CoroutineScope(Dispatchers.Default).launch {
            notifyListenersLiveSessionUpdated(session)
            handleLiveSession()
        }
    }

    private fun stopSession() {
        cancelScheduledCheck()
        // channelId is kept, so the STOPPED snapshot still names the channel.
        sessionGeneration++
        state = LiveSessionState.STOPPED
        abortReason = null
        val session = createLiveSession()
        CoroutineScope(Dispatchers.IO).launch {
            notifyListenersLiveSessionUpdated(session)
        }
    }

    private suspend fun verifyAccess(channelId: String) {
        verifyStartTime = System.currentTimeMillis()
        val generation = sessionGeneration
        val result = wsClient.verifyAccessV2(channelId)
        if (generation != sessionGeneration) return
        when (result) {
            is Outcome.Success -> {
                verifyAttempts = 0
                val ttl = result.value.ttlChannelScds
                // Re-verification is scheduled from the returned ttl before CONNECTED is
                // published.
                scheduleNextLiveSessionCheck(ttl.toDurationMs(30000))
                state = LiveSessionState.CONNECTED
                notifyListenersLiveSessionUpdated(createLiveSession())
            }

            is Outcome.Failure -> {
                // If return value true, breaking flow & don't schedule next connect
                val breakFlow = when (val error = result.error) {
                    is ApiResult.AppError -> handleLiveSessionError(error.appError)
                    is ApiResult.WsError -> handleWsError(error.wsError, LiveSessionAbortReason.Failed)
                    else -> false
                }
                if (breakFlow) {
                    notifyListenersLiveSessionUpdated(createLiveSession())
                    return
                }
                // Verify failures retry every 30000 ms with no attempt cap, and the state stays
                // CONNECTED.
                verifyAttempts++
                scheduleNextLiveSessionCheck(30000)
            }
        }
    }

    ///////////////////////////////////////
    // PlayerListener impl
    ///////////////////////////////////////

    override fun onChannelSelected(channel: Channel, keepSession: Boolean) {
        // Any session that is not stopped, aborted ones included, is stopped first, so a channel
        // switch always publishes a STOPPED snapshot.
        if (state != LiveSessionState.STOPPED) {
            stop()
        }
        // A session starts only for anonymous users on session-controlled channels, and only when
        // keepSession is false.
        if (!keepSession && callback.isAnonymous() && channel.isSessionControlled) {
            startLiveSession(channel.serviceId)
        }
    }

    override fun stop() {
        stopSession()
    }

    override fun onStreamEvent(listener: LiveDataListener) {
        // Listeners are never removed, and adding the same listener twice makes it notified twice.
        listeners.add(listener)
    }
}
