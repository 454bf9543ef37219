/*
 * Turns incoming push payloads into alerts, and turns taps on those alerts into activity launches.
 * handleRemoteMessage wraps a remote message in AlertData and passes it to handleAlert, which
 * branches on pushVersion, logs a received event and, when the alert may be shown and the adapter
 * does not consume it, routes it through dispatchByType. handleAlertClick logs the action, parses
 * the tapped uri with parse2 and starts a matching activity, mostly through startIntent, which
 * adds referrer data, alert extras and NEW_TASK to the intents it starts. Token registration
 * fetches a push token, stores it through the adapter and then sends a local broadcast. Every path
 * goes through the adapter of AlertingManager.requireInstance(), so that instance must exist
 * before these methods run.
 */
package alerting

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.annotation.AnyThread
import androidx.annotation.RequiresApi
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.alerting2.AlertingManager
import app.alerting2.R
import app.alerting3.putAlertData
import app.model.Referrer
import app.parc.request.launchApp
import app.push.PushProvider
import com.dalrera.android.services.alerting.ip.AlertData
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.platform.interfaces.XmsPushDataService
import config.SdkConfig
import org.slf4j.LoggerFactory
import java.util.Locale

internal class AlertDispatcher(dalreraApplicationSettings: SdkConfig) {

    private val context: Context = dalreraApplicationSettings.context
    val pushService: XmsPushDataService = dalreraApplicationSettings.xmsInjector.pushDataService

    /**
     * Strip query (remove everything starting with ?)
     */
    private fun String?.stripQuery(): String? {
        // A null receiver stays null, and a string without '?' is returned unchanged; for example
        // "a/b?x=1" becomes "a/b". Used so that logged action values do not carry query
        // parameters.
        return if (this != null) {
            val idx = indexOf('?')
            if (idx >= 0) {
                substring(0, idx)
            } else {
                this
            }
        } else {
            null
        }
    }

