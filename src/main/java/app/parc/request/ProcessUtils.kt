package app.parc.request

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import org.slf4j.LoggerFactory

/**
 * Utils for the current process
 */
public object ProcessUtils {
    private val LOG = LoggerFactory.getLogger(ProcessUtils::class.java)

    @SuppressLint("PrivateApi, DiscouragedPrivateApi")
    private fun getProcessName2(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }

        // Below Android P, ActivityThread.currentProcessName is reached through reflection
        try {
            val clazz = Class.forName("android.app.ActivityThread", false, ProcessUtils::class.java.classLoader)
            val method = clazz.getDeclaredMethod("currentProcessName", *arrayOfNulls(0))
            method.isAccessible = true
            val value = method.invoke(null, *arrayOfNulls<Any>(0))
            if (value is String) {
                return value
            }
        } catch (ignore: Throwable) {
        }

        // Using the ActivityManager to find the process name with this PID
        val pid = Process.myPid()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)
            ?.runningAppProcesses
            ?.takeIf { it.isNotEmpty() }
            ?.firstOrNull { it.pid == pid }
            ?.let { return it.processName }
        // If not found set process name to empty
        return ""
    }

    @JvmStatic
    public fun isMainProcess(context: Context): Boolean {
        val processName = getProcessName2(context)
        return context.packageName == processName
    }
}
