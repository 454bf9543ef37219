/*
 * An AlertHandler that passes alert callbacks to an optional delegate handler and sends push
 * tokens, push ids, events and key/value updates to optional repositories. A null target turns
 * each call into a no-op or a fixed default. Push and key/value repositories are reached only
 * through the protected resolve methods, so a subclass can supply them another way. Technical
 * alerts are first checked for a key/value update, which goes to the update listener before the
 * delegate sees the alert.
 */
package com.dalrera.android.services.alerting.adapter

import android.app.NotificationChannel
import android.content.Context
import android.net.Uri
import androidx.annotation.AnyThread
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationManagerCompat
import app.model.PushConfiguration
import app.push.PushProvider
import com.dalrera.android.services.alerting.api.AlertHandler
import com.dalrera.android.services.alerting.ip.AlertData
import com.dalrera.android.services.common.api.data.Event
import config.api.ConfigUpdateListener
import config.api.PushRepository
import config.api.ReportObserver
import org.slf4j.LoggerFactory

/**
 * Adapter class implementing [AlertHandler] on top of the push, key-value and event repositories.
 * Most calls are forwarded to the [alertHandler] instance.
 */
@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY)
open class DalreraServicesAdapter(
        open val context: Context,
        open val alertHandler: AlertHandler?,
        open val pushRepository: PushRepository?,
        open val keyValueUpdateRepository: ConfigUpdateListener?,
        open var eventRepository: ReportObserver?
) : AlertHandler {

    @WorkerThread
    fun isAlertingEnabled(): Boolean {
        // With no push repository the answer is true; otherwise the repository's push model goes
        // to the overridable check below.
        return resolvePushRepository()?.let { isAlertingEnabled(it.getPushModel()) } ?: true
    }

    /**
     * The configuration is not read here; the answer is only whether the system allows this app's
     * notifications.
     */
    open fun isAlertingEnabled(pushConfiguration: PushConfiguration): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected open fun resolvePushRepository(): PushRepository? {
        // updateToken, registerPushId and isAlertingEnabled reach the push repository only through
        // this hook.
        return pushRepository
    }

    protected open fun resolveKeyValueUpdateRepository(): ConfigUpdateListener? {
        return keyValueUpdateRepository
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    open fun logEvent(event: Event) {
        // With no event repository the event is dropped.
        eventRepository?.onEvent(event)
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun updateToken(tokenType: PushProvider, token: String) {
        resolvePushRepository()?.updateClientToken(tokenType, token)
    }

    fun registerPushId(pushId: String?) {
        resolvePushRepository()?.updatePushId(pushId)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    override fun handleExternalAlert(alertData: AlertData) {
        alertHandler?.handleExternalAlert(alertData)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    override fun handleNotificationAlertDeletion(alertData: AlertData) {
        alertHandler?.handleNotificationAlertDeletion(alertData)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    @Throws(InterruptedException::class)
    override fun handleNotificationAlertDisplay(alertData: AlertData, bypassingProfile: Boolean) {
        alertHandler?.handleNotificationAlertDisplay(alertData, bypassingProfile)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    override fun handleTechnicalAlert(alertData: AlertData) {
        resolveKeyValueUpdateRepository()?.let {
            // the alert uri path holds an encoded uri whose last segment marks key/value updates
            val technicalData = alertData.uri?.let { uriString ->
                Uri.parse(uriString)?.path?.let { uri ->
                    Uri.parse(Uri.decode(uri))
                }
            }?.let {
                if (it.lastPathSegment == "pushKeyValue") {
                    it
                } else {
                    null
                }
            }
            technicalData?.let { uri ->
                val map = mutableMapOf<String, String?>()
                uri.queryParameterNames?.let {
                    for (key in it) {
                        // Query names form a set, so a name that appears twice keeps only its
                        // first value.
                        map[key] = uri.getQueryParameter(key)
                    }
                }
                // The listener is called even when the uri has no query, and then it gets an empty
                // map.
                it.onUpdate(map)
            }
        }
        // The delegate gets every technical alert, whether or not an update was found, and always
        // after the listener.
        alertHandler?.handleTechnicalAlert(alertData)
    }

    override fun handleSunAlertData(alertData: AlertData): Boolean {
        // Without a delegate the alert counts as not handled.
        return alertHandler?.handleSunAlertData(alertData) ?: false
    }

    override fun createNotificationChannel(channelId: String): NotificationChannel? {
        // A null result asks for the default channel handling.
        return alertHandler?.createNotificationChannel(channelId)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    override fun resolveNotificationChannelId(alertData: AlertData): String {
        // Falls back to the default channel id when there is no delegate or the delegate returns
        // null.
        return alertHandler?.resolveNotificationChannelId(alertData) ?:
        AlertHandler.NOTIFICATION_CHANNEL_DEF
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(DalreraServicesAdapter::class.java)
    }
}
