/*
 * Turns URIs whose host is "alert" into DeepLink destinations. resolveType maps the first
 * non-empty path segment to a numeric type, resolvePath strips that type's prefix to get the
 * remaining path, and resolveAction picks a DeepLink from both. Null URIs, other hosts and unknown
 * segments give type 0, which resolves to null.
 */
package app.deeplink

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import app.deeplink2.DeepLink
import org.slf4j.LoggerFactory

object DeepLinkRouter {

    private val log = LoggerFactory.getLogger(DeepLinkRouter::class.java)

    /**
     * Resolve link destination
     */
    fun resolveAction(uri: Uri?): DeepLink? {
        val type = resolveType(uri)
        val path = resolvePath(type, uri)

        // Type 0 and any number not listed below give null.
        val action: DeepLink? = when (type) {
            // reminder
            1 -> {
                if (path != null) {
                    // E.g. a URI with host alert and path "/reminder/123" gives type 1 and path
                    // "123".
                    DeepLink.DirectTvByEpgIdDeepLink(path)
                } else {
                    DeepLink.EmptyDeepLink
                }
            }

            // fip, store, category, spot
            2, 3,
            4, 9 -> {
                DeepLink.create(path)
            }

            // products
            5 -> {
                // Only when create returns a CategoryDeepLink is it marked as a leaf; any other
                // result passes through unchanged.
                DeepLink.create(path).apply {
                    (this as? DeepLink.CategoryDeepLink)?.isLeaf = true
                }
            }

            // channel
            8 -> {
                if (path != null) {
                    DeepLink.DirectTvByServiceIdDeepLink(path)
                } else {
                    DeepLink.EmptyDeepLink
                }
            }

            // replay
            6 -> {
                // Types 6 and 7 have no prefix in resolvePath, so their path is null and they map
                // to fixed destinations.
                DeepLink.ChannelListDeepLink
            }

            // vod
            7 -> {
                DeepLink.SettingsDeepLink
            }

            else -> null
        }

        return action
    }

    /**
     * Copy intent data from source activity to intent provided as parameter.
     */
    fun copyIntentData(sourceActivity: AppCompatActivity, destIntent: Intent) {
        // Only the data URI is copied; if the source intent or its data is null, destIntent is
        // left as is.
        sourceActivity.getIntent()?.let {
            it.data?.let { data ->
                destIntent.data = data
            }
        }
    }

    private fun resolvePath(alertType: Int, uri: Uri?): String? {
        // The host is compared ignoring case, matching resolveType's check.
        if (uri == null || !"alert".equals(uri.host, true)) {
            return null
        }

        uri.path?.let { path ->
            val prefix: String? = when (alertType) {
                2 -> "fip/"
                1 -> "reminder/"
                3 -> "store/"
                4 -> "category/"
                5 -> "products/"
                8 -> "channel/"
                9 -> "spot"
                else -> null
            }

            if (prefix != null) {
                // substringAfter cuts at the first occurrence of the prefix, e.g. "/channel/abc"
                // with "channel/" gives "abc".
                return path.substringAfter(prefix)
            }
        }

        return null
    }

    /**
     * Alert type from the first non-empty path segment of an "alert" link, 0 when none matches.
     */
    private fun resolveType(uri: Uri?): Int {
        if (uri == null || !"alert".equals(uri.host, true)) {
            return 0
        }

        uri.path?.let {

            // Splitting "/fip/x" gives "", "fip", "x"; the leading empty part is skipped so "fip"
            // decides the type.
            when (it.split("/".toRegex()).firstOrNull { it.isNotEmpty() }) {
                "fip" -> return@resolveType 2
                "spot" -> return@resolveType 9
                "reminder" -> return@resolveType 1
                "store" -> return@resolveType 3
                "category" -> return@resolveType 4
                "products" -> return@resolveType 5
                "channel" -> return@resolveType 8
                "replay" -> return@resolveType 6
                "vod" -> return@resolveType 7
            }
        }

        return 0
    }
}
