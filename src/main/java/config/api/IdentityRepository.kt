package config.api

import com.dalrera.android.services.common.api.data.Identity

/**
 * Holds the identity of the signed-in user for the reports; null clears it.
 */
interface IdentityRepository {
    fun setIdentity(identity: Identity?)

    /**
     * The application identities stored for the usage reports; none unless this repository keeps
     * them.
     */
    fun loadApplicationIdentityList(): List<Identity> = emptyList()
}
