package r7

import android.content.Context
import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.room.withTransaction
import app.model.ApiResult
import app.model.Outcome
import app.recording.db.RecordDao
import app.recording.db.RecordLocalDataDao
import app.recording.db.RecordSettingDao
import app.recording.db.RecordStreamDao
import recorddto.ChannelRightsDto
import recorddto.RecordKey
import record.RecordLogger
import app.recording.model.RecordEntity
import app.recording.model.RecordLocalDataEntity
import app.recording.model.RecordSettingEntity
import app.recording.model.toRecordImage
import com.dalrera.android.tv.record.database.RecordDatabase
import recording.ChannelRecordability
import com.dalrera.android.tv.record.model.Record
import recording.RecordError
import com.dalrera.android.tv.record.model.RecordProgramStatus
import recording.RecordQuota
import recording.RecordRecurrence
import recording.RecordStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * This abstract layer regroups some common logic of the record data services.
 * Its main purpose is to cache already known [Record]s in a local database and to facilitate some central
 * methods like the [updateRecords], [observeRecords], [getRecordsByIds]...
 */
abstract class AbstractRecordDataService(context: Context, protected val callback: RecordLogger) : RecordRepository {

    companion object {
        private val logger = LoggerFactory.getLogger(AbstractRecordDataService::class.java)
    }

    /**
     * Reference to a [RecordDatabase] in order to cache some records locally
     */
    private val database = RecordDatabase.get(context)

    /**
     * An instance of [RecordDao] in need to do CRUD operations in the database
     */
    private val recordDao = RecordDatabase.get(context).getRecordDao()

    /**
     * An instance of [RecordStreamDao] in need to clean up the db.
     */
    private val cleanupDao = RecordDatabase.get(context).getRecordStreamDao()

    /**
     * An instance of [RecordLocalDataDao] in need to keep local data of the records.
     */
    private val recordIdDao = RecordDatabase.get(context).getRecordLocalDataDao()

    /**
     * An instance of [RecordSettingDao] in need to keep track of some record data that are 'global most of the time
     */
    private val settingDao = RecordDatabase.get(context).getRecordSettingDao()

    /**
     * an Internal CoroutineScope
     */
    protected val scope = CoroutineScope(Dispatchers.IO)

    /**
     * A [LiveData] of the overall space quota of videos records
     * exposed to subclasses for them to do few operations on it
     */
    protected var resourceLiveData = MutableLiveData<Outcome<RecordQuota, ApiResult<RecordError>>>()

    /**
     * timestamp of the last time we updated recorded content
     * exposed to subclasses for them to do few operations on it
     */
    protected var lastUpdateTimestamp: Long = 0

    /**
     * map managing the live data of the status of a record for a given program
     */
    private val statusLiveDataMap: MutableMap<String, MutableLiveData<RecordProgramStatus>> = ConcurrentHashMap()

    /**
     * pending list of recording actions to fix optimistic update of records
     */
    private var pendingTimestamps: MutableMap<String, Long> = ConcurrentHashMap()

    /**
     * Method comming from [RecordRepository] ; abstract [AbstractRecordDataService] will not handle it
     */
    override suspend fun closeSession(recordingId: String, sessionId: String?): Outcome<Unit, ApiResult<RecordError>> {
        // This base implementation always reports success without doing anything.
        return Outcome.Success(Unit)
    }

    /**
     * This method retrieves and convert special data [RecordEntity] to public [Record] data
     * It will give a status to this record depending on its programs dates and will compute if it is playable on this phone
     */
    protected fun toRecord(recordEntity: RecordEntity): Record {
        // The status is computed at conversion time, so a converted Record does not change status
        // by itself as time passes.
        val now = System.currentTimeMillis()
        // The status depends only on the record dates, without the margins. For example, with
        // begin = 1000, end = 2000: now = 2500 gives TERMINATED, now = 2000 gives RECORDING
        // (bounds inclusive), and now = 500 gives SCHEDULED.
        val status =
            if (recordEntity.endTimestamp < now) {
                RecordStatus.TERMINATED
            } else if (recordEntity.beginTimestamp <= now && recordEntity.endTimestamp >= now) {
                RecordStatus.RECORDING
            } else {
                RecordStatus.SCHEDULED
            }
        return Record(
            recordingId = recordEntity.recordingId,
            title = recordEntity.title,
            subtitle = recordEntity.subtitle,
            epgId = recordEntity.epgId,
            diffusionId = recordEntity.diffusionId,
            plurimediaId = recordEntity.plurimediaId,
            recordStatus = status,
            recordRecurrence = RecordRecurrence.fromCode(recordEntity.recordRecurrenceCode),
            beginTimestamp = recordEntity.beginTimestamp,
            endTimestamp = recordEntity.endTimestamp,
            beginMargin = recordEntity.beginMargin,
            endMargin = recordEntity.endMargin,
            images = recordEntity.images.map { it.toRecordImage() },
            shortSynopsis = recordEntity.shortSynopsis,
            longSynopsis = recordEntity.longSynopsis,
            moralityLevel = recordEntity.moralityLevel,
            year = recordEntity.year,
            category = recordEntity.category,
            subCategory = recordEntity.subCategory,
            isPlayable = computeRecordPlayable(
                recordPlayable = recordEntity.playable,
                recordStatus = status,
                recordBeginTimestamp = recordEntity.beginTimestamp,
                recordEndTimestamp = recordEntity.endTimestamp
            ),
            occurrenceId = recordEntity.occurrenceId,
            expireTimestamp = recordEntity.expireTimestamp
        )
    }

