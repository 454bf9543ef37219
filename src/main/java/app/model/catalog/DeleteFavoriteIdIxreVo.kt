package app.model.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * Both fields default to an empty string, never null.
 */
data class DeleteFavoriteIdIxreVo(
        @c("productId")
        val productId: String = "",
        @c("universe")
        val universe: String = ""
)
