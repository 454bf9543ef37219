package app.model.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * productId and plurimediaId are nullable yet default to empty strings; universe is never null.
 */
data class FavoriteIdIxreVo(
        @c("productId")
        val productId: String? = "",
        @c("plurimediaId")
        val plurimediaId: String? = "",
        @c("universe")
        val universe: String = ""
)
