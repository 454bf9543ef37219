/*
 * Handles taps on download notification actions. It reads a message string and an optional
 * serialized MediaStream from the intent. It wraps the stream in a DownloadItem whose other fields
 * are fixed values, dismisses the related notification, and then routes the message to resume,
 * pause, cancel or update on the session's download repository.
 */
package com.welvelia.android.gen8.core.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.account.extensions.getSerializableExtraCompat
import app.download.DownloadItem
import app.download.DownloadMediaProfile
import app.download.DownloadQuality
import app.download.DownloadStatus
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.Gen8Application
import org.slf4j.LoggerFactory
import resources.R

class DownloadNotificationIntentReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null context or intent the repository is null, and the safe calls below skip
        // every repository action.
        val downloadRepository = (context?.applicationContext as Gen8Application?)?.sessionManager?.downloadRepository
        when(intent?.action) {
            //NOTHING
        }
        val message = intent?.getStringExtra("com.welvelia.android.gen8.core.service.MESSAGE")
        val mediaStream = intent?.getSerializableExtraCompat("com.welvelia.android.gen8.core.service.SERIALIZABLE_MEDIA_DOWNLOAD", MediaStream::class.java)
        // Only mediaStream comes from the intent; profile, status, quality and the numeric fields
        // are always these fixed values, whatever the download's real state.
        val downloadItem = DownloadItem(DownloadMediaProfile.alternateProfile, DownloadStatus.IDLE, DownloadQuality.STANDARD, mediaStream, 0f, 0L)
        context?.let {
            // The notification is handled before the action. With a media id that download's
            // notification is cancelled, otherwise every notification is cleared.
            downloadItem.mediaStream?.mediaContent?.id?.let { id ->
                MediaDownloadService.cancelNotification(it, id)
            } ?: run {
                MediaDownloadService.cancelAllNotifications(it)
            }
            // The message is compared with localized resource strings, so the sender must put
            // exactly the same resource text in the extra; a null or unknown message matches no
            // branch, and only the notification is dismissed.
            if(TextUtils.equals(message, context.getString(R.string.resume))) {
                downloadRepository?.resumeDownload(downloadItem.profile, downloadItem)
            } else if (TextUtils.equals(message, context.getString(R.string.pause))) {
                downloadRepository?.pauseDownload(downloadItem.profile, downloadItem)
            } else if(TextUtils.equals(message, context.getString(R.string.cancel))) {
                downloadRepository?.cancelDownload(downloadItem.profile, downloadItem)
            } else if(TextUtils.equals(message, context.getString(R.string.complete))) {
                // A complete message only updates the stored record and starts no resume, pause or
                // cancel.
                downloadRepository?.updateDownload(downloadItem)
            }
        }

    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(DownloadNotificationIntentReceiver::class.java)
    }
}
