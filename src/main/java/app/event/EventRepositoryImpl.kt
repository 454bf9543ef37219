/*
 * Records analytics events into local sessions in a database and schedules their upload through
 * WorkManager. Callers use onEvent, startSession and closeSession (or the ReportObserver
 * callbacks, which turn network reports into events); these only queue a command on a channel, and
 * one consumer coroutine applies each command in turn. Each event is filtered by remote-config
 * lists, attached to the open session (a new one is started when none is open or the current one
 * has expired) and stored either as a plain tag or as a realtime tag. Uploads run under a shared
 * mutex, and action names left in pendingUploadActions decide which upload is enqueued next.
 */
package app.event

import android.os.Bundle
import androidx.annotation.AnyThread
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import androidx.room.withTransaction
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import app.database2.SessionDao
import app.device2.ApplicationRepository
import app.device2.NetworkInfoCollector
import app.device2.OsInfo
import app.error3.AppError
import app.model.ApiResult
import app.model.Outcome
import app.parc.request.AnalyticsHelper
import app.parc.request.RequestReport
import app.services.core.ServicesCore
import app.services.core.ServicesCore.ServicesCallback
import util.TimeUtils
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.internal.data.RealtimeTag
import com.dalrera.android.services.core.internal.data.Session
import com.dalrera.android.services.core.internal.data.Tag
import com.dalrera.android.services.core.internal.data.db.CustomDataEntity
import com.dalrera.android.services.core.internal.data.db.CustomDataType
import com.dalrera.android.services.core.worker.EventUploadWorker
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import config.SdkConfig
import config.api.ReportObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

