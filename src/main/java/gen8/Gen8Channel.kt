/*
 * Wraps a Channel and reads its number, title, access flag and logo URL from it. The favorite and
 * recordable flags are kept separately, and only favorite can change, through setFavorite.
 */
package gen8

import android.content.Context
import com.dalrera.android.tv.live.model.Channel
import app.extension.getColorLogoUrlWithInit

/**
 * Data-class equality and hashCode include isFavorite, so they change after setFavorite.
 */
data class Gen8Channel internal constructor(
    private val channel: Channel,
    private var isFavorite: Boolean,
    private val isRecordable: Boolean
) {
    internal val internalChannel
        get() = channel

    fun getNumber(): Int {
        return channel.getNumber()
    }

    fun getName(): String {
        return channel.title
    }

    fun getLabel(context: Context): String? {
        return channel.getColorLogoUrlWithInit(context)
    }

    fun isAvailable(): Boolean {
        return channel.isAccess
    }

    fun isFavorite(): Boolean {
        return isFavorite
    }

    fun isRecordable(): Boolean {
        return isRecordable
    }

    internal fun setFavorite(isFavorite: Boolean) {
        this.isFavorite = isFavorite
    }
}
