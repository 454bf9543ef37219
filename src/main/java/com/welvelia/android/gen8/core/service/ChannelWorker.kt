/*
 * Runs as a WorkManager coroutine job that refreshes the channel list through the channel
 * repository held by the application's session manager. It first checks for an authentication
 * token. Without one it reports the missing authentication to analytics and fails without calling
 * the repository. Otherwise it reports the start, runs updateChannels, and reports either
 * completion with success or the failure with a failure result.
 */
package com.welvelia.android.gen8.core.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.account2.AuthenticationDataServiceImpl
import app.activityhelper.AnalyticsTracker
import app.repository3.ChannelRepository
import com.welvelia.android.gen8.core.Gen8Application
import org.slf4j.LoggerFactory
import resources.R

class ChannelWorker(private val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    private lateinit var liveChannelsDataService: ChannelRepository
    private lateinit var authenticationDataService: AuthenticationDataServiceImpl

    override suspend fun doWork(): Result {
        // Assumes the application context is a Gen8Application, so running this worker in any
        // other application throws ClassCastException.
        val sessionManager = (applicationContext as Gen8Application).sessionManager
        authenticationDataService = sessionManager.authenticationDataService
        liveChannelsDataService = sessionManager.channelRepository

        // A null token means no request is attempted, and the work ends as failed rather than
        // retried.
        return if(authenticationDataService.getToken() == null) {
            AnalyticsTracker.trackMessage(context.getString(R.string.gen8_event_worker_service), context.getString(R.string.channel_worker_event), context.getString(R.string.authentication_is_not_available))
            Result.failure()
        } else {
            try {
                AnalyticsTracker.trackMessage(context.getString(R.string.gen8_event_worker_service), context.getString(R.string.channel_worker_event), context.getString(R.string.job_is_starting))
                liveChannelsDataService.updateChannels()
                AnalyticsTracker.trackMessage(context.getString(R.string.gen8_event_worker_service), context.getString(R.string.channel_worker_event), context.getString(R.string.job_has_finished))
                Result.success()
            } catch (throwable: Throwable) {
                AnalyticsTracker.trackMessage(context.getString(R.string.gen8_event_worker_service), context.getString(R.string.channel_worker_event), context.getString(R.string.job_has_failed))
                Result.failure()
            }
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(ChannelWorker::class.java)
    }
}
