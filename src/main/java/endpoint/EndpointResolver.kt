package endpoint

import android.content.Context
import app.settings.AppInfo

/**
 * Where the usage service is: under "usage/" of the app's base-URL setting. The index named the
 * built-in endpoint the value came from; every one of them now comes from that one setting.
 */
object EndpointResolver {

    @JvmStatic
    fun resolve(index: Int): String = AppInfo.readBaseUrl(application()) + "usage/"

    @JvmStatic
    fun resolveEndpoint(index: Int): String = resolve(index)

    @JvmStatic
    fun getBaseUrl(index: Int): String = resolve(index)

    /** The running application, as the platform knows it. */
    private fun application(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
}
