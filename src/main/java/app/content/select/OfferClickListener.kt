/*
 * Callback through which an offer list reports the offer a user tapped.
 */
package app.content.select

import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel

interface OfferClickListener {

    /**
     * Gestion du clic d'affichage
     */
    fun onOfferClick(offerItemModel: OfferItemModel)


}
