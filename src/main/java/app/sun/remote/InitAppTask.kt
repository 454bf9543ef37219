/*
 * Sends a prepared init-app request to the remote service and stores the outcome in the local
 * database. On success, run() replaces the stored app responses and configuration in one
 * transaction, clears the request's push id, recomputes the time window through refreshCheckTime
 * and reports result 0. Each failure path reports result 1 with a source and code pair, and most
 * also store a WsResult. InitFailureReport bundles the empty-body case.
 */
package app.sun.remote

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import app.database2.AppInitDao
import app.database2.RequestDao
import app.event.PushTokenRepository
import app.event.SunDatabaseRepository
import app.model.SettingEntry2
import app.model.TimeWindow
import app.services.core.EventReporterProvider
import app.services.core.NpsReporter
import app.services.core.ServicesCore
import app.services.core.StringIds
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.database.SunDatabase
import com.dalrera.android.services.core.internal.data.WsResult
import com.dalrera.android.services.core.internal.data.init.InitAppRequest
import com.dalrera.android.services.core.internal.data.init.InitAppResponse
import com.dalrera.android.services.core.remote.api.SunService
import config.api.PushRepository
import config.api.RemoteConfig
import okhttp3.Credentials
import java.io.IOException
import retrofit2.Retrofit
import org.slf4j.LoggerFactory

internal class InitAppTask(
    private val context: Context,
    private val retrofit: Retrofit,
    private val sunDatabaseRepository: SunDatabaseRepository,
    private val pushRepository: PushRepository,
    private val configurationRepository: RemoteConfig,
    private val securityToken: ServicesCore.TokenProvider,
    private val checkTimeDataMutableLiveData: MutableLiveData<TimeWindow>,
    private val initAppRequest: InitAppRequest
) : Runnable {
    /**
     * Called only inside database.runInTransaction from run(), because it deletes existing rows
     * before inserting the new ones.
     */
    private fun applyInitResponse(
        appInitDao: AppInitDao,
        requestDao: RequestDao,
        responseBody: InitAppResponse
    ) {
        // init new response
        appInitDao.deleteAppResponses()
        // the survey's memory (NpsReporter.keep) outlives the answers
        val polls = NpsReporter.KEPT.mapNotNull { key -> appInitDao.getConfigurationValue(key)?.let { SettingEntry2("polls", key, it) } }
        // The kept values must be read before this delete. A KEPT key with stored value "4" is
        // reinserted as ("polls", key, "4"), while a KEPT key with no stored value is dropped by
        // mapNotNull.
        appInitDao.deleteAllConfigurationEntries()
        appInitDao.insertAppResponse(ResponseMapper.mapInitAppResponse(responseBody))
        appInitDao.insertAppStatus(ResponseMapper.getStatus(responseBody))
        // The new content entries and the preserved poll entries go into one insert call.
        appInitDao.insertAll(*ResponseMapper.toContentEntries(responseBody), *polls.toTypedArray())
        requestDao.insertResult(ResponseMapper.toInitResult(responseBody))
    }

    @WorkerThread
    fun refreshCheckTime() {
        val database = sunDatabaseRepository.database
        val sk = configurationRepository.loadConfigurationValue("checkTimeRange")
        // Nothing is posted when no server response is stored. With deviceTimestamp 5000 and
        // serverTimestamp 4200 the offset is 800; the range is null when checkTimeRange is not
        // configured.
        database.appInitDao.serverResponse?.let { response ->
            try {
                // postValue may be called from this worker thread, and LiveData delivers the value
                // to observers on the main thread. A non-numeric range makes toLong throw, and the
                // empty catch drops the update.
                checkTimeDataMutableLiveData.postValue(
                    TimeWindow(
                        sk?.toLong(),
                        response.deviceTimestamp - response.serverTimestamp
                    )
                )
            } catch (_: Exception) {
            }
        }
    }

    @WorkerThread
    override fun run() {
        val database = sunDatabaseRepository.database
        val event = Event.builder().setWsType(context.getString(StringIds.INIT_APP))
        try {
            val sunService = retrofit.create(SunService::class.java)
            // execute() blocks this worker thread; the access and refresh tokens become the user
            // and password of the basic Authorization value.
            val response = sunService.fetchInitApp(
                Credentials.basic(
                    securityToken.getAccessToken(),
                    securityToken.getRefreshToken()
                ), initAppRequest
            ).execute()
            if (response.isSuccessful) {
                // new app response available
                val body = response.body() ?: run {
                    // An empty successful body stores errorType 3 and reports source and code
                    // 3/-3.
                    InitFailureReport(database, event)()
                    return
                }
                // A failed transaction is reported with 3/-1 and ends the task.
                try {
                    database.runInTransaction {
                        applyInitResponse(
                            database.appInitDao,
                            database.requestConfigurationDao, body
                        )
                    }
                } catch (exception: Exception) {
                    EventReporterProvider.reporter.report(
                        event.setWsResult(1).setSourceAndCode(
                            3, -1
                        ).build()
                    )
                    return
                }
                // Reached only after the transaction succeeds. A pushRepository that is not a
                // PushTokenRepository throws ClassCastException here, which ends in the Throwable
                // branch as 3/-2.
                initAppRequest.application?.pushId?.let {
                    (pushRepository as PushTokenRepository).clearPushId(
                        it
                    )
                }
                // Recomputes the window from the server response stored by the transaction just
                // above.
                refreshCheckTime()
                EventReporterProvider.reporter.report(event.setWsResult(0).build())
            } else {
                // failure
                response.errorBody()?.let { errorBody ->
                    (retrofit.responseBodyConverter<WsResult>(
                        WsResult::class.java,
                        arrayOfNulls(0)
                    )
                        .convert(errorBody) ?: WsResult())
                        .apply {
                            // A null conversion falls back to an empty WsResult, and either result
                            // is marked service 0 and unsuccessful before it is stored. With no
                            // error body nothing is stored, but the HTTP code is still reported,
                            // e.g. 503 gives source 0, code 503.
                            service = 0
                            isSuccessful = false
                        }
                        .also {
                            database.requestConfigurationDao.insertResult(it)
                        }
                }
                EventReporterProvider.reporter.report(
                    event
                        .setWsResult(1)
                        .setSourceAndCode(0, response.code())
                        .build()
                )
            }
        } catch (exception: IOException) {
            // Network failures, timeouts included, store errorType 1 and report a network source
            // instead of a code.
            database.requestConfigurationDao.insertResult(
                WsResult.Builder(0, false)
                    .withErrorType(1).build()
            )
            EventReporterProvider.reporter.report(
                event.setWsResult(1)
                    .setNetworkSource()
                    .setThrowable(exception)
                    .build()
            )
        } catch (throwable: Throwable) {
            // Any other failure, such as from the database or the token provider, reports 3/-2
            // without storing a WsResult.
            EventReporterProvider.reporter.report(
                event.setWsResult(1)
                    .setSourceAndCode(3, -2)
                    .setThrowable(throwable)
                    .build()
            )
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(InitAppTask::class.java)
    }

    /**
     * Its invoke() stores an errorType 3 result and reports the event builder shared with run().
     */
    internal class InitFailureReport(
        private val database: SunDatabase,
        private val event: Event.Builder
    ) : () -> Unit {
        override fun invoke() {
            database.requestConfigurationDao.insertResult(
                WsResult.Builder(0, false)
                    .withErrorType(3)
                    .build()
            )
            EventReporterProvider.reporter.report(
                event
                    .setWsResult(1)
                    .setSourceAndCode(3, -3)
                    .build()
            )
        }
    }
}
