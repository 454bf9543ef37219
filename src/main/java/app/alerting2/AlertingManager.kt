/*
 * Keeps one process-wide alerting instance and records how users open alerts. Builder collects
 * settings, optional collaborators and a flag, and build() hands it to createAlerting.
 * createAlerting asks the companion's current AdapterFactory for a DalreraServicesAdapter,
 * constructs the manager, stores it for requireInstance and may create a default notification
 * channel. Constructing the manager registers an activity lifecycle tracker on the Application.
 * When an activity is created from an intent carrying alert data, the tracker logs the alert
 * action through a lazily built AlertDispatcher and registers the alert's push id with the
 * adapter.
 */
package app.alerting2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY
import androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP
import androidx.annotation.UiThread
import androidx.core.app.NotificationManagerCompat
import alerting.AlertDispatcher
import app.alerting3.getAlertData
import app.lifecycle.ActivityLifecycleTracker
import app.parc.request.IntentFlags
import com.dalrera.android.services.alerting.adapter.DalreraServicesAdapter
import com.dalrera.android.services.alerting.api.AlertHandler
import config.SdkConfig
import config.api.ConfigUpdateListener
import config.api.PushRepository
import config.api.ReportObserver
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory

class AlertingManager private constructor(
    @get:RestrictTo(LIBRARY) val applicationSettings: SdkConfig,
    @get:RestrictTo(LIBRARY_GROUP) val adapter: DalreraServicesAdapter,
    @get:RestrictTo(LIBRARY) val okHttpClientBuilder: OkHttpClient.Builder?
) {
    private val lifecycleCallbacks: ActivityLifecycleTracker = object : ActivityLifecycleTracker() {
        private val logger = LoggerFactory.getLogger(AlertingManager::class.java)
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            super.onActivityCreated(activity, savedInstanceState)
            // Activities with no intent, or whose intent yields no alert data, get only the base
            // tracker behaviour.
            val intent = activity.intent ?: return
            val alertData = intent.getAlertData() ?: return
            // The action is logged only when isIpaFlagSet is false; absent source or action extras
            // are passed as null.
            if (!IntentFlags.isIpaFlagSet(intent)) {
                alertDispatcher.logAlertAction(
                    intent.getStringExtra("com.dalrera.services.alerting.ALERT_CALLBACK.source"),
                    intent.getStringExtra("com.dalrera.services.alerting.ALERT_CALLBACK.action"),
                    alertData
                )
            }

            val pushId = alertData.id
            // A null id and ids with the "local_" prefix are not registered: "local_7" is skipped,
            // while "a1b2" goes to the adapter.
            if (pushId != null && !pushId.startsWith("local_")) {
                adapter.registerPushId(pushId)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            val intent = activity.intent
            // flagged intents skip the tracker's resume handling
            if (intent == null || !IntentFlags.isIpaFlagSet(intent)) super.onActivityResumed(activity)
        }
    }

    /**
     * Built on first access from the same settings, normally the first unflagged alert activity;
     * Kotlin's default lazy is synchronized, so concurrent first uses share one dispatcher.
     */
    internal val alertDispatcher: AlertDispatcher by lazy {
        AlertDispatcher(applicationSettings)
    }

    interface AdapterFactory {
        fun createAdapter(
            context: Context,
            alertHandler: AlertHandler?,
            pushRepository: PushRepository?,
            keyValueUpdateRepository: ConfigUpdateListener?,
            eventRepository: ReportObserver?
        ): DalreraServicesAdapter
    }

    /**
     * Runs on every construction; the cast requires applicationContext to be an Application,
     * otherwise ClassCastException aborts construction.
     */
    init {
        (applicationSettings.context.applicationContext as Application).registerActivityLifecycleCallbacks(
            lifecycleCallbacks
        )
    }

    @RestrictTo(LIBRARY)
    fun hasPendingAlerts(): Boolean {
        // Reads the tracker's resumedCount; activities resumed with a flagged intent bypass the
        // base resume handling in onActivityResumed.
        return lifecycleCallbacks.resumedCount > 0
    }

    /**
     * Values can be read publicly but changed only through the with... methods, each of which
     * returns the same builder for chaining.
     */
    class Builder {
        var applicationSettings: SdkConfig? = null
            private set
        var okHttpClientBuilder: OkHttpClient.Builder? = null
            private set
        var alertHandler: AlertHandler? = null
            private set
        var pushRepository: PushRepository? = null
            private set
        var keyValueUpdateRepository: ConfigUpdateListener? = null
            private set
        var eventRepository: ReportObserver? = null
            private set
        var isSkipNotificationChannel = false
            private set
        private var adapterFactory: AdapterFactory? = null

        /**
         * Inject alert handler
         */
        fun withAlertHandler(alertHandler: AlertHandler) = apply {
            this.alertHandler = alertHandler
        }

        /**
         * Setup application parameters. Mandatory parameter.
         */
        fun withApplicationSettings(dalreraApplicationSettings: SdkConfig) = apply {
            applicationSettings = dalreraApplicationSettings
        }

        /**
         * No default notification channel created when alerting started
         */
        fun withoutNotificationChannel() = apply {
            isSkipNotificationChannel = true
        }

        /**
         * Provide OkHttpClient builder
         */
        fun withOkHttpClientBuilder(okHttpClientBuilder: OkHttpClient.Builder?) = apply {
            this.okHttpClientBuilder = okHttpClientBuilder
        }

        /**
         * Provide AdapterFactory to use instead of internal
         */
        fun withAdapterFactory(factory: AdapterFactory) = apply {
            adapterFactory = factory
        }

        /**
         * Create the alerting instance.
         */
        fun build() {
            // A custom factory replaces the shared factory for this and every later build, and the
            // settings check is then not made; without one, missing settings throw
            // IllegalStateException here.
            adapterFactory?.let {
                factory = it
            } ?: checkNotNull(applicationSettings) { "DalreraApplicationSettings should be set" }
            createAlerting(this)
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(AlertingManager::class.java)
        private val defaultFactory = object : AdapterFactory {
            override fun createAdapter(
                context: Context,
                alertHandler: AlertHandler?,
                pushRepository: PushRepository?,
                keyValueUpdateRepository: ConfigUpdateListener?,
                eventRepository: ReportObserver?
            ): DalreraServicesAdapter {
                return DalreraServicesAdapter(
                    context,
                    alertHandler,
                    pushRepository,
                    keyValueUpdateRepository,
                    eventRepository
                )
            }
        }

        /**
         * Shared by every build and stays at the default until a builder with withAdapterFactory
         * is built.
         */
        private var factory: AdapterFactory = defaultFactory
        private var instance: AlertingManager? = null

        @UiThread
        fun builder(): Builder {
            return Builder()
        }

        /**
         * Throws IllegalStateException until a build has produced an instance.
         */
        fun requireInstance() = checkNotNull(instance) { "Northwind Alerting not initialized" }

        private fun createAlerting(builder: Builder) {
            // Without settings nothing is created and instance keeps its previous value.
            val config = builder.applicationSettings ?: return
            val instance = AlertingManager(
                config,
                factory.createAdapter(
                    config.context,
                    builder.alertHandler,
                    builder.pushRepository,
                    builder.keyValueUpdateRepository,
                    builder.eventRepository
                ),
                builder.okHttpClientBuilder
            )
            // Each successful build replaces the previous instance, and it is stored before
            // channel creation, so requireInstance works even if that step throws.
            this.instance = instance
            // Unless withoutNotificationChannel was called, the alert handler is asked for a
            // channel with id "channel_def"; a null handler or a null result creates no channel.
            if (!builder.isSkipNotificationChannel) {
                builder.alertHandler?.createNotificationChannel("channel_def")
                    ?.also {
                        NotificationManagerCompat.from(config.context).createNotificationChannel(it)
                    }
            }
        }
    }
}
