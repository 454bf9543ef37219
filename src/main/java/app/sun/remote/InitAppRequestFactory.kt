/*
 * Builds an InitAppRequest on demand as a Callable. Device, OS, application and network details
 * and the timestamp are collected when call() runs, not when the factory is constructed. call()
 * only forwards the constructor values to the companion's builder.
 */
package app.sun.remote

import androidx.annotation.WorkerThread
import app.device2.ApplicationRepository
import app.device2.DeviceInfoCollector
import app.device2.NetworkInfoCollector
import app.device2.OsInfo
import app.model.Referrer
import com.dalrera.android.services.core.internal.data.init.InitAppRequest
import config.SdkConfig
import java.util.concurrent.Callable
import util.TimeUtils
import org.slf4j.LoggerFactory

class InitAppRequestFactory(
    private val dalreraApplicationSettings: SdkConfig,
    private val deviceRepository: DeviceInfoCollector,
    private val applicationRepository: ApplicationRepository,
    private val networkRepository: NetworkInfoCollector,
    private val referrer: Referrer?
) : Callable<InitAppRequest> {
    @WorkerThread
    override fun call(): InitAppRequest {
        return buildRequest(
            dalreraApplicationSettings,
            deviceRepository,
            applicationRepository,
            networkRepository,
            referrer
        )
    }

    companion object {
        private val logger = LoggerFactory.getLogger(InitAppRequestFactory::class.java)

        @WorkerThread
        private fun buildRequest(
            dalreraApplicationSettings: SdkConfig,
            deviceRepository: DeviceInfoCollector,
            applicationRepository: ApplicationRepository,
            networkRepository: NetworkInfoCollector,
            referrer: Referrer?
        ): InitAppRequest {
            val request = InitAppRequest()
            // Each collector is queried at call time; the boolean arguments are passed through
            // unchanged.
            request.device = deviceRepository.collectDevice(false)
            request.os = OsInfo(dalreraApplicationSettings).collect()
            request.application = applicationRepository.collectApplication(true)
            request.network = networkRepository.collectNetwork()
            // The timestamp comes from the wall clock at build time, so two calls on one factory
            // give different ts values.
            request.ts = TimeUtils.toTimestamp(System.currentTimeMillis())
            // A null referrer is stored as null.
            request.referrer = referrer
            return request
        }
    }
}
