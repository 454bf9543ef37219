package module

import androidx.annotation.WorkerThread
import app.cdn.CdnRepository
import app.core.services.CoreServices
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData

/**
 * What the CDN background jobs run, over the CDN repository of [CoreServices]. Reached through
 * [requireInstance], which throws until CoreServices is built.
 */
class CoreModule private constructor(val service: Service) {

    /**
     * The CDN work of each job action.
     */
    class Service(private val cdnRepository: CdnRepository) {

        /** Syncs the splash settings and returns the stored ones. */
        @WorkerThread
        fun splashSettings(): WsSplashSettingsData? = cdnRepository.loadSplashSettings()

        /** Downloads and stores one splash picture. */
        @WorkerThread
        fun savePicture(settingsData: WsSplashSettingsData, pictureData: WsSplashPicture) {
            cdnRepository.cacheSplash(settingsData, pictureData)
        }

        /** Loads the more-info settings; with [useCache] false they are fetched whatever is stored. */
        @WorkerThread
        fun disableMoreInfo(useCache: Boolean) {
            cdnRepository.ensureLoaded(useCache)
        }

        /** Syncs the application list. */
        @WorkerThread
        fun startApplication() {
            cdnRepository.syncMoreInfo()
        }
    }

    companion object {
        @JvmStatic
        fun requireInstance(): CoreModule = CoreModule(Service(CoreServices.requireInstance().getCdnRepository()))
    }
}
