package r7

import android.content.Context
import androidx.lifecycle.LiveData
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordDetails
import com.dalrera.android.tv.record.model.RecordProgramStatus
import com.dalrera.android.tv.record.model.RecordSession
import app.model.ApiResult
import app.model.Outcome
import recorddto.ChannelRightsDto
import recorddto.CreateRecordRequestDto
import recorddto.DeleteRecordRequestDto
import recorddto.RecordKey
import recorddto.UpdateRecordRequestDto
import recording.DefaultMargins
import recording.RecordAction
import recording.RecordError
import recording.RecordMarginSteps
import recording.RecordQuota
import recording.RecordRecurrence
import recording.RecordsExpiration

/**
 * Entry point to the recording features.
 */
interface RecordRepository {
    /**
     * The two recording kinds a repository can serve. Each implementation reports its own kind
     * through [type].
     */
    enum class RecordType {
        /**
         * Callers that use a when expression over these values must cover both, so adding a
         * constant breaks those callers until they handle it.
         */
        NPVR, RPVR
    }

    /**
     * Reset the recording state.
     */
    suspend fun reset()

    /**
     * Get the available [RecordRecurrence] values.
     */
    fun getRecordActions(): Array<RecordRecurrence>

    /**
     * Get record label to show in user interface.
     */
    fun getRecordLabel(context: Context): String

    /**
     * Observe record events.
     */
    fun observeRecordEvents(): LiveData<Outcome<RecordQuota, ApiResult<RecordError>>>

    /**
     * @param record
     * @return [RecordAction] list for [Record]
     */
    suspend fun getRecordConflicts(record: Record): List<RecordAction>

    /**
     * @param programDto [RecordKey] to get status for
     * @return Observable [LiveData] of related status for the [RecordKey]
     */
    fun getProgramRecordStatus(programDto: RecordKey): LiveData<RecordProgramStatus>

    /**
     * Obtain [DefaultMargins].
     */
    suspend fun getDefaultMargins(): DefaultMargins

    /**
     * Obtain [RecordMarginSteps].
     */
    suspend fun getRecordSettings(): RecordMarginSteps

    /**
     * Obtain storage information as [RecordsExpiration].
     */
    suspend fun getStorageInfo(): RecordsExpiration

    /**
     * Determine if recording is allowed by the given channel rights.
     *
     * @return [Boolean]
     */
    fun hasChannelRights(channelRightsDto: ChannelRightsDto): Boolean

    /**
     * Determine if the deletion of [record] was already proposed to the user.
     *
     * @param record to check
     * @return boolean
     */
    suspend fun isRecordable(record: Record): Boolean

    /**
     * Determine if the record module is used, i.e. if this recorder serves the current user.
     */
    suspend fun isSyncing(): Boolean

    /**
     * Determine if recording is supported.
     */
    fun isSupported(): Boolean

    /**
     * Determine if recording is enabled.
     *
     * @return [Boolean].
     */
    fun isEnabled(): Boolean

    /**
     * Set default start margin of records.
     *
     * @param defaultStartMargin default start margin.
     */
    suspend fun setDefaultStartMargin(defaultStartMargin: Int)

    /**
     * Set default end margin of records.
     *
     * @param defaultEndMargin default end margin.
     */
    suspend fun setDefaultEndMargin(defaultEndMargin: Int)

    /**
     * Get session for record.
     *
     * @param record [Record] to get session for
     * @return [Outcome] of [RecordSession] if success
     */
    suspend fun openSession(record: Record): Outcome<RecordSession, ApiResult<RecordError>>

    /**
     * Get [RecordDetails] of a record.
     *
     * @param record [Record] to get details for
     * @return [Outcome] of [RecordDetails] if success
     */
    suspend fun getRecordDetails(record: Record): Outcome<RecordDetails, ApiResult<RecordError>>

    /**
     * Create a record.
     *
     * @param createRecordRequestDto [CreateRecordRequestDto] to create record with
     * @return [Outcome] of [Record] if success
     */
    suspend fun createRecord(createRecordRequestDto: CreateRecordRequestDto): Outcome<Record, ApiResult<RecordError>>

    /**
     * Edit a record.
     *
     * @param updateRecordRequestDto [UpdateRecordRequestDto] to edit record with
     * @return [Outcome] of [Record] if success
     *
     * @see [createRecord]
     */
    suspend fun editRecord(updateRecordRequestDto: UpdateRecordRequestDto): Outcome<Record, ApiResult<RecordError>>

    /**
     * Close a record session.
     *
     * @param recordingId id of [Record]
     * @param sessionId id of the session
     * @return [Outcome] of [Unit] if success
     */
    suspend fun closeSession(recordingId: String, sessionId: String?): Outcome<Unit, ApiResult<RecordError>>

    /**
     * Delete several records.
     *
     * @param deleteRecordRequestDtoList
     * @return [Outcome] of [Unit] if success
     */
    suspend fun deleteRecords(deleteRecordRequestDtoList: List<DeleteRecordRequestDto>): Outcome<Unit, ApiResult<RecordError>>

    /**
     * Remove all records.
     *
     * @return [Outcome] of [Unit] if success
     */
    suspend fun removeAllRecords(): Outcome<Unit, ApiResult<RecordError>>

    /**
     * Delete a record.
     *
     * @param deleteRecordRequestDto [DeleteRecordRequestDto] of the record to delete
     * @return [Outcome] of [Unit] if success
     */
    suspend fun deleteRecord(deleteRecordRequestDto: DeleteRecordRequestDto): Outcome<Unit, ApiResult<RecordError>>

    /**
     * Stops an ongoing record, known by its recording id alone. An Outcome of Unit means success,
     * and a failure arrives as an ApiResult of RecordError inside the same Outcome.
     */
    suspend fun stopRecord(recordingId: String): Outcome<Unit, ApiResult<RecordError>>

    /**
     * Keep a record past the expiration window.
     *
     * @param record
     * @return [Outcome] of [Record] if success
     */
    suspend fun keepRecord(record: Record): Outcome<Record, ApiResult<RecordError>>

    /**
     * Update records.
     *
     * @param forceUpdate by default false.
     */
    suspend fun updateRecords(forceUpdate: Boolean = false)

    /**
     * Observe all records.
     */
    fun observeRecords(): LiveData<List<Record>>

    /**
     * Determine if recording is allowed.
     *
     * @return [Boolean].
     */
    fun isRecordingAllowed(): Boolean

    /**
     * Get records by ids.
     *
     * @param recordingIds
     * @return list of records matching ids.
     */
    suspend fun getRecordsByIds(recordingIds: List<String>): List<Record>?

    /**
     * Determine if auto record is enabled.
     *
     * @return [Boolean].
     */
    fun isAutoRecordEnabled(): Boolean
    /**
     * Read-only for callers. The interface gives no default, so every implementation must supply
     * it. Callers read it to tell which [RecordType] they are dealing with.
     */
    val type: RecordType

    /**
     * Notes that the deletion of [record] was proposed to the user. Unlike the other record
     * operations, this returns no [Outcome]. Being suspend, it can only be called from a
     * coroutine or another suspend function.
     */
    suspend fun markDeleteProposed(record: Record)
}
