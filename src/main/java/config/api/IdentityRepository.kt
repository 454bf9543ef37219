package config.api

import com.dalrera.android.services.common.api.data.Identity

/**
 * Holds the identity of the signed-in user for the reports; null clears it.
 */
interface IdentityRepository {
    fun setIdentity(identity: Identity?)
}
