/*
 * Implements a remote PVR record source on top of AbstractRecordDataService. It reads recordings
 * from a web-service provider, merges duplicate entries, maps them to RecordEntity rows that
 * replace the local cache, and posts the storage quota to a LiveData. Every web-service call first
 * goes through getProfile. That method reads a profile cached as JSON under the "rpvr_profile"
 * setting and refreshes it once its timestamp is more than 24 hours old. Create and delete mark
 * program keys as pending before calling the provider and clear them on success, failure and
 * exception. They then trigger fetchRecords, which does nothing unless the profile's pvr flag is
 * set. Margins are kept as settings, with defaults of 5 and 15 minutes.
 */
package app.config

import android.content.Context
import androidx.lifecycle.LiveData
import app.errorrecord.RecordIxreVo
import app.ids.StringIds
import recorddto.ChannelRightsDto
import recorddto.CreateRecordRequestDto
import recorddto.DeleteRecordRequestDto
import recorddto.RecordKey
import recorddto.UpdateRecordRequestDto
import app.recording.model.RecordEntity
import app.recording.model.RecordSettingEntity
import app.recording.model.toRecordImageEntity
import r7.AbstractRecordDataService
import r7.RecordRepository
import rpvr.RpvrRecordWsProvider
import app.model.ApiResult
import app.model.Outcome
import recording.DefaultMargins
import com.dalrera.android.tv.record.model.Record
import recording.RecordAction
import com.dalrera.android.tv.record.model.RecordDetails
import recording.RecordError
import recording.toRecordImage
import recording.RecordMarginSteps
import recording.RecordQuota
import recording.RecordQuota.QuotaUnit
import recording.RecordRecurrence
import com.dalrera.android.tv.record.model.RecordSession
import recording.RecordStatus
import com.dalrera.android.tv.record.model.RecordStream
import recording.RecordsExpiration
import com.google.gson.Gson
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import profile.dto.ExternalAuthIdDto
import profile.dto.ProfileDto

/**
 * The config is used only to build the web-service provider. rpvrCallback is used both as the
 * availability check in getProfile and, through the logger getter, as the error sink.
 */
