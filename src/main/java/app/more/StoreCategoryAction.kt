package app.more

import androidx.navigation.NavHostController
import app.model2.Item
import com.dalrera.android.tv.gen8.model.Store

// The store is optional; only the category is required to open the listing.
fun NavHostController.StoreCategoryHandler(mode: String): (store: Store?, category: Item?) -> Unit {
    // A null store is passed on to openCategory unchanged.
    return { store, category ->
        category?.let { openCategory(mode, store, it) }
    }
}
