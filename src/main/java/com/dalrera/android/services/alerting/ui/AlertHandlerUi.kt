/*
 * Turns alert payloads into Android system notifications and builds the PendingIntents that their
 * taps, buttons and dismissals fire. Display runs showNotification in three steps: it fetches or
 * decodes the large icon, then fetches the big picture, then fills the builder and hands it to
 * notify. The small icon, accent colour and large icon come either from manifest meta-data or from
 * the second constructor, and every notification uses them. Each PendingIntent's request code
 * comes from computeNotificationKey. The posted notification's id comes from buildNotificationId,
 * which deletion also uses to cancel it. Subclasses can override the open hooks for titles,
 * sounds, channels, actions and intents.
 */
package com.dalrera.android.services.alerting.ui

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import app.account.extensions.getApplicationInfoCompat
import app.alerting2.AlertingManager
import app.alerting3.putAlertData
import alerting.AlertDispatcher.AlertAction
import app.parc.request.IntentFlags
import app.parc.request.StringUtils

import com.dalrera.android.services.alerting.api.AlertHandler
import com.dalrera.android.services.alerting.ip.AlertData
import com.dalrera.android.services.alerting.ip.AlertData.Companion.ChronometerType
import com.dalrera.android.services.alerting.local.AlertBroadcastReceiver
import com.dalrera.android.services.alerting.service.ResultActivity
import com.dalrera.android.services.alerting.ui.remote.BitmapContentFetcher
import com.dalrera.android.services.common.api.data.Event

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Keep
open class AlertHandlerUi : AlertHandler {

    companion object {

        /**
         * buildNotificationId treats a collapse key equal to this value as absent, so such alerts
         * fall back to the message id.
         */
        private const val REMOTE_MESSAGE_COLLAPSE_KEY_DEF = "do_not_collapse"

        /**
         * These are meta-data keys read by the single-argument constructor. Each maps to a
         * resource id, and 0 means not set.
         */
        private const val NOTIFICATION_ACCENT_COLOR_DEF = "com.dalrera.android.services.alerting.ui.notification.default_color"
        private const val NOTIFICATION_ICON_DEF = "com.dalrera.android.services.alerting.ui.notification.default_icon"
        private const val NOTIFICATION_LARGE_ICON_DEF = "com.dalrera.android.services.alerting.ui.notification.default_large_icon"
        /**
         * This is the last-resort notification id for an alert with no usable collapse key,
         * message id or uri, so all such alerts share one slot and replace each other.
         */
        private const val NOTIFICATION_ID_ALERT = 123456

        private val LOGGER: Logger? = LoggerFactory.getLogger(AlertHandlerUi::class.java)

        @WorkerThread
        fun computeNotificationKey(alertData: AlertData, source: String?, action: String?): Int {
            // Mixes the hashes of source, action and alert id with a factor of 31, and a null
            // counts as 0; with all three null the result is (31*31+0)*31+0 = 29791. The result is
            // used as a PendingIntent request code, so different actions on the same alert get
            // different PendingIntents.
            return (((source?.hashCode() ?: 0) + 31) * 31 + (action?.hashCode() ?: 0)) * 31 + (if (alertData.id != null) (alertData.id?.hashCode() ?: 0) else 0)
        }
    }

    protected val context: Context

    /**
     * BitmapContentFetcherFactory creates this on first access, so AlertingManager must be
     * initialised by then; subclasses may override it.
     */
    open val bitmapContentFetcher: BitmapContentFetcher by lazy(BitmapContentFetcherFactory)

    @DrawableRes
    var notificationIconRes: Int
        private set

    @ColorInt
    var colorAccent: Int
        private set

    @DrawableRes
    var largeNotificationIconRes: Int
        private set