/**
 * The constructor flag useRealtimeEvent is only a fallback: a remote-config value read at each
 * event decides which tag table receives it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class EventRepositoryImpl(
    private val dalreraApplicationSettings: SdkConfig,
    private val dalreraServicesRepositoryInjector: ServicesRepository,
    private val applicationRepository: ApplicationRepository,
    private val osRepository: OsInfo,
    private val networkRepository: NetworkInfoCollector,
    private val dalreraServicesCoreCallback: ServicesCallback,
    private val useRealtimeEvent: Boolean
) : ReportObserver {

    companion object {
        private val log: Logger = LoggerFactory.getLogger(EventRepositoryImpl::class.java)
    }

    /**
     * Held for the whole of uploadRealtimeTags and for the session-upload step of
     * uploadSessionsSync, so these uploads never overlap; isLocked exposes it so event handling
     * can skip a realtime upload while one is running.
     */
    private val mutex: Mutex = Mutex()
    /**
     * Upload action names still waiting to be scheduled. addUploadAction adds them without
     * duplicates, and scheduleUploadForAction reads them. The enqueue and upload methods remove
     * them.
     */
    private val pendingUploadActions: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Only used to launch the channel sends, so the public entry points return at once and the
     * sends start on one thread in call order.
     */
    private val databaseDispatcher = newSingleThreadContext("DatabaseDispatcher")
    /**
     * Created with no capacity, so each send suspends until the consumer below takes the command;
     * commands are never dropped, only delayed.
     */
    private val eventChannel = Channel<SessionCommand2>()
    private var pendingCount = AtomicInteger(0)
    private var activeCount = AtomicInteger(0)

    init {

        (CoroutineScope(Dispatchers.IO + NonCancellable).launch {

            // Commands are handled one at a time, so an event insert never interleaves with a
            // session start or close. The scope is NonCancellable and never cancelled, so the loop
            // lasts as long as this object.
            eventChannel.consumeEach { command ->

                when (command) {

                    is SessionCommand2.EventData -> {
                        addEvent(command.event, command.timestamp)
                    }

                    is SessionCommand2.StartSessionData -> {
                        startSessionSync(command.isForeground, command.timestamp)
                    }

                    is SessionCommand2.CloseSessionCommand -> {
                        closeSessionSync()
                    }
                }
            }
        })
    }

    @WorkerThread
    private suspend fun insertEventTransaction(reportUsageDao: SessionDao, event: Event, eventTimestamp: Long, session: Session) {

        // The realtime check is repeated for every event, so a remote-config change takes effect
        // on the next event. Only the realtime branch raises rtTagsCount, which isSessionExpired
        // compares with 200: a session at 199 goes to 200 here, and the next event starts a new
        // session.
        if (!isRealtimeReportEnabled()) {
            insertTag(reportUsageDao, event, eventTimestamp, session)
        } else {
            insertRealtimeTag(reportUsageDao, event, eventTimestamp, session)
            reportUsageDao.updateRtTagsCount(session.dbId, session.rtTagsCount + 1)
        }
    }


    @WorkerThread
    private suspend fun insertTag(reportUsageDao: SessionDao, event: Event, eventTimestamp: Long, session: Session) {
        // Later putAll calls overwrite earlier keys in this order: anonymous values, then rt_ms,
        // then identified values with identity, line and order, then verbose values. For example,
        // if the anonymous values hold rt_ms=5 and durationInMs is 12, the stored rt_ms is "12".
        val tag = Tag()
        tag.sessionId = session.dbId
        tag.setTs(TimeUtils.formatTagTs(eventTimestamp))
        tag.type = event.type
        tag.key = event.key
        tag.value = event.value

        val bundle = Bundle()
        bundle.putAll(event.getAnonymousKvStore())

        if (event.durationInMs != null) {
            bundle.putString("rt_ms", event.durationInMs.toString())
        }

        // Identified-only values are added only when the callback reports an identified user, so
        // anonymous users keep only anonymous and verbose values.
        if (dalreraServicesCoreCallback.getUserType() == ServicesCore.UserType.IDENTIFIED) {
            bundle.putAll(event.getKvStore())

            if (event.identity != null) {
                bundle.putString("identity", event.identity)
            }

            if (event.line != null) {
                bundle.putString("line", event.line)
            }

            if (event.order != null) {
                bundle.putString("order", event.order)
            }
        }

        if (shouldIncludeVerboseKv(event)) {
            bundle.putAll(event.getVerboseKvStore())
        }

        tag.kvStore = bundle

        reportUsageDao.insertTag(tag)
    }


    @WorkerThread
    private suspend fun insertRealtimeTag(reportUsageDao: SessionDao, event: Event, eventTimestamp: Long, session: Session) {
        val tag = RealtimeTag()
        // The session id is the package name and the session start millis joined by a dash, e.g.
        // package a.b with start 1000 gives "a.b-1000", not the database id used by plain tags.
        tag.sessionId = dalreraApplicationSettings.context.getPackageName() + "-" + session.tsInMillis
        tag.sessionType = session.type

        tag.ts = TimeUtils.formatRealtimeTs(eventTimestamp)
        tag.type = event.type
        tag.key = event.key
        tag.value = event.value
        // An explicit field wins; otherwise the value stored under the same key in kvStore is
        // used.
        // Identifying values are set only for identified users.
        if (dalreraServicesCoreCallback.getUserType() == ServicesCore.UserType.IDENTIFIED) {
            tag.identity = if (event.identity != null) event.identity else event.getKvStore().getString("identity", null)
            tag.line = if (event.line != null) event.line else event.getKvStore().getString("line", null)
            tag.order = if (event.order != null) event.order else event.getKvStore().getString("order", null)
        }
        // Without an explicit duration the rt_ms string from the anonymous values is parsed, and
        // -1 is stored when it is absent. A non-numeric rt_ms makes toInt throw, and the catch in
        // addEventIntoSession then drops the event.
        tag.durationInMs = (
            if (event.durationInMs != null)
                event.durationInMs
            else {
                val strr = event.getAnonymousKvStore().getString("rt_ms")
                strr?.toInt() ?: -1
            }
        )

        val bundle = Bundle()
        bundle.putAll(event.getAnonymousKvStore())

        if (dalreraServicesCoreCallback.getUserType() == ServicesCore.UserType.IDENTIFIED) {
            bundle.putAll(event.getKvStore())
        }

        // Rely on remote-config to know is keys should be sent to backend
        if (shouldIncludeVerboseKv(event)) {
            bundle.putAll(event.getVerboseKvStore())
        }

        tag.kvStore = bundle
        // OS, app version and network are read at insert time, so they describe the device when
        // the event was stored, not when it is uploaded.
        tag.osVersionName = osRepository.getInfo().versionName
        tag.appVersionName = applicationRepository.getApplication().versionName
        tag.network = networkRepository.collectNetwork()

        reportUsageDao.insertRealtimeTag(tag)
    }

    /**
     * A remote value overrides the constructor flag. Kotlin's toBoolean is true only for "true" in
     * any case, so values such as "1" or "yes" turn realtime reporting off; only a missing value
     * falls back to useRealtimeEvent.
     */
    private fun isRealtimeReportEnabled(): Boolean {
        val rtConfig = dalreraServicesRepositoryInjector.remoteConfig.loadConfigurationValue("enableRealtimeReport", null)
        return if (rtConfig == null) {
            useRealtimeEvent
        } else {
            try {
                rtConfig.toBoolean()
            } catch (e: Exception) {
                useRealtimeEvent
            }
        }
    }

    @WorkerThread
    private suspend fun startSessionTransaction(reportUsageDao: SessionDao, isForeground: Boolean, sessionTimestamp: Long): Session {
        // Open sessions are closed and tagless ones deleted before the new session is inserted, so
        // at most one session is left open when this returns.
        closeSessionTransaction(reportUsageDao, sessionTimestamp)
        return createNewSession(sessionTimestamp, isForeground)
    }

    /**
     * The config value is a JSON array of strings matched against both the event key and the type.
     * For example, ["login"] matches an event with key "login" or type "login". Missing or
     * malformed JSON means verbose values are left out.
     */
    @WorkerThread
    private fun shouldIncludeVerboseKv(event: Event): Boolean {
        // key-level filtering: check if this event's key or type is in the remote config feature-flag list
        val includeVerboseKvJson = dalreraServicesRepositoryInjector.remoteConfig.loadConfigurationValue("sun_session_include_verbose_kv", null)
        try {
            if (includeVerboseKvJson != null) {
                val gson = GsonBuilder().create()
                val list: List<String>? = gson.fromJson(includeVerboseKvJson, object : TypeToken<List<String>>() {}.type)
                if (list != null && (list.contains(event.key) || list.contains(event.type))) return true
            }
        } catch (e: Exception) {
            // malformed config: verbose values are not included
        }

        return false
    }

    @WorkerThread
    private suspend fun addEventIntoSession(event: Event, eventTimestamp: Long) {
        var isCloseSessionRequire = false

        // The custom data is written into the event's own kvStore Bundle before the transaction,
        // string entries first and then doubles, so a double overwrites a string stored under the
        // same key.
        try {
            // tags values can be modified during event add
            val database = dalreraServicesRepositoryInjector.sunDatabaseRepository.getDatabase()
            for (customData in database.customDataDao.getCustomDataByType(CustomDataType.CUSTOM_DATA_STRING)) {
                putCustomString(event.getKvStore(), customData)
            }
            for (customData in database.customDataDao.getCustomDataByType(CustomDataType.CUSTOM_DATA_DOUBLE)) {
                putCustomDouble(event.getKvStore(), customData)
            }

            // A failure anywhere in the custom-data copy or the transaction is caught below, so
            // the event is dropped and isCloseSessionRequire stays false.
            database.withTransaction {
                isCloseSessionRequire = addEventTransaction(database.sessionDao, event, eventTimestamp)
            }

        } catch (e: Exception) {
            // Fail silently
        }

        // This runs even when storing failed. The upload starts in a separate coroutine so the
        // consumer loop does not wait for the network, and it is skipped while the mutex is held
        // by another upload.
        if (isRealtimeReportEnabled()) {
            if (event.triggerRealtimeTagsUpload) {
                CoroutineScope(Dispatchers.IO + NonCancellable).launch {
                    if (!isLocked) {
                        uploadRealtimeTags()
                    }
                }
            }
        }
        // An expired session has just been closed by addEventTransaction, so its tags are ready;
        // the upload is enqueued with KEEP and does not replace a pending run.
        if (isCloseSessionRequire) {
            enqueueSessionUpload(false)
        }
    }

    @WorkerThread
    private suspend fun addEventTransaction(reportUsageDao: SessionDao, event: Event, eventTimestamp: Long): Boolean {

        // Get and check if we require a new session to be scheduled also
        var session: Session? = reportUsageDao.getOpenSession()
        var isSessionExpired: Boolean = isSessionExpired(session, eventTimestamp)
        if (session != null) {
            if (isSessionExpired) {
                // Create a brand new session
                session = startSessionSync(session.type == "foreground", eventTimestamp)
            }
        } else {
            session = createNewSession(eventTimestamp, false)
        }

        // If startSessionSync failed and returned null, the event is not stored, yet the method
        // still returns true.
        if (session != null) {
            insertEventTransaction(reportUsageDao, event, eventTimestamp, session)
        }

        return isSessionExpired
    }

    private fun putCustomDouble(bundle: Bundle, tag: CustomDataEntity) {
        bundle.putDouble(tag.getKey(), tag.getValue().toDouble())
    }

    private fun putCustomString(bundle: Bundle, tag: CustomDataEntity) {
        bundle.putString(tag.getKey(), tag.getValue())
    }

    /**
     * Check if the event key or type is in the remote config deny-list.
     * If a key/type is in the deny-list, the event should NOT be stored.
     * Fail-open: if parsing fails, allow the event.
     *
     * @param event the event to check
     * @return true if the event should be stored, false if it matches the deny-list
     */
    @WorkerThread
    private fun passesIgnoreKeysFilter(event: Event): Boolean {
        val ignoreKeysJson = dalreraServicesRepositoryInjector.remoteConfig.loadConfigurationValue("sun_session_ignore_keys", null)
        try {
            if (ignoreKeysJson != null) {
                val gson = GsonBuilder().create()
                val list: List<String>? = gson.fromJson(ignoreKeysJson, object : TypeToken<List<String>>() {}.type)
                if (list != null && (list.contains(event.key) || list.contains(event.type))) {
                    return false
                }
            }
        } catch (e: Exception) {
            // fail-open: allow event if parsing fails
        }
        return true
    }

    /**
     * Check if the event key or type is in the remote config allow-list.
     * If an allow-list is configured, only explicitly allowed keys/types can be reported.
     * An EMPTY list means NO types are allowed (deny all).
     * An EXPLICITLY listed value is REQUIRED to enable explicit reporting for that type.
     */
    @WorkerThread
    private fun passesEnableTypesFilter(event: Event): Boolean {
        // Only explicit reports can be subject to allow-list filtering
        if (!event.isExplicitReport) {
            return true
        }

        // By default (no remote config), ALL types are blocked for explicit reports
        // unless explicitly listed in the enable_types list
        val enableTypesJson = dalreraServicesRepositoryInjector.remoteConfig.loadConfigurationValue("sun_session_enable_types", null)
        try {
            if (enableTypesJson != null) {
                val gson = GsonBuilder().create()
                val list: List<String>? = gson.fromJson(enableTypesJson, object : TypeToken<List<String>>() {}.type)
                if (list != null) {
                    // An explicitly listed value is REQUIRED to allow the type
                    if (!list.contains(event.type) && !list.contains(event.key)) {
                        return false
                    }
                } else {
                    // Allow-list is null -> deny by default
                    return false
                }
            } else {
                // No remote config = no types allowed
                return false
            }
        } catch (e: Exception) {
            // fail-closed: deny explicit reports if parsing fails
            return false
        }
        return true
    }

    @WorkerThread
    private suspend fun closeSessionTransaction(reportUsageDao: SessionDao, sessionTimestamp: Long) {

        // Close last sessions and wipe all sessions without tags
        reportUsageDao.closeSessions(sessionTimestamp)
        reportUsageDao.deleteSessionsWithoutTags()
    }

    @WorkerThread
    private suspend fun createNewSession(sessionTimestamp: Long, isForeground: Boolean): Session {
        val session = Session()
        session.setTsInMillis(sessionTimestamp)
        session.setType(if (isForeground) "foreground" else "background")
        session.setApplication(applicationRepository.getApplication())

        // Store the generated database id on the session
        session.dbId = dalreraServicesRepositoryInjector.sunDatabaseRepository.getDatabase().sessionDao.insertSession(session)
        return session
    }

    /**
     * The session action is checked first, so at most one upload is enqueued per call. REPLACE is
     * used only when the pending action is the same one the calling worker ran. For example, a
     * realtime worker with both actions pending enqueues the session upload with KEEP.
     */
    private fun scheduleUploadForAction(fromWorkerAction: String?) {
        // Schedule and update
        if (pendingUploadActions.contains("com.dalrera.android.services.core.upload.session")) {
            enqueueSessionUpload(fromWorkerAction == "com.dalrera.android.services.core.upload.session")
        } else if (pendingUploadActions.contains("com.dalrera.android.services.core.upload.realtime")) {
            enqueueRealtimeUpload(fromWorkerAction == "com.dalrera.android.services.core.upload.realtime")
        }
    }

    @WorkerThread
    fun isSessionExpired(session: Session?, eventTimestamp: Long): Boolean {

        if (session != null) {
            // A count of 200 or more realtime tags expires the session whatever its age.
            if (session.rtTagsCount >= 200) {
                // session maxed, force a new one
                return true
            }

            // Try to get max session time
            val key: String = if (session.type == "foreground") {
                "sun_session_max_time_fg_ms"
            } else {
                "sun_session_max_time_bg_ms"
            }

            // The limit is read per session type. A missing or non-numeric value means no time
            // limit. The comparison is strict, so an elapsed time equal to the limit does not
            // expire the session. A null session never counts as expired.
            val elapsedRTLifeTimeMs: String? = dalreraServicesRepositoryInjector.remoteConfig.loadConfigurationValue(key, null)

            if (elapsedRTLifeTimeMs != null) {
                try {
                    val elapsedTime: Long = elapsedRTLifeTimeMs.toLong()
                    val tsInMillis = session.tsInMillis
                    if (tsInMillis != null && eventTimestamp - tsInMillis > elapsedTime) {
                        return true
                    }
                } catch (e: Exception) {
                    // can be a number or empty string
                }

            }
        }

        return false

    }

    val isLocked: Boolean
        get() = mutex.isLocked

    /**
     * The check and the add must be one step. Locking the synchronized list itself uses the same
     * lock as its own methods, so no other thread can add the same action in between.
     */
    fun addUploadAction(action: String) {
        synchronized(pendingUploadActions) {
            if (!pendingUploadActions.contains(action)) {
                pendingUploadActions.add(action)
            }
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    fun startSession(isForeground: Boolean) {
        // The time is taken at call time, before queueing, so the session start does not include
        // any delay while the command waits in the channel.
        val timestamp = System.currentTimeMillis()
        CoroutineScope(databaseDispatcher + NonCancellable).launch {
            eventChannel.send(SessionCommand2.StartSessionData(isForeground, timestamp))
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    suspend fun startSessionSync(isForeground: Boolean, sessionTimestamp: Long): Session? {
        var session: Session? = null

        try {
            val database = dalreraServicesRepositoryInjector.sunDatabaseRepository.getDatabase()
            database.withTransaction {
                session = startSessionTransaction(database.sessionDao, isForeground, sessionTimestamp)
            }
        } catch (e: Exception) {
            // Fail silently
        }

        return session
    }

    @WorkerThread
    suspend fun uploadRealtimeTags(fromWorkerAction: String? = null) {
        withContext(Dispatchers.IO) {
            // The pending realtime action is removed after the lock is taken, so a request that
            // arrived while the previous upload ran is handled by this run.
            mutex.lock()
            try {
                this@EventRepositoryImpl.pendingUploadActions.remove("com.dalrera.android.services.core.upload.realtime")
                val apiRepository = dalreraServicesRepositoryInjector.apiRepository
                val postResult = apiRepository.fetchRealtimeReportUsage()
                when (postResult) {
                    is Outcome.Success -> {
                        // Tags still left after a successful post cause another upload to be
                        // enqueued. REPLACE is used only when a realtime worker called this
                        // method.
                        val sessionsCount: Int = dalreraServicesRepositoryInjector.apiRepository.getRealtimeTagsCount()
                        if (sessionsCount > 0) {
                            EventRepositoryImpl@ this@EventRepositoryImpl.enqueueRealtimeUpload(fromWorkerAction == "com.dalrera.android.services.core.upload.realtime")
                        }
                    }
                    is Outcome.Failure -> {
                        val error = postResult.error
                        // Of the failures, only an AppError wrapping UnknownError is retried; all
                        // other errors leave the tags for a later trigger.
                        if (error is ApiResult.AppError) {
                            if (error.appError is AppError.UnknownError) {
                                EventRepositoryImpl@ this@EventRepositoryImpl.enqueueRealtimeUpload(fromWorkerAction == "com.dalrera.android.services.core.upload.realtime")
                            }
                        }
                    }
                }
                // Called while the mutex is still held, so it may enqueue the session upload that
                // was requested during this run.
                EventRepositoryImpl@ this@EventRepositoryImpl.scheduleUploadForAction(fromWorkerAction)
            } finally {
                mutex.unlock()
            }
        }
    }

    @WorkerThread
    suspend fun uploadSessionsSync(fromWorkerAction: String?) {
        withContext(Dispatchers.IO) {
            // The lock is released before uploadRealtimeTags because that method takes the same
            // mutex, and a kotlinx Mutex is not reentrant.
            mutex.lock()
            try {
                pendingUploadActions.remove("com.dalrera.android.services.core.upload.session")

                val apiRepository = dalreraServicesRepositoryInjector.apiRepository
                val postResult = apiRepository.reportUsage()
                if (postResult != null) {
                    // Only an unsuccessful result with errorType 1 re-enqueues the session upload;
                    // a null result or any other error type does not.
                    if (!postResult.isSuccessful) {
                        val errorType = postResult.errorType
                        if (errorType != null && errorType == 1) {
                            enqueueSessionUpload(fromWorkerAction == "com.dalrera.android.services.core.upload.session")
                        }
                    }
                }
            } finally {
                mutex.unlock()
            }

            // Called with no worker action, so any realtime re-enqueue it makes uses KEEP.
            uploadRealtimeTags()


            scheduleUploadForAction(fromWorkerAction)
        }
    }

    @AnyThread
    override fun <T> onReport(report: RequestReport, result: ApiResult<T>?) {

        // A cancelled request produces no event at all.
        val error = result?.exception
        if (error is CancellationException) {
            return
        }

        // These connection-level exceptions become an error event whose key encodes level 1 and
        // the exception, whose value is the service name, and whose verbose values hold the stack
        // trace.
        if (error is UnknownHostException ||
            error is SocketTimeoutException ||
            error is ConnectException ||
            error is NoRouteToHostException) {
            // Network failures are reported as a stat error
            onEvent(
                Event.builder()
                    .setErrorType()
                    .setKey(
                        Event.Builder.formatStatError(
                            Event.Builder.formatStatLevel(1),
                            result.exception
                        ) ?: ""
                    )
                    .setValue(
                        Event.Builder.formatWSType(
                            report.serviceName
                        )
                    )
                    .setKvStore(report.kvStore)
                    .setAnonymousKvStore(report.anonymousKvStore)
                    .setVerboseKvStore(report.verboseKvStore)
                    .putVerboseKeyValue("stack", Event.Builder.stackTraceOf(result.exception))
                    .setDurationInMs(report.getElapsedTime().toInt())
                    .build()
            )
        } else {

            val eventBuilder = Event.builder()
                .setWsType(report.serviceName)
                .setKvStore(report.kvStore)
                .setAnonymousKvStore(report.anonymousKvStore)
                .setVerboseKvStore(report.verboseKvStore)
                .setDurationInMs(report.getElapsedTime().toInt())
            // A non-null result that is not a network failure is recorded with ws result 1 and
            // passed to AnalyticsHelper for its details. A null result is recorded with 0.
            if (result != null) {
                eventBuilder.setWsResult(1)
                AnalyticsHelper.reportDataError(eventBuilder, result, report)
            } else {
                eventBuilder.setWsResult(0)
            }

            onEvent(eventBuilder.build())
        }
    }

    @AnyThread
    override fun <E> onReportResult(report: RequestReport, dataResult: Outcome<Any, ApiResult<E>>) {

        when (dataResult) {
            is Outcome.Success -> {
                // A successful outcome has no ApiResult, so it is reported as a null result, which
                // takes the ws result 0 branch of onReport.
                onReport<Nothing>(report, null)
            }
            is Outcome.Failure -> {
                onReport(report, dataResult.error)
            }
        }
    }

    @AnyThread
    override fun onEvent(event: Event) {
        // Truncate event fields
        val truncatedType = event.type.take(100)
        val truncatedKey = event.key.take(100)
        val val1 = event.value
        val truncatedValue = if (!val1.isNullOrEmpty()) {
            val1.take(if (event.type == "polls_nps") 5000 else 100)
        } else null

        // The event is rebuilt rather than passed on, so only the truncated fields and the listed
        // properties reach storage.
        val sanitizedEventBuilder = Event.builder()
            .setType(truncatedType)
            .setKey(truncatedKey)
            .setValue(truncatedValue)
            .setKvStore(event.kvStore)
            .setAnonymousKvStore(event.anonymousKvStore)
            .setVerboseKvStore(event.verboseKvStore)
            .setIdentity(event.identity)
            .setLine(event.line)
            .setOrder(event.order)
            .setDurationInMs(event.durationInMs)
            .setExplicitReportOnly(event.isExplicitReport)
            .setTriggerRealtimeTagsUpload(event.triggerRealtimeTagsUpload)

        val timestamp = System.currentTimeMillis()

        CoroutineScope(databaseDispatcher + NonCancellable).launch {
            eventChannel.send(SessionCommand2.EventData(sanitizedEventBuilder.build(), timestamp))
        }
    }

    @WorkerThread
    suspend fun addEvent(event: Event, timestamp: Long) {
        // Check remote-config filter before storing the event
        if (!passesIgnoreKeysFilter(event)) {
            return
        }
        if (!passesEnableTypesFilter(event)) {
            return
        }
        addEventIntoSession(event, timestamp)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    fun closeSession() {
        // The close goes through the same channel, so it is applied after every event and start
        // queued before it.
        CoroutineScope(databaseDispatcher + NonCancellable).launch {
            eventChannel.send(SessionCommand2.CloseSessionCommand)
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    suspend fun closeSessionSync() {

        val database = dalreraServicesRepositoryInjector.sunDatabaseRepository.getDatabase()
        try {
            database.withTransaction {
                // Unlike startSession, the close time is taken when the command is processed, not
                // when closeSession was called.
                closeSessionTransaction(database.sessionDao, System.currentTimeMillis())
            }
        } catch (e: Exception) {
            // Fail silently
        }

    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    fun enqueueRealtimeUpload(explicitWork: Boolean) {
        // REPLACE restarts the unique work when a worker asks for a follow-up, while KEEP leaves
        // an already queued or running upload alone, so repeated triggers collapse into one.
        val policy: ExistingWorkPolicy
        policy = if (explicitWork) {
            ExistingWorkPolicy.REPLACE
        } else {
            // Try to keep a throttle mechanism if worker is doing work already
            ExistingWorkPolicy.KEEP
        }
        // The throttle from the API repository is passed to the worker request; session uploads
        // get no throttle.
        val throttle = dalreraServicesRepositoryInjector.apiRepository.realtimeThrottleMillis
        pendingUploadActions.remove("com.dalrera.android.services.core.upload.realtime")
        WorkManager.getInstance(dalreraApplicationSettings.context).enqueueUniqueWork(
            "com.dalrera.android.services.core.upload.realtime",
            policy,
            EventUploadWorker.buildRequest(
                "com.dalrera.android.services.core.upload.realtime",
                throttle
            )
        )
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    fun enqueueSessionUpload(explicitWork: Boolean = false) {
        val policy = if (explicitWork) {
            ExistingWorkPolicy.REPLACE
        } else {
            // Try to keep a throttle mechanism if worker is doing work already
            ExistingWorkPolicy.KEEP
        }
        // Removing the pending action here means scheduleUploadForAction will not enqueue this
        // upload again until addUploadAction requests it.
        pendingUploadActions.remove("com.dalrera.android.services.core.upload.session")
        WorkManager.getInstance(dalreraApplicationSettings.context).enqueueUniqueWork(
            "com.dalrera.android.services.core.upload.session",
            policy,
            EventUploadWorker.buildRequest(
                "com.dalrera.android.services.core.upload.session"
            )
        )
    }

    /**
     * The commands sent through eventChannel. Each carries what its handler in the init loop
     * needs, and events and session starts also carry the time taken at call time.
     */
    sealed class SessionCommand2 {
        data class EventData(val event: Event, val timestamp: Long) : SessionCommand2()

        data class StartSessionData(val isForeground: Boolean, val timestamp: Long) : SessionCommand2()

        object CloseSessionCommand : SessionCommand2()
    }
}

/** The values of an event, read the way the repository reads them. */
private fun Event.getKvStore(): Bundle = kvStore

private fun Event.getAnonymousKvStore(): Bundle = anonymousKvStore

private fun Event.getVerboseKvStore(): Bundle = verboseKvStore
