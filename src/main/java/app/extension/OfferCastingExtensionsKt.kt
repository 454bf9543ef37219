/*
 * Builds text and list models from content data: comma-joined strings, a casting summary and offer
 * items built from content options.
 */
package app.extension

import android.content.Context
import app.contentoption.ContentOption
import app.glide.StringResources
import app.offer.model.OfferKind
import app.offer.model.PurchaseMode
import com.dalrera.android.tv.gen8.model.Casting
import com.dalrera.android.tv.gen8.model.filterActors
import com.dalrera.android.tv.gen8.model.filterDirectors
import com.dalrera.android.tv.gen8.model.filterSoundtracks
import com.dalrera.android.tv.gen8.model.filterWriters
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel

/**
 * Empty elements never trigger a separator while the result is still empty: ["", "a"] gives "a",
 * but ["a", "", "b"] gives "a, , b".
 */
fun List<String>.joinWithComma(): String {
    var str = ""
    if (isNotEmpty()) {
        forEach {
            if (str.isNotEmpty()) str += ", "
            str += it
        }
    }
    return str
}

/**
 * Emits up to four sections in a fixed order: directors, writers, actors, then soundtracks.
 * Sections whose joined names are empty are skipped. The separator goes only between sections that
 * are present, and an empty list yields "".
 */
fun List<Casting>.buildCastingSummary(context: Context): String {
    var str = ""

    // DIRECTOR
    val directors = filterDirectors().joinToString(", ") { it.fullName }
    if (directors.isNotEmpty()) {
        str += context.getString(StringResources.casting_directors, directors)
    }

    // WRITER
    val writers = filterWriters().joinToString(", ") { it.fullName }
    if (writers.isNotEmpty()) {
        if (str.isNotEmpty()) str += context.getString(StringResources.casting_separator)
        str += context.getString(StringResources.casting_writers, writers)
    }

    // ACTOR
    val actors = filterActors().joinToString(", ") { casting ->
        casting.fullName + casting.actorRole?.let { " ($it)" }.orEmpty()
    }
    if (actors.isNotEmpty()) {
        if (str.isNotEmpty()) str += context.getString(StringResources.casting_separator)
        str += context.getString(StringResources.casting_actors, actors)
    }

    // SOUNDTRACK
    val soundtracks = filterSoundtracks().joinToString(", ") { it.fullName }
    if (soundtracks.isNotEmpty()) {
        if (str.isNotEmpty()) str += context.getString(StringResources.casting_separator)
        str += context.getString(StringResources.casting_soundtracks, soundtracks)
    }

    return str
}

/**
 * Each content option adds its qualifying VOD offers first, then its qualifying pack offers.
 * Options with neither add nothing. Product, title and store fields are copied from the option. A
 * null store gives empty provider strings and a null iconUrl.
 */
fun List<ContentOption>.toOfferItems(context: Context): List<OfferItemModel> {
    val items = mutableListOf<OfferItemModel>()
    forEach {
        it.vodOffers.filter { o -> o.isSimpleBuyable() || o.isEstBuyable() }.map { d ->
            items += OfferItemModel(
                offerId = d.offerId,
                productId = it.productId,
                title = it.title,
                providerId = it.store?.id.orEmpty(),
                providerName = it.store?.name.orEmpty(),
                offerType = if (d.isSimpleBuyable()) PurchaseMode.RENT else PurchaseMode.PURCHASE,
                offerContext = OfferKind.VOD,
                definition = d.definition,
                currentPrice = d.currentPrice,
                catalogPrice = d.catalogPrice,
                rentalDuration = d.rentalDuration,
                audioVersion = d.audioVersion,
                iconUrl = it.store?.getFormattedPrice(context)
            )
        }
        // Pack items have no audio version, so audioVersion is set to an empty string.
        it.packOffers.filter { o -> o.isEstRentable || o.isSimpleRentable }.map { p ->
            items += OfferItemModel(
                offerId = p.offerId,
                productId = it.productId,
                title = it.title,
                providerId = it.store?.id.orEmpty(),
                providerName = it.store?.name.orEmpty(),
                offerType = if (p.isSimpleRentable) PurchaseMode.RENT else PurchaseMode.PURCHASE,
                offerContext = OfferKind.PACK,
                definition = p.definition,
                currentPrice = p.currentPrice,
                catalogPrice = p.catalogPrice,
                rentalDuration = p.rentalDuration,
                audioVersion = "",
                iconUrl = it.store?.getFormattedPrice(context)
            )
        }
    }
    return items
}

/**
 * Keeps size and order, replacing only the elements that match the predicate.
 */
fun <T> List<T>.mapWhere(predicate: (T) -> Boolean, transform: (T) -> T): List<T> {
    return map { if (predicate(it)) transform(it) else it }
}
