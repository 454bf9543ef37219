/*
 * Runs one queued event-upload action through WorkManager. buildRequest stores the action string
 * in the input data, adds an optional initial delay and requires a connected network. doWork reads
 * the action back on the IO dispatcher and calls the matching upload on the event repository. If
 * the repository is locked, the action is handed to it instead. Any exception is swallowed by
 * runCatching and the worker always returns success, so a failed upload is never retried by
 * WorkManager.
 */
package com.dalrera.android.services.core.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import app.event.ServicesRepository
import java.util.concurrent.TimeUnit

internal class EventUploadWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    companion object {

        private val logger = LoggerFactory.getLogger(EventUploadWorker::class.java)

        fun buildRequest(action: String, delayMs: Long = 0): OneTimeWorkRequest {
            return OneTimeWorkRequest.Builder(EventUploadWorker::class.java)
                .setInputData(
                    Data.Builder()
                        .putString("ss_bks_a", action)
                        .build()
                )
                .apply {
                    // With a zero or negative delay, the request runs as soon as its network
                    // constraint is met.
                    if (delayMs > 0) {
                        setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                    }
                }
                .setConstraints(
                    Constraints(requiredNetworkType = NetworkType.CONNECTED)
                )
                .build()
        }
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            kotlin.runCatching {

                // With no action in the input data, nothing is done and the work still succeeds.
                inputData.getString("ss_bks_a")?.let { action ->
                    ServicesRepository.requireInstance().eventRepository.let { repository ->
                        if (!repository.isLocked) {
                            // Action strings that match neither branch are ignored, and the action
                            // itself is passed to the upload call.
                            when (action) {
                                "com.dalrera.android.services.core.upload.session" -> {
                                    repository.uploadSessionsSync(action)
                                }
                                "com.dalrera.android.services.core.upload.realtime" -> {
                                    repository.uploadRealtimeTags(action)
                                }
                            }
                        } else {
                            // While the repository is locked, the action is stored on the
                            // repository rather than uploaded now.
                            repository.addUploadAction(action)
                        }
                    }
                }
            }

            Result.success()
        }
    }
}
