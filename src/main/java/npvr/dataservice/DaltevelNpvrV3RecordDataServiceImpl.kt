/*
 * Implements the NPVR record data service on top of a web-service provider built from the config,
 * turning each provider Outcome into the app's record models and turning thrown exceptions into
 * logged AppError failures. Create, delete, stop and edit call fetchRecords when they succeed.
 * fetchRecords rewrites the stored record entities, updates the program status map and launches a
 * quota refresh whose result is posted to resourceLiveData. Create and delete mark the affected
 * program keys as pending before the request and clear them afterwards, whatever the outcome.
 * Server settings are cached as JSON in record settings with a last-update timestamp and fetched
 * again once stale; margin steps, default margins and storage info all read through that cache.
 */
package npvr.dataservice

import android.content.Context
import androidx.lifecycle.LiveData
import app.model.ApiResult
import app.model.Outcome
import app.recording.model.RecordSettingEntity
import app.recording.model.RecordLocalDataEntity
import app.settings4.SettingsDto
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordDetails
import com.dalrera.android.tv.record.model.RecordSession
import com.dalrera.android.tv.record.model.RecordStream
import com.google.gson.Gson
import recorddto.ChannelRightsDto
import recorddto.CreateRecordRequestDto
import recorddto.DeleteRecordRequestDto
import recorddto.RecordKey
import recorddto.UpdateRecordRequestDto
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import recording.DefaultMargins
import recording.RecordAction
import recording.RecordError
import recording.RecordMarginSteps
import recording.RecordQuota
import recording.RecordRecurrence
import recording.RecordStatus
import recording.RecordsExpiration
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import r7.AbstractRecordDataService
import r7.RecordRepository
import resources.R
import y7.NpvrV3RecordWsProvider

