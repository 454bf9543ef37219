package reporter

import com.dalrera.android.services.common.api.data.Identity
import config.api.IdentityRepository

/**
 * Holds the one identity repository of the process: the identity of the signed-in user that the
 * reports carry.
 */
object ReporterHolder : IdentityRepository {

    @Volatile
    var identity: Identity? = null
        private set

    override fun setIdentity(identity: Identity?) {
        this.identity = identity
    }

    fun getInstance(): IdentityRepository = this
}
