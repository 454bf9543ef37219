/*
 * Wraps content details and an optional store as display values. A null title or subtitle becomes
 * an empty string, and the poster uses small 2:3 images.
 */
package app.pack.model

import android.content.Context
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.extension.getFormattedPrice
import app.extension.getImageUrl
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Store

data class Pack(
    private val contentDetails: ContentDetails,
    private val store: Store?
) {
    val contentDetails2: ContentDetails
        get() = contentDetails

    fun getTitle() : String {
        return contentDetails.title ?: ""
    }

    fun getPosterUrl(context: Context) =
        contentDetails.images.getImageUrl(context, ScreenFormat.FORMAT_2_3, ImageHeight.SMALL)

    /**
     * Returns the store's formatted price, or null when there is no store.
     */
    fun getStoreName(context: Context) =
        if (store != null) store.getFormattedPrice(context) else null

    fun getSubtitle() : String {
        return contentDetails.subtitle ?: ""
    }
}
