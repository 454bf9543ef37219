package config.api

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalrera.android.services.common.api.data.Identity
import com.google.gson.Gson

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

    /**
     * The application identities as a JSON list, for the cast receiver's playback options.
     */
    fun loadSerializedIdentityList(): LiveData<String?> = MutableLiveData(Gson().toJson(loadApplicationIdentityList()))
}
