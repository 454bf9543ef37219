/*
 * Registers two periodic background jobs with WorkManager, one for ChannelWorker and one for
 * EpgWorker, each under a fixed unique name, and cancels them again. Both jobs repeat every three
 * hours and run only while a network connection is available. Scheduling and cancelling always
 * handle the pair together.
 */
package app.activityhelper

import android.app.Application
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.welvelia.android.gen8.core.service.ChannelWorker
import com.welvelia.android.gen8.core.service.EpgWorker
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory

object WorkScheduler {



    private val logger = LoggerFactory.getLogger(WorkScheduler::class.java)
    private fun scheduleChannelWorker(application: Application) {

        val tag = "channel_worker_tag"

        // With REPLACE, calling scheduleWorkers again cancels any existing job under this name and
        // enqueues this request in its place, so repeated calls never leave duplicate jobs.
        val channelWorkerRequest = PeriodicWorkRequestBuilder<ChannelWorker>(3, TimeUnit.HOURS)
                .setConstraints(Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .build()

        WorkManager.getInstance(application)
                .enqueueUniquePeriodicWork(tag, ExistingPeriodicWorkPolicy.REPLACE, channelWorkerRequest)

    }

    private fun scheduleEpgWorker(application: Application) {

        val tag = "epg_worker_tag"

        val epgWorkerRequest = PeriodicWorkRequestBuilder<EpgWorker>(3, TimeUnit.HOURS)
                .setConstraints(Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .build()

        WorkManager.getInstance(application)
                .enqueueUniquePeriodicWork(tag, ExistingPeriodicWorkPolicy.REPLACE, epgWorkerRequest)

    }

    private fun cancelChannelWorker(application: Application) {
        // The name must match the one used in scheduleChannelWorker, or this cancels nothing.
        WorkManager.getInstance(application).cancelUniqueWork("channel_worker_tag")
    }

    private fun cancelEpgWorker(application: Application) {
        // The name must match "epg_worker_tag" used in scheduleEpgWorker.
        WorkManager.getInstance(application).cancelUniqueWork("epg_worker_tag")
    }

    fun scheduleWorkers(application: Application) {
                scheduleChannelWorker(application)
        scheduleEpgWorker(application)
    }

    fun cancelWorkers(application: Application) {
        cancelChannelWorker(application)
        cancelEpgWorker(application)
    }


}
