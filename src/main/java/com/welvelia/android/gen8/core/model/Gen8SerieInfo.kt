/*
 * Gson-mapped, Serializable series metadata attached to media content. Series title, id and images
 * are public but can also be replaced together with setSeriesInfo. Season title and order can only
 * be changed as a pair through setSeasonInfo. The episode number is freely settable.
 */
package com.welvelia.android.gen8.core.model

import com.dalrera.android.tv.gen8.model.Image
import java.io.Serializable
import com.google.gson.annotations.SerializedName

class Gen8SerieInfo(@SerializedName("serieTitle") var serieTitle: String?,
                    @SerializedName("serieId") var serieId: String?,
                    @SerializedName("seasonId") var seasonId: String?,
                    @SerializedName("images") var images: List<Image>?) : Serializable {
    /**
     * The setter is private, so outside code can only change the order together with the season
     * title through setSeasonInfo.
     */
    @SerializedName("seasonOrder")
    var seasonOrder: Int? = null
        private set

    @SerializedName("seasonTitle")
    var seasonTitle: String? = null
        private set

    @SerializedName("episodeNumber")
    var episodeNumber: Int? = null

    /**
     * Both values are overwritten unconditionally, so passing null clears the stored value.
     */
    fun setSeasonInfo(seasonTitle: String?, seasonOrder: Int?) {
        this.seasonTitle = seasonTitle
        this.seasonOrder = seasonOrder
    }

    /**
     * All three fields are replaced at once, and any null argument clears the stored value.
     */
    fun setSeriesInfo(serieTitle: String?, serieId: String?, images: List<Image>?) {
        this.serieTitle = serieTitle
        this.serieId = serieId
        this.images = images
    }

    override fun toString(): String {
        return "Gen8SerieInfo(serieTitle='$serieTitle', serieId='$serieId', seasonTitle='$seasonTitle', seasonId='$seasonId' seasonOrder='$seasonOrder', episodeNumber='$episodeNumber' images='$images')"
    }
}
