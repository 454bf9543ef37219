/*
 * Sends app initialization, app update, usage reports and stored realtime tags to a remote
 * service, and records each outcome in a local database. Two clients are built lazily: a Retrofit
 * instance for the init, update and usage-report tasks, and a SunWsProvider used only for realtime
 * uploads. Init and update each run in two stages: a FutureTask builds the request on the diskIO
 * executor, and its done() hook then queues the network task on networkIO. Realtime uploads read
 * stored tags, check a throttle against the latest stored result, upload, store a new result, and
 * then delete or keep the tags depending on the failure type.
 */
package app.sun.remote

import android.util.Log
import androidx.annotation.AnyThread
import androidx.annotation.RestrictTo
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.repository.SunRepository
import app.config5.SunRepositoryConfig
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.database.BundleTypeAdapterFactory
import com.dalrera.android.services.core.internal.data.RealtimeTag
import com.dalrera.android.services.core.internal.data.RequestConfiguration
import com.dalrera.android.services.core.internal.data.Tag
import com.dalrera.android.services.core.internal.data.WsResult
import com.dalrera.android.services.core.internal.data.init.InitAppRequest
import com.dalrera.android.services.core.internal.data.report.ReportUsageRequest
import com.dalrera.android.services.core.internal.data.update.UpdateAppRequest
import com.dalrera.android.services.core.remote.gson.TagSerializer
import com.dalrera.android.services.core.ws.model.RTReportUsageIxreVo
import com.dalrera.android.services.core.ws.model.RTTags
import com.google.gson.GsonBuilder
import config.api.IdentityRepository
import app.services.core.EventReporterProvider
import app.services.core.StringIds
import app.services.core.ServicesCore
import app.model.ApiResult
import app.model.Outcome
import app.model.Referrer
import app.model.SunConf
import app.model.TimeWindow
import app.error3.AppError
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import app.event.ServicesRepository
import config.api.PushRepository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import config.SdkConfig
import app.device2.ApplicationRepository
import app.device2.DeviceInfoCollector
import app.device2.NetworkInfoCollector
import app.device2.OsInfo
import endpoint.EndpointResolver
import util.TimeUtils
import sun.ws.SunWsProvider
import app.sun.remote.ReportUsageTask2
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.FutureTask
import javax.net.ssl.SSLHandshakeException
import kotlin.math.max