class DaltevelRpvrRecordDataServiceImpl(
    context: Context,
    config: DaltevelRpvrRecordDataServiceConfig,
    private val rpvrCallback: ServiceAvailability
) : AbstractRecordDataService(context, rpvrCallback) {

    companion object {
        private val LOG = LoggerFactory.getLogger(DaltevelRpvrRecordDataServiceImpl::class.java)
        /**
         * 0..30 stepped by 5 gives seven values: 0, 5, 10, 15, 20, 25 and 30. The same list is
         * offered for both start and end margins.
         */
        private val MARGIN_OPTIONS: List<Int> = (0..30).step(5).toList()
    }

    private var recordingEnabled = false
    private var sessionEnabled = false
    private var profileEnabled = false
    /**
     * A getter rather than a stored copy, so each logError call lands on the same object that
     * reports availability.
     */
    private val logger get() = rpvrCallback
    /**
     * Every remote call in the class goes through this single provider, which is built once from
     * the constructor config.
     */
    private val dataSource = RpvrRecordWsProvider(config, logger)

    override val type: RecordRepository.RecordType
        get() = RecordRepository.RecordType.RPVR
    override fun isSupported(): Boolean = true

    override suspend fun getRecordSettings(): RecordMarginSteps {
        return RecordMarginSteps(
            MARGIN_OPTIONS,
            MARGIN_OPTIONS
        )
    }

    override fun hasChannelRights(channelRightsDto: ChannelRightsDto): Boolean {
        return true
    }

    override fun isEnabled(): Boolean
        = profileEnabled

    override fun isRecordingAllowed(): Boolean
        = recordingEnabled

    override fun isAutoRecordEnabled(): Boolean
        = sessionEnabled

    override fun getRecordLabel(context: Context): String {
        return context.getString(StringIds.stringResId)
    }

    /**
     * Offers every RecordRecurrence value, including ONCE.
     */
    override fun getRecordActions(): Array<RecordRecurrence> {
        return RecordRecurrence.values()
    }

    /**
     * Copies the provider's profile into a ProfileDto and converts each external auth id. A
     * provider failure is passed through unchanged. A thrown exception is logged and turned into
     * an AppError, so callers receive an Outcome instead of an exception.
     */
    private suspend fun getProfileDtoFromWs(): Outcome<ProfileDto, ApiResult<RecordError>> {
        return try {
            when (val profile = dataSource.getProfile()) {
                is Outcome.Success -> Outcome.Success(
                    ProfileDto(
                        profile.value.siebelId,
                        profile.value.procableId,
                        profile.value.infrastructure,
                        profile.value.pvr,
                        profile.value.externalAuthIds.map {
                            ExternalAuthIdDto(
                                it.id,
                                it.state,
                                it.sessionRequired
                            )
                        })
                )
                is Outcome.Failure -> Outcome.Failure(profile.error)
            }
        } catch (e: Exception) {
            logger.logError(e)
            Outcome.Failure(ApiResult.AppError(RecordError.MessageRecordError("error while getting profile"), e))
        }
    }

    /**
     * Any unrecognised string falls back to ONCE, the same result as "once". This keeps the
     * mapping total for fetchRecords and createRecord.
     */
    private fun toRecurrenceType(rpvrRecurrenceType: String): RecordRecurrence {
        return when (rpvrRecurrenceType) {
            "weekly" -> RecordRecurrence.WEEKLY
            "monday_to_saturday" -> RecordRecurrence.MONDAY_TO_SATURDAY
            "monday_to_friday" -> RecordRecurrence.MONDAY_TO_FRIDAY
            "daily" -> RecordRecurrence.DAILY
            "once" -> RecordRecurrence.ONCE
            else -> RecordRecurrence.ONCE
        }
    }

    /**
     * Matching is exact and case-sensitive, so "scheduled" or any other unknown value becomes
     * NONE.
     */
    private fun toRecordStatus(rpvrStatus: String): RecordStatus {
        return when (rpvrStatus) {
            "Terminated" -> RecordStatus.TERMINATED
            "InProgress" -> RecordStatus.RECORDING
            "Scheduled" -> RecordStatus.SCHEDULED
            else -> RecordStatus.NONE
        }
    }

    /**
     * Chooses which record supplies the status fields. record2 is chosen only when record1 is
     * neither InProgress nor Terminated and record2 is one of those two; otherwise record1 is
     * kept. For example, record1 Scheduled with record2 InProgress takes recordingId, status,
     * begin, hidden and playable from record2. If both are Terminated, record1 wins.
     */
    private fun mergeRecords(record1: RecordIxreVo, record2: RecordIxreVo): RecordIxreVo {
        val status = if (record1.status != "InProgress" && record1.status != "Terminated"
            && (record2.status == "InProgress" || record2.status == "Terminated")
        )
            record2
        else
            record1

        // epgId always comes from record1. The end is the later of the two, so ends of 1000 and
        // 1200 give 1200. Strings keep record1's value unless it is empty, and nullable fields
        // keep record1's value unless it is null.
        return RecordIxreVo(
            record1.epgId,
            status.recordingId,
            status.status,
            status.beginTimestamp,
            if (record1.endTimestamp >= record2.endTimestamp) record1.endTimestamp else record2.endTimestamp,
            pickNonEmpty(record1.title, record2.title),
            pickNonEmpty(record1.category, record2.category),
            status.hidden,
            pickNonEmpty(record1.recurrenceType, record2.recurrenceType),
            if (record1.recurrenceDay != null) record1.recurrenceDay else record2.recurrenceDay,
            status.playable,
            pickNonEmpty(record1.imageUrl, record2.imageUrl),
            if (record1.recordingFilename != null) record1.recordingFilename else record2.recordingFilename,
            if (record1.diffusionId != null) record1.diffusionId else record2.diffusionId
        )
    }

    /**
     * A successful fetch saves the new profile. For the REMOTE_PVR_UNSUPPORTED_REQUEST error, the
     * default profile is saved with a fresh timestamp, so the next 24 hours use the default
     * without retrying. For any other failure, the timestamp is renewed only if a profile is
     * already cached. In that case the old profile is kept for another day; with nothing cached,
     * the stale stamp makes the next getProfile retry.
     */
    private suspend fun refreshProfileCache() {
        when (val result = getProfileDtoFromWs()) {
            is Outcome.Success -> saveProfile(result.value)
            is Outcome.Failure -> {
                val error = result.error
                if (error is ApiResult.WsError) {
                    val wsError = error.wsError
                    if (wsError is RecordError.DetailedRecordError &&
                        wsError.appExceptionId == "REMOTE_PVR_UNSUPPORTED_REQUEST")
                    {
                        saveProfile(ProfileDto.defaultProfile())
                        return
                    }
                }
                // No new profile received, set lastUpdate to now
                val quotaValue = getSettingValue("rpvr_profile")
                // Only when a profile is already cached
                if (quotaValue != null) {
                    insertRecordSetting(
                        RecordSettingEntity(
                            "rpvr_profile_last_update",
                            System.currentTimeMillis().toString()
                        )
                    )
                }
            }
        }
    }

    /**
     * The JSON is written before the timestamp. getProfile reads the timestamp to decide on a
     * refresh and the JSON to build the profile.
     */
    private suspend fun saveProfile(profile: ProfileDto) {
        val profileValue: String = Gson().toJson(profile)
        insertRecordSetting(RecordSettingEntity("rpvr_profile", profileValue))
        val lastUpdateValue = System.currentTimeMillis().toString()
        insertRecordSetting(RecordSettingEntity("rpvr_profile_last_update", lastUpdateValue))
    }

    /**
     * Chooses the provider call by status. SCHEDULED cancels the recording, and TERMINATED deletes
     * it, passing occurrenceId as well. RECORDING fails without any remote call. Any other status
     * succeeds without a call, so getProfile runs only when a request is actually made.
     */
    private suspend fun callWsToRemoveRecord(record: Record): Outcome<Unit, ApiResult<RecordError>> {
        when (record.recordStatus) {
            RecordStatus.SCHEDULED -> {
                val profile = getProfile()
                return dataSource.cancelRecord(profile, record.recordingId)
            }
            RecordStatus.RECORDING -> {
                return Outcome.Failure(ApiResult.AppError(RecordError.MessageRecordError("in progress record can not be deleted")))
            }
            RecordStatus.TERMINATED -> {
                val profile = getProfile()
                return dataSource.deleteRecord(profile, record.recordingId, record.occurrenceId)
            }
            else -> {
                // RecordStatus none can be skipped
                return Outcome.Success(Unit)
            }
        }
    }

    /**
     * Returns value1 unless it is empty: "" and "News" give "News", and "Sport" and "News" give
     * "Sport".
     */
    private fun pickNonEmpty(value1: String, value2: String): String {
        return if (value1.isEmpty()) value2 else value1
    }

    /**
     * Two entries match when they share the same begin timestamp and either the same recordingId
     * or the same epgId. The incoming record is passed as record1, so its epgId and non-empty
     * strings take precedence. A merged result is moved to the end of the list and can absorb
     * later matches, so three matching entries collapse into one. Each record scans the whole
     * list, so cost grows with the square of the list size.
     */
    private fun mergeRecordList(records: List<RecordIxreVo>): List<RecordIxreVo> {
        val mergedList = mutableListOf<RecordIxreVo>()

        for (record in records) {
            val recordFound =
                mergedList.firstOrNull { (it.recordingId == record.recordingId || it.epgId == record.epgId) && it.beginTimestamp == record.beginTimestamp }
            if (recordFound != null) {
                mergedList.remove(recordFound)
                val mergedRecord = mergeRecords(record, recordFound)
                mergedList.add(mergedRecord)
            } else {
                mergedList.add(record)
            }
        }

        return mergedList
    }

    /**
     * When the service is unavailable, the default profile is returned without touching the cache.
     * The age is measured in whole hours by integer division, and a missing stamp counts as 0,
     * which forces a refresh. For example, a stamp 25 hours old gives 25 > 24 and refreshes, while
     * exactly 24 hours does not. A JSON parse error or a null parse result falls back to the
     * default profile.
     */
    private suspend fun getProfile(): ProfileDto {
        if (!rpvrCallback.isAvailable()) return ProfileDto.defaultProfile()

        val lastUpdateValue = getSettingValue("rpvr_profile_last_update")
        val lastUpdate = lastUpdateValue?.toLong() ?: 0L

        val updatedAgeHours = (System.currentTimeMillis() - lastUpdate) / (1000 * 60 * 60)

        if (updatedAgeHours > 24) {
            refreshProfileCache()
        }

        try {
            val profileValue = getSettingValue("rpvr_profile")
            if (profileValue != null) {
                return Gson().fromJson(profileValue, ProfileDto::class.java) ?: ProfileDto.defaultProfile()
            }
        } catch (e: Exception) {
            return ProfileDto.defaultProfile()
        }

        return ProfileDto.defaultProfile()
    }

    override suspend fun markDeleteProposed(record: Record) {
    }

    /**
     * The first pass builds a RecordKey for each request from the record's diffusionId and epgId
     * plus the request's program start and end. It marks each key pending and indexes it by
     * requestDto.recordKey, so duplicate request keys keep only the last entry. The second pass
     * tries every removal even after a failure, clears each pending key, and reports failure if
     * any call failed. For example, with three requests where the second fails, all three are
     * attempted and one overall failure is returned. fetchRecords runs before the result so the
     * cache reflects the deletions.
     */
    override suspend fun deleteRecords(
        deleteRecordRequestDtoList: List<DeleteRecordRequestDto>
    ): Outcome<Unit, ApiResult<RecordError>> {
        val recordKeyMap = mutableMapOf<String, RecordKey>()
        for (requestDto in deleteRecordRequestDtoList) {
            val record = requestDto.record

            val recordKey = RecordKey(
                record.diffusionId,
                record.epgId,
                requestDto.programStartTs,
                requestDto.programEndTs
            )

            markRecordProgramStatusAsPending(recordKey)
            recordKeyMap[requestDto.recordKey] = recordKey
        }
        try {
            var isSuccess = true
            for (requestDto in deleteRecordRequestDtoList) {
                val recordKey = recordKeyMap[requestDto.recordKey]
                val result = callWsToRemoveRecord(requestDto.record)
                if (result is Outcome.Failure) {
                    isSuccess = false
                }
                recordKey?.let {
                    removeRecordFromPending(it)
                }
            }
            fetchRecords()
            return if (isSuccess) Outcome.Success(Unit) else Outcome.Failure(
                ApiResult.AppError(RecordError.MessageRecordError("an error occurred while deleting records"))
            )
        } catch (e: Exception) {
            // The loop may have stopped partway, so every request's key is cleared here. Keys
            // already cleared in the loop are cleared a second time.
            logger.logError(e)
            for (requestDto in deleteRecordRequestDtoList) {
                val recordKey = recordKeyMap[requestDto.recordKey]
                recordKey?.let {
                    removeRecordFromPending(it)
                }
            }
            return Outcome.Failure(ApiResult.AppError(RecordError.MessageRecordError("an error occurred while deleting records"), e))
        }
    }

    /**
     * The provider's single stream info is wrapped into a one-element stream list, tagged with the
     * caller's recordingId.
     */
    override suspend fun openSession(record: Record): Outcome<RecordSession, ApiResult<RecordError>> {
        return try {
            val profile = getProfile()
            when (val result = dataSource.openSession(profile, record.recordingId)) {
                is Outcome.Success -> Outcome.Success(
                    RecordSession(
                        record.recordingId,
                        result.value.sessionId,
                        listOf(RecordStream(result.value.streamInfo))
                    )
                )
                is Outcome.Failure -> {
                    Outcome.Failure(result.error)
                }
            }
        } catch (e: Exception) {
            logger.logError(e)
            Outcome.Failure(ApiResult.AppError(RecordError.MessageRecordError("error while retrieving rpvr streams"), e))
        }
    }

    /**
     * updateQuota only launches a coroutine, so the returned LiveData receives the quota
     * asynchronously through postValue.
     */
    override fun observeRecordEvents(): LiveData<Outcome<RecordQuota, ApiResult<RecordError>>> {
        updateQuota()
        return resourceLiveData
    }

    override suspend fun closeSession(
        recordingId: String,
        sessionId: String?
    ): Outcome<Unit, ApiResult<RecordError>> {
        // A missing sessionId fails immediately with a NullPointerException attached, and no
        // profile lookup or remote call is made.
        if (sessionId == null) {
            return Outcome.Failure(ApiResult.AppError(RecordError.MessageRecordError("no sessionId provided to close Session"), NullPointerException()))
        }
        return try {
            val profile = getProfile()
            // Success is returned once this call completes without throwing.
            dataSource.closeSession(profile, recordingId, sessionId)
            Outcome.Success(Unit)
        } catch (e: Exception) {
            logger.logError(e)
            Outcome.Failure(ApiResult.AppError(RecordError.MessageRecordError("an error occurred while closing Rpvr Session"), e))
        }
    }

    /**
     * Runs inside scope and returns at once; the outcome is delivered through resourceLiveData.
     * Byte fields are preferred when both ownedSpace and availableSpace are present. Otherwise a
     * non-negative ratio is scaled to a percentage: a ratio of 0.42 gives RATIO with a total of
     * 100 and a value of 42, with toLong dropping any fraction. A negative ratio or no usable
     * fields produces a failure.
     */
    fun updateQuota() {
        scope.launch {
            val value = when (val quotaProfile = try {
                val profile = getProfile()
                dataSource.getQuota(profile)
            } catch (e: Exception) {
                logger.logError(e)
                Outcome.Failure(ApiResult.AppError(RecordError.MessageRecordError("error while retrieving quota"), e))
            }) {
                is Outcome.Success -> {
                    val ownedSpace = quotaProfile.value.ownedSpace
                    val availableSpace = quotaProfile.value.availableSpace
                    val freeSpaceRatio = quotaProfile.value.freeSpaceRatio

                    if (availableSpace != null && ownedSpace != null) {
                        Outcome.Success(
                            RecordQuota(
                                QuotaUnit.BYTE_SPACE,
                                ownedSpace,
                                availableSpace,
                            )
                        )
                    }else if (freeSpaceRatio != null && freeSpaceRatio >= 0) {
                        Outcome.Success(
                            RecordQuota(
                                QuotaUnit.RATIO,
                                100L,
                                (freeSpaceRatio * 100).toLong(),
                            )
                        )
                    } else {
                        Outcome.Failure(ApiResult.AppError(RecordError.MessageRecordError("error while retrieving quota")))
                    }
                }

                is Outcome.Failure -> Outcome.Failure(quotaProfile.error)
            }
            resourceLiveData.postValue(value)
        }
    }

    /**
     * Each merged record is mapped to a RecordEntity. The status and recurrence codes come from
     * the string mappers, and the image list is empty when the URL is empty. On success, the
     * cached rows are replaced, the sync time is recorded, the program status map is updated, and
     * the quota is refreshed, in that order. A provider failure leaves the cache untouched without
     * reporting anything, and exceptions are only logged.
     */
    override suspend fun fetchRecords() {
        // isSyncing goes through getProfile, so this check can itself trigger a profile refresh.
        if (!isSyncing()) return
        try {
            val profile = getProfile()
            when (val result = dataSource.getAllRecords(profile)) {
                is Outcome.Success -> {
                    val records = mergeRecordList(result.value.records)
                    val recordEntities = records.map {
                        RecordEntity(
                            it.recordingId,
                            it.title,
                            null,
                            it.epgId,
                            it.diffusionId,
                            null,
                            toRecordStatus(it.status).recordStatusCode,
                            toRecurrenceType(it.recurrenceType).recordRecurrenceCode,
                            it.beginTimestamp,
                            it.endTimestamp,
                            0L,
                            0L,
                            if (it.imageUrl.isNotEmpty()) listOf(it.imageUrl.toRecordImageEntity()) else listOf(),
                            "",
                            "",
                            null,
                            null,
                            null,
                            null,
                            false,
                            it.recordingFilename,
                            null
                        )
                    }
                    super.deleteAndInsertRecordEntities(recordEntities)
                    // Registering new sync date
                    lastUpdateTimestamp = System.currentTimeMillis()
                    super.updateRecordProgramStatusMap()
                    updateQuota()
                }
                is Outcome.Failure -> {}
            }
        } catch (e: Exception) {
            logger.logError(e)
        }
    }

    /**
     * Returns false whatever status or timestamps are passed in.
     */
    override fun computeRecordPlayable(
        recordPlayable: Boolean,
        recordStatus: RecordStatus,
        recordBeginTimestamp: Long,
        recordEndTimestamp: Long
    ): Boolean {
        return false
    }

    override suspend fun getRecordDetails(record: Record): Outcome<RecordDetails, ApiResult<RecordError>> {
        return Outcome.Success(RecordDetails(record))
    }

    override suspend fun setDefaultStartMargin(defaultStartMargin: Int) {
        insertRecordSetting(RecordSettingEntity("rpvr_default_start_margin", defaultStartMargin.toString()))
    }

    override suspend fun setDefaultEndMargin(defaultEndMargin: Int) {
        insertRecordSetting(RecordSettingEntity("rpvr_default_end_margin", defaultEndMargin.toString()))
    }

    /**
     * On failure, the explicit return leaves the method early. On success, the when value is
     * discarded and execution continues so that fetchRecords can refresh the cache before success
     * is returned.
     */
    override suspend fun stopRecord(recordingId: String): Outcome<Unit, ApiResult<RecordError>> {
        return try {
            val profile = getProfile()
            when (val result = dataSource.stopRecord(profile, recordingId)) {
                is Outcome.Success -> Outcome.Success(Unit)
                is Outcome.Failure -> return Outcome.Failure(result.error)
            }
            fetchRecords()
            Outcome.Success(Unit)
        } catch (e: Exception) {
            logger.logError(e)
            Outcome.Failure(ApiResult.AppError(RecordError.MessageRecordError("an error occurred while stopping rpvr record"), e))
        }
    }

    /**
     * The key is built with endTimestamp, whereas deleteRecords uses programEndTs. Pending is set
     * before the remote call. On success, fetchRecords runs before the key is cleared, so the
     * refreshed cache is in place when the pending state ends. The returned Record is built from
     * the provider's response, not from the cache.
     */
    override suspend fun createRecord(createRecordRequestDto: CreateRecordRequestDto): Outcome<Record, ApiResult<RecordError>> {
        val recordKey = RecordKey(
            createRecordRequestDto.diffusionId,
            createRecordRequestDto.epgId,
            createRecordRequestDto.programStartTs,
            createRecordRequestDto.endTimestamp
        )
        markRecordProgramStatusAsPending(recordKey)
        try {
            val profile = getProfile()
            return when (val result = dataSource.createRecord(profile, createRecordRequestDto)) {
                is Outcome.Success -> {
                    fetchRecords()
                    val recording = result.value
                    val recordStatus = toRecordStatus(recording.status)
                    removeRecordFromPending(recordKey)
                    Outcome.Success(
                        Record(
                            recording.recordingId,
                            recording.title,
                            null,
                            recording.epgId,
                            recording.diffusionId,
                            null,
                            recordStatus,
                            toRecurrenceType(recording.recurrenceType),
                            recording.beginTimestamp,
                            recording.endTimestamp,
                            0L,
                            0L,
                            if (recording.imageUrl.isNotEmpty()) listOf(
                                recording.imageUrl.toRecordImage()) else listOf(),
                            "",
                            "",
                            null,
                            null,
                            null,
                            null,
                            false,
                            recording.recordingFilename,
                            null
                        )
                    )
                }
                is Outcome.Failure -> {
                    removeRecordFromPending(recordKey)
                    Outcome.Failure(result.error)
                }
            }
        } catch (e: Exception) {
            logger.logError(e)
            removeRecordFromPending(recordKey)
            return Outcome.Failure(ApiResult.AppError(RecordError.MessageRecordError("an error occurred while creating rpvr record"), e))
        }
    }

    /**
     * The setters store the margins as strings. Unset values default to 5 for the start and 15 for
     * the end, and a non-numeric stored value would fail toInt.
     */
    override suspend fun getDefaultMargins(): DefaultMargins {
        val startMarginValue = getSettingValue("rpvr_default_start_margin")
        val start = startMarginValue?.toInt() ?: 5

        val endMarginValue = getSettingValue("rpvr_default_end_margin")
        val end = endMarginValue?.toInt() ?: 15

        return DefaultMargins(
            start,
            end
        )
    }

    /**
     * Goes through getProfile, so calling it may trigger a profile refresh. When the service is
     * unavailable, it returns the default profile's pvr flag.
     */
    override suspend fun isSyncing(): Boolean {
        return getProfile().pvr
    }

    override suspend fun keepRecord(record: Record): Outcome<Record, ApiResult<RecordError>> {
        return Outcome.Success(record)
    }

    override suspend fun deleteRecord(deleteRecordRequestDto: DeleteRecordRequestDto): Outcome<Unit, ApiResult<RecordError>> {
        return deleteRecords(listOf(deleteRecordRequestDto))
    }

    override suspend fun editRecord(updateRecordRequestDto: UpdateRecordRequestDto): Outcome<Record, ApiResult<RecordError>> {
        return Outcome.Failure(ApiResult.AppError(RecordError.MessageRecordError("updating rpvr record is not possible")))
    }

    /**
     * STOP is offered only for an Fttb profile, and only when the record is RECORDING or its
     * begin-to-end window contains the current time. DELETE is offered for a SCHEDULED record that
     * has not started yet, or for a TERMINATED one. Both can appear together: a TERMINATED record
     * whose window still spans now on an Fttb profile gets STOP and DELETE. A SCHEDULED record
     * whose begin has already passed gets STOP only on Fttb, and nothing otherwise.
     */
    override suspend fun getRecordConflicts(record: Record): List<RecordAction> {
        val actions = mutableListOf<RecordAction>()
        val current = System.currentTimeMillis()
        val rpvrProfile = getProfile()
        if (rpvrProfile.isFttb() && (record.recordStatus == RecordStatus.RECORDING
                ||  (record.beginTimestamp < current && record.endTimestamp > current)) ) {
            actions.add(RecordAction.STOP)
        }
        if ( (record.recordStatus == RecordStatus.SCHEDULED && record.beginTimestamp > current)
            || record.recordStatus == RecordStatus.TERMINATED) {
            actions.add(RecordAction.DELETE)
        }
        return actions
    }

    override suspend fun getStorageInfo(): RecordsExpiration {
        return RecordsExpiration()
    }

    override suspend fun removeAllRecords(): Outcome<Unit, ApiResult<RecordError>> {
        return Outcome.Success(Unit)
    }

    override suspend fun isRecordable(record: Record): Boolean {
        return true
    }
}
