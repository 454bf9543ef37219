/*
 * Declares store and category lookups. Stores come back as plain lists or nullable values without
 * Outcome, while category and content calls return an Outcome with an ApiResult<AppError> on
 * failure.
 */
package app.repository2

import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.Item
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store

interface StoreRepository {
    suspend fun updateStores(forceUpdate: Boolean = false,): Outcome<Boolean, Nothing?>
    suspend fun getStoreCategories(storeId: String): Outcome<List<Item>, ApiResult<AppError>>
    suspend fun getStoreContents(categoryId: String, page: Int, size: Int): Outcome<List<Content>, ApiResult<AppError>>
    suspend fun getStoresBySiCode(siCode: String): List<Store>

    suspend fun getStores(): List<Store>
    suspend fun fetchStore(storeId: String): Store?
    fun getStore(storeId: String): Store?

    suspend fun getCategories(categoryId: String): Outcome<List<Item>, ApiResult<AppError>>

    /**
     * Takes only a size and no page, unlike getStoreContents.
     */
    suspend fun getCategoryContents(categoryId: String, size: Int): Outcome<List<Content>, ApiResult<AppError>>

    suspend fun clearStores()
}
