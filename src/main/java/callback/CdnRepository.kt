package callback

import androidx.lifecycle.LiveData
import com.dalrera.android.services.core.sfr.api.data.Application

/**
 * The operator's applications and configuration values, as served from the CDN cache.
 */
interface CdnRepository {

    fun getApplications(): LiveData<List<Application>>

    fun getConfigValue(path: String, defaultValue: String): LiveData<String>
}
