/*
 * Assembles an UpdateAppRequest snapshot when run as a Callable on a worker thread. Device, OS,
 * application and network data come from their collectors. A stored RequestConfiguration, or a
 * default one when none is saved, decides which application data is collected and whether the
 * application identity list is included. The request is stamped with the current time just before
 * it is returned.
 */
package app.sun.remote

import androidx.annotation.WorkerThread
import com.dalrera.android.services.core.internal.data.Identities
import com.dalrera.android.services.core.internal.data.RequestConfiguration
import com.dalrera.android.services.core.internal.data.WsIdentity
import com.dalrera.android.services.core.internal.data.update.UpdateAppRequest
import config.SdkConfig
import config.api.IdentityRepository
import util.TimeUtils
import app.device2.ApplicationRepository
import app.device2.DeviceInfoCollector
import app.device2.NetworkInfoCollector
import app.device2.OsInfo
import org.slf4j.LoggerFactory
import app.event.SunDatabaseRepository
import java.util.concurrent.Callable

internal class UpdateAppCallable(
        mDalreraApplicationSettings: SdkConfig,
        mSunDatabaseRepository: SunDatabaseRepository,
        mDeviceRepository: DeviceInfoCollector,
        mIdentityRepository: IdentityRepository,
        mApplicationRepository: ApplicationRepository,
        networkRepository: NetworkInfoCollector
) : Callable<UpdateAppRequest> {

    companion object {

        private val LOGGER = LoggerFactory.getLogger(UpdateAppCallable::class.java)
    }

    private val applicationSettings: SdkConfig = mDalreraApplicationSettings

    private val sunDatabaseRepository: SunDatabaseRepository = mSunDatabaseRepository

    private val deviceRepository: DeviceInfoCollector = mDeviceRepository

    private val identityRepository: IdentityRepository = mIdentityRepository

    private val applicationRepository: ApplicationRepository = mApplicationRepository

    private val networkRepository: NetworkInfoCollector = networkRepository

    @WorkerThread
    private fun buildRequest(): UpdateAppRequest {
        val request = UpdateAppRequest()
        // When no configuration is stored, a freshly constructed RequestConfiguration is used, so
        // the two flags read below take that object's default values.
        val configuration = this.sunDatabaseRepository.database.requestConfigurationDao.configuration
                ?: RequestConfiguration()

        request.device = this.deviceRepository.collectDevice(false)
        request.os = OsInfo(this.applicationSettings).collect()
        // With updatePushConfiguration set, collectApplication(false) supplies the application.
        // Otherwise only collectBaseApplication() is used.
        request.application = if (configuration.updatePushConfiguration) this.applicationRepository.collectApplication(false) else this.applicationRepository.collectBaseApplication();
        request.network = this.networkRepository.collectNetwork()

        // Identities are attached only when updateIdentities is set. Otherwise request.identities
        // keeps whatever value UpdateAppRequest gave it.
        if (configuration.updateIdentities) {
            val identities = Identities()
            val identityList = this.identityRepository.loadApplicationIdentityList()
            val wsIdentityList = mutableListOf<WsIdentity>()
            // Each loaded identity is wrapped in one WsIdentity, in the order it was loaded. An
            // empty list still yields a non-null, empty applicationIdentities.
            identityList.forEach {
                wsIdentityList.add(WsIdentity(it))
            }
            identities.applicationIdentities = wsIdentityList
            request.identities = identities
        }

        // The timestamp is taken after all collection, so it marks when building finished.
        request.ts = TimeUtils.toTimestamp(System.currentTimeMillis())

        return request
    }

    @WorkerThread
    override fun call(): UpdateAppRequest {
        return buildRequest()
    }
}
