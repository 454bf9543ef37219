/*
 * Backs a records screen with Compose snapshot state. On creation it gets a record repository from
 * the injected factory on an IO coroutine, then two child coroutines collect the repository's
 * record list into `records` and its record events into a quota message. UI code reads this state
 * through getters and drives a separate selection list with select, deselect, replace and clear
 * calls. Delete, keep, stop and update run repository work on IO coroutines; delete and keep turn
 * the outcome into a success or error notification for the notification holder. While `repository`
 * is still null, the repository-backed calls do nothing or fall back to defaults.
 */
package app.records.screen

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.account2.NotificationHolder
import app.deeplink2.ScreenAction
import app.errors.ErrorMessages
import app.extension.formatAvailableQuota
import app.glide.Drawables
import app.glide.NotificationIconRes
import app.glide.StringResources
import app.injector.Gen8Injector
import app.model.Outcome
import r7.RecordRepository
import recording.RecordAction
import recorddto.DeleteRecordRequestDto
import app.repository3.ChannelRepository
import upvr.UpvrRecordFactory
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.record.model.Record
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import notification.NotificationBuilder
import org.slf4j.LoggerFactory

/**
 * All collaborators come in through the constructor, so FACTORY can supply them from the
 * application's injector; the Application itself is held by AndroidViewModel.
 */