    constructor(context: Context) {
        // Keeps the application context rather than the caller's, so the handler does not hold an
        // Activity or Service context.
        this.context = context.applicationContext
        // A missing package or absent meta-data gives an empty Bundle, so all three settings below
        // default to 0.
        val metaData = try {
            context.packageManager.getApplicationInfoCompat(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()
        } catch (e: PackageManager.NameNotFoundException) {
            Bundle()
        }
        notificationIconRes = metaData.getInt(NOTIFICATION_ICON_DEF, 0)
        // The meta-data holds a colour resource id, not a colour. It is resolved through a
        // ColorStateList and its default colour is used; 0 leaves no accent.
        colorAccent = if (metaData.getInt(NOTIFICATION_ACCENT_COLOR_DEF, 0) != 0) {
            AppCompatResources.getColorStateList(context, metaData.getInt(NOTIFICATION_ACCENT_COLOR_DEF, 0)).defaultColor
        } else 0
        largeNotificationIconRes = metaData.getInt(NOTIFICATION_LARGE_ICON_DEF, 0)
    }

    @JvmOverloads
    constructor(context: Context, @DrawableRes iconResId: Int, @ColorInt colorAccent: Int, @DrawableRes largeIconRes: Int = 0) {
        this.context = context.applicationContext
        notificationIconRes = iconResId
        this.colorAccent = colorAccent
        largeNotificationIconRes = largeIconRes
    }

    @WorkerThread
    open fun buildNotificationId(alertData: AlertData): Int {
        // Takes the first non-null of the collapse key (unless it is the no-collapse sentinel),
        // the message id and the uri, and hashes it; if all are null the id is 123456. Alerts
        // sharing a collapse key therefore overwrite each other's notification.
        // handleNotificationAlertDeletion relies on this same result to cancel the notification.
        return ((if (alertData.collapseKey == null || REMOTE_MESSAGE_COLLAPSE_KEY_DEF == alertData.collapseKey) null else alertData.collapseKey)
                ?: alertData.messageId)?.hashCode()
                ?: alertData.uri?.hashCode()
                ?: NOTIFICATION_ID_ALERT
    }

    @WorkerThread
    override fun resolveNotificationChannelId(alertData: AlertData): String? {
        // Every alert goes to the one default channel unless a subclass overrides this.
        return "channel_def"
    }

    @WorkerThread
    open fun getNotificationTitle(): String {
        return ""
    }

    @CallSuper
    @WorkerThread
    override fun createNotificationChannel(channelId: String): NotificationChannel? {
        // Channels exist only from API 26 (O), so older devices and any other channel id get null.
        return if ("channel_def" == channelId && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            NotificationChannel("channel_def", context.getString(R.string.alerting_notification_channel_default), NotificationManager.IMPORTANCE_DEFAULT).apply {
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                enableLights(true)
                enableVibration(true)
                lightColor = colorAccent
            }
        else {
            null
        }
    }

    @WorkerThread
    open fun addAction(builder: NotificationCompat.Builder, alertData: AlertData, actionLabel: String?, actionIcon: String?, actionDeepLink: String?) {
        // A button is added only for a deep link that is not a deletion action; the delete intent
        // set in showNotification handles dismissal.
        if (actionDeepLink != null) {
            val deletionAction: String? = AlertData.extractUriAction(actionDeepLink, "/_delete")
            if (deletionAction == null) {
                // The icon is a drawable resource name looked up at run time, and a null, empty or
                // unknown name gives 0.
                val drawableRes: Int = actionIcon?.let { if (it.isEmpty()) null else it }?.let {
                    context.resources.getIdentifier(it, "drawable", context.packageName)
                } ?: 0
                // Buttons with neither an icon nor a label are dropped. A label-only button gets
                // the transparent drawable, so the button still has an icon id.
                if (drawableRes != 0 || !StringUtils.isNullOrEmpty(actionLabel)) {
                    val actionIconRes: Int = if (drawableRes != 0) drawableRes else R.drawable.alerting_transparent
                    // The request code depends on the deep link, so each button gets its own
                    // PendingIntent. With equal request codes and matching intents,
                    // FLAG_UPDATE_CURRENT would make the buttons share one.
                    val buttonIntent: PendingIntent? = buildServiceCallbackIntent(computeNotificationKey(alertData, AlertData.buildTypeString(1), actionDeepLink), alertData, actionDeepLink)
                    if (buttonIntent != null) {
                        builder.addAction(actionIconRes, actionLabel ?: "", buttonIntent)
                    } else {
                        // A subclass's buildServiceCallbackIntent may return null. The button is
                        // then skipped and an error event is logged with the campaign stat and the
                        // link.
                        AlertingManager.requireInstance().adapter.logEvent(Event.builder()
                                .setErrorType()
                                .setType(context.getString(R.string.alerting_event_type_error_no_suitable_receiver))
                                .setErrorMessage(context.getString(R.string.alerting_event_message_error_no_suitable_receiver, alertData.campaignStat, actionDeepLink)).build())
                    }
                }
            }
        }
    }

    override fun overrideAlertIntent(data: AlertData, uri: String): Intent? {
        return super.overrideAlertIntent(data, uri)
    }

    @WorkerThread
    open fun buildServiceCallbackIntent(notificationId: Int, alertData: AlertData, action: String): PendingIntent? {
        // FLAG_IMMUTABLE keeps receivers from altering the intent. FLAG_UPDATE_CURRENT refreshes
        // the extras of an existing PendingIntent with the same request code.
        return buildAlertPendingIntent(context, alertData, action, 1, notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    @WorkerThread
    fun buildAlertPendingIntent(context: Context, alertData: AlertData, actionUri: String, alertSource: Int, requestCode: Int, flags: Int): PendingIntent {
        // Resolution order: an intent from overrideAlertIntent wins, then a deep-link activity if
        // handleActionAsDeepLink agrees, then a choice by the parsed action type.
        return overrideAlertIntent(alertData, actionUri)?.let {
            PendingIntent.getActivity(context, requestCode, it, flags)
        } ?: run {
            if (handleActionAsDeepLink(alertData, actionUri)) {
                PendingIntent.getActivity(context, requestCode, createDeepLinkIntent(alertData, actionUri, alertSource), flags)
            } else {
                // A delete action becomes a broadcast to AlertBroadcastReceiver with no UI.
                // Open-app, browser, player and launch actions go through ResultActivity, and any
                // other action opens as a deep link.
                when (AlertAction.parse2(actionUri)) {
                    is AlertAction.DeleteAction -> PendingIntent.getBroadcast(context, requestCode, createForwardIntent(alertData, actionUri, alertSource, AlertBroadcastReceiver::class.java), flags)
                    is AlertAction.OpenAppAction,
                    is AlertAction.OpenBrowserAction,
                    is AlertAction.OpenPlayerAction,
                    is AlertAction.LaunchIntentAction,
                    -> {
                        PendingIntent.getActivity(
                                context,
                                requestCode,
                                createForwardIntent(alertData, actionUri, alertSource, ResultActivity::class.java).apply {
                                    IntentFlags.setIpaFlag(this)
                                    // ResultActivity is started without a transition animation.
                                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                },
                                flags
                        )
                    }
                    else -> {
                        PendingIntent.getActivity(context, requestCode, createDeepLinkIntent(alertData, actionUri, alertSource), flags)
                    }
                }
            }
        }
    }

    open fun createForwardIntent(alertData: AlertData, action: String?, alertSource: Int, className: Class<*>): Intent {
        return Intent(context, className).apply {
            // The explicit class and package keep the callback inside this app. putAlertData
            // carries the alert data, action and source type string as extras.
            setPackage(context.packageName)
            this.action = "com.dalrera.services.alerting.ALERT_CALLBACK"
            this@apply.putAlertData(alertData, action, AlertData.buildTypeString(alertSource))
        }
    }

    open fun createDeepLinkIntent(alertData: AlertData, uri: String, alertSource: Int): Intent {
        val adapter = AlertingManager.requireInstance().alertDispatcher
        // The dispatcher receives a VIEW intent for the uri, limited to this app's package, and
        // the PendingIntent launches whatever intent it returns.
        return adapter.buildIntent(Intent(Intent.ACTION_VIEW).apply {
            setPackage(context.packageName)
            data = Uri.parse(uri)
            // CLEAR_TASK together with NEW_TASK starts the target in a fresh task, because a
            // notification, not an activity, launches the intent.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }, alertData, uri, AlertData.buildTypeString(alertSource))
    }

    @CallSuper
    @WorkerThread
    override fun handleExternalAlert(alertData: AlertData) {
    }

    @WorkerThread
    @Throws(InterruptedException::class)
    override fun handleNotificationAlertDisplay(alertData: AlertData, bypassingProfile: Boolean) {
        showNotification(alertData, bypassingProfile)
    }

    override fun overrideDefaultActionOnUri(data: AlertData, uri: String): Boolean {
        return super.overrideDefaultActionOnUri(data, uri)
    }

    @WorkerThread
    override fun handleActionAsDeepLink(data: AlertData, uri: String?): Boolean {
        return super.handleActionAsDeepLink(data, uri)
    }

    @CallSuper
    @WorkerThread
    override fun handleTechnicalAlert(alertData: AlertData) {
    }

    @WorkerThread
    override fun handleNotificationAlertDeletion(alertData: AlertData) {
        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)
        // Uses buildNotificationId, so the cancelled id matches the one that notify posted.
        notificationManager.cancel(buildNotificationId(alertData))
    }

    @WorkerThread
    override fun handleSunAlertData(alertData: AlertData): Boolean {
        return false
    }

    override fun buildAlertPopupActivityIntent(data: AlertData): Intent? {
        return super.buildAlertPopupActivityIntent(data)
    }

    @AnyThread
    override fun notifyAlertCallback(source: String?, action: String?, alertData: AlertData) {
        super.notifyAlertCallback(source, action, alertData)
    }

    override fun buildAlertWebViewActivityIntent(data: AlertData): Intent? {
        return super.buildAlertWebViewActivityIntent(data)
    }

    @WorkerThread
    @Throws(InterruptedException::class)
    private fun showNotification(data: AlertData, bypassingProfile: Boolean) {
        // A remote large icon wins and is fetched synchronously. Otherwise the resource icon is
        // decoded, except on API 31+ when a big picture is present. There the icon stays null so
        // the collapsed view can show the picture (see showBigPictureWhenCollapsed below).
        val bitmap = if (data.largeIconUri.isNullOrEmpty().not()) bitmapContentFetcher.loadBitmapSync(data.largeIconUri!!) else if (
                largeNotificationIconRes != 0 &&
                !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && data.bigPictureUri != null)
        ) BitmapFactory.decodeResource(context.resources, largeNotificationIconRes) else null

        showNotification(data, bitmap, bypassingProfile)
    }

    @WorkerThread
    @Throws(InterruptedException::class)
    private fun showNotification(data: AlertData, bitmap: Bitmap?, bypassingProfile: Boolean) {
        val bigPictureBitmap = if (data.bigPictureUri != null) {
            // This is a blocking download on the worker thread; a null result leaves the
            // notification without a picture style.
            bitmapContentFetcher.loadBitmapSync(data.bigPictureUri!!)
        } else {
            null
        }
        showNotification(data, bitmap, bigPictureBitmap, bypassingProfile)
    }

    @WorkerThread
    open fun showNotification(alertData: AlertData, largeIcon: Bitmap?, bigPicture: Bitmap?, bypassingProfile: Boolean) {

        // An empty title counts as missing and falls back to getNotificationTitle, which gives an
        // empty string unless overridden.
        val title = (alertData.notificationTitle?.let { if (it.isEmpty()) null else it }) ?: getNotificationTitle()

        // A null channel id from an override falls back to the default channel.
        val notificationBuilder = NotificationCompat.Builder(context, resolveNotificationChannelId(alertData) ?: "channel_def").apply {
            setVisibility(alertData.notificationVisibility)
            if (notificationIconRes != 0) {
                setSmallIcon(notificationIconRes)
            } else {
                // Without a configured icon, a transparent placeholder fills the small-icon slot.
                setSmallIcon(android.R.color.transparent)
            }
            setTicker(alertData.message)
            // The shown timestamp is the alert's own time if given, otherwise the moment of
            // building.
            setWhen(alertData.alertWhen ?: System.currentTimeMillis())
            // COUNTDOWN and COUNT_UP show a running chronometer based on the "when" time. Any
            // other type shows a plain timestamp.
            when (alertData.chronometerType) {
                ChronometerType.COUNTDOWN -> {
                    setUsesChronometer(true)
                    setChronometerCountDown(true)
                }
                ChronometerType.COUNT_UP -> {
                    setUsesChronometer(true)
                    setChronometerCountDown(false)
                }
                else -> {
                    setUsesChronometer(false)
                }
            }
            setAutoCancel(true)
            setLargeIcon(largeIcon)
            setContentTitle(title)

            // The body text is the subtitle if it is non-empty, otherwise the message.
            setContentText(alertData.notificationSubtitle?.let { if (it.isEmpty()) null else it } ?: alertData.message)

            setNumber(alertData.badge)

            // Only alerts that bypass the profile are raised to high priority. Others keep the builder's default.
            if (bypassingProfile) {
                priority = NotificationCompat.PRIORITY_HIGH
            }
            if (bigPicture != null) {
                val bigPictureStyle = NotificationCompat.BigPictureStyle(this)
                        .bigPicture(bigPicture)
                        .setBigContentTitle(title)
                        .setSummaryText(alertData.message)
                // On API 31+, the picture appears in the collapsed view only when there is no
                // large icon, so the two never compete there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (largeIcon != null) {
                        bigPictureStyle.showBigPictureWhenCollapsed(false)
                    } else {
                        bigPictureStyle.showBigPictureWhenCollapsed(true)
                    }
                }
                setStyle(bigPictureStyle)
            } else {
                // Without a picture, the expanded view shows the full message text.
                setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(alertData.message))
            }
        }

        // Handle action button 3
        addAction(notificationBuilder, alertData, alertData.button3Label, alertData.button3Icon, alertData.button3Action)
        // Handle action button 2
        addAction(notificationBuilder, alertData, alertData.button2Label, alertData.button2Icon, alertData.button2Action)
        // Handle action button 1
        addAction(notificationBuilder, alertData, alertData.button1Label, alertData.button1Icon, alertData.button1Action)

        // Sound and such
        notificationBuilder.setDefaults(
                if (alertData.sound != null) {
                    // A named sound that resolves is set, and only vibration is defaulted. A name
                    // that resolveSound can't map gives default sound and vibration; the base
                    // class maps no name. With no sound name, only vibration is defaulted.
                    val sound = resolveSound(alertData.sound)
                    if (sound == null) {
                        Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE
                    } else {
                        notificationBuilder.setSound(sound)
                        Notification.DEFAULT_VIBRATE
                    }
                } else {
                    Notification.DEFAULT_VIBRATE
                }
        )
        notificationBuilder.setColor(colorAccent)

        // Dismissal routes through the /_delete local action. Its request code differs from those
        // of the buttons and the content intent because the action string goes into the key.
        val actionDestroy: PendingIntent? = buildServiceCallbackIntent(
                computeNotificationKey(alertData, AlertData.buildTypeString(1), "/_delete"),
                alertData,
                alertData.buildLocalActionUri("/_delete")
        )
        if (actionDestroy != null) {
            notificationBuilder.setDeleteIntent(actionDestroy)
        }

        val uri: String? = alertData.uri
        // With no uri, tapping the notification opens nothing and an error event is logged.
        if (uri != null) {
            notificationBuilder.setContentIntent(
                    buildServiceCallbackIntent(computeNotificationKey(alertData, AlertData.buildTypeString(1), uri), alertData, uri)
            )
        } else {
            AlertingManager.requireInstance().adapter.logEvent(
                    Event.builder()
                            .setErrorType()
                            .setType(context.getString(R.string.alerting_event_type_error_no_suitable_receiver))
                            .setErrorMessage(context.getString(R.string.alerting_event_message_error_no_suitable_receiver, alertData.campaignStat, alertData.uri)).build()
            )
        }
        notify(alertData, notificationBuilder)
    }

    @WorkerThread
    open fun resolveSound(soundName: String?): Uri? {
        return null
    }

    @WorkerThread
    open fun notify(alertData: AlertData, builder: NotificationCompat.Builder) {
        // Without POST_NOTIFICATIONS granted, nothing is posted and no error is raised.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        NotificationManagerCompat.from(context).apply {
            builder.build().apply {
                // The ticker text is set on the built Notification, and an empty message becomes
                // null.
                tickerText = alertData.message?.let { if (it.isEmpty()) null else it }
                // Posting under an id that is already shown replaces that notification.
                notify(buildNotificationId(alertData), this)
            }
        }
    }
}
