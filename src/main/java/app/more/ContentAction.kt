/*
 * Builds a content-click callback that opens the selected content for the given mode, using the
 * captured context.
 */
package app.more

import android.content.Context
import androidx.navigation.NavHostController
import com.dalrera.android.tv.gen8.model.Content

fun NavHostController.ContentSelectHandler(mode: String, context: Context): (content: Content) -> Unit {
    return {
        openContent(mode, context, it)
    }
}
