/*
 * Gson-mapped pair of productId and universe naming a favorite to delete; both default to empty.
 */
package app.model.catalog

import com.google.gson.annotations.SerializedName

data class DeleteFavoriteIdIxreVo(
        @SerializedName("productId")
        val productId: String = "",
        @SerializedName("universe")
        val universe: String = ""
)
