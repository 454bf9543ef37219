/*
 * Exposes recording features to the UI: creating, deleting and keeping records, opening and
 * closing playback sessions, margins, storage and per-program status. Each call is delegated to a
 * RecordRepository that init fetches asynchronously, so every call may run before it exists and
 * falls back to false, an empty value or no emission. Most queries hand back a fresh
 * MutableLiveData and fill it from a background coroutine with postValue. Session results share a
 * single stream across calls. Streams come from the stream data service and channels from the
 * channel repository. getProgramRecordStatus waits for the repository through the flag that init
 * publishes.
 */
package recordui

import android.content.Context
import androidx.annotation.IdRes
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras

import app.activityhelper.AnalyticsTracker
import app.glide.StringResources
import app.model.ApiResult
import app.model.Outcome
import app.repository3.ChannelRepository
import app.account2.Gen8StreamDataService
import app.settings.Gen8SettingsProvider

import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordDetails
import com.dalrera.android.tv.record.model.RecordProgramStatus
import com.dalrera.android.tv.record.model.RecordSession
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.app.record.dto.CreateRecordDto

import upvr.UpvrRecordFactory

import java.util.Calendar

import r7.RecordRepository

import recorddto.CreateRecordRequestDto
import recorddto.DeleteRecordRequestDto
import recorddto.RecordKey

import recording.DefaultMargins
import recording.RecordAction
import recording.RecordError
import recording.RecordMarginSteps
import recording.RecordRecurrence
import recording.RecordsExpiration

import org.slf4j.LoggerFactory

import record.RecordAction as Gen8RecordAction
import record.Gen8RecordProgramStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The four dependencies come from the application's session manager through FACTORY; none of them
 * is created here.
 */
