/*
 * Backs a bottom dialog that edits a scheduled recording. At construction it fetches a record
 * repository on the IO dispatcher and stores it in a nullable field. Until that field is set,
 * readiness reports false, the item list is empty and the error message uses the default string.
 * `updateRecord` converts the dto's minute margins to milliseconds and rejects an edit locally
 * when the margin-adjusted start is already in the past. Otherwise it hands the request to the
 * repository and delivers the outcome through a fresh LiveData. Channel lookup and notification
 * display are passed straight through to the injected services.
 */
package app.recordupdate

import android.content.Context
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.account2.NotificationHolder
import app.glide.StringResources
import app.model.ApiResult
import app.model.Outcome
import r7.RecordRepository
import recording.RecordError
import recording.RecordRecurrence
import recorddto.UpdateRecordRequestDto
import app.repository3.ChannelRepository
import upvr.UpvrRecordFactory
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.record.model.Record
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.app.record.dto.UpdateRecordDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import notification.NotificationBuilder
import org.slf4j.LoggerFactory

class RecordUpdateBottomDialogViewModel(
    private val upvrRecordFactory: UpvrRecordFactory,
    private val liveChannelsDataService: ChannelRepository,
    private val notificationDataService: NotificationHolder
) : ViewModel() {

    companion object {
        private val LOG = LoggerFactory.getLogger(RecordUpdateBottomDialogViewModel::class.java)

        /**
         * Takes the application from the creation extras and builds the ViewModel from its session
         * manager; `checkNotNull` throws IllegalStateException when no application key is present.
         */
        private val FACTORY = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val app = checkNotNull(extras[APPLICATION_KEY]) as Gen8Application
                val sessionManager = app.sessionManager
                return RecordUpdateBottomDialogViewModel(sessionManager.upvrRecordFactory, sessionManager.channelRepository, sessionManager.notificationHolder) as T
            }
        }


        val factory: ViewModelProvider.Factory
            get() = FACTORY
    }

    /**
     * Null until the init coroutine assigns it, and every reader below treats null as not ready.
     */
    private var recordRepository: RecordRepository? = null

    init {
        // Load the record service
        viewModelScope.launch(Dispatchers.IO) {
            recordRepository = upvrRecordFactory.getRecordRepository()
        }
    }

    /**
     * False both while the repository is still loading and when it reports itself disabled.
     */
    val isRecordReady: Boolean
        get() = recordRepository?.isEnabled() ?: false

    /**
     * Falls back to the default error text when the repository is not loaded yet or returns no
     * label.
     */
    fun getErrorMessage(context: Context): String {
        return recordRepository?.getRecordLabel(context)
            ?: context.getString(StringResources.record_default_error)
    }

    @UiThread
    fun getRecordItems(): List<RecordRecurrence> {
        // Copies the repository's actions into a list, and is empty while the repository is still
        // null.
        return recordRepository?.getRecordActions()?.toList() ?: emptyList()
    }

    fun sendNotification(notificationModel: NotificationBuilder) {
        notificationDataService.show(notificationModel)
    }

    fun findChannel(epgId: String): Channel? {
        return liveChannelsDataService.getChannelByEpgId(epgId)
    }

    fun updateRecord(
        context: Context,
        updateRecordDto: UpdateRecordDto
    ): LiveData<Outcome<Record, ApiResult<RecordError>>> {

        val editRecordLiveData = MutableLiveData<Outcome<Record, ApiResult<RecordError>>>()

        // This scope is separate from viewModelScope, so clearing the ViewModel does not cancel
        // the launched update.
        val coroutineScope = CoroutineScope(Dispatchers.IO)

        coroutineScope.launch {
            // When the repository has not loaded, nothing is posted and the returned LiveData
            // never gets a value; margins are in minutes, so 5 becomes 300000 ms in the request.
            recordRepository?.let { recordRepository ->

                val updateRecordRequestDto = UpdateRecordRequestDto(
                    recordingId = updateRecordDto.recordingId,
                    beginTimestamp = updateRecordDto.startDateMs,
                    endTimestamp = updateRecordDto.endDateMs,
                    endMargin = updateRecordDto.endMargin * 60000L,
                    title = updateRecordDto.title,
                    beginMargin = updateRecordDto.startMargin * 60000L

                )

                // A record whose start (margin included) has already passed can no longer be edited
                val response = if (updateRecordDto.startDateMs - updateRecordDto.startMargin * 60000L < System.currentTimeMillis()) {
                    // Example: a start four minutes from now with a five-minute margin gives now
                    // minus one minute, so this failure is returned without calling the
                    // repository.
                    Outcome.Failure(
                        ApiResult.AppError(
                            RecordError.DetailedRecordError(
                                "",
                                context.getString(StringResources.update_record_in_progress),
                                "",
                                ""
                            )
                        )
                    )
                } else {
                    recordRepository.editRecord(updateRecordRequestDto)
                }
                // Uses postValue because this runs on an IO thread, not the main thread.
                editRecordLiveData.postValue(response)
            }
        }
        return editRecordLiveData
    }
}
