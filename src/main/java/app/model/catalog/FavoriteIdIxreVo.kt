/*
 * Gson-mapped favorite reference: productId and plurimediaId are nullable but default to empty
 * strings, while universe cannot be null.
 */
package app.model.catalog

import com.google.gson.annotations.SerializedName

data class FavoriteIdIxreVo(
        @SerializedName("productId")
        val productId: String? = "",
        @SerializedName("plurimediaId")
        val plurimediaId: String? = "",
        @SerializedName("universe")
        val universe: String = ""
)
