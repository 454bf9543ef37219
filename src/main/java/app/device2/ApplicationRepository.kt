package app.device2

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.core.content.pm.PackageInfoCompat
import app.account.extensions.getPackageInfoCompat
import app.event.PushTokenRepository
import com.dalrera.android.services.core.internal.data.Application
import config.api.PushRepository

/**
 * The application as reported to the usage service: its package name and version, and its push
 * settings once a push repository is attached.
 */
class ApplicationRepository(private val context: Context) {

    @Volatile
    private var pushRepository: PushRepository? = null

    fun setPushRepository(pushRepository: PushRepository) {
        this.pushRepository = pushRepository
    }

    /** The package name and version of the application. */
    fun getApplication(): Application {
        val application = Application()
        application.id = context.packageName
        try {
            val packageInfo = context.packageManager.getPackageInfoCompat(context.packageName)
            application.versionName = packageInfo.versionName
            application.versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
        } catch (e: Exception) {
            // the version stays unknown
        }
        return application
    }

    /** Same as [getApplication]; the SDK version is not part of the description. */
    fun getApplicationInfo(withSdkVersion: Boolean): Application = getApplication()

    /** The package name and version only, without push settings. */
    @WorkerThread
    fun collectBaseApplication(): Application = getApplication()

    /**
     * The package name, version and push settings; the push id is added only when [withPushId]
     * is set.
     */
    @WorkerThread
    fun collectApplication(withPushId: Boolean): Application {
        val application = getApplication()
        pushRepository?.let { repository ->
            val push = repository.getPushModel()
            application.pushConnector = push.pushConnector
            application.pushToken = push.pushToken
            application.pushSettings = if (push.isSystemEnabled) "enabled" else "disabled"
            if (withPushId) {
                application.pushId = (repository as? PushTokenRepository)?.getPushConfiguration()?.pushId
            }
        }
        return application
    }
}