/**
 * Both lazily built clients share the optional okHttpClientBuilder; the remaining constructor
 * dependencies are passed straight through to the tasks and factories built below.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class SunRepositoryImpl(
    private val dalreraApplicationSettings: SdkConfig,
    private val dalreraServicesRepositoryInjector: ServicesRepository,
    private val securityToken: ServicesCore.TokenProvider,
    okHttpClientBuilder: OkHttpClient.Builder?,
    private val deviceRepository: DeviceInfoCollector,
    private val applicationRepository: ApplicationRepository,
    private val osRepository: OsInfo,
    private val identityRepository: IdentityRepository,
    private val pushRepository: PushRepository,
    private val networkRepository: NetworkInfoCollector,
) : SunRepository {

    /**
     * Assigned in init and never reassigned; it is passed to InitAppTask and holds null after
     * clearState.
     */
    private val state: MutableLiveData<TimeWindow>

    /**
     * Reading the lazy value builds Retrofit on the first call. Kotlin's default lazy is
     * synchronized, so diskIO and networkIO threads that call this first at the same time still
     * share one instance.
     */
    private fun requireRetrofit(): Retrofit {
        return retrofit.value
    }

    /**
     * Created on the first requireRetrofit() call. The base URL comes from sunConf: Default uses
     * EndpointResolver index 0, and Other uses its own baseUrl. With a null builder, a plain
     * OkHttpClient is used.
     */
    private val retrofit = lazy {
        // serializeNulls makes null fields appear as JSON nulls in request bodies, and Tag values
        // go through TagSerializer instead of reflection.
        val retrofitInstance = Retrofit.Builder()
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder().serializeNulls().registerTypeAdapterFactory(BundleTypeAdapterFactory())
                        .registerTypeAdapter(Tag::class.java, TagSerializer()).create()
                )
            )
            .baseUrl(
                when (dalreraApplicationSettings.retryPolicy) {
                    is SunConf.SunConfDefault -> EndpointResolver.getBaseUrl(0)
                    is SunConf.Other -> dalreraApplicationSettings.retryPolicy.url
                    else -> throw NoWhenBranchMatchedException()
                }
            )
            .client((okHttpClientBuilder ?: OkHttpClient.Builder()).build())
            .build()
        retrofitInstance
    }

    /**
     * This is built separately from retrofit, with its own SunRepositoryConfig over the same optional
     * builder.
     */
    private val webService = lazy {
        // fetchRealtimeReportUsage is the only caller that reaches this client, so it is built on
        // the first realtime upload.
        SunWsProvider(
            SunRepositoryConfig(
                dalreraApplicationSettings,
                okHttpClientBuilder,
                securityToken,
                osRepository,
                deviceRepository,
                applicationRepository
            )
        )
    }

    private fun getWebService(): SunWsProvider {
        return webService.value
    }

    init {
        state = MutableLiveData()
    }

    /**
     * Counts every stored realtime tag, not only the batch of at most 100 that one upload sends.
     */
    suspend fun getRealtimeTagsCount(): Int {
        return dalreraServicesRepositoryInjector.sunDatabaseRepository.database.sessionDao.countRealtimeTags()
    }

    // A throttle error while the last realtime report is more recent than the throttle delay
    private val throttledResult: ApiResult<AppError>?
        get() {
            // Example: with a 5000 ms throttle, a result stored 3000 ms ago gives diff 3000, which
            // is inside 0..5000, so the upload is throttled. A result stored 6000 ms ago, or one
            // with a future localTs (negative diff), does not throttle. The bound is inclusive, so
            // exactly 5000 ms still throttles.
            val throttleMs = realtimeThrottleMillis
            val result = dalreraServicesRepositoryInjector.sunDatabaseRepository.database.requestConfigurationDao.getLatestResult(4)
            if (result != null) {
                val diff = System.currentTimeMillis() - result.localTs
                if (diff in 0..throttleMs) {
                    return ApiResult.AppError(AppError.Throttled)
                }
            }
            return null
        }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    override fun updateIdentities() {
        // When nothing is stored, the loaded configuration is a new default. The flag is written
        // only when it changes, but updateApp is queued on every call either way.
        val configuration = loadRequestConfiguration()
        if (!configuration.updateIdentities) {
            configuration.updateIdentities = true
            dalreraServicesRepositoryInjector.sunDatabaseRepository.database.requestConfigurationDao.insertConfiguration(configuration)
        }
        updateApp()
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    override fun updatePushConfiguration() {
        // Follows the same pattern as updateIdentities, but for the push configuration flag.
        val configuration = loadRequestConfiguration()
        if (!configuration.updatePushConfiguration) {
            configuration.updatePushConfiguration = true
            dalreraServicesRepositoryInjector.sunDatabaseRepository.database.requestConfigurationDao.insertConfiguration(configuration)
        }
        updateApp()
    }

    private suspend fun deleteRealtimeTags(realTags: List<RealtimeTag>) {
        // Deletes exactly the rows that were read, including any that were left out of the upload
        // payload.
        dalreraServicesRepositoryInjector.sunDatabaseRepository.database.sessionDao.deleteRealtimeTags(realTags)
    }

    /**
     * The remote value is in seconds and is floored at 5 seconds. For example, "3" gives 3000 ms,
     * which is raised to 5000; "10" gives 10000. A null or non-numeric value gives the 5000 ms
     * default, since NumberFormatException is caught.
     */
    val realtimeThrottleMillis: Long
        get() {
            try {
                val str = dalreraServicesRepositoryInjector.remoteConfig.loadConfigurationValue("enableRealtimeReportThrottleInSeconds")
                if (str != null) {
                    return max(str.toLong() * 1000, 5000L)
                }
            } catch (ignored: Exception) {
                // Fall back to the default throttle
            }
            return 5000L
        }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @UiThread
    fun getState(): LiveData<TimeWindow> {
        return state
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun initialize(referrer: Referrer?) {
        // Building the request and sending it happen on different executors. The callable runs on
        // diskIO, and the network task is queued only after the request exists.
        val executor = dalreraApplicationSettings.appExecutors.diskIO()
        val future = object : FutureTask<InitAppRequest>(
            InitAppRequestFactory(
                dalreraApplicationSettings,
                deviceRepository,
                applicationRepository,
                networkRepository,
                referrer
            )
        ) {
            // FutureTask calls done() once the callable has finished, so get() here returns at
            // once instead of blocking. If the factory threw, get() throws ExecutionException, and
            // a null result makes the !! throw; both are caught, and no InitAppTask is queued.
            @WorkerThread
            override fun done() {
                try {
                    val task = InitAppTask(
                        dalreraApplicationSettings.context,
                        requireRetrofit(),
                        dalreraServicesRepositoryInjector.sunDatabaseRepository,
                        pushRepository,
                        dalreraServicesRepositoryInjector.remoteConfig,
                        securityToken,
                        state,
                        get()!!
                    )
                    dalreraApplicationSettings.appExecutors.networkIO().execute(task)
                } catch (ignored: Exception) {
                    // Best effort: the initialization task is not started when its request could not be built
                }
            }
        }
        executor.execute(future)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    suspend fun fetchRealtimeReportUsage(): Outcome<Unit, ApiResult<AppError>> {

        // The count is taken before trimRealtimeTags runs, so the overload event reflects the
        // stored tags as they were before the trim.
        val overloadNumber: Int = dalreraServicesRepositoryInjector.sunDatabaseRepository.database.sessionDao
            .countExcessRealtimeTags(2000)

        if (overloadNumber > 0) {
            EventReporterProvider.getEventReporter().onEvent(Event.builder()
                .setType(dalreraApplicationSettings.context.getString(StringIds.realtimeEventType))
                .setKey(dalreraApplicationSettings.context.getString(StringIds.realtimeOverloadEventKey))
                .setTriggerRealtimeTagsUpload(false)
                .putKeyValue("overload", overloadNumber.toString())
                .setExplicitReportOnly(true)
                .build()
            )
        }

        // Keep at most 2000 realtime tags stored
        dalreraServicesRepositoryInjector.sunDatabaseRepository.database.sessionDao.trimRealtimeTags(2000)

        // At most 100 tags are sent per call. An empty store returns Success before the throttle
        // check and without any network call, so an empty queue is never reported as Throttled.
        val realtimeTags = dalreraServicesRepositoryInjector.sunDatabaseRepository.database.sessionDao.getRealtimeTags(100)
        if (realtimeTags.isEmpty()) {
            return Outcome.Success(Unit)
        }
        // The throttle check runs only after there are tags to send, and a throttled call returns
        // without touching the stored tags.
        throttledResult?.let {
            return Outcome.Failure(it)
        }

        val api = getWebService()

        // Tags whose type and key are both null or empty are left out of the payload but stay in
        // realtimeTags, so they are deleted together with the rest. A missing ts becomes the
        // current formatted time and a null sessionId becomes "". A null or empty type becomes
        // "unknownTypeInternal"; that case only reaches here when the key is non-empty.
        val rtReportUsageIxreVo = RTReportUsageIxreVo(
            realtimeTags.mapNotNull { realtimeTag ->
                if (realtimeTag.type.isNullOrEmpty() && realtimeTag.key.isNullOrEmpty()) {
                    return@mapNotNull null
                }
                RTTags(
                    /* ts = */ realtimeTag.ts ?: TimeUtils.timestampFormatted(System.currentTimeMillis()),
                    /* sessionId = */ realtimeTag.sessionId ?: "",
                    /* sessionType = */ realtimeTag.sessionType,
                    /* type = */ realtimeTag.type?.takeIf { it.isNotEmpty() } ?: "unknownTypeInternal",
                    /* key = */ realtimeTag.key,
                    /* value = */ realtimeTag.value,
                    /* identity = */ realtimeTag.identity,
                    /* line = */ realtimeTag.line,
                    /* order = */ realtimeTag.order,
                    /* durationInMs = */ realtimeTag.durationInMs,
                    /* kvStore = */ realtimeTag.kvStore,
                    /* osVersionName = */ realtimeTag.osVersionName,
                    /* appVersionName = */ realtimeTag.appVersionName,
                    /* network = */ realtimeTag.network
                )
            }
        )

        val result = api.rtReportUsage(rtReportUsageIxreVo)

        // A service 4 result is stored whatever the outcome. throttledResult reads the latest
        // service 4 result, so every upload attempt, successful or not, is what the next call's
        // throttle check compares against.
        with(dalreraServicesRepositoryInjector.sunDatabaseRepository.database.requestConfigurationDao) {
            insertResult(
                WsResult().apply {
                    isSuccessful = result is Outcome.Success
                    service = 4
                }
            )
        }

        if (result is Outcome.Failure) {
            // On network errors the tags are kept for a later upload
            val exceptionWorthToTryAgain =
                if ((result.error.exception is SocketTimeoutException)) {
                    Log.w("TEST", "fetchRealtimeReportUsage NetworkError SocketTimeoutException=${result.error.exception}")
                    result.error.exception.message?.contains("failed to connect to") == true ||
                        result.error.exception.message?.contains("SSL handshake timed out") == true
                } else if (
                    (result.error.exception is UnknownHostException)
                    || (result.error.exception is ConnectException)
                    || (result.error.exception is NoRouteToHostException)
                    || (result.error.exception is SSLHandshakeException)
                ) {
                    Log.w("TEST", "fetchRealtimeReportUsage NetworkError - exception=${result.error.exception} -> keep tags")
                    true
                } else {
                    false
                }
            // For a non-retryable failure, the batch is dropped and an error event records how
            // many tags were lost. It also records the first tag's type and key; with an empty key
            // this is the type followed by a single space.
            if (!exceptionWorthToTryAgain) {
                deleteRealtimeTags(realtimeTags)
                EventReporterProvider.getEventReporter().onEvent(Event.builder()
                    .setType(dalreraApplicationSettings.context.getString(StringIds.realtimeEventType))
                    .setKey(dalreraApplicationSettings.context.getString(StringIds.realtimeUploadErrorEventKey))
                    .setTriggerRealtimeTagsUpload(false)
                    .putKeyValue("count", realtimeTags.size.toString())
                    .putKeyValue("first", realtimeTags.firstOrNull()?.let { it.type + " " + (it.key?.takeIf { key -> key.isNotEmpty() } ?: "") })
                    .setExplicitReportOnly(true)
                    .build()
                )
            }
            // The original error is returned whether or not the tags were kept, so callers see the
            // failure in both cases.
            return Outcome.Failure(result.error)
        } else if (result is Outcome.Success) {
            // Only a successful upload removes the batch; the next call then reads the following
            // up to 100 tags.
            deleteRealtimeTags(realtimeTags)
            return Outcome.Success(Unit)
        }

        throw NoWhenBranchMatchedException()
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    fun reportUsage(): WsResult? {
        // Both FutureTasks run synchronously on the calling thread through run(), so get() never
        // blocks. An exception from either task comes out of get() wrapped in ExecutionException,
        // and its cause is checked below.
        val futureTaskBuildModel = FutureTask(
            ReportUsageTask2(
                dalreraApplicationSettings,
                dalreraServicesRepositoryInjector.sunDatabaseRepository,
                deviceRepository,
                applicationRepository,
                networkRepository
            )
        )
        futureTaskBuildModel.run()
        try {
            // A ClassCastException here is caught as well, and it leads to the stored-result
            // fallback.
            val request = futureTaskBuildModel.get() as ReportUsageRequest
            val future = FutureTask<WsResult>(
                ReportUsageTask(
                    dalreraApplicationSettings.context,
                    requireRetrofit(),
                    dalreraServicesRepositoryInjector.sunDatabaseRepository,
                    securityToken,
                    request
                )
            )
            future.run()
            return future.get()
        } catch (e: Exception) {
            e.cause?.let {
                if (it is ReportUsageTask2.ReportUsageException) {
                    // A ReportUsageException yields a freshly built service 2 result without any
                    // network call, instead of the stored one.
                    return WsResult.Builder(2, true).build()
                }
            }
        }
        // This fallback is reached for any other exception, and it may be null when no service 2
        // result has ever been stored.
        return dalreraServicesRepositoryInjector.sunDatabaseRepository.database.requestConfigurationDao.getLatestResult(2)
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun updateApp() {
        // Works the same two-stage way as initialize. Here done() catches Throwable, so errors as
        // well as exceptions from building the request stop the update without propagating.
        val executor = dalreraApplicationSettings.appExecutors.diskIO()
        val future = object : FutureTask<UpdateAppRequest>(
            UpdateAppCallable(
                dalreraApplicationSettings,
                dalreraServicesRepositoryInjector.sunDatabaseRepository,
                deviceRepository,
                identityRepository,
                applicationRepository,
                networkRepository
            )
        ) {
            @WorkerThread
            override fun done() {
                try {
                    val task = UpdateAppTask(
                        dalreraApplicationSettings.context,
                        requireRetrofit(),
                        dalreraServicesRepositoryInjector.sunDatabaseRepository,
                        securityToken,
                        get()!!
                    )
                    dalreraApplicationSettings.appExecutors.networkIO().execute(task)
                } catch (ignored: Throwable) {
                    // Best effort: the update task is not started when its request could not be built
                }
            }
        }
        executor.execute(future)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    private fun loadRequestConfiguration(): RequestConfiguration {
        // The default RequestConfiguration is not saved here; callers persist it only when they
        // change a flag.
        return dalreraServicesRepositoryInjector.sunDatabaseRepository.database.requestConfigurationDao.getConfiguration()
            ?: RequestConfiguration()
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun checkAndUpdateApp() {
        // The database is read on diskIO, so this can be called from the main thread.
        dalreraApplicationSettings.appExecutors.diskIO().execute(UpdateAppTaskRunnable())
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun clearState() {
        // postValue hands the null to the main thread, so observers of getState see it after the
        // current main-thread work finishes.
        state.postValue(null)
    }

    private inner class UpdateAppTaskRunnable : Runnable {

        private val logger = LoggerFactory.getLogger(UpdateAppTaskRunnable::class.java)

        @WorkerThread
        override fun run() {
            // updateApp is queued only when no service 1 result is stored. Once a service 1 result
            // exists, checkAndUpdateApp does nothing.
            val result = dalreraServicesRepositoryInjector.sunDatabaseRepository.database.requestConfigurationDao.getLatestResult(1)
            if (result == null) {
                updateApp()
            }
        }
    }

    companion object {

        private val LOG = LoggerFactory.getLogger(SunRepositoryImpl::class.java)
    }
}
