package ixrevo

import app.model.catalog.DeleteFavoriteIdIxreVo
import com.google.gson.annotations.SerializedName

/**
 * Body of the call that deletes several favourites of a profile at once.
 */
data class DeleteFavoritesIxreVo(
        @SerializedName("favorites")
        val favorites: List<DeleteFavoriteIdIxreVo>
)
