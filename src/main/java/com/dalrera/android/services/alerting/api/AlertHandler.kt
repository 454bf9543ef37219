package com.dalrera.android.services.alerting.api

import android.app.NotificationChannel
import android.content.Intent
import androidx.annotation.AnyThread
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.dalrera.android.services.alerting.ip.AlertData

/**
 * Kept from shrinking because the SDK calls implementations supplied by the app. Methods with a
 * body are optional. The intent builders and overrides return null, the boolean overrides return
 * false, and notifyAlertCallback does nothing. The alert handlers and both channel methods must be
 * implemented. Methods marked WorkerThread must not be called on the main thread. A null from
 * resolveNotificationChannelId falls back to a default channel.
 */
@Keep
interface AlertHandler {

    /**
     * Build intent for popup of type alert view
     *
     * @param alertData - Alert data
     * @return popup intent or null by default
     */
    fun buildAlertPopupActivityIntent(alertData: AlertData): Intent? = null

    /**
     * Build intent for alert web view
     *
     * @param alertData - Alert data
     * @return web view intent or null by default
     */
    fun buildAlertWebViewActivityIntent(alertData: AlertData): Intent? = null

    /**
     * Handle external alerts
     *
     * @param alertData - Alert data
     */
    @WorkerThread
    fun handleExternalAlert(alertData: AlertData)

    /**
     * Handle notification alerts deletion
     *
     * @param alertData - Alert data
     */
    @WorkerThread
    fun handleNotificationAlertDeletion(alertData: AlertData)

    /**
     * Handle notification alerts display
     *
     * @param alertData - Alert data
     */
    @WorkerThread
    @Throws(InterruptedException::class)
    fun handleNotificationAlertDisplay(alertData: AlertData, bypassingProfile: Boolean)

    /**
     * Handle sun alert data
     *
     * @param alertData - Alert data
     */
    @WorkerThread
    fun handleSunAlertData(alertData: AlertData): Boolean

    /**
     * Handle technical alerts
     *
     * @param alertData - Alert data
     */
    @WorkerThread
    fun handleTechnicalAlert(alertData: AlertData)

    /**
     * Notify an alert callback.
     */
    @AnyThread
    fun notifyAlertCallback(source: String?, action: String?, data: AlertData) { }

    /**
     * Called to override intent publication.
     *
     * @return intent to override - null by default
     */
    fun overrideAlertIntent(alertData: AlertData, uri: String): Intent? = null

    /**
     * Called to override default action on notification click.
     *
     * @param alertData - Alert data
     * @param uri - alert uri
     *
     * @return - boolean indicating if click is overriden
     *      - true : override in place - no action should be called by the sdk
     *      - false : no override - just proceed with handled actions.
     */
    fun overrideDefaultActionOnUri(alertData: AlertData, uri: String): Boolean = false

    /**
     * Called to override default deeplink handling behavior
     *
     * @param alertData - Alert data
     * @param actionUri - action uri
     *
     * @return - boolean indicating if the click has been handled
     *      - true : click was handled - no action should be called by the sdk
     *      - false : click was not handled - just proceed with handled actions.
     */
    @WorkerThread
    fun handleActionAsDeepLink(alertData: AlertData, actionUri: String?) : Boolean = false

    /**
     * Called to override notification channel creation
     *
     * @param channelId - id of requested channel
     *
     * @return - NotificationChannel, null for default handling
     */
    @WorkerThread
    fun createNotificationChannel(channelId: String): NotificationChannel?

    /**
     * Called to resolve channel id for specified alert data. Shall return one of the channel id that you created
     * via [createNotificationChannel] override or at the time of application launch.
     *
     * @param alertData - alert data
     *
     * @return - channel id for specified alert data. If null is returned, fallback notification channel shall
     * be used.
     */
    @WorkerThread
    fun resolveNotificationChannelId(alertData: AlertData): String?

    companion object {

        /**
         * Default notification channel id
         */
        const val NOTIFICATION_CHANNEL_DEF = "channel_def"
    }

}
