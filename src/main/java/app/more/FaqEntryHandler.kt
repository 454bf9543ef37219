/*
 * Routes a FAQ entry to onFaqEntryClick on the navigation controller with route identifier "more";
 * the activity and event view model are fixed at construction and reused for every entry.
 */
package app.more

import android.app.Activity
import androidx.navigation.NavHostController
import app.webview.EventViewModel
import com.dalrera.android.tv.faq.model.FaqEntry
import help.onFaqEntryClick

private class FaqEntryHandler(
    private val navController: NavHostController,
    private val activity: Activity,
    private val eventViewModel: EventViewModel
) : (FaqEntry) -> Unit {

    override fun invoke(entry: FaqEntry) {
        navController.onFaqEntryClick(
            routeIdentifier = "more",
            item = entry,
            activity = activity,
            eventViewModel = eventViewModel
        )
    }
}
