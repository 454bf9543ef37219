/*
 * Gson-mapped, Serializable implementation of MediaContent. Its id and title come from the private
 * contentId and contentTitle, copied when the object is built. Identity checks compare only those
 * two values. toString leaves out universe and durationMs.
 */
package com.welvelia.android.gen8.core.model

import com.dalrera.android.tv.gen8.model.Image
import com.dalrera.android.tv.v2.model.MediaContent
import java.io.Serializable
import com.google.gson.annotations.SerializedName

class Gen8MediaContent(@SerializedName("contentId") private val contentId: String,
                       @SerializedName("contentTitle") private val contentTitle: String,
                       @SerializedName("universe") val universe: String,
                       @SerializedName("images") val images: List<Image>?,
                       @SerializedName("groupId") val groupId: String?,
                       @SerializedName("storeId") val storeId: String?,
                       @SerializedName("storeName") val storeName: String?,
                       @SerializedName("offerId") val offerId: String?,
                       @SerializedName("gen8SerieInfo") val gen8SerieInfo: Gen8SerieInfo?,
                       @SerializedName("durationMs") var durationMs: Long = 0L) : MediaContent, Serializable {

    /**
     * These are taken once at construction from the private constructor values, which stay the
     * source for equality checks and toString.
     */
    override val id: String = contentId
    override val title: String = contentTitle

    /**
     * Both id and title must match. Two items with the same id but different titles are not
     * treated as the same content.
     */
    override fun isSameMediaContentAs(another: MediaContent): Boolean = contentId == another.id && contentTitle == another.title

    override fun toString() = "Gen8MediaContent(contentId='$contentId', contentTitle='$contentTitle', images=$images, " +
            "groupId=$groupId, storeId=$storeId, storeName=$storeName, offerId=$offerId, gen8SerieInfo=$gen8SerieInfo)"
}