internal class DaltevelNpvrV3RecordDataServiceImpl(
    context: Context,
    config: DaltevelNpvrRecordDataServiceConfig,
    private val npvrCallback: DaltevelNpvrRecordDataService
) : AbstractRecordDataService(context, callback = npvrCallback) {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(DaltevelNpvrV3RecordDataServiceImpl::class.java)
    }

    /**
     * The callback passed to the constructor also serves as the error sink for this class and for
     * the provider.
     */
    private val errorLogger get() = npvrCallback

    /**
     * Built once at construction from the config and the error sink; every remote call in this
     * class goes through this instance.
     */
    private val dataSource: NpvrV3RecordWsProvider =
        NpvrV3RecordWsProvider(config, errorLogger)

    /**
     * Read only by isSupported.
     */
    private var settingsLoaded: Boolean = false
    /**
     * Read only by isEnabled.
     */
    private var cacheValid: Boolean = false
    /**
     * Fixed at true and returned by isRecordingAllowed.
     */
    private val marginsEditable: Boolean = true
    /**
     * Fixed at true and returned by isAutoRecordEnabled.
     */
    private val deletable: Boolean = true

    private suspend fun refreshSettingsCache() {
        val settingsOutcome = getSettingsDtoFromWs()
        // On failure the method returns without writing anything, so the previous cached JSON and
        // timestamp stay in place and getSettings keeps using them.
        val settings: SettingsDto = when (settingsOutcome) {
            is Outcome.Success -> settingsOutcome.value
            else -> return
        }
        saveSettings(settings)
    }

    private suspend fun saveSettings(settings: SettingsDto) {
        // The settings are stored as one JSON string under a single key and parsed back with Gson
        // in getSettings.
        val serializedSettings: String = Gson().toJson(settings)
        insertRecordSetting(RecordSettingEntity("npvr_settings", serializedSettings))
        // The timestamp is written after the JSON, so it only advances once fresh settings have
        // been stored.
        val currentTimestamp: String = System.currentTimeMillis().toString()
        insertRecordSetting(RecordSettingEntity("npvr_settings_last_update", currentTimestamp))
    }

    private suspend fun getSettings(): SettingsDto {
        // With no stored timestamp the age is measured from 0, which gives a huge hour count and
        // forces a refresh on first use.
        val lastUpdateTimestamp: Long = getSettingValue("npvr_settings_last_update")?.toLong() ?: 0L
        val currentTimestamp: Long = System.currentTimeMillis()
        // Integer division truncates to whole hours. For example, 24.5 hours of age gives 24 and
        // no refresh, while 25 hours gives 25 and triggers one.
        val timeSinceLastUpdate: Long = (currentTimestamp - lastUpdateTimestamp) / 3600000
        // cached settings older than 24 hours are fetched again
        if (timeSinceLastUpdate > 24) refreshSettingsCache()
        return try {
            val settingsString: String? = getSettingValue("npvr_settings")
            val settings: SettingsDto? = if (settingsString != null) {
                Gson().fromJson(settingsString, SettingsDto::class.java)
            } else {
                null
            }
            // A missing or null-parsing entry falls back to the built-in defaults, so callers
            // always receive a usable SettingsDto.
            settings ?: SettingsDto.defaults()
        } catch (exception: Exception) {
            errorLogger.logError(exception)
            SettingsDto.defaults()
        }
    }

    /**
     * Maps the web service DTO to SettingsDto. Both failure outcomes and thrown exceptions
     * come back as Outcome.Failure.
     */
    private suspend fun getSettingsDtoFromWs(): Outcome<SettingsDto, ApiResult<RecordError>> {
        return try {
            val settingsOutcome = dataSource.getSettings()
            val result: Outcome<SettingsDto, ApiResult<RecordError>> = when (settingsOutcome) {
                is Outcome.Success -> {
                    val settingsDto = settingsOutcome.value
                    // Only these five fields are copied into the returned SettingsDto.
                    val settings = SettingsDto(
                        recordingsKeepDays = settingsDto.recordingsKeepDays,
                        maxBeginMarginMinutes = settingsDto.maxBeginMarginMinutes,
                        maxEndMarginMinutes = settingsDto.maxEndMarginMinutes,
                        defaultBeginMarginMinutes = settingsDto.defaultBeginMarginMinutes,
                        defaultEndMarginMinutes = settingsDto.defaultEndMarginMinutes
                    )
                    Outcome.Success(settings)
                }
                is Outcome.Failure -> Outcome.Failure(settingsOutcome.error)
            }
            result
        } catch (exception: Exception) {
            errorLogger.logError(exception)
            Outcome.Failure(
                ApiResult.AppError(
                    RecordError.MessageRecordError("error while getting settings"),
                    exception
                )
            )
        }
    }

    private suspend fun deleteRecordsById(
        recordingIds: List<String>,
        pendingProgramDtoList: List<RecordKey>?
    ): Outcome<Unit, ApiResult<RecordError>> {
        val deletionOutcome: Outcome<Unit, ApiResult<RecordError>> = try {
            // Exactly one id uses the single-delete call. Any other count, including an empty
            // list, goes to the batch call.
            if (recordingIds.size != 1) {
                dataSource.deleteRecordings(recordingIds)
            } else {
                dataSource.deleteRecording(recordingIds.first())
            }
        } catch (exception: Exception) {
            errorLogger.logError(exception)
            Outcome.Failure(
                ApiResult.AppError(
                    RecordError.MessageRecordError("an error occurred while deleting records"),
                    exception
                )
            )
        }

        return try {
            // Pending keys are cleared on both success and failure. On success the records are
            // refetched first, so the store is updated before the pending state is lifted.
            val finalResult: Outcome<Unit, ApiResult<RecordError>> = when (deletionOutcome) {
                is Outcome.Success -> {
                    fetchRecords()
                    if (pendingProgramDtoList != null) {
                        for (programDto in pendingProgramDtoList) {
                            removeRecordFromPending(programDto)
                        }
                    }
                    Outcome.Success(Unit)
                }
                is Outcome.Failure -> {
                    if (pendingProgramDtoList != null) {
                        for (programDto in pendingProgramDtoList) {
                            removeRecordFromPending(programDto)
                        }
                    }
                    Outcome.Failure(deletionOutcome.error)
                }
            }
            finalResult
        } catch (exception: Exception) {
            errorLogger.logError(exception)
            Outcome.Failure(
                ApiResult.AppError(
                    RecordError.MessageRecordError("an error occurred while deleting records"),
                    exception
                )
            )
        }
    }

    override suspend fun markDeleteProposed(record: Record) {
        // the local flag is written even if the caller gets cancelled
        withContext(NonCancellable) { markDeleteProposedInLocalData(record) }
    }

    override suspend fun deleteRecords(
        deleteRecordRequestDtoList: List<DeleteRecordRequestDto>
    ): Outcome<Unit, ApiResult<RecordError>> {
        // Each request's program key is marked pending before any network call and collected here,
        // so deleteRecordsById can clear the same keys afterwards.
        val pendingProgramDtoList = mutableListOf<RecordKey>()

        for (deleteRecordRequestDto in deleteRecordRequestDtoList) {
            val programDto = RecordKey(
                diffusionId = deleteRecordRequestDto.record.diffusionId,
                channelEpgId = deleteRecordRequestDto.record.epgId,
                programStartTs = deleteRecordRequestDto.programStartTs,
                programEndTs = deleteRecordRequestDto.programEndTs
            )
            markRecordProgramStatusAsPending(programDto)
            pendingProgramDtoList.add(programDto)
        }

        // The ids are collected in request order; deleteRecordsById decides between the single and
        // batch endpoints from how many there are.
        val recordingIds = deleteRecordRequestDtoList.map { it.record.recordingId }

        return deleteRecordsById(recordingIds, pendingProgramDtoList)
    }

    override suspend fun openSession(record: Record): Outcome<RecordSession, ApiResult<RecordError>> {
        return try {
            val streamsOutcome = dataSource.getRecordingStreams(record.recordingId)
            val result: Outcome<RecordSession, ApiResult<RecordError>> = when (streamsOutcome) {
                is Outcome.Success -> {
                    val streams = streamsOutcome.value.streams

                    // This return leaves the whole function, skipping the when result, so an empty
                    // stream list is reported as a failure and not as an empty session.
                    if (streams.isEmpty()) {
                        return Outcome.Failure(
                            ApiResult.AppError(
                                RecordError.MessageRecordError("No npvr streams")
                            )
                        )
                    }

                    // The broadcast window excludes the record's margins. For example, a begin
                    // timestamp of 1,000,000 ms with a begin margin of 300,000 ms gives a
                    // broadcast begin of 1,300,000 ms.
                    val recordStreams = streams.map { stream ->
                        RecordStream(
                            format = stream.format,
                            url = stream.url,
                            drm = stream.drm,
                            broadcastBeginTimestamp = record.beginTimestamp + record.beginMargin,
                            broadcastEndTimestamp = record.endTimestamp - record.endMargin,
                            streamBeginTimestamp = stream.streamBeginTimestamp,
                            streamEndTimestamp = stream.streamEndTimestamp
                        )
                    }
                    // No session id is assigned here; the session carries only the recording id
                    // and the mapped streams.
                    Outcome.Success(
                        RecordSession(
                            recordingId = record.recordingId,
                            sessionId = null,
                            recordStreams = recordStreams
                        )
                    )
                }
                is Outcome.Failure -> Outcome.Failure(streamsOutcome.error)
            }
            result
        } catch (exception: Exception) {
            errorLogger.logError(exception)
            Outcome.Failure(
                ApiResult.AppError(
                    RecordError.MessageRecordError("error while retrieving npvr streams"),
                    exception
                )
            )
        }
    }

    fun updateQuota() {
        // Runs asynchronously in the inherited scope and does not wait, so callers such as
        // fetchRecords and observeRecordEvents return before the quota arrives.
        scope.launch {
            val result: Outcome<RecordQuota, ApiResult<RecordError>> = try {
                val quotaOutcome = dataSource.getQuota()
                when (quotaOutcome) {
                    is Outcome.Success -> {
                        val quotaDto = quotaOutcome.value
                        // The total is used plus available, in minutes. For example, 120 used and
                        // 480 available gives a total of 600, with 480 remaining.
                        Outcome.Success(
                            RecordQuota(
                                RecordQuota.QuotaUnit.MINUTES,
                                quotaDto.usedCapacity + quotaDto.availableCapacity,
                                quotaDto.availableCapacity
                            )
                        )
                    }
                    is Outcome.Failure -> Outcome.Failure(quotaOutcome.error)
                }
            } catch (exception: Exception) {
                errorLogger.logError(exception)
                Outcome.Failure(
                    ApiResult.AppError(
                        RecordError.MessageRecordError("an error occurred while retrieving quotas"),
                        exception
                    )
                )
            }
            // postValue is used so the result can be published from a coroutine that is not on the
            // main thread; observers get both success and failure outcomes.
            resourceLiveData.postValue(result)
        }
    }

    override fun getRecordActions(): Array<RecordRecurrence> = emptyArray()

    override fun getRecordLabel(context: Context): String {
        return context.getString(R.string.npvr_default_error_message)
    }

    override fun computeRecordPlayable(
        recordPlayable: Boolean,
        recordStatus: RecordStatus,
        recordBeginTimestamp: Long,
        recordEndTimestamp: Long
    ): Boolean {
        // Adding this negative buffer to the current time places the threshold one minute in the
        // past.
        val endBuffer: Long = -60000
        val currentTimestamp: Long = System.currentTimeMillis()
        // An already playable record stays playable. Otherwise a recording record becomes playable
        // one minute after it begins, and a terminated one one minute after it ends. For example,
        // a recording that began at t=0 is not playable at t=30 s but is at t=60 s.
        return recordPlayable
                || (recordStatus == RecordStatus.RECORDING && recordBeginTimestamp <= currentTimestamp + endBuffer)
                || (recordStatus == RecordStatus.TERMINATED && recordEndTimestamp <= currentTimestamp + endBuffer)
    }

    override suspend fun getRecordDetails(record: Record): Outcome<RecordDetails, ApiResult<RecordError>> {
        // A record without a diffusion id fails right away, with no network call.
        val diffusionId = record.diffusionId ?: return Outcome.Failure(
            ApiResult.AppError(
                RecordError.MessageRecordError("an error occurred while retrieving npvr record details : no diffusion id")
            )
        )
        return try {
            val broadcastOutcome = dataSource.getBroadcast(diffusionId)
            val result: Outcome<RecordDetails, ApiResult<RecordError>> = when (broadcastOutcome) {
                is Outcome.Success -> {
                    val broadcastDto = broadcastOutcome.value
                    Outcome.Success(broadcastDto.toRecordDetails())
                }
                is Outcome.Failure -> Outcome.Failure(broadcastOutcome.error)
            }
            result
        } catch (exception: Exception) {
            errorLogger.logError(exception)
            Outcome.Failure(
                ApiResult.AppError(
                    RecordError.MessageRecordError("an error occurred while retrieving npvr record details"),
                    exception
                )
            )
        }
    }

    override suspend fun setDefaultStartMargin(defaultStartMargin: Int) {
        // Stored as text under its own key; getDefaultMargins reads it back with toInt and prefers
        // it over the server default.
        val setting = RecordSettingEntity("npvr_default_start_margin", defaultStartMargin.toString())
        insertRecordSetting(setting)
    }

    override suspend fun setDefaultEndMargin(defaultEndMargin: Int) {
        val setting = RecordSettingEntity("npvr_default_end_margin", defaultEndMargin.toString())
        insertRecordSetting(setting)
    }

    override val type: RecordRepository.RecordType get() = RecordRepository.RecordType.NPVR

    override suspend fun createRecord(
        createRecordRequestDto: CreateRecordRequestDto
    ): Outcome<Record, ApiResult<RecordError>> {
        // The end of the program key is taken from the request's endTimestamp field.
        val programDto = RecordKey(
            diffusionId = createRecordRequestDto.diffusionId,
            channelEpgId = createRecordRequestDto.epgId,
            programStartTs = createRecordRequestDto.programStartTs,
            programEndTs = createRecordRequestDto.endTimestamp
        )
        // The program is marked pending before the request is sent. Each branch below, including
        // the exception path, removes it again so the key never stays pending.
        markRecordProgramStatusAsPending(programDto)

        return try {
            val creationOutcome = dataSource.createRecording(createRecordRequestDto)
            val result: Outcome<Record, ApiResult<RecordError>> = when (creationOutcome) {
                is Outcome.Success -> {
                    // The records are refetched before the pending mark is cleared, and the
                    // returned Record is mapped from the creation response rather than from the
                    // refetched data.
                    fetchRecords()
                    removeRecordFromPending(programDto)
                    Outcome.Success(creationOutcome.value.toRecord())
                }
                is Outcome.Failure -> {
                    removeRecordFromPending(programDto)
                    Outcome.Failure(creationOutcome.error)
                }
            }
            result
        } catch (exception: Exception) {
            errorLogger.logError(exception)
            removeRecordFromPending(programDto)
            Outcome.Failure(
                ApiResult.AppError(
                    RecordError.MessageRecordError("an error occurred while creating npvr record"),
                    exception
                )
            )
        }
    }

    override fun isSupported(): Boolean = settingsLoaded

    override suspend fun stopRecord(
        recordingId: String
    ): Outcome<Unit, ApiResult<RecordError>> {
        return try {
            val stopOutcome = dataSource.stopRecording(recordingId)
            val result: Outcome<Unit, ApiResult<RecordError>> = when (stopOutcome) {
                is Outcome.Success -> {
                    // Only success triggers a refetch; a failure leaves local records unchanged.
                    fetchRecords()
                    Outcome.Success(Unit)
                }
                is Outcome.Failure -> Outcome.Failure(stopOutcome.error)
            }
            result
        } catch (exception: Exception) {
            errorLogger.logError(exception)
            Outcome.Failure(
                ApiResult.AppError(
                    RecordError.MessageRecordError("an error occurred while stopping npvr record"),
                    exception
                )
            )
        }
    }

    override suspend fun getRecordConflicts(record: Record): List<RecordAction> {
        val actions = mutableListOf<RecordAction>()
        // All time checks below compare against this single snapshot of the clock.
        val currentTimestamp: Long = System.currentTimeMillis()

        // Actions are appended in a fixed order: WATCH, UPDATE, STOP, DELETE, KEEP. For example, a
        // scheduled record that has not started yields UPDATE then DELETE.
        if (record.isPlayable) {
            actions.add(RecordAction.WATCH)
        }

        if ((record.recordStatus == RecordStatus.SCHEDULED) && (record.beginTimestamp > currentTimestamp)) {
            actions.add(RecordAction.UPDATE)
        }

        // STOP is offered for a RECORDING status, or whenever the current time lies strictly
        // inside the begin and end timestamps, whatever the status.
        if ((record.recordStatus == RecordStatus.RECORDING)
            || (record.beginTimestamp < currentTimestamp && record.endTimestamp > currentTimestamp)
        ) {
            actions.add(RecordAction.STOP)
        }

        // DELETE is added for every record.
        actions.add(RecordAction.DELETE)

        // KEEP needs an expiration timestamp plus either a TERMINATED status or an end time
        // already in the past.
        if ((record.recordStatus == RecordStatus.TERMINATED || record.endTimestamp < currentTimestamp)
            && (record.expireTimestamp != null)
        ) {
            actions.add(RecordAction.KEEP)
        }

        return actions
    }

    override suspend fun getStorageInfo(): RecordsExpiration {
        val settings: SettingsDto = getSettings()

        // An exception from the approval call is logged and treated like a refusal.
        val approvalOutcome = try {
            dataSource.getApproval("recordingsExpiration")
        } catch (exception: Exception) {
            errorLogger.logError(exception)
            Outcome.Success(false)
        }

        // A failure outcome and an exception both lead to false; only a successful true counts as
        // approved.
        val isApproved = (approvalOutcome as? Outcome.Success)?.value ?: false
        return RecordsExpiration(isApproved, settings.recordingsKeepDays)
    }

    override suspend fun isRecordable(record: Record): Boolean {
        val existingSetting: RecordLocalDataEntity? = getRecordLocalData(record)
        // Returns true only when local data exists for the record and its wasDeleteProposed flag
        // is set; no local data gives false.
        return existingSetting != null && existingSetting.wasDeleteProposed
    }

    override fun isEnabled(): Boolean = cacheValid
    override suspend fun isSyncing(): Boolean = npvrCallback.isNpvr()
    override fun hasChannelRights(channelRightsDto: ChannelRightsDto): Boolean = channelRightsDto.isNpvr

    override suspend fun deleteRecord(
        deleteRecordRequestDto: DeleteRecordRequestDto
    ): Outcome<Unit, ApiResult<RecordError>> {
        // A single delete reuses the batch path, so the record's program key is marked pending and
        // then cleared in the same way.
        val requestList = listOf(deleteRecordRequestDto)
        return deleteRecords(requestList)
    }

    override suspend fun keepRecord(record: Record): Outcome<Record, ApiResult<RecordError>> {
        return try {
            val keepOutcome = dataSource.keepRecording(record.recordingId)
            val result: Outcome<Record, ApiResult<RecordError>> = when (keepOutcome) {
                is Outcome.Success -> {
                    // The local store is updated from the keep response directly, without a full
                    // refetch.
                    insertRecordEntity(keepOutcome.value.toRecordingInfo())
                    Outcome.Success(keepOutcome.value.toRecord())
                }
                is Outcome.Failure -> Outcome.Failure(keepOutcome.error)
            }
            result
        } catch (exception: Exception) {
            errorLogger.logError(exception)
            Outcome.Failure(
                ApiResult.AppError(
                    RecordError.MessageRecordError("an error occurred while keeping npvr record"),
                    exception
                )
            )
        }
    }

    override suspend fun getRecordSettings(): RecordMarginSteps {
        val settings: SettingsDto = getSettings()
        // Margin choices are offered in 5-minute steps from 0 up to the server maximum. For
        // example, a maximum of 17 gives 0, 5, 10, 15, and a maximum of 0 gives just 0.
        val marginStepInterval: Int = 5
        val beforeMarginSteps =
            (0..settings.maxBeginMarginMinutes step marginStepInterval).toList()
        val afterMarginSteps =
            (0..settings.maxEndMarginMinutes step marginStepInterval).toList()
        return RecordMarginSteps(beforeMarginSteps, afterMarginSteps)
    }

    override suspend fun editRecord(
        updateRecordRequestDto: UpdateRecordRequestDto
    ): Outcome<Record, ApiResult<RecordError>> {
        return try {
            val updateOutcome = dataSource.updateRecording(updateRecordRequestDto)
            val result: Outcome<Record, ApiResult<RecordError>> = when (updateOutcome) {
                is Outcome.Success -> {
                    fetchRecords()
                    Outcome.Success(updateOutcome.value.toRecord())
                }
                is Outcome.Failure -> Outcome.Failure(updateOutcome.error)
            }
            result
        } catch (exception: Exception) {
            errorLogger.logError(exception)
            Outcome.Failure(
                ApiResult.AppError(
                    RecordError.MessageRecordError("an error occurred while updating npvr record"),
                    exception
                )
            )
        }
    }

    override fun isRecordingAllowed(): Boolean = marginsEditable

    override fun isAutoRecordEnabled(): Boolean = deletable

    override suspend fun getDefaultMargins(): DefaultMargins {
        val settings: SettingsDto = getSettings()
        // A stored user choice overrides the server default for each margin separately.
        val startMargin: Int = getSettingValue("npvr_default_start_margin")?.toInt()
            ?: settings.defaultBeginMarginMinutes
        val endMargin: Int = getSettingValue("npvr_default_end_margin")?.toInt()
            ?: settings.defaultEndMarginMinutes
        return DefaultMargins(startMargin, endMargin)
    }

    override suspend fun removeAllRecords(): Outcome<Unit, ApiResult<RecordError>> {
        // No local records are touched here. This call is not inside a try block, so an exception
        // from the provider reaches the caller.
        return dataSource.setApproval("recordingsExpiration")
    }

    override suspend fun fetchRecords() {
        // Nothing is fetched unless the callback reports NPVR.
        if (!isSyncing()) return

        try {
            val recordingsOutcome = dataSource.getAllRecordings()
            // A failed fetch returns silently, leaving the stored records and lastUpdateTimestamp
            // unchanged.
            if (recordingsOutcome !is Outcome.Success) return

            val recordingIds =
                recordingsOutcome.value.items.map { recordingDto -> recordingDto.toRecordingInfo() }

            // The base class rewrites the stored record entities and then deletes by the same
            // list. The timestamp is recorded only after both steps complete, and the program
            // status map is rebuilt only after that.
            super.deleteAndInsertRecordEntities(recordingIds)
            super.deleteRecordEntitiesById(recordingIds)
            lastUpdateTimestamp = System.currentTimeMillis()
            super.updateRecordProgramStatusMap()
            // The quota refresh is launched asynchronously after the status map update and is not
            // awaited.
            updateQuota()
        } catch (exception: Exception) {
            errorLogger.logError(exception)
        }
    }

    override fun observeRecordEvents(): LiveData<Outcome<RecordQuota, ApiResult<RecordError>>> {
        // A quota refresh is started on every call, so each new observer also triggers a fresh
        // post to the shared LiveData.
        updateQuota()
        return resourceLiveData
    }
}
