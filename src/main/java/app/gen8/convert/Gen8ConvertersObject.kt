/*
 * Gives object-style entry points to conversion extensions. Each member calls one extension on its
 * first argument, passes the other arguments through and returns the extension's result unchanged,
 * so results and failures are the extension's own.
 */
package app.gen8.convert

import app.data.entity.ContinueWatchingEntity
import app.data.entity.StoreEntity
import app.model.catalog.ContentDetailIxreVo
import app.purchase.model.SvodSubscriptionIxreVo
import app.spot.StructureIxreVo
import gaia.model.ContentIxreVo
import gaia.model.StreamIxreVo
import ixrevo.CategoryIxreVo
import ixrevo.StoreIxreVo

/**
 * The converters of Gen8Converters.kt in the object form its callers use
 * (`Gen8Converters.toContent(item)`): each member hands its argument to the extension of the same
 * name.
 */
object Gen8Converters {
    fun toContent(content: ContentIxreVo) = content.toContent()
    fun toContentDetails(content: ContentDetailIxreVo) = content.toContentDetails()
    fun toStore(entity: StoreEntity) = entity.toStore()
    fun toTagModel(subscription: SvodSubscriptionIxreVo) = subscription.toTagModel()
    /**
     * The extension is called on a nullable String, so a null layout reaches it too.
     */
    fun toSpotLayout(layout: String?) = layout.toSpotLayout()
    fun toSection(structure: StructureIxreVo, expiration: Long?) = structure.toSection(expiration)
    fun toStream(stream: StreamIxreVo) = stream.toStream()
    fun toPurchase(category: CategoryIxreVo) = category.toPurchase()
    fun toStoreEntity(store: StoreIxreVo, type: String, isAdult: Boolean) = store.toStoreEntity(type, isAdult)
    /**
     * Calls toStoreSiCodeEntities, not an extension named toEntities, with the same three
     * arguments.
     */
    fun toEntities(store: StoreIxreVo, type: String, isAdult: Boolean) = store.toStoreSiCodeEntities(type, isAdult)
    /**
     * Calls toContinueWatching on the entity.
     */
    fun toStoreSummary(entity: ContinueWatchingEntity) = entity.toContinueWatching()
    fun toSourceType(universe: String) = universe.toSourceType()
    /**
     * Makes the same call as toSourceType above, so both give the same result for any universe.
     */
    fun convertUniverse(universe: String) = universe.toSourceType()
}
