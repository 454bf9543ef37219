package config.api

import androidx.lifecycle.LiveData
import app.model.PushConfiguration
import app.push.PushProvider

/**
 * Push settings of the application as reported to the usage service: the push token of each
 * provider, the push id, and whether system notifications are enabled.
 */
interface PushRepository {

    /** Emits the push settings whenever they change. */
    fun observeConfiguration(): LiveData<PushConfiguration>

    /** Stores the push token given by a push provider. */
    fun updateClientToken(tokenType: PushProvider, token: String)

    /** Stores the push id given by the push service; null clears it. */
    fun updatePushId(pushId: String?)

    /** The current push settings. */
    fun getPushModel(): PushConfiguration
}
