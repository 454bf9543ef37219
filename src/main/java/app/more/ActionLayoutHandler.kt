/*
 * Wraps a navigation controller as a three-argument function that forwards a title, action and
 * rail layout to navigateToAction, with the route identifier fixed to "more".
 */
package app.more

import androidx.navigation.NavHostController
import com.dalrera.android.tv.gen8.model.Action
import app.model2.RailLayout

private class ActionLayoutHandler(
    private val navController: NavHostController
) : (String, Action, RailLayout) -> Unit {

    override fun invoke(title: String, action: Action, layout: RailLayout) {
        navController.navigateToAction(
            routeIdentifier = "more",
            title = title,
            action = action,
            layout = layout
        )
    }
}
