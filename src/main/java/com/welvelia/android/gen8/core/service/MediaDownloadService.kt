/*
 * Runs the Media3 foreground download service, which shows one notification per download plus a
 * group summary and reports download actions to analytics. The download manager comes from the
 * session manager's download repository. onCreate attaches a listener that sends every change
 * through onDownloadUpdated, which posts that download's notification, makes sure a connectivity
 * receiver is registered and tracks the resume, download, remove or suspend event. Each
 * notification comes from converting the Download to a DownloadItem with the private JSON
 * converter, then a state-specific builder that adds PendingIntents for its buttons. onDestroy
 * removes the listener and the receiver, which are kept in fields for that purpose.
 */
package com.welvelia.android.gen8.core.service

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import androidx.annotation.OptIn
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.PlatformScheduler
import androidx.media3.exoplayer.scheduler.Scheduler
import app.activityhelper.AnalyticsTracker
import app.activityhelper.MediaContentJson
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.download.DownloadItem
import app.extension.getImageUrl
import app.gen8.convert.Gen8Converters
import app.glide.Drawables
import app.glide.NotificationIconRes
import app.glide.PluralsIds
import app.glide.StringResources
import app.offline.license.MediaContentConverter
import app.offline.license.toDownloadItem
import com.dalrera.android.tv.v2.model.MediaContent
import app.offline.license.MediaDownloadServiceImpl
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import org.slf4j.LoggerFactory

/**
 * The remaining constructor arguments are Media3's foreground update interval of 1000 ms and the
 * channel id, name and description resources; the same channel id is passed to every
 * NotificationCompat.Builder below.
 */
