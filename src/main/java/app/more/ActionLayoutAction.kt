/*
 * Builds a click callback that opens a rail action for the given mode, ignoring clicks whose
 * action is null.
 */
package app.more

import androidx.navigation.NavHostController
import app.model2.RailLayout
import com.dalrera.android.tv.gen8.model.Action

fun NavHostController.ActionLayoutHandler(mode: String): (title: String, action: Action?, railLayout: RailLayout) -> Unit {
    return { title, action, railLayout ->
        action?.let { openAction(mode, title, it, railLayout) }
    }
}
