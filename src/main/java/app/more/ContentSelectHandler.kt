/*
 * Turns a selected Content into a navigateToContent call on the held controller, passing the held
 * context and the fixed route identifier "more".
 */
package app.more

import android.content.Context
import androidx.navigation.NavHostController
import com.dalrera.android.tv.gen8.model.Content

private class ContentSelectHandler(
    private val navController: NavHostController,
    private val context: Context
) : (Content) -> Unit {

    override fun invoke(content: Content) {
        navController.navigateToContent(
            routeIdentifier = "more",
            context = context,
            content = content
        )
    }
}