    /**
     * This method deletes all records and replaces them with the new ones into the database
     */
    protected suspend fun deleteAndInsertRecordEntities(recordEntities: List<RecordEntity>) {
        // The transaction keeps observers of the records table from seeing it empty between delete
        // and insert. If the insert fails, the old records are kept.
        database.withTransaction {
            recordDao.deleteAllRecords()
            recordDao.insert(*recordEntities.toTypedArray())
        }
    }

    /**
     * This method deletes the local data of all records which are not contained in [updatedRecordEntities]
     */
    protected suspend fun deleteRecordEntitiesById(updatedRecordEntities: List<RecordEntity>) {
        recordIdDao.deleteRecordLocalDataNotIn(updatedRecordEntities.map { it.recordingId })
    }

    /**
     * Internal helper method in order to evaluate the right of a channel
     * returns whether the channel is recordable, not recordable or without access
     */
    private fun computeChannelRights(channelRightsDto: ChannelRightsDto): ChannelRecordability {
        // A channel without access is reported as such before its recording rights are even
        // checked.
        return if (channelRightsDto.hasAccess) {
            if (hasChannelRights(channelRightsDto)) ChannelRecordability.CHANNEL_RECORDABLE else ChannelRecordability.CHANNEL_NOT_RECORDABLE
        } else {
            ChannelRecordability.CHANNEL_WITH_NO_ACCESS
        }
    }

    /**
     * Internal helper method in order to create a [RecordProgramStatus] from a [ChannelRightsDto]
     * @return a [RecordProgramStatus] depending on the rights status of channel rights in the program
     * [RecordProgramStatus.Status.PROGRAM_RECORDABLE], [RecordProgramStatus.Status.CHANNEL_NOT_RECORDABLE], or [RecordProgramStatus.Status.CHANNEL_WITH_NO_ACCESS]
     */
    private fun channelRightsToStatus(channelRightsDto: ChannelRightsDto): RecordProgramStatus {
        return when (computeChannelRights(channelRightsDto)) {
            ChannelRecordability.CHANNEL_RECORDABLE -> RecordProgramStatus(RecordProgramStatus.Status.PROGRAM_RECORDABLE)
            ChannelRecordability.CHANNEL_NOT_RECORDABLE -> RecordProgramStatus(RecordProgramStatus.Status.CHANNEL_NOT_RECORDABLE)
            ChannelRecordability.CHANNEL_WITH_NO_ACCESS -> RecordProgramStatus(RecordProgramStatus.Status.CHANNEL_WITH_NO_ACCESS)
        }
    }

    /**
     * Internal helper method in order to create a [RecordProgramStatus] from a local [Record]
     * @param record the local [Record] to convert.
     * @return a [RecordProgramStatus] of the program depending on the local record status ([RecordProgramStatus.Status.RECORD_TERMINATED],
     * [RecordProgramStatus.Status.RECORD_RECORDING] or [RecordProgramStatus.Status.RECORD_SCHEDULED]) containing the underlying [Record]
     */
    private fun recordToStatus(record: Record): RecordProgramStatus {
        return when (record.recordStatus) {
            RecordStatus.TERMINATED -> RecordProgramStatus(RecordProgramStatus.Status.RECORD_TERMINATED, record)
            RecordStatus.RECORDING -> RecordProgramStatus(RecordProgramStatus.Status.RECORD_RECORDING, record)
            else -> RecordProgramStatus(RecordProgramStatus.Status.RECORD_SCHEDULED, record)
        }
    }

    /**
     * Collect locally the [Record] with ids [recordingIds].
     * @param recordingIds ids of the records to get.
     * @return the [List] of [Record] found in the local Db associated with the ids.
     */
    override suspend fun getRecordsByIds(recordingIds: List<String>): List<Record> {
        return recordDao.getRecordsByIds(recordingIds).map { toRecord(it) }
    }

