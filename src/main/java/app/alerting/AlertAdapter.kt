package app.alerting

import android.content.Context
import android.content.Intent
import androidx.annotation.AnyThread
import androidx.annotation.RestrictTo
import com.dalrera.android.services.alerting.adapter.DalreraServicesAdapter
import com.dalrera.android.services.alerting.api.AlertHandler
import com.dalrera.android.services.alerting.service.AlertService
import com.dalrera.android.services.common.api.data.Event
import config.api.ConfigUpdateListener
import config.api.PushRepository
import config.api.ReportObserver
import app.event.ServicesRepository
import app.lock.StateListener
import app.services.core.EventReporterProvider
import org.slf4j.LoggerFactory

/**
 * Services adapter giving the alerting module access to the application's repositories.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class AlertAdapter(
    context: Context,
    alertHandler: AlertHandler?,
    pushRepository: PushRepository?,
    keyValueUpdateRepository: ConfigUpdateListener?,
    eventRepository: ReportObserver?
) : DalreraServicesAdapter(context, alertHandler, pushRepository, keyValueUpdateRepository, eventRepository) {

    companion object {

        private val LOG = LoggerFactory.getLogger(AlertAdapter::class.java)
    }

    /**
     * Set in init from EventReporterProvider; stays null when the provider throws
     * IllegalStateException.
     */
    override var eventRepository: ReportObserver? = null

    init {
        // Starts the alert service each time the state listener is notified
        ServicesRepository.requireInstance().versionChecker.addListener(ServiceStarterListener(context))
        this.eventRepository = try {
            EventReporterProvider.getInstance()
        } catch (exception: IllegalStateException) {
            // event repository is not available
            null
        }
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    override fun logEvent(event: Event) {
        // With no repository found at construction, the provider is asked again on every call; if
        // it still throws, the event is dropped.
        eventRepository?.onEvent(event) ?: run {
            // Falls back to the shared event repository
            try {
                EventReporterProvider.getInstance().onEvent(event)
            } catch (exception: IllegalStateException) {
                // event repository is not available
            }
        }
    }

    @AnyThread
    override fun resolveKeyValueUpdateRepository(): ConfigUpdateListener? = keyValueUpdateRepository ?: run {
        try {
            ServicesRepository.requireInstance().remoteConfig
        } catch (exception: IllegalStateException) {
            // key value update repository is not available
            null
        }
    }

    @AnyThread
    override fun resolvePushRepository(): PushRepository? = pushRepository ?: run {
        try {
            ServicesRepository.requireInstance().pushTokenRepository
        } catch (exception: IllegalStateException) {
            // push repository is not available
            null
        }
    }

    private class ServiceStarterListener(private val context: Context) : StateListener {

        /**
         * isMajorMinorChanged is ignored, so the service is started on any version change alike.
         */
        override fun onVersionChanged(isMajorMinorChanged: Boolean) {
            AlertService.enqueue(context, Intent(context, AlertService::class.java))
        }
    }
}
