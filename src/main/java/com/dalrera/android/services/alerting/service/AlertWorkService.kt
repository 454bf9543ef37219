/*
 * Runs queued alert intents on a worker thread and routes them by action to the dispatcher. ALERT
 * goes to handleAlert, and ALERT_CALLBACK goes to handleAlertClick with its source and action
 * extras. A null or unrecognised action triggers registerToken. An IllegalStateException is
 * dropped silently, while any other Throwable is logged as an error event through the manager's
 * adapter.
 */
package com.dalrera.android.services.alerting.service

import android.content.Intent
import androidx.annotation.WorkerThread
import androidx.core.app.CommonJobIntentService
import app.alerting2.AlertingManager
import app.alerting3.getAlertData
import com.dalrera.android.services.common.api.data.Event
import org.slf4j.LoggerFactory

abstract class AlertWorkService : CommonJobIntentService() {

    companion object {

        private val log = LoggerFactory.getLogger(AlertWorkService::class.java)
    }

    @WorkerThread
    override fun onHandleWork(intent: Intent) {
        try {

            if (intent.action == null) {
                AlertingManager.requireInstance().alertDispatcher.registerToken()
                return
            }

            when (intent.action) {
                "com.dalrera.services.alerting.ALERT" -> {
                    // If getAlertData returns null, the intent is dropped and no event is logged;
                    // the same holds for the ALERT_CALLBACK branch.
                    intent.getAlertData()?.let {
                        AlertingManager.requireInstance().alertDispatcher.handleAlert(it)
                    }
                }
                "com.dalrera.services.alerting.ALERT_CALLBACK" -> {
                    intent.getAlertData()?.let {
                        AlertingManager.requireInstance().alertDispatcher.handleAlertClick(
                            intent.getStringExtra("com.dalrera.services.alerting.ALERT_CALLBACK.source"),
                            intent.getStringExtra("com.dalrera.services.alerting.ALERT_CALLBACK.action"),
                            it
                        )
                    }
                }
                else -> {
                    AlertingManager.requireInstance().alertDispatcher.registerToken()
                }
            }
        } catch (e: IllegalStateException) {
        } catch (e: Throwable) {
            // The logging call is wrapped so that any Throwable from requireInstance or logEvent
            // is dropped rather than escaping onHandleWork.
            try {
                AlertingManager.requireInstance().adapter.logEvent(
                    Event.builder().setErrorType().setSourceAndCode(3, -1).setThrowable(e).build()
                )
            } catch (e: Throwable) {
            }
        }
    }
}
