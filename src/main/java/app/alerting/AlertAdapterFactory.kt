package app.alerting

import android.content.Context
import com.dalrera.android.services.alerting.adapter.DalreraServicesAdapter
import com.dalrera.android.services.alerting.api.AlertHandler
import app.alerting2.AlertingManager
import config.api.ConfigUpdateListener
import config.api.PushRepository
import config.api.ReportObserver

/**
 * Each call builds a new AlertAdapter, and each adapter adds its own state listener to the
 * ServicesRepository versionChecker when constructed.
 */
class AlertAdapterFactory : AlertingManager.AdapterFactory {
    override fun createAdapter(
        context: Context,
        alertHandler: AlertHandler?,
        pushRepository: PushRepository?,
        keyValueUpdateRepository: ConfigUpdateListener?,
        eventRepository: ReportObserver?
    ): DalreraServicesAdapter {
        return AlertAdapter(context, alertHandler, pushRepository, keyValueUpdateRepository, eventRepository)
    }
}
