/*
 * Handles an ALERT_CALLBACK intent when the activity is created. It reads the alert data and
 * passes it, with the source and action extras, to the dispatcher's handleAlertClick, then
 * finishes itself. Any other action, or an intent without alert data, leaves the activity open
 * with no work done.
 */
package com.dalrera.android.services.alerting.service

import android.app.Activity
import android.os.Bundle
import android.os.PersistableBundle
import app.alerting2.AlertingManager
import app.alerting3.getAlertData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class ResultActivity : Activity() {

    companion object {

        private val log = LoggerFactory.getLogger(ResultActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.action == "com.dalrera.services.alerting.ALERT_CALLBACK") {
            intent.getAlertData()?.let {
                try {
                    // The click is handled in a coroutine on the main dispatcher, and finish()
                    // runs only after handleAlertClick returns. The surrounding try catches only
                    // failures to launch, not exceptions thrown inside the coroutine.
                    CoroutineScope(Dispatchers.Main).launch {
                        AlertingManager.requireInstance().alertDispatcher.handleAlertClick(
                            intent.getStringExtra("com.dalrera.services.alerting.ALERT_CALLBACK.source"),
                            intent.getStringExtra("com.dalrera.services.alerting.ALERT_CALLBACK.action"),
                            it
                        )
                        finish()
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
