/*
 * Runs queued splash, info and startup work items on the JobIntentService worker thread, choosing
 * the branch by intent action. A settings item fetches the splash settings and enqueues one
 * picture item per language, orientation and image index back onto this same service. Each picture
 * item carries the parcelled settings and picture descriptor, which are handed to the core service
 * to save. CoreModule must be initialised before work runs. Any exception from a branch, including
 * from CoreModule.requireInstance, is logged and the item is dropped.
 */
package com.dalrera.android.services.core.sfr.service

import android.content.Context
import android.content.Intent
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import androidx.core.app.CommonJobIntentService
import androidx.core.app.JobIntentService
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData
import app.account.extensions.getParcelableExtraCompat
import module.CoreModule
import org.slf4j.LoggerFactory

class CoreSfrJobService : CommonJobIntentService() {

    companion object {

        private val logger = LoggerFactory.getLogger(CoreSfrJobService::class.java)

        /**
         * Enqueue a job for the service
         *
         * @param context     a Context
         * @param work        the Intent working with the request
         */
        @RestrictTo(RestrictTo.Scope.LIBRARY)
        fun enqueue(context: Context, work: Intent, delay: Int) {
            // the job id is the given value offset by 3
            JobIntentService.enqueueWork(context, CoreSfrJobService::class.java, delay + 3, work);
        }
    }

    /**
     * Called from job worker thread to process job work items.
     *
     * @param intent the Intent describing the work to now be processed.
     */
    override fun onHandleWork(intent: Intent) {
        try {
            when (intent.action) {
                "com.dalrera.android.services.core.sfr.splash.settings" -> {
                    // The fallback of 2000 is passed on through enqueuePictures to enqueue, so
                    // picture items then use job id 2003.
                    enqueuePictures(intent.getIntExtra("sjs_bki_jis", 2000))
                }
                "com.dalrera.android.services.core.sfr.splash.picture" -> {
                    val settingsData = intent.getParcelableExtraCompat("sjs_bkp_ss", WsSplashSettingsData::class.java)
                    val pictureData = intent.getParcelableExtraCompat("sjs_bkp_sp", WsSplashPicture::class.java)

                    // If either extra is absent or cannot be read as the expected type, the item
                    // is skipped without logging.
                    if (settingsData != null && pictureData != null) {
                        CoreModule.requireInstance().service.savePicture(settingsData, pictureData)
                    }
                }
                "com.dalrera.android.services.core.sfr.more_info.settings" -> {
                    CoreModule.requireInstance().service.disableMoreInfo(false)
                }
                "com.dalrera.android.services.core.sfr.application" -> {
                    CoreModule.requireInstance().service.startApplication()
                }
                else -> return
            }
        } catch (e: Exception) {
            // Failed items are only logged; nothing here re-enqueues them.
            logger.error("Work item failed for action ${intent.action}", e)
        }
    }

    @WorkerThread
    private fun enqueuePictures(delay: Int) {
        // Nothing is enqueued when the core service returns no splash settings.
        val wsData = CoreModule.requireInstance().service.splashSettings() ?: return

        val orientations = wsData.orientation
        val languages = wsData.language
        val item = wsData.images

        // For example, 2 languages, 2 orientations and 3 images enqueue 12 picture items, all with
        // the same job id because they share one delay value.
        languages.forEach { language ->
            orientations.forEach { orientationStr ->
                for (j in item.indices) {
                    val intent = Intent(applicationContext, CoreSfrJobService::class.java)
                    intent.action = "com.dalrera.android.services.core.sfr.splash.picture"
                    // The whole settings object goes into every picture item, so the picture
                    // branch gets it from the intent.
                    intent.putExtra("sjs_bkp_ss", wsData)
                    intent.putExtra("sjs_bkp_sp", WsSplashPicture(wsData.splashVersionInt, j, language, orientationStr))
                    enqueue(applicationContext, intent, delay)
                }
            }
        }
    }
}
