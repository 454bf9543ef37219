package epg

import app.channel.LastUpdateDao
import app.channel.model.LastUpdateEntity
import org.slf4j.LoggerFactory
import kotlin.random.Random

/**
 * Tracks the in-progress state, forced attempts and last update time of a feature's updates.
 */
class LiveUpdateStatus(
    private val lastUpdateDao: LastUpdateDao,
    private val featureName: String,
    private val failureValidityDuration: Long,
    private val minRandomAdditionalValidityDuration: Long = 10 * 60 * 1000L,
    private val maxRandomAdditionalValidityDuration: Long = 30 * 60 * 1000L
) {
    /** Lifecycle of an update attempt: either nothing is happening or one is currently in flight. */
    enum class UpdateState {
        /** A fetch is currently running; new callers should bail. */
        IN_PROGRESS,
        /** Nothing in flight; ready for the next request. */
        IDLE
    }

    companion object {
        private val logger = LoggerFactory.getLogger(LiveUpdateStatus::class.java)
    }

    private var forced = false
    private var lastAttemptMs: Long = -1L
    private var state: UpdateState = UpdateState.IDLE

    /**
     * Returns the ms elapsed since the latest of the last finished attempt kept in memory and the
     * persisted last update.
     */
    suspend fun getDurationSinceLastWsAttemptMs(): Long {
        val dbEntry = lastUpdateDao.get(featureName)
        // lastAttemptMs is -1 until an attempt finishes, and a missing row counts as 0. With
        // neither, the result is the whole current epoch time in ms.
        val reference = maxOf(lastAttemptMs, dbEntry?.lastUpdate ?: 0L)
        return System.currentTimeMillis() - reference
    }

    /** Tells whether an update is currently in flight (state == [UpdateState.IN_PROGRESS]). */
    fun isInProgress(): Boolean = state == UpdateState.IN_PROGRESS

    /**
     * Returns `true` if a fresh update must be fetched from the web service.
     *
     * Decides based on the forced status, in-progress state, and elapsed time since the last update.
     */
    suspend fun isWsUpdateRequired(): Boolean {
        if (state == UpdateState.IN_PROGRESS) return false
        val lastUpdateEntity = lastUpdateDao.get(featureName)
        // While lastAttemptMs is -1 this difference exceeds both windows below, so only the
        // persisted row decides.
        val reference = System.currentTimeMillis() - lastAttemptMs
        return when {
            // A forced attempt older than 60 s always requires an update.
            forced && reference > 60_000L -> true
            // A recently finished attempt blocks new requests for failureValidityDuration. A
            // forced one is blocked only until 60 s have passed.
            reference < failureValidityDuration -> false
            else -> {
                // The threshold is 6 h plus a random extra drawn anew on each call. With the
                // defaults it lies between 6 h 10 min and 6 h 30 min. nextLong throws unless max
                // is greater than min.
                val randomThresholdMs = (6 * 60 * 60 * 1000L) + Random.nextLong(minRandomAdditionalValidityDuration, maxRandomAdditionalValidityDuration)
                lastUpdateEntity == null || System.currentTimeMillis() - lastUpdateEntity.lastUpdate > randomThresholdMs
            }
        }
    }

    /** Whether the last finished attempt was forced. */
    fun isForced(): Boolean = forced

    /** Ends the current attempt: back to idle, remembering its time and whether it was forced. */
    fun markUpdated(forced: Boolean = false) {
        // This is in memory only; recordUpdate is what persists the time.
        state = UpdateState.IDLE
        lastAttemptMs = System.currentTimeMillis()
        this.forced = forced
    }

    /** Marks an update as in progress. */
    fun markInProgress() {
        state = UpdateState.IN_PROGRESS
        // recordUpdate leaves this at -1, so after a persisted update only the stored row gates
        // the next request.
        lastAttemptMs = -1
        forced = false
    }

    /** Persists the current time as last update, flipping back to idle. */
    suspend fun recordUpdate() {
        state = UpdateState.IDLE
        lastUpdateDao.insert(LastUpdateEntity(featureName, "", lastUpdate = System.currentTimeMillis()))
    }

    /** Clears shared state and the persisted last-update row. */
    suspend fun reset() {
        state = UpdateState.IDLE
        lastAttemptMs = -1L
        forced = false
        lastUpdateDao.delete(featureName)
    }
}
