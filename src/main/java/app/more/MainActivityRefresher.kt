/*
 * Calls handleDisconnect when the held context is a Gen8MainActivity and does nothing otherwise.
 */
package app.more

import android.content.Context
import com.welvelia.android.gen8.core.Gen8MainActivity

internal class MainActivityRefresher(
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        (context as? Gen8MainActivity)?.handleDisconnect()
    }
}