    /**
     * Read the local data stored for the given [record].
     */
    protected suspend fun getRecordLocalData(record: Record): RecordLocalDataEntity? {
        return recordIdDao.getRecordLocalDataByRecordingId(record.recordingId)
    }

    /**
     * A method simply giving a status for a given program dto
     * @param programDto the key of the program
     * @return a [LiveData] of a [RecordProgramStatus] for the given program
     */
    override fun getProgramRecordStatus(programDto: RecordKey): LiveData<RecordProgramStatus> {
        val key = programDto.toKey()
        // All callers asking for the same program key share one LiveData instance. Every call
        // still triggers a fresh status computation.
        val data = statusLiveDataMap.getOrPut(key) { MutableLiveData() }
        scope.launch {
            // postValue is needed because this runs on an IO thread, not the main thread.
            data.postValue(getRecordProgramStatus(programDto))
        }

        return data
    }

    /**
     * Computes the current [RecordProgramStatus] of the given program.
     */
    suspend fun getRecordProgramStatus(programDto: RecordKey): RecordProgramStatus {
        // Expired pending entries are dropped before the check, so a program stays in
        // RECORD_ACTION_PENDING for at most 60 s after being marked.
        purgeExpiredPending()
        // The pending state takes precedence over anything stored in the db or any channel rights.
        if (pendingTimestamps.containsKey(programDto.toKey())) {
            return RecordProgramStatus(RecordProgramStatus.Status.RECORD_ACTION_PENDING)
        }

        // It is a record that the current user has already programmed
        val record = programDto.diffusionId?.let { diffuId ->
            recordDao.getRecordByDiffusionIdAndEpgId(diffuId, programDto.channelEpgId)
        } ?: recordDao.getRecordByEpgIdAndTimeRange(
            programDto.channelEpgId,
            programDto.programStartTs,
            programDto.programEndTs
        )

        // The lookup by diffusion id is tried first. The epg id and time range lookup is used when
        // diffusionId is null or when that first lookup finds nothing.
        if (record != null) {
            return recordToStatus(toRecord(record))
        }

        val endTimestamp = programDto.programEndTs
        // The program is terminated so it is not recordable anymore
        if (endTimestamp < System.currentTimeMillis()) {
            return RecordProgramStatus(RecordProgramStatus.Status.PROGRAM_TERMINATED)
        }

        // The program is actually recordable depending on channel right
        val channelRights = callback.getChannelRights(programDto.channelEpgId)

        // Without known channel rights, the status is UNKNOWN rather than a guess.
        return channelRights?.run {
            channelRightsToStatus(this)
        } ?: RecordProgramStatus(RecordProgramStatus.Status.UNKNOWN)
    }

    /**
     * Observe the list of all locally stored records
     * @return a [LiveData] of the [List] of [Record] to observe
     */
    override fun observeRecords(): LiveData<List<Record>> {
        // Conversion runs on every db emission. Statuses are therefore relative to the moment the
        // table last changed, not refreshed over time.
        return recordDao.observeAllRecords().map { dtos: List<RecordEntity> ->
            dtos.map {
                toRecord(it)
            }
        }
    }

    /**
     * Read a specific setting from the local db.
     * @param settingKey
     */
    protected suspend fun getSettingValue(settingKey: String): String? {
        return settingDao.getSettingValue(settingKey)
    }

    protected suspend fun markDeleteProposedInLocalData(record: Record) {
        val localRecordData = recordIdDao.getRecordLocalDataByRecordingId(record.recordingId)
            ?: RecordLocalDataEntity(record)
        localRecordData.wasDeleteProposed = true
        val resultInsert = recordIdDao.insertIgnore(localRecordData)
        // A row id of -1 means the insert was ignored because a row already exists, so that row is
        // updated instead.
        if (resultInsert[0] == -1L) {
            recordIdDao.update(localRecordData)
        }
    }

    /**
     * Marks a record action on the program [programDto] as pending
     * and posts the new status to the observed status of this program, if any
     */
    protected suspend fun markRecordProgramStatusAsPending(programDto: RecordKey) {
        val programKey = programDto.toKey()
        // The timestamp lets purgeExpiredPending drop this mark after 60 s if it is never removed
        // explicitly.
        pendingTimestamps[programKey] = System.currentTimeMillis()

        // A status is posted only if this program's status has already been requested. The
        // recomputed value is RECORD_ACTION_PENDING.
        val key = statusLiveDataMap.keys.firstOrNull { it == programKey }
        key?.run {
            statusLiveDataMap[key]?.postValue(getRecordProgramStatus(RecordKey.parse(key)))
        }
    }