class RecordsViewModel(
    application: Application,
    private val upvrRecordFactory: UpvrRecordFactory,
    private val liveChannelsDataService: ChannelRepository,
    private val notificationDataService: NotificationHolder,
) : AndroidViewModel(application) {
    companion object {
        private val LOGGER =
            LoggerFactory.getLogger(RecordsViewModel::class.java)

        /**
         * Reads the Application from the creation extras and casts it to Gen8Application.
         * checkNotNull throws IllegalStateException when the key is absent, and the cast fails for
         * any other Application type. The requested modelClass is not consulted, so it always
         * builds a RecordsViewModel and casts it to T.
         */
        val FACTORY: ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(
                    modelClass: Class<T>,
                    extras: CreationExtras,
                ): T {
                    val application =
                        checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as Gen8Application
                    // The session manager serves as the injector that supplies the three
                    // dependencies passed below.
                    val injector: Gen8Injector =
                        application.getSessionManager()
                    return RecordsViewModel(
                        application = application,
                        upvrRecordFactory =
                            injector.upvrRecordFactory,
                        liveChannelsDataService =
                            injector.channelRepository,
                        notificationDataService =
                            injector.notificationHolder,
                    ) as T
                }
            }
    }

    /**
     * Null until the init coroutine assigns it. Each method copies it once into a local, so a
     * single null check covers the rest of that call.
     */
    private var repository: RecordRepository? = null

    /**
     * Holds the quota text for the screen and starts empty. In this class only the quota collector
     * in init writes it, with either formatted quota or the quota error string.
     */
    private val message = mutableStateOf("")
    fun getMessage(): String = message.value

    private fun setMessage(message: String) {
        this.message.value = message
    }

    private val isEditing: MutableState<Boolean> = mutableStateOf(false)

    fun isEditingFlag(): Boolean = isEditing.value

    // Editing state
    fun setEditing(editing: Boolean) {
        isEditing.value = editing
    }

    /**
     * Starts true, so the screen reads as updating before any refresh has finished. updateRecords
     * sets it true and then false once the repository call returns.
     */
    private val isUpdating: MutableState<Boolean> = mutableStateOf<Boolean>(true)

    fun isUpdatingFlag(): Boolean = isUpdating.value

    fun setUpdating(updating: Boolean) {
        isUpdating.value = updating
    }

    /**
     * Null means no error dialog. This class only stores the value; callers set and clear it
     * through setDialogState.
     */
    private val dialogState: MutableState<ErrorDialogState?> = mutableStateOf<ErrorDialogState?>(null)

    fun getDialogState(): ErrorDialogState? = dialogState.value

    fun setDialogState(e: ErrorDialogState?) {
        dialogState.value = e
    }

    /**
     * Exposed as the live SnapshotStateList rather than a copy. Nothing in this class adds to it,
     * so callers fill and drain it directly.
     */
    private val notifications =
        mutableStateListOf<ScreenAction>()

    fun getNotifications(): SnapshotStateList<ScreenAction> = notifications

    /**
     * Selection
     */
    private val records = mutableStateListOf<Record>()
    /**
     * Kept apart from `records`, so a selected record stays selected even after a new emission
     * replaces the observed list.
     */
    private val selectedRecords = mutableStateListOf<Record>()

    /**
     * The outer coroutine assigns `repository` before it launches the two collectors, so both
     * children read the assigned value. If the factory yields null, the list is cleared and the
     * message is set to the quota error text.
     */
    init {
        // launch coroutine on IO Thread
        viewModelScope.launch(context = Dispatchers.IO) {
            // Fetch Record Repository
            // will be used to fetch available record + request update
            repository =
                upvrRecordFactory.getRecordRepository()

            /**
             * Launch coroutine to get available records
             */
            viewModelScope.launch(context = Dispatchers.IO) {
                val repo: RecordRepository?
                repo = repository
                if (repo == null) {
                    records.clear()
                } else {
                    // Each emission of the observed records replaces the whole list. For example,
                    // a list of 5 followed by an emission of 3 leaves exactly 3 entries.
                    val availableRecords = repo.observeRecords()

                    // observe data
                    availableRecords.asFlow()
                        .collect { getAvailableRecords ->
                            // replace list w/ new data
                            records.clear()
                            records.addAll(
                                elements = getAvailableRecords,
                            )
                        }
                }
            }

            /** Check quota feature */
            viewModelScope.launch(context = Dispatchers.IO) {
                val repo: RecordRepository?
                repo = repository
                if (repo == null) {
                    setMessage(application.getString(StringResources.AVAILABLE_QUOTA_ERROR))
                } else {
                    // Every event overwrites the message: success formats the quota, and failure
                    // shows the error string. Collection lasts as long as viewModelScope.
                    repo.observeRecordEvents().asFlow()
                        .collect { quota ->
                            val message: String
                            when (quota) {
                                is Outcome.Success -> {
                                    message = quota.value.formatAvailableQuota(application)
                                }

                                is Outcome.Failure -> {
                                    // show error
                                    message = application.getString(StringResources.AVAILABLE_QUOTA_ERROR)
                                }
                            }
                            setMessage(message)
                        }
                }
            }
        }
    }

    /**
     * The page of the records pager to show when the screen is composed again.
     */
    var currentPage: Int = 0

    /**
     * Both properties derive from the snapshot list, so composables that read them recompose when
     * the selection changes.
     */
    val selectedCount: Int
        get() = selectedRecords.size
    val hasSelection: Boolean
        get() = selectedRecords.isNotEmpty()

    /**
     * Returns false until the repository has been assigned.
     */
    fun canRecord(): Boolean = repository?.isSupported() ?: false

    fun getRecords(): SnapshotStateList<Record> = records

    /**
     * Puts the given list in place as it stands, so duplicates in the input are kept.
     * selectRecord, by contrast, adds only records that are not already present.
     */
    fun replaceSelection(records: List<Record>) {
        selectedRecords.clear()
        selectedRecords.addAll(records)
    }

    /**
     * Membership uses Record equality through contains.
     */
    fun isSelected(record: Record): Boolean =
        this.selectedRecords.contains(element = record)

    fun selectRecord(record: Record) {
        if (!isSelected(record)) {
            selectedRecords.add(record)
        }
    }

    fun deselectRecord(record: Record) {
        if (isSelected(record)) {
            selectedRecords.remove(record)
        }
    }

    /**
     * Returns whatever the channel repository finds for the record's EPG id, which may be null.
     */
    fun getChannel(record: Record): Channel? {
        return liveChannelsDataService.getChannelByEpgId(record.epgId)
    }

    /**
     * Launches on a fresh CoroutineScope instead of viewModelScope, so the request is not
     * cancelled when the ViewModel is cleared. The result is discarded and no notification is
     * shown.
     */
    fun stopRecord(record: Record) {
        CoroutineScope(context = Dispatchers.IO).launch {
            val repo: RecordRepository? = repository
            if (repo != null) {
                repo.stopRecord(record.recordingId)
            }
        }
    }

    fun clearSelection() {
        selectedRecords.clear()
    }

    fun deleteRecords(context: Context) {
        val recordCount: Int
        // Counted when the call is made and used only to choose the title, e.g. 3 selected gives
        // the plural title and 1 the singular. The request list is built from the same copy of the
        // selection, taken when the call is made.
        val recordsToDelete: List<Record> = selectedRecords.toList()
        recordCount = recordsToDelete.size
        // The repository is read inside the coroutine. If it is still null, nothing is deleted and
        // the selection stays as it is.
        viewModelScope.launch(context = Dispatchers.IO) {
            val repo: RecordRepository? = repository
            if (repo == null) return@launch
            var builtNotification: NotificationBuilder

            // Builds one request DTO per record in the copied selection; records selected after
            // the call are not included.
            val outcome = repo.deleteRecords(
                recordsToDelete.map{ r -> DeleteRecordRequestDto(r)  }
            )

            // A null outcome shows no notification and leaves the selection unchanged.
            if (outcome == null) {
                // no side effects
            } else {
                // Failure uses the error description from ErrorMessages and falls back to
                // getErrorText when that is null or empty. Success shows only a title, chosen as
                // singular or plural from recordCount.
                when (outcome) {
                    is Outcome.Failure -> {
                        // show error message
                        val message: String? = ErrorMessages.getErrorMessage(outcome.error)
                        // if message is empty
                        builtNotification =
                            NotificationBuilder()
                                .withTitle(
                                    context.getString(
                                        if (recordCount > 1) StringResources.RECORDS_NOT_DELETED_TITLE else StringResources.RECORD_NOT_DELETED_TITLE,
                                    )
                                )
                                .withDescription(
                                    if (message.isNullOrEmpty()) getErrorText(context = context) else message,
                                )
                                .withLeftIcon(
                                    leftIconBackgroundColorRes = NotificationIconRes.ERROR,
                                    leftIconRes = Drawables.RECORD_DELETED,
                                )
                    }
                    is Outcome.Success -> {
                        // show success message
                        selectedRecords.removeAll(recordsToDelete)

                        // Only success removes the deleted records from the selection; a failure
                        // leaves it intact.
                        builtNotification =
                            NotificationBuilder()
                                .withTitle(
                                    title =
                                        context.getString(
                                            if (recordCount > 1) StringResources.RECORDS_DELETED_TITLE else StringResources.RECORD_DELETED_TITLE,
                                        ),
                                )
                                .withLeftIcon(
                                    leftIconBackgroundColorRes = NotificationIconRes.SUCCESS,
                                    leftIconRes = Drawables.RECORD_DELETED,
                                )
                    }
                }
                // show notification
                notificationDataService.show(builtNotification)
            }
        }
    }

    /**
     * Follows the same outcome-to-notification path as deleteRecords, but for a single record,
     * with keep titles and icon. It never touches the selection.
     */
    fun keepRecord(
        context: Context,
        record: Record,
    ) {
        viewModelScope.launch(context = Dispatchers.IO) {
            val repo: RecordRepository? = repository
            if (repo == null) return@launch

            // A null outcome here also means no notification is shown.
            val outcome = repo.keepRecord(record)

            if (outcome == null) {
                // no side effects
            } else {
                // Assigned in exactly one branch of the when below, then shown once after it.
                val builtNotification: NotificationBuilder
                when (outcome) {
                    is Outcome.Failure -> {
                        // show error message
                        val message: String? = ErrorMessages.getErrorMessage(outcome.error)
                        // if message is empty
                        builtNotification =
                            NotificationBuilder()
                                .withTitle(
                                    context.getString(StringResources.KEEP_RECORD_ERROR_TITLE),
                                )
                                .withDescription(
                                    if (message.isNullOrEmpty()) getErrorText(context = context) else message,
                                )
                                .withLeftIcon(
                                    leftIconBackgroundColorRes = NotificationIconRes.ERROR,
                                    leftIconRes = Drawables.RECORD_KEPT,
                                )
                    }
                    is Outcome.Success -> {
                        // show success message

                        builtNotification =
                            NotificationBuilder()
                                .withTitle(
                                    title =
                                        context.getString(StringResources.RECORD_KEPT_TITLE),
                                )
                                .withLeftIcon(
                                    leftIconBackgroundColorRes = NotificationIconRes.SUCCESS,
                                    leftIconRes = Drawables.RECORD_KEPT,
                                )
                    }
                }
                // show notification
                notificationDataService.show(builtNotification)
            }
        }
    }

    /**
     * Prefers the repository's own label and falls back to the default error string. For example,
     * a null repository or a null label both yield RECORD_DEFAULT_ERROR.
     */
    private fun getErrorText(context: Context): String {
        return repository?.getRecordLabel(context)
            ?: context.getString(StringResources.RECORD_DEFAULT_ERROR)
    }

    /**
     * The updating flag is set on the caller's thread before the launch, so the UI shows progress
     * at once. It is cleared after the repository call returns, or right away when the repository
     * is null.
     */
    fun updateRecords(force: Boolean = false) {
        setUpdating(updating = true)
        viewModelScope.launch(Dispatchers.IO) {
            val r = repository
            r?.updateRecords(forceUpdate = force)
            // terminate updating
            setUpdating(updating = false)
        }
    }

    /**
     * Returns a cold flow, so each collection reads `repository` afresh and queries conflicts on
     * IO through flowOn. With a repository it emits exactly one value. With none it completes
     * without emitting, and a collector using first() would then fail.
     */
    fun canDeleteRecord(record: Record): Flow<Boolean> {
        return flow {
            val repo: RecordRepository? = repository
            if (repo == null) {
                // no side effects
            } else {
                val rules: List<RecordAction> = repo.getRecordConflicts(record)

                // Emits true only if the returned actions include DELETE. For example, [DELETE]
                // gives true and an empty list gives false.
                emit(rules.contains(RecordAction.DELETE))
            }
        }.flowOn(context = Dispatchers.IO)
    }
}
