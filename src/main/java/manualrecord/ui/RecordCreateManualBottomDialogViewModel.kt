/*
 * Backs a bottom dialog for creating recordings by hand. On construction it loads a record
 * repository off the main thread and publishes that repository's recurrence choices. Every other
 * method reads the loaded repository, so calls made before the load finishes see null and their
 * LiveData never emits. createRecord adjusts margins and start time, logs an analytics event for
 * one repository type, builds a request and posts the outcome. Conflict actions, storage
 * expiration and the error label come from the same repository.
 */
package manualrecord.ui

import android.content.Context
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.account2.NotificationHolder
import app.activityhelper.AnalyticsTracker
import app.glide.StringResources
import org.slf4j.LoggerFactory
import app.model.ApiResult
import app.model.Outcome
import r7.RecordRepository
import recorddto.CreateRecordRequestDto
import recording.DefaultMargins
import recording.RecordAction as RecordActionType
import recording.RecordError
import recording.RecordRecurrence
import recording.RecordsExpiration
import record.RecordAction
import app.repository3.ChannelRepository
import upvr.UpvrRecordFactory
import com.dalrera.android.tv.record.model.Record
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.app.record.dto.CreateRecordDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import notification.NotificationBuilder
import java.util.Calendar

class RecordCreateManualBottomDialogViewModel(
    private val recordFactory: UpvrRecordFactory,
    private val liveChannelsService: ChannelRepository,
    private val notificationService: NotificationHolder
) :
    ViewModel() {

    /**
     * Null until the init coroutine assigns it; each method wraps its work in ?.let, so nothing
     * happens while it is still null.
     */
    private var recordDraft: RecordRepository? = null
    /**
     * Filled once by the init coroutine and handed out read-only through getRecordChoices.
     */
    private var recordChoices = MutableLiveData<List<RecordRecurrence>>()

    companion object {
        private val logger = LoggerFactory.getLogger(RecordCreateManualBottomDialogViewModel::class.java)

        // Takes the Application from CreationExtras and casts it to Gen8Application to reach the
        // session manager that supplies all three dependencies; a missing APPLICATION_KEY throws
        // IllegalStateException, and another application type fails the cast.
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T {
                val application = extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]
                    ?: throw IllegalStateException("Required value was null.")
                val injector = (application as Gen8Application).getSessionManager()
                return RecordCreateManualBottomDialogViewModel(
                    injector.upvrRecordFactory,
                    injector.channelRepository,
                    injector.notificationHolder
                ) as T
            }
        }
    }

    init {
        // Runs on Dispatchers.Default, hence postValue instead of setValue.
        viewModelScope.launch(Dispatchers.Default) {
            recordDraft = recordFactory.getRecordRepository()
            recordDraft?.let {
                val choices = it.getRecordActions().toList()
                recordChoices.postValue(choices)
            }
        }
    }

    fun createRecord(
        createRecordDto: CreateRecordDto,
        defaultMargins: Boolean,
    ): LiveData<Outcome<Record, ApiResult<RecordError>>> {
        val recordLiveData = MutableLiveData<Outcome<Record, ApiResult<RecordError>>>()

        // Launched on its own CoroutineScope rather than viewModelScope, so clearing the ViewModel
        // does not cancel it.
        CoroutineScope(Dispatchers.Default).launch {
            recordDraft?.let {
                // When requested, the repository's default margins replace the ones in
                // createRecordDto; the caller's object is changed in place.
                if (defaultMargins) {
                    val defaultMargins: DefaultMargins = it.getDefaultMargins()
                    createRecordDto.startMargin = defaultMargins.startMargin
                    createRecordDto.endMargin = defaultMargins.endMargin
                }

                //Maximum record margin is the time until program begins
                //If scheduled record starts in 8 minutes, maximum margin is 8 minutes instead of nominal.
                val calendarNow = Calendar.getInstance()
                // Margins are minutes and 60000 turns them into milliseconds. Example: with a
                // start 8 minutes from now and a 10 minute margin, start minus 10 minutes is
                // before now. The margin is then set to 0 and the start is moved to now, which
                // drops the margin rather than shortening it.
                if (createRecordDto.startDateMs - createRecordDto.startMargin.toLong() * 60000L < calendarNow.timeInMillis
                ) {
                    createRecordDto.startMargin = 0
                    createRecordDto.startDateMs = calendarNow.timeInMillis
                }

                // The analytics event is sent only for NPVR repositories, and only when a channel
                // matches the epgId; a null title is sent as an empty string.
                if (it.type == RecordRepository.RecordType.NPVR) {
                    liveChannelsService.getChannelByEpgId(createRecordDto.epgId)?.let { channel ->
                        AnalyticsTracker.trackRecordAction(
                            "npvr_create", channel, createRecordDto.title ?: "",
                            createRecordDto.diffusionId, createRecordDto.plurimediaId
                        )
                    }

                }

                // Both margins are converted to milliseconds here. The end margin comes before the
                // start margin in this constructor's argument order.
                val createRequestDto = CreateRecordRequestDto(
                    createRecordDto.epgId,
                    createRecordDto.diffusionId,
                    createRecordDto.startDateMs,
                    createRecordDto.endDateMs,
                    createRecordDto.recurrence,
                    createRecordDto.title,
                    createRecordDto.endMargin.toLong() * 60000L,
                    createRecordDto.startMargin.toLong() * 60000L,
                    createRecordDto.programStartTs,
                    createRecordDto.programEndTs
                )

                // The result is rewrapped into an Outcome of the LiveData's type; a result that is
                // neither Success nor Failure posts nothing.
                val createRecordResponse = it.createRecord(createRequestDto)
                if (createRecordResponse is Outcome.Success) {
                    recordLiveData.postValue(Outcome.Success(createRecordResponse.value))
                } else if (createRecordResponse is Outcome.Failure) {
                    recordLiveData.postValue(Outcome.Failure(createRecordResponse.error))
                }
            }

        }
        return recordLiveData
    }

    /**
     * Falls back to the default error string when the repository is not loaded yet or returns no
     * label.
     */
    fun getErrorMessage(context: Context): String =
        recordDraft?.getRecordLabel(context) ?: context.getString(StringResources.record_default_error)

    /**
     * get available actions for record conflicts
     * @param record
     * @return LiveData of RecordAction list
     */
    fun getRecordActions(record: Record): LiveData<List<RecordAction>> {
        val recordActionListLiveData = MutableLiveData<List<RecordAction>>()
        viewModelScope.launch(Dispatchers.Default) {
            recordDraft?.let {
                val recordActions = ArrayList<RecordAction>()
                // Maps each repository action constant to the UI enum one to one; because the when
                // is exhaustive, a new constant stops this from compiling until it is mapped.
                recordActions.addAll(it.getRecordConflicts(record).map { action ->
                    when (action) {
                        RecordActionType.WATCH -> RecordAction.WATCH
                        RecordActionType.UPDATE -> RecordAction.UPDATE
                        RecordActionType.STOP -> RecordAction.STOP
                        RecordActionType.DELETE -> RecordAction.DELETE
                        RecordActionType.KEEP -> RecordAction.KEEP
                    }
                })
                recordActionListLiveData.postValue(recordActions)
            }
        }
        return recordActionListLiveData
    }

    /**
     * get records expiration
     *
     * @return LiveData of RecordsExpiration
     */
    fun getRecordsExpiration(): LiveData<RecordsExpiration> {
        val recordsExpirationLiveData = MutableLiveData<RecordsExpiration>()
        viewModelScope.launch(Dispatchers.Default) {
            // Posts nothing if the repository has not loaded yet.
            recordDraft?.let { recordsExpirationLiveData.postValue(it.getStorageInfo()) }
        }
        return recordsExpirationLiveData
    }

    /**
     * get implemented upvr recurrence choices / actions
     *
     * @return LiveData of RecordRecurrence list
     */
    @UiThread
    fun getRecordChoices(): LiveData<List<RecordRecurrence>> {
        // Returns the same LiveData instance on every call; it holds no value until the init
        // coroutine posts.
        return recordChoices
    }

    /**
     * Send Notifications via NotificationHolder
     */
    fun sendNotification(notificationModel: NotificationBuilder) {
        // Passes the builder straight to NotificationHolder.show without changing it.
        notificationService.show(notificationModel)
    }
}
