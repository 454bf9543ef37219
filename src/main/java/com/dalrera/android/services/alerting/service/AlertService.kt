/*
 * Schedules alert intents as JobIntentService work. enqueue first tries the service class that
 * ServiceIntentFinder resolves for the alerting service id. It falls back to AlertService itself
 * only when that attempt returns false. Both paths use the same job id, jobIdBase + 2.
 */
package com.dalrera.android.services.alerting.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import app.alert.ServiceIntentFinder
import app.alerting2.AlertingConstants
import app.alerting2.AlertingManager
import org.slf4j.LoggerFactory

open class AlertService : AlertWorkService() {

    companion object {

        private val log = LoggerFactory.getLogger(AlertService::class.java)

        /**
         * Returns false when no component is found or its class cannot be loaded. Any other
         * Throwable from enqueueWork still returns true, so enqueue makes no second attempt.
         */
        private fun tryEnqueueToComponent(context: Context, work: Intent): Boolean {
            ServiceIntentFinder.findServiceIntent(context, AlertingConstants.SERVICE_ID)?.component?.className?.let {
                return try {
                    JobIntentService.enqueueWork(context, Class.forName(it), AlertingManager.requireInstance().applicationSettings.jobIdBase + 2, work)
                    true
                } catch (e: ClassNotFoundException) {
                    false
                } catch (e: Throwable) {
                    true
                }
            }
            return false
        }

        private fun enqueueToSelf(context: Context, intent: Intent) {
            try {
                JobIntentService.enqueueWork(context, AlertService::class.java, AlertingManager.requireInstance().applicationSettings.jobIdBase + 2, intent)
            } catch (e: Throwable) {
            }
        }

        fun enqueue(context: Context, work: Intent) {
            if (!tryEnqueueToComponent(context, work)) {
                enqueueToSelf(context, work)
            }
        }
    }
}
