/*
 * Reads and clears the alert advance setting through the service that SingletonProvider returns
 * for a context. Both calls are marked for worker threads.
 */
package app.reminder2

import android.content.Context
import androidx.annotation.WorkerThread
import config.SingletonProvider
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object AlertCache {

    private val LOGGER: Logger = LoggerFactory.getLogger(AlertCache::class.java)

    @WorkerThread
    fun getAlertAdvance(context: Context): Int {
        return SingletonProvider
            .getService(context)
            .getInt("alerts", "alert_advance", -1)
    }

    @WorkerThread
    fun clearAlertAdvance(context: Context) {
         // One call removes both program_alert_table and alert_advance under the alerts group.
         SingletonProvider
            .getService(context)
            .removeAll("alerts", "program_alert_table", "alert_advance")
    }
}
