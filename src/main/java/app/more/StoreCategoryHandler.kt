/*
 * Sends a store, which may be null, and a category item to navigateToStoreCategory on the held
 * controller under route identifier "more".
 */
package app.more

import androidx.navigation.NavHostController
import app.model2.Item
import com.dalrera.android.tv.gen8.model.Store

private class StoreCategoryHandler(
    private val navController: NavHostController
) : (Store?, Item) -> Unit {

    override fun invoke(store: Store?, category: Item) {
        navController.navigateToStoreCategory(
            routeIdentifier = "more",
            store = store,
            category = category
        )
    }
}
