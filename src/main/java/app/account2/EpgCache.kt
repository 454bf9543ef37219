/*
 * Caches program guide data per channel and serves it as suspend lookups and flows. Every public
 * entry point except clear first calls checkLastEpgUpdate, which drops only the range cache.
 * getChannelPrograms stores range queries under a composed key. The now-and-after flow keeps a
 * per-channel entry that expires when its first program ends, and the now-program flow queries the
 * repository each time. Both of these flows loop, wake one second after the current program ends,
 * and complete once there is nothing left to wait for.
 */
package app.account2

import androidx.collection.ArrayMap
import app.model.Outcome
import app.repository3.ProgramRepository
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A simple cache for EPG data
 *
 * @param liveEpgDataService Data service used to retrieve EPG data
 */
class EpgCache(
    private val liveEpgDataService: ProgramRepository
) {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(EpgCache::class.java)
    }

    /**
     * validityEndDate is an epoch-millisecond time, compared with System.currentTimeMillis; the
     * entry is reused while the clock is at or before it.
     */
    data class CacheEntry(
        val validityEndDate: Long,
        val programs: List<Program>
    )

    private var lastUpdate: Date? = null

    /**
     * Keyed by channel.id; neither per-channel map is emptied by checkLastEpgUpdate or clear.
     */
    private val nowAndAfterCache: HashMap<String, CacheEntry?> = HashMap()
    private val nightAndAfterCache: HashMap<String, CacheEntry?> = HashMap()
    /**
     * Replaced with a new map rather than cleared whenever it has to be reset.
     */
    private var programsCache: MutableMap<String, List<Program>> = ArrayMap()

    /**
     * Resets the range cache on the first call (lastUpdate null), when the repository reports no
     * time, or when the time is newer; for example, stored 1000 and reported 2000 resets it. A
     * null report leaves lastUpdate null, so the next call resets again.
     */
    private suspend fun checkLastEpgUpdate() {
        val currentValue = liveEpgDataService.getLastUpdateTime()?.let { Date(it) }
        if (lastUpdate == null ||
            currentValue == null ||
            currentValue.after(lastUpdate)
        ) {
            programsCache = ArrayMap()
        }
        lastUpdate = currentValue
    }

    suspend fun getChannelPrograms(channel: Channel, startDateMs: Long, endDateMs: Long): List<Program> {
        checkLastEpgUpdate()
        // The key covers the service id and both bounds, so each range of one channel is cached
        // separately; the query itself uses epgId.
        val key = ChannelProgramsKey(channelServiceId = channel.serviceId, startDateMs = startDateMs, endDateMs = endDateMs).getKey()
        // containsKey is checked so that a stored empty list counts as a hit and is not fetched
        // again.
        if (programsCache.containsKey(key)) {
            return programsCache[key] ?: emptyList()
        }
        val programs = liveEpgDataService.getProgramsBetween(channelEpgId = channel.epgId, startDateMs = startDateMs, endDateMs = endDateMs)
        programsCache[key] = programs
        return programs
    }

    fun loadChannelNowAndAfterPrograms(channel: Channel): Flow<List<Program>> = flow {
        System.currentTimeMillis()
        checkLastEpgUpdate()
        while (true) {
            val now = System.currentTimeMillis()
            var nextProgram: Program?
            val data = nowAndAfterCache[channel.id]
            // An entry stays valid until the first cached program ends.
            if (data != null && System.currentTimeMillis() <= data.validityEndDate) {
                nextProgram = data.programs.firstOrNull()
                emit(data.programs)
            } else {
                nowAndAfterCache.remove(channel.id)
                // cache is out of valid period
                val programs = liveEpgDataService.getProgramsAround(
                    channelEpgId = channel.epgId,
                    dateMs = now,
                    programsBeforeCount = 0,
                    programsAfterCount = 1
                )
                if (programs.isNotEmpty()) {
                    // Validity ends with the first returned program, the one airing now.
                    nowAndAfterCache[channel.id] =
                        CacheEntry(validityEndDate = programs.first().endDateMs, programs = programs)
                }
                nextProgram = programs.firstOrNull()
                emit(programs)
            }

            // If that program ends at 10_000 and the clock reads 9_500, the wait is 1_500 ms. With
            // no program, or once that time has passed, the flow completes.
            val waitMillis = nextProgram?.let { it.endDateMs + 1000 - System.currentTimeMillis() } ?: 0L
            if (waitMillis > 0L) {
                delay(waitMillis)
            } else {
                return@flow
            }
        }
    }.flowOn(Dispatchers.IO)

    fun loadChannelNowProgram(channel: Channel): Flow<Outcome<Program, String>> = flow {
        System.currentTimeMillis()
        checkLastEpgUpdate()
        while (true) {
            val program = liveEpgDataService.getNowProgram(channelEpgId = channel.epgId, checkIfEpgUpToDate = true)
            if (program != null) {
                emit(Outcome.Success(program))
            } else {
                emit(Outcome.Failure("not_available"))
            }

            // After a Failure the wait is 0, so the flow ends right after emitting it.
            val waitMillis = program?.let { it.endDateMs + 1000 - System.currentTimeMillis() } ?: 0L
            if (waitMillis > 0L) {
                delay(waitMillis)
            } else {
                return@flow
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Emits once; the entry stays valid until the last returned program ends.
     */
    fun loadChannelProgramsNightAndAfter(channel: Channel): Flow<List<Program>> = flow {
        checkLastEpgUpdate()

        val now = System.currentTimeMillis()
        var data = nightAndAfterCache[channel.id]
        if (data != null && System.currentTimeMillis() <= data.validityEndDate) {
            emit(data.programs)
        } else {
            // Storing null, not removing the key, still makes the next lookup miss and fetch
            // again.
            nightAndAfterCache[channel.id] = null
            // cache is out of valid period
            val programs = liveEpgDataService.getProgramsAroundLocal(
                channelEpgId = channel.epgId,
                dateMs = now,
                programsBeforeCount = 0,
                programsAfterCount = 1
            )

            if (programs.isNotEmpty()) {
                nightAndAfterCache[channel.id] =
                    CacheEntry(validityEndDate = programs.last().endDateMs, programs = programs)
            }

            emit(programs)
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Forces the next call to reset the range cache.
     */
    fun clear() {
        lastUpdate = null
        programsCache = ArrayMap()
    }
}
