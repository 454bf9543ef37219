/*
 * Models navigation targets as a sealed hierarchy, with objects for screens that need no arguments
 * and data classes carrying ids. fromUrl accepts only URLs whose host is deeplink.example, and
 * create takes a bare path. Both pass the path to parseUri, which picks the link type from the
 * first non-empty segment and reads ;key=value parameters from the last segment. fromRoute maps
 * route names separately, and unrecognised input gives null rather than UnknownDeepLink.
 */
package app.deeplink2

import android.net.Uri
import android.text.TextUtils
import app.model2.GroupType
import org.slf4j.LoggerFactory

sealed class DeepLink {

    object RootDeepLink : DeepLink()

    object UnknownDeepLink : DeepLink()

    object HomeDeepLink : DeepLink()

    object ChannelListDeepLink : DeepLink()

    object EmptyDeepLink : DeepLink()

    object SettingsDeepLink : DeepLink()

    /**
     * isLeaf is the only mutable property in the hierarchy, and parseUri always builds this link
     * with it false.
     */
    data class CategoryDeepLink(val categoryId: String, val storeId: String, var isLeaf: Boolean) : DeepLink()

    data class SpotDeepLink(val spotId: String, val fromVod: Boolean) : DeepLink()

    data class StoreDeepLink(val storeId: String) : DeepLink()

    data class FipDeepLink(val contentId: String, val universe: GroupType) : DeepLink()

    data class HelpEntryDeepLink(val key: String) : DeepLink()

    /**
     * Null here is what fromRoute produces for the bare radios route.
     */
    data class RadioDeepLink(val radioId: String?) : DeepLink()

    data class DirectTvByServiceIdDeepLink(val channelServiceId: String) : DeepLink()

    data class DirectTvByEpgIdDeepLink(val channelEpgId: String) : DeepLink()

    companion object {

        private val logger = LoggerFactory.getLogger(DeepLink::class.java)

        /**
         * Only the exact route "radios" is recognised, and every other route gives null.
         */
        fun fromRoute(route: String): DeepLink? {

            return when (route) {
                "radios" -> RadioDeepLink(null)
                else -> null
            }
        }

        fun fromUrl(url: String?): DeepLink? {

            // Null or empty input returns before parsing.
            if (TextUtils.isEmpty(url)) {
                return null
            }

            val uri = Uri.parse(url)

            return when {
                uri != null && "deeplink.example".equals(uri.host, true) -> {
                    parseUri(uri)
                }
                else -> null
            }
        }

        /**
         * A link from its path alone, in the same form as the paths of [fromUrl]
         * ("/store/id", "/info/id;universe=type", ...); null for a null path.
         */
        fun create(path: String?): DeepLink? {
            if (path == null) {
                return null
            }
            // The built Uri has no host, so the host check of fromUrl is skipped.
            return parseUri(Uri.Builder().path(path).build())
        }

        private fun parseUri(uri: Uri): DeepLink? {

            val path = uri.path ?: return null

            if (path == "/") {
                return HomeDeepLink
            }

            // A leading slash yields an empty first element, e.g. "/store/42" becomes ["",
            // "store", "42"], which is why the first non-empty segment is searched for.
            val segments = path.split("/".toRegex())

            /*
             * Supported:
             * "/store/id"
             * "/category/categoryIds=id;...;storeId=id"
             * "/info/id;universe=type"
             * "/spot/spotIds=id;menuId=id"
             */

            val firstSegment = segments.firstOrNull { it.isNotEmpty() } ?: return null
            return when {
                // "info" must match exactly, while spot and category branches use startsWith, so
                // "/spots/..." or "/categoryX/..." also reach them.
                firstSegment == "info" -> {
                    // /info/{contentId};universe={universe}
                    val fLast = segments.last()
                    // "/info/abc;universe=provider" splits to ["abc", "universe=provider"], giving
                    // contentId "abc"; without a universe parameter the link is null.
                    val split = fLast.split(";".toRegex())
                    val contentId = split.first()
                    val universe = split.firstOrNull { it.startsWith("universe=") }?.replace("universe=", "")
                    if (universe != null) {
                        FipDeepLink(contentId, toUniverse(universe))
                    } else{
                        null
                    }
                }
                firstSegment == "store" -> {
                    // /store/{storeId}
                    val fLast = segments.last()
                    // Parameters after ';' are dropped, e.g. "/store/42;x=1" gives "42"; a bare
                    // "/store" yields the segment "store" itself as storeId.
                    val storeId = fLast.split(";".toRegex()).first()
                    StoreDeepLink(storeId)
                }
                firstSegment.startsWith("spot") -> {
                    val fLast = segments.last()
                    val split = fLast.split(";".toRegex())
                    val spotIds = split.firstOrNull { it.startsWith("spotIds=") }?.replace("spotIds=", "")
                    val menuId = split.firstOrNull { it.startsWith("menuId=") }?.replace("menuId=", "")
                    if (spotIds != null){
                        // spotIds is kept whole without splitting on commas, and fromVod is true
                        // only for that exact menuId value.
                        SpotDeepLink(spotIds, (menuId != null && menuId == "RefMenuItem::gen8-vod-v2"))
                    } else {
                        null
                    }
                }
                firstSegment.startsWith("category") -> {
                    // /category/F3;categoryIds={categoryId1,categoryId2...};storeId={storeId}
                    val fLast = segments.last()
                    val split = fLast.split(";".toRegex())
                    // Only the last id of the comma list is kept, e.g. "categoryIds=a,b,c" gives
                    // "c".
                    val categoryIds = split.firstOrNull { it.startsWith("categoryIds=") }?.replace("categoryIds=", "")?.split(",".toRegex())?.lastOrNull()
                    val storeId = split.firstOrNull { it.startsWith("storeId=") }?.replace("storeId=", "")
                    if (categoryIds != null && storeId != null) {
                        // Both categoryIds and storeId must be present, otherwise the link is
                        // null.
                        CategoryDeepLink(categoryId = categoryIds, storeId = storeId, isLeaf = false)
                    } else{
                        null
                    }
                }
                else -> null
            }
        }

        private fun toUniverse(universe: String): GroupType {

            // Matching is case-insensitive against PROVIDER's value, and every other string,
            // unknown ones included, falls back to AGGREGATE.
            val toMatch = if (GroupType.PROVIDER.value.equals(universe, true)) {
                GroupType.PROVIDER
            } else {
                GroupType.AGGREGATE
            }

            return toMatch
        }
    }
}