class RecordViewModel(private val upvrRecordFactory: UpvrRecordFactory,
                      private val gen8SettingsProvider: Gen8SettingsProvider,
                      private val liveChannelsDataService: ChannelRepository,
                      private val gen8StreamDataService: Gen8StreamDataService) : ViewModel() {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(RecordViewModel::class.java)

        /**
         * Requires APPLICATION_KEY in the creation extras, otherwise checkNotNull throws
         * IllegalStateException. The application must be a Gen8Application, otherwise the cast
         * throws ClassCastException. The cast to T is unchecked, so it assumes modelClass is
         * RecordViewModel.
         */
        val FACTORY = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val injector = (application as Gen8Application).sessionManager
                return RecordViewModel(
                        injector.upvrRecordFactory,
                        injector.settingsProvider,
                        injector.channelRepository,
                        injector.streamDataService) as T
            }
        }

        /**
         * Returns the same FACTORY instance as the property and provideFactory, so every path
         * builds view models the same way.
         */
        fun getFactory(): ViewModelProvider.Factory {
            return FACTORY
        }

        // Named apart on the JVM from getFactory() above, whose signature its getter would take.
        @get:JvmName("factoryProperty")
        val factory: ViewModelProvider.Factory get() = FACTORY

        fun provideFactory(): ViewModelProvider.Factory = FACTORY

        /**
         * Builds the status with true as its first argument, whereas the fallback in
         * getProgramRecordStatus builds one with false; it also passes a null status through
         * unchanged.
         */
        private fun wrapStatus(status: RecordProgramStatus?): Gen8RecordProgramStatus {
            return Gen8RecordProgramStatus(true, status)
        }
    }

    /**
     * Written once by the init coroutine and read by every method; a null result from the factory
     * leaves it null for the whole life of this view model.
     */
    private var recordRepository: RecordRepository? =
        null

    /**
     * A single stream shared by openSession and openNewSession, so observers see whichever result
     * was posted last, whether it came from opening or from closing.
     */
    private val sessionResult = MutableLiveData<Outcome<RecordSession, ApiResult<RecordError>>>()
    /**
     * Holds no value until init runs. It is then false when there is no repository, or the
     * repository's isEnabled result otherwise.
     */
    private val flag: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * recordRepository stays null until this coroutine assigns it. Every accessor treats null as
     * "recording unavailable" and falls back to false, empty or no emission.
     * getProgramRecordStatus alone waits for it, through the flag set once it is assigned.
     */
    init {
        // The flag is published before updateRecords, so observers waiting on it, such as
        // getProgramRecordStatus, are not held back by the refresh.
        viewModelScope.launch {
            recordRepository = upvrRecordFactory.getRecordRepository()
            if (recordRepository == null) {
                flag.value = false
            } else {
                withContext(Dispatchers.Main) {
                    flag.value = recordRepository!!.isEnabled()
                }
                withContext(Dispatchers.IO) {
                    recordRepository!!.updateRecords()
                }
            }
        }
    }

    fun getSessionLiveData(): LiveData<Outcome<RecordSession, ApiResult<RecordError>>> {
        return sessionResult
    }

    /**
     * Each call returns a new LiveData and starts a new IO load; it never emits if the repository
     * is still null.
     */
    fun getRecordsExpiration(): LiveData<RecordsExpiration> {
        val liveData = MutableLiveData<RecordsExpiration>()
        CoroutineScope(Dispatchers.IO).launch {
            recordRepository?.let {
                liveData.postValue(it.getStorageInfo())
            }
        }
        return liveData
    }

    @UiThread
    fun getRecordStreams(): List<RecordRecurrence> {
        // toList copies the repository's actions, so the caller's list does not change when the
        // repository's does.
        return recordRepository?.getRecordActions()?.toList() ?: emptyList()
    }

    @UiThread
    fun getSettingLiveData(@IdRes settingsId: Int): LiveData<Boolean> {
        return gen8SettingsProvider.observeSetting(settingsId)
    }

    @UiThread
    fun getFlagLiveData(): LiveData<Boolean> {
        return flag
    }

    /**
     * Nothing is posted when the repository is null or returns null, so the observer just never
     * receives a value.
     */
    fun keepRecord(record: Record)
            : LiveData<Outcome<Record, ApiResult<RecordError>>> {
        val res =
                MutableLiveData<Outcome<Record, ApiResult<RecordError>>>()
        CoroutineScope(Dispatchers.IO).launch {
            recordRepository?.keepRecord(record)?.let { res.postValue(it) }
        }
        return res
    }

    fun markDeleteProposed(record: Record) {
        viewModelScope.launch {
            recordRepository?.markDeleteProposed(record)
        }
    }

    /**
     * The old session must close before the new one opens. A Success result chains into
     * openSession, a Failure is re-wrapped and posted to sessionResult, and a null result (no
     * repository) posts nothing.
     */
    fun openNewSession(oldSession: RecordSession, record: Record) {
        CoroutineScope(Dispatchers.IO).launch {
            val closeRes = recordRepository?.closeSession(oldSession.recordingId, oldSession.sessionId)
            if (closeRes is Outcome.Success) {
                openSession(record)
            } else if (closeRes is Outcome.Failure) {
                sessionResult.postValue(Outcome.Failure(closeRes.error))
            }
        }
    }

    fun openSession(record: Record) {
        viewModelScope.launch {
            // Returns early so that no result is posted when the repository is null.
            if (recordRepository == null) return@launch
            recordRepository?.openSession(record)?.let { res ->
                sessionResult.postValue(res)
            }
        }
    }

    fun getChannelByEpgId(epgId: String): Channel? {
        return liveChannelsDataService.getChannelByEpgId(epgId)
    }

    @UiThread
    fun setDefaultEndMargin(margin: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            recordRepository?.setDefaultEndMargin(margin)
        }
    }

    @UiThread
    fun setDefaultStartMargin(margin: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            recordRepository?.setDefaultStartMargin(margin)
        }
    }

    fun stopRecord(recordingId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            recordRepository?.stopRecord(recordingId)
        }
    }

    /**
     * Emits true when the repository says the record is not recordable, and false when there is no
     * repository at all.
     */
    fun whenRecordFinishedShouldPromptDelete(
            record: Record
    ): LiveData<Boolean?> {
        return liveData {
            emit(
                    recordRepository?.let {
                        !it.isRecordable(record)
                    } ?: false
            )
        }
    }

    fun isRecordable(): Boolean {
        return recordRepository?.isSupported() ?: false
    }

    fun isRecordingAllowed(): Boolean {
        return recordRepository?.isRecordingAllowed() ?: false
    }

    @UiThread
    fun isNpvrSupported(): Boolean {
        return recordRepository?.isAutoRecordEnabled() ?: false
    }

    fun closeSession(session: RecordSession) {
        CoroutineScope(Dispatchers.IO).launch {
            recordRepository?.closeSession(session.recordingId, session.sessionId)
        }
    }

    /**
     * Mutates the caller's dto: it may fill the default margins and clamp the start, and then
     * builds the request from those values. No value is posted when the repository is null.
     */
    fun createRecord(createRecordDto: CreateRecordDto, setDefaultMargin: Boolean): LiveData<Outcome<Record, ApiResult<RecordError>>> {
        val liveData = MutableLiveData<Outcome<Record, ApiResult<RecordError>>>()
        CoroutineScope(Dispatchers.IO).launch {
            val repository = recordRepository ?: return@launch

            if (setDefaultMargin) {
                val margins = repository.getDefaultMargins()
                createRecordDto.startMargin = margins.startMargin
                createRecordDto.endMargin = margins.endMargin
            }

            // margins are in minutes
            val startDateRecMs = createRecordDto.startDateMs - createRecordDto.startMargin * 60000L
            val now = Calendar.getInstance()
            if (startDateRecMs < now.timeInMillis) {
                createRecordDto.startMargin = 0
                createRecordDto.startDateMs = now.timeInMillis
            }
            // The analytics event is sent only for NPVR repositories and only when the channel is
            // found; an empty title is sent when there is none.
            if (repository.type == RecordRepository.RecordType.NPVR) {
                val channel = liveChannelsDataService.getChannelByEpgId(createRecordDto.epgId)
                channel?.let {
                    AnalyticsTracker.logNpvrEvent(
                        "npvr_create",
                        it,
                        createRecordDto.title ?: "",
                        createRecordDto.diffusionId,
                        createRecordDto.plurimediaId
                    )
                }
            }
            // Margins go from minutes to milliseconds (5 × 60000 = 300000). The request takes the
            // end margin before the start margin.
            val toDto = CreateRecordRequestDto(
                createRecordDto.epgId,
                createRecordDto.diffusionId,
                createRecordDto.startDateMs,
                createRecordDto.endDateMs,
                createRecordDto.recurrence,
                createRecordDto.title,
                createRecordDto.endMargin * 60000L,
                createRecordDto.startMargin * 60000L,
                createRecordDto.programStartTs,
                createRecordDto.programEndTs
            )

            val recordRes = repository.createRecord(toDto)
            // Success and Failure are re-wrapped into the Record-typed outcome; any other result
            // posts nothing.
            if (recordRes is Outcome.Success) {
                liveData.postValue(Outcome.Success(recordRes.value))
            } else if (recordRes is Outcome.Failure) {
                liveData.postValue(Outcome.Failure(recordRes.error))
            }

        }
        return liveData
    }

    /**
     * Both branches send the same request; the NPVR branch also logs a delete event first. The
     * program timestamps default to 0 when not given.
     */
    fun deleteRecord(record: Record,
                     programStartTs: Long = 0L,
                     programEndTs: Long = 0L): LiveData<Outcome<Unit, ApiResult<RecordError>>> {
        val liveData = MutableLiveData<Outcome<Unit, ApiResult<RecordError>>>()

        CoroutineScope(Dispatchers.IO).launch {
            val toPost = if (recordRepository?.type == RecordRepository.RecordType.NPVR) {
                val channel = liveChannelsDataService.getChannelByEpgId(record.epgId)
                channel?.let {
                    AnalyticsTracker.logNpvrEvent(
                        "npvr_delete",
                        it,
                        record.title,
                        record.diffusionId,
                        record.plurimediaId
                    )
                }
                recordRepository?.deleteRecord(
                    DeleteRecordRequestDto(record, programStartTs, programEndTs)
                )
            } else {
                recordRepository?.deleteRecord(
                    DeleteRecordRequestDto(record, programStartTs, programEndTs)
                )
            }
            // A null result (no repository) leaves the LiveData without a value.
            toPost?.run {
                liveData.postValue(this)
            }
        }
        return liveData
    }

    /**
     * When the repository is null, the empty LiveData returned here never emits and is not swapped
     * out once the repository arrives.
     */
    fun getRecordList(): LiveData<List<Record>> {
        return recordRepository?.observeRecords()
            ?: MutableLiveData<List<Record>>()
    }

    /**
     * Falls back to the generic error string when there is no repository or when it returns no
     * label.
     */
    fun getErrorMessage(context: Context): String {
        return recordRepository?.getRecordLabel(context)
            ?: context.getString(StringResources.record_default_error)
    }

    /**
     * Every read of this property creates a new LiveData and starts a new load, so callers should
     * keep the instance they observe.
     */
    @get:UiThread
    val marginSteps: LiveData<RecordMarginSteps> get() {
        val data = MutableLiveData<RecordMarginSteps>()
        viewModelScope.launch(Dispatchers.IO) {
            recordRepository?.let {
                data.postValue(it.getRecordSettings())
            }
        }
        return data
    }


    fun getRecord(recordingId: String): LiveData<Record?> {
        return liveData {
            // Emits the first record for the id, or null when none matches or there is no
            // repository.
            emit(recordRepository?.getRecordsByIds(listOf(recordingId))?.firstOrNull())
        }
    }

    /**
     * Maps each repository action one to one onto the UI action type. GOTO_RECORD_FRAGMENT is
     * appended last, only when asked for. No value is posted when the repository is null.
     */
    fun getRecordActions(record: Record, shouldDisplayGotoRecordFragment: Boolean): LiveData<List<Gen8RecordAction>> {
        val data = MutableLiveData<List<Gen8RecordAction>>()
        viewModelScope.launch(Dispatchers.IO) {
            val repository = recordRepository ?: return@launch
            data.postValue(repository.getRecordConflicts(record).map {
                when (it) {
                    RecordAction.WATCH -> Gen8RecordAction.WATCH
                    RecordAction.UPDATE -> Gen8RecordAction.UPDATE
                    RecordAction.STOP -> Gen8RecordAction.STOP
                    RecordAction.DELETE -> Gen8RecordAction.DELETE
                    RecordAction.KEEP -> Gen8RecordAction.KEEP
                }
            }.toMutableList().also {
                if (shouldDisplayGotoRecordFragment) {
                    it.add(Gen8RecordAction.GOTO_RECORD_FRAGMENT)
                }
            })
        }
        return data
    }

    fun getMediaStream(
            record: Record,
            channel: Channel?, recordSession: RecordSession): MediaStream? {
        // Runs on the calling thread and passes the channel through as given, null included.
        return gen8StreamDataService.getRecordMediaStream(record, channel, recordSession)
    }

    @UiThread
    fun getRecordDefaultMargins(): LiveData<DefaultMargins> {
        val data = MutableLiveData<DefaultMargins>()
        // Emits nothing while the repository is null.
        viewModelScope.launch(Dispatchers.IO) {
            recordRepository?.run {
                data.postValue(getDefaultMargins())
            }
        }
        return data
    }

    fun getRecordDetails(record: Record): LiveData<Outcome<RecordDetails, ApiResult<RecordError>>> {
        val data = MutableLiveData<Outcome<RecordDetails, ApiResult<RecordError>>>()
        // The details outcome is posted as the repository returns it; nothing is posted when there
        // is no repository.
        CoroutineScope(Dispatchers.IO).launch {
            recordRepository?.run {
                data.postValue(getRecordDetails(record))
            }
        }
        return data
    }

    fun getRecordStream(record: Record, recordSession: RecordSession): MultiDrmMediaStream? {
        // The channel is looked up by the record's EPG id and may be null when it is not found.
        val channel = getChannelByEpgId(record.epgId)
        return gen8StreamDataService.getRecordMultiDrmStream(record, channel, recordSession)
    }

    /**
     * The return inside let leaves the whole function, so a present repository yields its mapped
     * status directly. Otherwise switchMap waits for the flag: while the flag holds no value
     * nothing is emitted. Once it is set, this method is called again and reads the repository
     * afresh, or the method emits a status built with false if the repository is still missing.
     */
    @UiThread
    fun getProgramRecordStatus(channelEpgId: String, programStartTs: Long, programEndTs: Long, diffusionId: String?): LiveData<Gen8RecordProgramStatus> {
        return recordRepository?.let {
            return it.getProgramRecordStatus(RecordKey(diffusionId, channelEpgId, programStartTs, programEndTs)).map { status: RecordProgramStatus? ->
                wrapStatus(status)
            }
        } ?: flag.switchMap {
            // Asked before init has its repository (the box recorder is chosen once the recorder's
            // profile has come from its service): the status comes once init publishes the flag.
            recordRepository?.let { getProgramRecordStatus(channelEpgId, programStartTs, programEndTs, diffusionId) }
                ?: MutableLiveData(Gen8RecordProgramStatus(false))
        }
    }
}
