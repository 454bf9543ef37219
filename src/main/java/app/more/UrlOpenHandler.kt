/*
 * Opens each given URL string in a custom tab through ActivityHelper, using the held activity.
 */
package app.more

import android.app.Activity
import app.activityhelper.ActivityHelper

private class UrlOpenHandler(private val activity: Activity) : (String) -> Unit {

    override fun invoke(url: String) {
        ActivityHelper.openCustomTab(activity = activity, uri = url)
    }
}
