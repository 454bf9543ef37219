package app.device2

import android.os.Build
import androidx.annotation.WorkerThread
import com.dalrera.android.services.core.internal.data.Os
import config.SdkConfig

/**
 * The system the application runs on, as reported to the usage service: "android", its API
 * level and its release name.
 */
class OsInfo(private val settings: SdkConfig) {

    /** The system description. */
    @WorkerThread
    fun collect(): Os {
        val os = Os()
        os.name = "android"
        os.versionCode = Build.VERSION.SDK_INT
        os.versionName = Build.VERSION.RELEASE
        return os
    }

    /** Same as [collect]. */
    @WorkerThread
    fun collectOs(): Os = collect()

    /** Same as [collect]. */
    fun getInfo(): Os = collect()

    /** Same as [collect]. */
    val osInfo: Os
        get() = collect()
}
