/*
 * Passes the boolean to resetApp only when the held context is a Gen8MainActivity; any other
 * context makes the call do nothing.
 */
package app.more

import android.content.Context
import com.welvelia.android.gen8.core.Gen8MainActivity

internal class MainActivityFlagHandler(
    private val context: Context
) : (Boolean) -> Unit {

    override fun invoke(flag: Boolean) {
        (context as? Gen8MainActivity)?.resetApp(flag)
    }
}
