/*
 * Passes each URL to ActivityHelper.openCustomTab along with the activity supplied at
 * construction.
 */
package app.more

import android.app.Activity
import app.activityhelper.ActivityHelper

private class UrlOpenHandler2(private val activity: Activity) : (String) -> Unit {

    override fun invoke(url: String) {
        ActivityHelper.openCustomTab(activity = activity, uri = url)
    }
}
