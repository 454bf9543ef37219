/*
 * Receives any broadcast delivered to it and forwards the intent unchanged to
 * AlertService.enqueue, which schedules the work as a background job instead of handling it inside
 * onReceive.
 */
package com.dalrera.android.services.alerting.local

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dalrera.android.services.alerting.service.AlertService
import org.slf4j.LoggerFactory

class AlertBroadcastReceiver : BroadcastReceiver() {

    companion object {

        private val log = LoggerFactory.getLogger(AlertBroadcastReceiver::class.java)
    }

    override fun onReceive(context: Context, intent: Intent) {
        AlertService.enqueue(context, intent)
    }
}
