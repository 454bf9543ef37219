/*
 * Runs as a WorkManager coroutine job that refreshes the program guide through the application's
 * session manager and reports each stage to analytics. It first requires a stored user token, then
 * calls the program repository's EPG update. Each outcome maps to a WorkManager Result: a missing
 * token or any throwable gives failure, never retry, and only a completed update with successful
 * start and success tracking gives success.
 */
package com.welvelia.android.gen8.core.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.activityhelper.AnalyticsTracker
import app.glide.StringResources
import com.welvelia.android.gen8.core.Gen8Application
import org.slf4j.LoggerFactory

class EpgWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    companion object {
        private val LOG = LoggerFactory.getLogger(EpgWorker::class.java)
    }

    override suspend fun doWork(): Result {
        // 0/ Chargement du token
        val userRepository = (applicationContext as Gen8Application).sessionManager.userRepository
        // The repository is reached by casting applicationContext to Gen8Application, and that
        // cast throws if the application class is any other type.
        val token = userRepository.getToken()
        // Without a token the update is not attempted; the no-token event is tracked and the work
        // ends as failure.
        if (token == null) {
            AnalyticsTracker.trackMessage(
                context.getString(StringResources.gen8_event_worker_service),
                context.getString(StringResources.gen8_event_worker_action),
                context.getString(StringResources.gen8_event_worker_no_token)
            )
            return Result.failure()
        }

        try {
            AnalyticsTracker.trackMessage(
                context.getString(StringResources.gen8_event_worker_service),
                context.getString(StringResources.gen8_event_worker_action),
                context.getString(StringResources.gen8_event_worker_start)
            )

            // 1/ Chargement des contenus
            (applicationContext as Gen8Application).sessionManager.programRepository.updateEpg()

        }catch(t: Throwable){
            // Any throwable from tracking the start event or from updateEpg lands here, so a
            // partial update is reported the same way as one that never began.
            AnalyticsTracker.trackMessage(
                context.getString(StringResources.gen8_event_worker_service),
                context.getString(StringResources.gen8_event_worker_action),
                context.getString(StringResources.gen8_event_worker_error)
            )
            return Result.failure()
        }

        // Success is returned only if tracking the success event does not itself throw; otherwise
        // the error event is tracked and failure is returned.
        try {
            AnalyticsTracker.trackMessage(
                context.getString(StringResources.gen8_event_worker_service),
                context.getString(StringResources.gen8_event_worker_action),
                context.getString(StringResources.gen8_event_worker_success)
            )
            return Result.success()
        }catch(t: Throwable){
            AnalyticsTracker.trackMessage(
                context.getString(StringResources.gen8_event_worker_service),
                context.getString(StringResources.gen8_event_worker_action),
                context.getString(StringResources.gen8_event_worker_error)
            )
            return Result.failure()
        }
    }



}
