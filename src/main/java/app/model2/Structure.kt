/*
 * Holds the menus and spots for an id and title; only expirationDate can change.
 */
package app.model2

import com.dalrera.android.tv.gen8.model.Spot

data class Structure(
    val id: String,
    val title: String,
    val storeId: String?,
    val menus: List<Menu2>,
    val spots: List<Spot>,
    var expirationDate: Long?,
)
