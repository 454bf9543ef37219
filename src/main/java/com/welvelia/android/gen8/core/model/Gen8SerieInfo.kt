package com.welvelia.android.gen8.core.model

import com.dalrera.android.tv.gen8.model.Image
import java.io.Serializable
import com.google.gson.annotations.SerializedName as ApiName

class Gen8SerieInfo(@ApiName("serieTitle") var serieTitle: String?,
                    @ApiName("serieId") var serieId: String?,
                    @ApiName("seasonId") var seasonId: String?,
                    @ApiName("images") var images: List<Image>?) : Serializable {
    /**
     * seasonOrder and seasonTitle change only together through setSeasonInfo; episodeNumber is set
     * directly.
     */
    @ApiName("seasonOrder")
    var seasonOrder: Int? = null
        private set

    @ApiName("seasonTitle")
    var seasonTitle: String? = null
        private set

    @ApiName("episodeNumber")
    var episodeNumber: Int? = null

    fun setSeasonInfo(seasonTitle: String?, seasonOrder: Int?) {
        this.seasonTitle = seasonTitle
        this.seasonOrder = seasonOrder
    }

    /**
     * Overwrites all three fields, nulls included; seasonId and season fields are left unchanged.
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
