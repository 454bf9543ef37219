package ixrevo

import app.model.catalog.DeleteFavoriteIdIxreVo
import com.google.gson.annotations.SerializedName as c

/**
 * Body of the call that deletes several favourites of a profile at once.
 */
data class DeleteFavoritesIxreVo(
        @c("favorites")
        val favorites: List<DeleteFavoriteIdIxreVo>
)
