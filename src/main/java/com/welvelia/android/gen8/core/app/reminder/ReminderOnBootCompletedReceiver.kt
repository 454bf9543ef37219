/*
 * Reschedules all upcoming reminders once the device reports boot completion. It reaches the
 * reminder data service through the application's session manager.
 */
package com.welvelia.android.gen8.core.app.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Ce BroadcastReceiver est appelé après un redémarrage de la box.
 * Il relance l'initialisation du service de rappels.
 */
class ReminderOnBootCompletedReceiver : BroadcastReceiver() {

    companion object {
        private val logger = LoggerFactory.getLogger(ReminderOnBootCompletedReceiver::class.java)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Other broadcast actions and a null context are ignored.
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED || context == null) {
            return
        }

        val appContext = context.applicationContext ?: return
        // The scope is not tied to the receiver. onReceive returns before rescheduling finishes,
        // and the work runs on the IO dispatcher.
        val scope = CoroutineScope(Dispatchers.IO)

        scope.launch {
            // Throws ClassCastException if the application is not a Gen8Application.
            val application = appContext as Gen8Application
            val reminderDataService = application.sessionManager.reminderDataService
            reminderDataService.rescheduleAllUpcomingReminders()
        }
    }
}
