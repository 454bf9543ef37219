/*
 * Pairs a category Item with its Content list, a loading flag and a show-more switch.
 */
package app.deeplink2

import app.model2.Item
import com.dalrera.android.tv.gen8.model.Content

data class CategoryWithContents(
    val category: Item,
    val isLoading: Boolean,
    val contents: List<Content>,
    val showMoreEnabled: Boolean
)