@OptIn(UnstableApi::class)
class MediaDownloadService : DownloadService(
    // foreground notification id
    1,
    1000L,
    "download_channel",
    StringResources.download_channel_name,
    StringResources.download_channel_description
) {
    companion object {
        private val LOG = LoggerFactory.getLogger(MediaDownloadService::class.java)

        /**
         * Cancels every notification this app has posted, not only download ones, and that
         * includes the foreground group summary.
         */
        fun cancelAllNotifications(context: Context) {
            NotificationManagerCompat.from(context).also {
                it.cancelAll()
            }
        }

        /**
         * Uses id.hashCode() as the notification id, the same derivation postNotification applies
         * to the download request id, so passing a request id removes that download's
         * notification.
         */
        fun cancelNotification(context: Context, id: String) {
            NotificationManagerCompat.from(context).also {
                it.cancel(id.hashCode())
            }
        }
    }

    /**
     * Created on first use by getNotificationManager, after applicationContext is available.
     */
    private val notificationManagerLazy = lazy {
        NotificationManagerCompat.from(applicationContext)
    }

    private val converter = JsonConverter()
    private var connectivityReceiver: BroadcastReceiver? = null
    private var downloadListener: DownloadManager.Listener? = null

    /**
     * Snapshot of the manager's downloads, taken at the end of each showActionNotification call;
     * the next QUEUED event compares its size against the live list.
     */
    private var currentDownloads = listOf<Download>()

    /**
     * On SDK 21 and above, a PlatformScheduler with job id 1 lets Media3 restart downloads once
     * their requirements are met; returning null gives no such rescheduling.
     */
    override fun getScheduler(): Scheduler? {
        return if (Util.SDK_INT >= 21) {
            PlatformScheduler(this, 1)
        } else {
            null
        }
    }

    /**
     * Assumes the repository is a MediaDownloadServiceImpl, and any other implementation makes
     * this cast throw; every use of downloadManager in this class goes through this method.
     */
    override fun getDownloadManager(): DownloadManager {
        val downloadRepo = (application as Gen8Application).sessionManager.downloadRepository
        return (downloadRepo as MediaDownloadServiceImpl).downloadManager
    }

    /**
     * Media3 calls this while downloads are active, about once a second given the 1000 ms
     * interval. Each call re-posts every download's own notification and returns the summary that
     * stays attached to the foreground service; notMetRequirements is ignored.
     */
    override fun getForegroundNotification(
        downloads: MutableList<Download>,
        notMetRequirements: Int
    ): android.app.Notification {
        val summaryNotification = buildGroupSummary(downloads.size)
        downloads.forEach { postNotification(it) }
        registerConnectivityReceiver()
        return summaryNotification
    }

    /**
     * Computes 31 * (31 + action hash) + item hash; for hashes 2 and 5 that gives 31 * 33 + 5 =
     * 1028. Distinct request codes keep PendingIntents for different items or actions from
     * replacing one another under FLAG_UPDATE_CURRENT, because extras alone do not make them
     * distinct.
     */
    private fun computeIdentityHash(mediaDownload: DownloadItem, action: String): Int {
        var result = 1
        result = 31 * result + action.hashCode()
        result = 31 * result + mediaDownload.hashCode()
        return result
    }

    private fun buildGroupSummary(downloadCount: Int): Notification {
        with(NotificationCompat.Builder(this, "download_channel")) {
            setSmallIcon(android.R.drawable.stat_sys_download)
            // The count serves as both the plural selector and the format argument, so 3 downloads
            // picks the plural form for 3 and fills it with 3.
            setContentTitle(
                applicationContext.resources.getQuantityString(
                    PluralsIds.download_count,
                    downloadCount,
                    downloadCount
                )
            )
            priority = androidx.core.app.NotificationCompat.PRIORITY_HIGH
            setContentIntent(null)
            color = ContextCompat.getColor(applicationContext, NotificationIconRes.notification_color)
            setShowWhen(false)

            // Uses the same group key as the downloading notifications, so only in-progress
            // downloads collapse under this summary; failed, paused and completed ones use their
            // own groups.
            setGroup("TV_DOWNLOADING_CONTENT")
            setGroupSummary(true)
            return build()
        }
    }

    /**
     * Applies the fields shared by every state, then hands the builder to the matching state
     * builder, which adds actions and builds it. States without a branch, such as REMOVING, return
     * null. An exception from converting the download is logged to analytics and also returns
     * null. In both cases postNotification posts nothing, so any earlier notification for that id
     * stays.
     */
    private fun buildNotification(
        download: Download
    ): Notification? {
        try {
            val downloadItem = download.toDownloadItem(converter)

            with(NotificationCompat.Builder(this, "download_channel")) {
                setContentIntent(null)
                color = ContextCompat.getColor(applicationContext, NotificationIconRes.notification_color)
                setStyle(null)
                setShowWhen(false)
                // The title is null when the item has no media stream or no content.
                setContentTitle(downloadItem.mediaStream?.mediaContent?.title)
                when (download.state) {
                    Download.STATE_FAILED -> {
                        setSmallIcon(android.R.drawable.stat_notify_error)
                        return this.buildFailedNotification(download)
                    }
                    Download.STATE_COMPLETED -> {
                        setSmallIcon(Drawables.ic_notification_download_done)
                        return this.buildCompletedNotification(download)
                    }
                    Download.STATE_RESTARTING, Download.STATE_DOWNLOADING -> {
                        setSmallIcon(android.R.drawable.stat_sys_download)
                        return this.buildDownloadingNotification(download)
                    }
                    Download.STATE_QUEUED, Download.STATE_STOPPED -> {
                        setSmallIcon(android.R.drawable.stat_sys_download_done)
                        return this.buildPausedNotification(download)
                    }
                    else -> {}
                }
            }
        } catch (t: Exception){
            AnalyticsTracker.logEventDetails(getString(StringResources.gen8_event_download_serialization), throwable = t)
        }

        return null
    }

    /**
     * Offers retry and delete as broadcast actions, and a zero maximum clears the progress bar.
     */
    private fun NotificationCompat.Builder.buildFailedNotification(
        download: Download
    ): Notification {
        val downloadItem = download.toDownloadItem(converter)
        val deleteAction = createActionIntent(
            baseContext,
            downloadItem,
            StringResources.download_action_delete
        )
        val retryAction = createActionIntent(
            baseContext,
            downloadItem,
            StringResources.download_action_retry
        )

        addAction(
            Drawables.ic_notification_resume,
            getString(StringResources.download_action_retry),
            retryAction
        )

        addAction(
            Drawables.ic_notification_delete,
            getString(StringResources.download_action_delete),
            deleteAction
        )

        setSubText(getString(StringResources.download_failed))
        setProgress(0, 0, false)
        setGroup("TV_FAILED_CONTENT")
        return build()
    }

    /**
     * Serves both QUEUED and STOPPED, so a download waiting its turn also shows as paused with
     * resume and delete actions; setOngoing(false) lets the user dismiss it.
     */
    private fun NotificationCompat.Builder.buildPausedNotification(download: Download): Notification {
        val downloadItem = download.toDownloadItem(converter)
        val deleteAction = createActionIntent(
            baseContext,
            downloadItem,
            StringResources.download_action_delete
        )
        val resumeAction = createActionIntent(
            baseContext,
            downloadItem,
            StringResources.download_action_resume
        )

        setSubText(getString(StringResources.download_paused))
        addAction(Drawables.ic_notification_resume, getString(StringResources.download_action_resume), resumeAction)
        addAction(Drawables.ic_notification_delete, getString(StringResources.download_action_delete), deleteAction)
        setGroup("TV_PAUSED_CONTENT")
        setProgress(0, 0, false)
        setOngoing(false)
        return build()
    }

    private fun NotificationCompat.Builder.buildDownloadingNotification(download: Download): Notification {
        val downloadItem = download.toDownloadItem(converter)
        val pauseAction = createActionIntent(
            baseContext,
            downloadItem,
            StringResources.download_action_pause
        )
        val deleteAction = createActionIntent(
            baseContext,
            downloadItem,
            StringResources.download_action_delete
        )

        // Media3 reports -1 when the percentage is unknown, and keeping that value makes the bar
        // indeterminate below; a known 42.7 truncates to 42.
        val progress = if (download.percentDownloaded != -1f) {
            download.percentDownloaded.toInt()
        } else {
            -1
        }

        val indeterminate = progress < 0
        // Holds the bytes already downloaded, floored to whole megabytes by integer division, so
        // 1,572,864 bytes gives 1; it stays -1 when the percentage is unknown.
        val remainingBytes =
            if (download.percentDownloaded != -1f) {
                ((download.bytesDownloaded / 1024) / 1024)
            } else {
                -1L
            }

        // The estimated size is floored to megabytes the same way, so any size under 1 MB shows as
        // 0.
        val totalBytes = ((downloadItem.estimatedSizeInBytes / 1024) / 1024)
        // The format string receives the percent, the downloaded megabytes and the total
        // megabytes, in that order.
        val progressString = String.format(
            getString(StringResources.download_progress),
            progress,
            remainingBytes,
            totalBytes
        )

        // Ongoing keeps the in-progress notification from being swiped away, and a maximum of 100
        // matches the percentage scale.
        setOngoing(true)
        setProgress(100, progress, indeterminate)
        setSubText(progressString)
        setGroup("TV_DOWNLOADING_CONTENT")
        addAction(Drawables.ic_notification_pause, getString(StringResources.download_action_pause), pauseAction)
        addAction(Drawables.ic_notification_delete, getString(StringResources.download_action_delete), deleteAction)
        return this.build()
    }
    /**
     * Offers play, which opens the player activity, and delete, grouped apart from downloads in
     * progress.
     */
    private fun NotificationCompat.Builder.buildCompletedNotification(download: Download): Notification {
        val downloadItem = download.toDownloadItem(converter)
        val deleteAction = createActionIntent(
            baseContext,
            downloadItem,
            StringResources.download_action_delete
        )
        val playAction = createActionIntent(
            baseContext,
            downloadItem,
            StringResources.download_action_play
        )

        addAction(Drawables.ic_notification_play, getString(StringResources.download_action_play), playAction)
        addAction(Drawables.ic_notification_delete, getString(StringResources.download_action_delete), deleteAction)
        setSubText(getString(StringResources.download_completed))
        setProgress(0, 0, false)
        setOngoing(false)
        setGroup("TV_DOWNLOADED_CONTENT")
        return build()
    }

    private fun getNotificationManager(): NotificationManagerCompat {
        return notificationManagerLazy.value
    }

    /**
     * Builds the PendingIntent for one button. The play label launches FipActivity with the
     * content's id, universe, title, 16:9 thumbnail and stream, but only for Gen8MediaContent;
     * other content yields null, leaving that button without a target. Every other label becomes a
     * broadcast to DownloadNotificationIntentReceiver.
     */
    private fun createActionIntent(context: Context, mediaDownload: DownloadItem, messageResId: Int): PendingIntent? {
        val message = context.getString(messageResId)
        val requestCode = computeIdentityHash(mediaDownload, message)
        if (messageResId == StringResources.download_action_play) {
            val mediaContent = mediaDownload.mediaStream?.mediaContent
            if(mediaContent is Gen8MediaContent) {
                val intent = Intent(context, FipActivity::class.java)
                // SINGLE_TOP with CLEAR_TOP reuses a FipActivity already in its task instead of
                // stacking another one. NEW_TASK is needed to start an activity from this service
                // context.
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK
                val extras = FipActivity.mediaBundle(
                    contentId = mediaContent.id,
                    universe = Gen8Converters.toSourceType(mediaContent.universe),
                    programName = mediaContent.title,
                    programThumbnail = mediaContent.images?.getImageUrl(context, ScreenFormat.FORMAT_16_9, ImageHeight.EXTRA_TALL, withTitle = false),
                    mediaStream = mediaDownload.mediaStream
                )
                intent.putExtras(extras)
                return PendingIntent.getActivity(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }
            return null
        } else {
            val intent = Intent("com.welvelia.android.gen8.core.service.ACTION_DOWNLOAD")
                .setClass(context, DownloadNotificationIntentReceiver::class.java)
                .setPackage(context.packageName)

            // The action is identified by its localized label, read from the same resource that
            // chose this branch, and the media stream travels with it.
            intent.putExtra("com.welvelia.android.gen8.core.service.MESSAGE", context.getString(messageResId))
            intent.putExtra("com.welvelia.android.gen8.core.service.SERIALIZABLE_MEDIA_DOWNLOAD", mediaDownload.mediaStream)
            return PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
    }

    private class JsonConverter : MediaContentConverter {
        override fun fromJson(jsonString: String?): MediaContent? {
            return MediaContentJson.fromJson(jsonString)
        }

        override fun toJson(mediaContent: MediaContent?): String? {
            return MediaContentJson.toJson(mediaContent)
        }
    }

    /**
     * The notification id is the hash of the request id, so each update for a download replaces
     * its earlier notification. Without the POST_NOTIFICATIONS grant nothing is posted and nothing
     * is reported.
     */
    private fun postNotification(download: Download) {
        val id = download.request.id
        val notification = buildNotification(download)
        if (notification == null) {
            return
        } else {
            val allowedToPost = ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

            if (allowedToPost) {
                getNotificationManager().notify(id.hashCode(), notification)
            }
        }
    }

    /**
     * Reports the user action behind a state change to analytics, together with the number of
     * downloads now in DOWNLOADING state. Any exception is discarded, so onDownloadUpdated still
     * completes.
     */
    private fun showActionNotification(download: Download){
        try {
            val activeDownload = downloadManager.currentDownloads.count { it.state == Download.STATE_DOWNLOADING }
            var contentId: String? = null
            val downloadItem = download.toDownloadItem(converter)
            val mediaStream = downloadItem.mediaStream
            if (mediaStream != null) {
                contentId = mediaStream.mediaContent?.id
            }
            when (download.state) {
                Download.STATE_QUEUED -> {
                    // A QUEUED download counts as resumed when the previous snapshot was non-empty
                    // and no smaller than the live list. For example, 2 before and 2 now reports
                    // resume, while 1 before and 2 now reports a new download. Both branches
                    // report the active count plus one.
                    if (currentDownloads.isNotEmpty() && currentDownloads.size >= downloadManager.currentDownloads.size) {
                        val event = getString(StringResources.gen8_action_otg_vod_resume)
                        AnalyticsTracker.trackVodAction(this, event, (activeDownload + 1).toString(), contentId)
                    } else {
                        val event = getString(StringResources.gen8_action_otg_vod_download)
                        AnalyticsTracker.trackVodAction(this, event, (activeDownload + 1).toString(), contentId)
                    }
                }
                Download.STATE_REMOVING -> {
                    val event = getString(StringResources.gen8_action_otg_vod_remove)
                    AnalyticsTracker.trackVodAction(this, event, activeDownload.toString(), contentId)
                }
                Download.STATE_STOPPED -> {
                    val event = getString(StringResources.gen8_action_otg_vod_suspend)
                    AnalyticsTracker.trackVodAction(this, event, activeDownload.toString(), contentId)
                }
                else -> {}
            }
            // Refreshing the snapshot after the event makes the next comparison relative to this
            // one.
            currentDownloads = downloadManager.currentDownloads
        } catch (e: Exception) {
        }
    }

    fun onDownloadUpdated(download: Download) {
        postNotification(download)
        registerConnectivityReceiver()
        showActionNotification(download)
    }

    /**
     * The listener is stored in a field so onDestroy can remove this exact instance from the
     * manager.
     */
    override fun onCreate() {
        super.onCreate()

        registerConnectivityReceiver()

        val listener = object : DownloadManager.Listener {
            override fun onDownloadChanged(
                downloadManager: DownloadManager,
                download: Download,
                finalException: Exception?
            ) {
                onDownloadUpdated(download)
            }
        }
        downloadListener = listener
        downloadManager.addListener(listener)
    }

    /**
     * Both the listener and the receiver are released and their fields nulled before
     * super.onDestroy, so a later registration starts fresh.
     */
    override fun onDestroy() {
        downloadListener?.let { downloadManager.removeListener(it) }
        downloadListener = null
        connectivityReceiver?.let { application.unregisterReceiver(it) }
        connectivityReceiver = null
        super.onDestroy()
    }

    private class ConnectivityReceiver() : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
        }
    }

    /**
     * The null check means the calls from onCreate, getForegroundNotification and
     * onDownloadUpdated register at most one receiver until onDestroy clears the field.
     */
    private fun registerConnectivityReceiver() {
        if (application != null && connectivityReceiver == null) {
            connectivityReceiver = ConnectivityReceiver()
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            application.registerReceiver(connectivityReceiver, filter)
        }
    }
}