    @RequiresApi(26)
    private fun createChannel(notificationManager: NotificationManager, channelId: String): NotificationChannel? {
        // The adapter may return null, in which case nothing is registered and isChannelEnabled
        // treats the channel as disabled.
        val channel = AlertingManager.requireInstance().adapter.createNotificationChannel(channelId)

        if (channel != null) {
            notificationManager.createNotificationChannel(channel)
        }

        return channel
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    fun handleRemoteMessage(remoteMessage: XmsPushDataService.RemoteMessage): Boolean {
        val alertData = AlertData(remoteMessage)
        return handleAlert(alertData)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    fun handleAlert(alertData: AlertData): Boolean {
        val handled: Boolean

        // pushVersion selects the path. A value of 0 or below goes to the adapter as an external
        // alert and is reported as not handled. A value above 0 and up to 1 gets full processing.
        // Anything above 1 is logged as an error and is also reported as not handled.
        val pushVersion = alertData.pushVersion

        if (pushVersion <= 0) {
            // Manage External Alert
            AlertingManager.requireInstance().adapter.handleExternalAlert(alertData)
            handled = false
        } else if (pushVersion <= 1) {
            // When alerts are already pending, the foreground type replaces the payload's regular
            // type. The chosen type drives both the show decision and the dispatch.
            val alertType = if (AlertingManager.requireInstance().hasPendingAlerts()) {
                alertData.foregroundType
            } else {
                alertData.type
            }
            // Computed before the event is built, so the granted value in the received event
            // reflects this decision.
            val showAlert = shouldShowAlert(alertData, alertType)
            // Send the event
            AlertingManager.requireInstance().adapter.logEvent(
                Event.builder()
                    .setType(
                        String.format(
                            Locale.US,
                            context.getString(R.string.stat_type_ip_push),
                            alertData.pushVersion
                        )
                    )
                    .setKey(context.getString(R.string.stat_key_push_received))
                    .setValue(String.format(Locale.US, context.getString(R.string.stat_key_push_received_value), alertData.campaignStat))
                    .putKeyValue(context.getString(R.string.stat_kv_push_granted), showAlert.toString())
                    .build()
            )

            // The adapter gets the first chance to consume the payload. Only when it returns false
            // and the alert may be shown is the payload dispatched by type. Either way the push
            // counts as handled.
            if (!AlertingManager.requireInstance().adapter.handleSunAlertData(alertData)) {
                if (showAlert) {
                    dispatchByType(alertData, alertType)
                }
            }

            handled = true
        } else {
            // Versions above 1 are only recorded: an error event carrying the formatted version is
            // logged, and nothing is displayed.
            AlertingManager.requireInstance().adapter.logEvent(
                Event.builder()
                    .setErrorType()
                    .setKey(context.getString(R.string.stat_key_push_error))
                    .setValue(
                        String.format(
                            Locale.US,
                            context.getString(R.string.stat_type_ip_push),
                            alertData.pushVersion
                        )
                    )
                    .build()
            )
            handled = false
        }
        return handled
    }

    /**
     * Wrapper/Abstraction to make sure uris from insider are parsed correctly
     */
    sealed class AlertAction {

        companion object {

            private val LOG = LoggerFactory.getLogger(AlertAction::class.java)

            /**
             * Tries the action markers in a fixed order (delete, openapp, openbrowser, openplayer,
             * launchintent) and returns the first match; if none matches, it returns
             * UnknownAction.
             */
            fun parse2(uri: String): AlertAction {
                val deepLinkToDelete = AlertData.extractUriAction(uri, "/_delete")

                if (deepLinkToDelete != null) {
                    return DeleteAction
                }

                // openapp action always before open actions
                val deepLinkToOpenApp = AlertData.extractUriAction(uri, "/_openapp/", decode = false)

                if (deepLinkToOpenApp != null) {
                    // The extracted part is kept undecoded and prefixed with '/' so that Uri
                    // splits it into path segments. For "com.example/path", the first segment
                    // becomes packageName and the second becomes deepLink, and any further
                    // segments are ignored. An extraction with no segments falls back to
                    // UnknownAction.
                    val parsedDeeplinkUri = Uri.parse("/${deepLinkToOpenApp}")

                    return parsedDeeplinkUri.pathSegments.run {
                        if (isNotEmpty()) {
                            OpenAppAction(
                                packageName = get(0),
                                deepLink = if (size > 1) get(1) else null
                            )
                        } else {
                            UnknownAction(uri)
                        }
                    }
                }

                val openBrowserDeepLink = AlertData.extractUriAction(uri, "/_openbrowser/")

                val deeplinkUri = openBrowserDeepLink?.let { Uri.parse(it) }
                val openBrowserUrl: String? = if (deeplinkUri?.scheme != null && (
                        "http".equals(deeplinkUri.scheme, ignoreCase = true) ||
                            "https".equals(deeplinkUri.scheme, ignoreCase = true)
                        )
                ) {
                    openBrowserDeepLink
                } else {
                    null
                }

                if (openBrowserUrl != null) {
                    return OpenBrowserAction(openBrowserUrl)
                }

                val openPlayerDeepLink = AlertData.extractUriAction(uri, "/_openplayer/")

                if (openPlayerDeepLink != null) {
                    return OpenPlayerAction(openPlayerDeepLink)
                }

                val launchIntentUrl = AlertData.extractUriAction(uri, "/_launchintent/")

                if (launchIntentUrl != null) {
                    return LaunchIntentAction(launchIntentUrl)
                }

                return UnknownAction(uri)
            }
        }

        object DeleteAction : AlertAction()
        data class OpenAppAction(val packageName: String, val deepLink: String?) : AlertAction()
        data class OpenPlayerAction(val openUrl: String) : AlertAction()
        data class OpenBrowserAction(val openUrl: String) : AlertAction()
        data class LaunchIntentAction(val launchUri: String) : AlertAction()
        /**
         * dispatchUri does not read this stored value; it opens the original uri string instead.
         */
        data class UnknownAction(private val launchUrl: String?) : AlertAction()
    }

    @WorkerThread
    fun handleAlertClick(source: String?, uri: String?, alertData: AlertData) {
        logAlertAction(source, uri, alertData)

        // A null uri starts the app's own launch intent and is always treated as dispatched.
        val dispatched: Boolean = if (uri != null) {
            dispatchUri(source, alertData, uri)
        } else {
            startIntent(context.packageManager.getLaunchIntentForPackage(context.packageName), alertData, null, source)
            true
        }

        // The notification alert is removed only after a dispatch reported success. A delete
        // action returns false, so it skips this step.
        if (dispatched) {
            AlertingManager.requireInstance().adapter.handleNotificationAlertDeletion(alertData)
        }
    }

    @android.annotation.SuppressLint("WrongThread")
    @AnyThread
    private fun dispatchUri(source: String?, alertData: AlertData, uri: String): Boolean {
        // Returns whether an activity was started. The player, browser and launch-intent actions
        // each use ACTION_VIEW on their parsed target and pass a null action to startIntent.
        // Unknown uris are opened as they are, and the uri itself is passed as the action.
        return when (val act = AlertAction.parse2(uri)) {
            is AlertAction.DeleteAction -> {
                // don't do anything particular
                false
            }
            is AlertAction.OpenAppAction -> {
                openApp(act, alertData)
            }
            is AlertAction.OpenPlayerAction -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(act.openUrl))
                return startIntent(intent, alertData, null, source)
            }
            is AlertAction.OpenBrowserAction -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(act.openUrl))
                return startIntent(intent, alertData, null, source)
            }
            is AlertAction.LaunchIntentAction -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(act.launchUri))
                return startIntent(intent, alertData, null, source)
            }
            else -> {
                openUri(alertData, uri, source)
            }
        }
    }

    @AnyThread
    private fun openApp(openAppAction: AlertAction.OpenAppAction, alertData: AlertData): Boolean {
        // The referrer comes from toMetadata, so alert ids starting with "local_" are not passed
        // on.
        return launchApp(
            context = context,
            eventRepository = AlertingManager.requireInstance().adapter.eventRepository,
            referrer = alertData.toMetadata(),
            packageName = openAppAction.packageName,
            deepLink = openAppAction.deepLink
        )
    }

    @AnyThread
    private fun openUri(alertData: AlertData, uri: String, source: String?): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(uri)

        return startIntent(intent, alertData, uri, source)
    }

    /**
     * Add the needed push info and the new task flag to the intent
     */
    @AnyThread
    fun buildIntent(intent: Intent, alertData: AlertData, action: String?, source: String?): Intent {
        // Mutates the intent it receives and returns that same instance, so the caller's intent
        // carries these extras afterwards.
        Referrer.attachTo(intent, alertData.toMetadata())
        intent.putAlertData(alertData, action, source)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    @AnyThread
    fun startIntent(intent: Intent?, alertData: AlertData, action: String?, source: String?): Boolean {
        // Returns false for a null intent or when no activity matches. Only
        // ActivityNotFoundException is caught; any other exception from startActivity propagates.
        if (intent != null) {
            try {
                context.startActivity(buildIntent(intent, alertData, action, source))
                return true
            } catch (e: ActivityNotFoundException) {
                // no activity can handle the intent
            }
        }
        return false
    }

    @AnyThread
    fun logAlertAction(source: String?, uri: String?, alertData: AlertData) {
        // The adapter's alertHandler, if one is set, is notified before logging. The logged value
        // combines the campaign stat, the source and the uri with its query stripped.
        AlertingManager.requireInstance().adapter.alertHandler?.notifyAlertCallback(source, uri, alertData)
        // Log the action
        AlertingManager.requireInstance().adapter.logEvent(
            Event.builder()
                .setType(
                    String.format(
                        Locale.US,
                        context.getString(R.string.stat_type_ip_push),
                        alertData.pushVersion
                    )
                )
                .setKey(context.getString(R.string.stat_key_push_action))
                .setValue(
                    String.format(
                        Locale.US,
                        context.getString(R.string.stat_key_push_action_value),
                        alertData.campaignStat,
                        source,
                        uri.stripQuery()
                    )
                )
                .build()
        )
    }

    @WorkerThread
    private fun dispatchByType(data: AlertData, @AlertData.AlertType alertType: Int) {
        // Logs a target event naming the type through buildTypeString, then routes it. Type 0 goes
        // to the technical handler, type 2 displays a notification that bypasses the profile, and
        // types 1 and 3 display one that respects it. Any other type is logged but not dispatched.
        val adapter = AlertingManager.requireInstance().adapter
        adapter.logEvent(
            Event.builder()
                .setType(
                    String.format(
                        Locale.US,
                        context.getString(
                            R.string.stat_type_ip_push
                        ),
                        data.pushVersion
                    )
                )
                .setKey(context.getString(R.string.stat_key_push_target))
                .setValue(
                    String.format(
                        Locale.US,
                        context.getString(
                            R.string.stat_key_push_target_value
                        ),
                        data.campaignStat,
                        AlertData.buildTypeString(alertType)
                    )
                )
                .build()
        )
        when (alertType) {
            0 -> adapter.handleTechnicalAlert(data)
            2 -> adapter.handleNotificationAlertDisplay(data, bypassingProfile = true)
            1, 3 -> adapter.handleNotificationAlertDisplay(data, bypassingProfile = false)
        }
    }

    @WorkerThread
    private fun shouldShowAlert(alertData: AlertData, @AlertData.AlertType alertType: Int): Boolean {
        // Type 0 is always shown. Other types need the channel to be enabled, which is checked
        // only on API 26 and above and assumed true below, and the adapter's alerting switch must
        // also be on. Because `and` does not short-circuit, isAlertingEnabled is called even when
        // the channel is disabled.
        return when (alertType) {
            0 -> {
                // We want system alert, always dispatch it.
                return true
            }
            else -> {
                var channelEnabled = true

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    channelEnabled = isChannelEnabled(alertData)
                }

                // Else check if notifications are activated
                return channelEnabled and
                    AlertingManager.requireInstance().adapter.isAlertingEnabled()
            }
        }
    }

    @RequiresApi(26)
    @WorkerThread
    private fun isChannelEnabled(alertData: AlertData): Boolean {
        var enabled = false
        // The channel id comes from the adapter, and a missing channel is created on demand. The
        // result is false when NotificationManager is unavailable, when no channel can be
        // obtained, or when the channel's importance is IMPORTANCE_NONE.
        val channelId = AlertingManager.requireInstance().adapter.resolveNotificationChannelId(alertData)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return false

        // Retrieve or initialize the channel
        var channel = notificationManager.getNotificationChannel(channelId)

        if (channel == null) {
            channel = createChannel(notificationManager, channelId)
        }

        if (channel != null && channel.importance != NotificationManager.IMPORTANCE_NONE) {
            enabled = true
        }
        return enabled
    }

    @WorkerThread
    fun registerToken() {
        // Exceptions thrown by fetchToken itself are logged and swallowed. The token arrives
        // through onToken and is passed on to onTokenReceived.
        try {
            // Fetch token
            pushService.fetchToken(object : XmsPushDataService.SuccessListener {
                override fun onToken(tokenType: PushProvider, result: String) {
                    onTokenReceived(tokenType, result)
                }
            })
        } catch (e: Exception) {
            LOG.error("Unable to fetch push token", e)
        }
    }

    @AnyThread
    fun onTokenReceived(tokenType: PushProvider, token: String) {
        // A failure while storing the token is swallowed, so the completion broadcast below is
        // sent whether or not updateToken succeeded.
        try {
            AlertingManager.requireInstance().adapter.updateToken(tokenType, token)
        } catch (e: Exception) {
        }

        // Send a broadcast to acknowledge the fact that token is updated
        LocalBroadcastManager.getInstance(context).sendBroadcast(
            Intent("com.dalrera.services.alerting.alert.registration.complete")
        )
    }

    internal companion object {
        private val LOG = LoggerFactory.getLogger(AlertDispatcher::class.java)

        /**
         * Push source is "sun" for versioned pushes, ids starting with "local_" are not kept
         */
        private fun AlertData.toMetadata(): Referrer.PushReferrer {
            // For example, pushVersion 1 with id "local_42" gives source "sun" and a null id,
            // while pushVersion 0 with id "abc" gives "unknown" and "abc".
            val source = if (this.pushVersion > 0) "sun" else "unknown"

            return Referrer.PushReferrer(
                source,
                this.id?.let {
                    if (it.startsWith("local_")) {
                        null
                    } else {
                        it
                    }
                }
            )
        }
    }
}