    protected suspend fun removeRecordFromPending(programDto: RecordKey) {
        val programKey = programDto.toKey()
        // Once the mark is removed, the recomputed status falls back to the db record or the
        // channel rights.
        pendingTimestamps.remove(programKey)

        val key = statusLiveDataMap.keys.firstOrNull { it == programKey }
        key?.run {
            statusLiveDataMap[key]?.postValue(getRecordProgramStatus(RecordKey.parse(key)))
        }
    }

    protected suspend fun insertRecordSetting(recordSettingEntity: RecordSettingEntity) {
        settingDao.insert(recordSettingEntity)
    }

    protected suspend fun insertRecordEntity(recordEntity: RecordEntity) {
        recordDao.insert(recordEntity)
    }

    /**
     * Update the records Programs status for observed program map
     * For each program observed (status livedata has observers) we compute the new status and post this value
     */
    protected suspend fun updateRecordProgramStatusMap() {
        // Removing entries while iterating is allowed because ConcurrentHashMap iterators are
        // weakly consistent.
        statusLiveDataMap.keys.forEach {  key ->
            statusLiveDataMap[key]?.run {
                val currentTimestamp = System.currentTimeMillis()
                // Observed programs are refreshed. Unobserved ones are kept until their program
                // ended more than 24 h ago; for example, an end 25 h before now gets the entry
                // removed.
                if (hasObservers()) {
                    // If there is any observer on the program status we compute its new status
                    RecordKey.parse(key).let { dto ->
                        postValue(getRecordProgramStatus(dto))
                    }
                } else if (RecordKey.parse(key).programEndTs < currentTimestamp - DateUtils.DAY_IN_MILLIS) {
                    // If the "now" timestamp is superior of the program end timestamp by 24h
                    // And there is no observer we can remove it from the list
                    statusLiveDataMap.remove(key)
                }
            }


        }
    }

    /**
     * Perform a complete reset of the service as if the app has been launched from a clean install.
     */
    override suspend fun reset() {
        // NonCancellable ensures the db cleanup and the in-memory reset complete together even if
        // the caller is cancelled.
        withContext(NonCancellable) {
            cleanDb()
            lastUpdateTimestamp = 0
            // A new LiveData instance replaces the quota holder. Code reading resourceLiveData
            // afterwards sees one with no value set.
            resourceLiveData = MutableLiveData()
            statusLiveDataMap.clear()
        }
    }

    /**
     * Abstract update method of [RecordRepository.updateRecords] but implementations should not lock the mutex themselves
     * The method has to fetch all remote records and in fine compare them with local record and insert them into the db
     */
    abstract suspend fun fetchRecords()

    /**
     * Update all be it none of the records with the latest info we have
     * This is async and is like a handshake for all future operations on Records (which means we don't know what are records set until we call this method)
     * @param forceUpdate true if the update is forced by the user
     */
    private val mutex = Mutex()
    override suspend fun updateRecords(forceUpdate: Boolean) {
        // The mutex serializes syncs. Mutex is not reentrant, so syncRecords must never lock it
        // itself or it would suspend forever.
        mutex.withLock {
            val elapsedDt = System.currentTimeMillis() - lastUpdateTimestamp
            // A forced update runs only if the last sync was more than 1 s ago, and any update
            // runs once 5 min have passed. For example, with lastUpdateTimestamp at 0 (its initial
            // value and the value after reset), the elapsed time is huge, so the first call always
            // syncs.
            if ((forceUpdate && elapsedDt > DateUtils.SECOND_IN_MILLIS) || elapsedDt > 5 * DateUtils.MINUTE_IN_MILLIS) {
                // NonCancellable lets the sync run to completion even if the caller is cancelled.
                // The mutex stays held until it ends.
                withContext(NonCancellable) {
                    fetchRecords()
                }
            }
        }
    }

    /**
     * Clean all data generated by the intern data services
     * This will erase all records set and backlogs
     */
    private suspend fun cleanDb() {
        recordDao.deleteAllRecords()
        cleanupDao.deleteAllRecordStreams()
        recordIdDao.deleteAllRecordLocalData()
        settingDao.deleteAllSettings()
    }

    /**
     * Cancel the pendingTimestamps of records intent that are older than 60 seconds
     */
    private fun purgeExpiredPending() {
        val nowTimestamp = System.currentTimeMillis()
        // Only entries younger than 60 s are kept. For example, at now = 100_000 an entry stamped
        // 39_000 is dropped and one stamped 41_000 is kept.
        for ((k, v) in pendingTimestamps) {
            if (v <= nowTimestamp - DateUtils.MINUTE_IN_MILLIS) {
                pendingTimestamps.remove(k, v)
            }
        }
    }

    protected abstract fun computeRecordPlayable(
        recordPlayable: Boolean,
        recordStatus: RecordStatus,
        recordBeginTimestamp: Long,
        recordEndTimestamp: Long
    ): Boolean
}
