/*
 * Brings up the services core and the alerting module with a `ReminderAlertHandler`, using an HTTP
 * server with `UsageHandler` as the backend. The constructor first sets the base-URL property and
 * grants the notification and exact-alarm permissions. It then builds one `SdkConfig` and starts
 * the core with fixed tokens. Last, it builds the `AlertingManager` on the same config. `close`
 * stops the server and clears the property.
 */
package standin

import android.Manifest
import android.app.Application
import androidx.core.content.ContextCompat
import alert.notification.ReminderAlertHandler
import app.alerting.AlertAdapterFactory
import app.alerting2.AlertingManager
import app.executor.ExecutorHub
import app.services.core.ServicesCore
import app.settings.AppInfo
import com.welvelia.android.normeren.R
import config.SdkConfig
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import xms.injector.XmsInjector
import xms.injector.XmsInjectorConfig

/**
 * The services core and the alerting module started as the application starts them, with the
 * app's alert handler (the reminder one the injector builds), against the usage stand-in.
 */
class AlertingFixture(val app: Application) : AutoCloseable {

    /**
     * Started when the fixture is built, before the base URL is read.
     */
    val server = StandInServer(UsageHandler()).start()

    /**
     * Tests can use this handler to check the alerts it receives.
     */
    val handler = ReminderAlertHandler(app, R.drawable.ic_notification, ContextCompat.getColor(app, R.color.brand_color), R.mipmap.ic_launcher)

    init {
        // Must be set before the core starts, so its clients target this server.
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        // Granted up front so posting notifications and scheduling exact alarms are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.SCHEDULE_EXACT_ALARM)
        val sdkConfig = SdkConfig.builder()
            .setContext(app)
            .setAppExecutors(ExecutorHub())
            .setTimeoutMs(1500)
            .setXmsInjector(XmsInjector(app, XmsInjectorConfig(XmsInjectorConfig.PlatformPolicy.FORCE_GMS)))
            .build()
        // The token provider always returns the same access and refresh tokens. The callback is an
        // empty implementation.
        ServicesCore.newBuilder().setSettings(sdkConfig)
            .setSecurityToken(object : ServicesCore.TokenProvider {
                override fun getAccessToken() = "access"
                override fun getRefreshToken() = "refresh"
            })
            .setOkHttpClientBuilder(OkHttpClient.Builder())
            .setCallback(object : ServicesCore.ServicesCallback {})
            .start()
        AlertingManager.builder()
            .withApplicationSettings(sdkConfig)
            .withAdapterFactory(AlertAdapterFactory())
            .withAlertHandler(handler)
            .withOkHttpClientBuilder(OkHttpClient.Builder())
            .build()
    }

    /**
     * Clears the property so later tests do not inherit this server's URL.
     */
    override fun close() {
        server.close()
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
    }
}
