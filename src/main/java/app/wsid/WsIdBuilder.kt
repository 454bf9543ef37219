/*
 * Builds the WS id by normalising the configured app name, falling back to "unknown" when nothing
 * is left, and formatting it with the installed version through a string resource.
 */
package app.wsid

import android.content.Context
import auth.R
import authentication.CasAuthConfig
import com.dalrera.android.services.common.api.data.Version
import java.util.Locale
import org.slf4j.LoggerFactory

internal object WsIdBuilder {

    private val logger = LoggerFactory.getLogger(WsIdBuilder::class.java)

    fun buildWsId(context: Context, casAuthConfig : CasAuthConfig): String {
        // Lowercases with Locale.US so the result does not depend on the device locale, then
        // strips underscores and space characters, so "My_App" becomes "myapp".
        var wsId = casAuthConfig.wsIdAppName.lowercase(Locale.US)
            .replace("_", "")
            .replace(" ", "")
            .replace(" ", "")
        if (wsId.isEmpty()) {
            // Fall back to a non-empty app name for the WS id
            wsId = "unknown"
        }
        return context.getString(R.string.ws_id, wsId, Version.getInstalledVersion(context))
    }

}
