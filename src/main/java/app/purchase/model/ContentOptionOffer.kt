/*
 * Gson model of an offer with twenty-five fields, each with a default, so fields missing from the
 * JSON stay null or false. It holds prices, dates, flags and id lists, plus a list of
 * StreamIxreVo. equals and hashCode walk the fields in the same declared order, and both treat a
 * null list and an empty list as different values. toString prints every field under a
 * ContentOptionOfferIxreVo label.
 */
package app.purchase.model

import com.google.gson.annotations.SerializedName
import gaia.model.StreamIxreVo

class ContentOptionOffer(
    @field:SerializedName("offerId")
    val offerId: String? = null,
    @field:SerializedName("offerType")
    val offerType: String? = null,
    @field:SerializedName("catalogPrice")
    val catalogPrice: Double? = null,
    @field:SerializedName("currentPrice")
    val currentPrice: Double? = null,
    @field:SerializedName("rentalDuration")
    val rentalDuration: Long? = null,
    @field:SerializedName("audioVersion")
    val audioVersion: String? = null,
    @field:SerializedName("startDate")
    val startDate: Long? = null,
    @field:SerializedName("endDate")
    val endDate: Long? = null,
    @field:SerializedName("audioFormat")
    val audioFormat: String? = null,
    @field:SerializedName("definition")
    val definition: String? = null,
    @field:SerializedName("streams")
    val streams: List<StreamIxreVo>? = null,
    @field:SerializedName("downloadable")
    val downloadable: Boolean = false,
    @field:SerializedName("buyable")
    val buyable: Boolean = false,
    @field:SerializedName("inPack")
    val inPack: Boolean = false,
    @field:SerializedName("inPackRented")
    val inPackRented: Boolean = false,
    @field:SerializedName("packId")
    val packId: String? = null,
    @field:SerializedName("inSVod")
    val inSVod: Boolean = false,
    @field:SerializedName("svodId")
    val svodId: String? = null,
    @field:SerializedName("svodName")
    val svodName: String? = null,
    @field:SerializedName("inRent")
    val inRent: Boolean = false,
    @field:SerializedName("inSVodSubscribed")
    val inSVodSubscribed: Boolean = false,
    @field:SerializedName("rentingEndDate")
    val rentingEndDate: Long? = null,
    @field:SerializedName("subscribed")
    val subscribed: Boolean = false,
    @field:SerializedName("rentingType")
    val rentingType: String? = null,
    @field:SerializedName("tviSvodIds")
    val tviSvodIds: List<String>? = null) {

    // Fields are compared one by one, and the first difference returns false. A nullable field
    // matches the other only when both are null or both hold equal values.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentOptionOffer) return false

        if (offerId != other.offerId) return false
        if (offerType != other.offerType) return false
        if (catalogPrice != other.catalogPrice) return false
        if (currentPrice != other.currentPrice) return false
        if (rentalDuration != other.rentalDuration) return false
        if (audioVersion != other.audioVersion) return false
        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false
        if (audioFormat != other.audioFormat) return false
        if (definition != other.definition) return false
        // Lists compare element by element, so the order of streams matters and StreamIxreVo's
        // own equals decides each pair.
        if (streams != other.streams) return false
        if (downloadable != other.downloadable) return false
        if (buyable != other.buyable) return false
        if (inPack != other.inPack) return false
        if (inPackRented != other.inPackRented) return false
        if (packId != other.packId) return false
        if (inSVod != other.inSVod) return false
        if (svodId != other.svodId) return false
        if (svodName != other.svodName) return false
        if (inRent != other.inRent) return false
        if (inSVodSubscribed != other.inSVodSubscribed) return false
        if (rentingEndDate != other.rentingEndDate) return false
        if (subscribed != other.subscribed) return false
        if (rentingType != other.rentingType) return false

        // tviSvodIds is compared element by element in order, so the same ids in a different order
        // make the offers unequal. A null list never equals an empty one.
        return tviSvodIds == other.tviSvodIds
    }

    // The hash folds the fields in the same order equals checks them, multiplying the running
    // value by 31 at each step, so offers that are equal hash alike. With every field at its
    // default the result is 0, since each step computes 31 × 0 + 0.
    override fun hashCode(): Int {
        var result = offerId?.hashCode() ?: 0
        result = 31 * result + (offerType?.hashCode() ?: 0)
        result = 31 * result + (catalogPrice?.hashCode() ?: 0)
        result = 31 * result + (currentPrice?.hashCode() ?: 0)
        result = 31 * result + (rentalDuration?.hashCode() ?: 0)
        result = 31 * result + (audioVersion?.hashCode() ?: 0)
        result = 31 * result + (startDate?.hashCode() ?: 0)
        result = 31 * result + (endDate?.hashCode() ?: 0)
        result = 31 * result + (audioFormat?.hashCode() ?: 0)
        result = 31 * result + (definition?.hashCode() ?: 0)
        // A null list adds 0, while an empty list adds 1, the hash every empty Java List returns,
        // which matches equals treating them as distinct. A non-empty list's hash depends on each
        // StreamIxreVo's hashCode and on their order.
        result = 31 * result + (streams?.hashCode() ?: 0)
        // Each Boolean adds 1 when true and 0 when false. For example, if downloadable is the only
        // field set, its 1 is multiplied by 31 once for each of the 13 later fields, giving 31 to
        // the 13th power wrapped to Int range.
        result = 31 * result + (if (downloadable) 1 else 0)
        result = 31 * result + (if (buyable) 1 else 0)
        result = 31 * result + (if (inPack) 1 else 0)
        result = 31 * result + (if (inPackRented) 1 else 0)
        result = 31 * result + (packId?.hashCode() ?: 0)
        result = 31 * result + (if (inSVod) 1 else 0)
        result = 31 * result + (svodId?.hashCode() ?: 0)
        result = 31 * result + (svodName?.hashCode() ?: 0)
        result = 31 * result + (if (inRent) 1 else 0)
        result = 31 * result + (if (inSVodSubscribed) 1 else 0)
        result = 31 * result + (rentingEndDate?.hashCode() ?: 0)
        result = 31 * result + (if (subscribed) 1 else 0)
        result = 31 * result + (rentingType?.hashCode() ?: 0)
        result = 31 * result + (tviSvodIds?.hashCode() ?: 0)

        return result
    }

    // Lists print through their own toString, so each StreamIxreVo appears as its toString gives
    // it, and a null list prints as null.
    override fun toString(): String {
        return "ContentOptionOfferIxreVo(offerId=$offerId, offerType=$offerType, catalogPrice=$catalogPrice, currentPrice=$currentPrice, rentalDuration=$rentalDuration, audioVersion=$audioVersion, startDate=$startDate, endDate=$endDate, audioFormat=$audioFormat, definition=$definition, streams=$streams, downloadable=$downloadable, buyable=$buyable, inPack=$inPack, inPackRented=$inPackRented, packId=$packId, inSVod=$inSVod, svodId=$svodId, svodName=$svodName, inRent=$inRent, inSVodSubscribed=$inSVodSubscribed, rentingEndDate=$rentingEndDate, subscribed=$subscribed, rentingType=$rentingType, tviSvodIds=$tviSvodIds)"
    }

}
