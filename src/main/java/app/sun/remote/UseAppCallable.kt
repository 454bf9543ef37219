/*
 * Builds a UseAppRequest from device identifiers and base application data. call() passes the two
 * stored collectors to a stateless companion builder, so every call collects fresh values and
 * nothing is cached between calls.
 */
package app.sun.remote

import androidx.annotation.WorkerThread
import com.dalrera.android.services.core.internal.data.use.UseAppRequest
import app.device2.ApplicationRepository
import app.device2.DeviceInfoCollector
import org.slf4j.LoggerFactory
import java.util.concurrent.Callable

internal class UseAppCallable(
    mDeviceRepository: DeviceInfoCollector,
    mApplicationRepository: ApplicationRepository
) : Callable<UseAppRequest> {

    companion object {

        private val LOGGER = LoggerFactory.getLogger(UseAppCallable::class.java)

        @WorkerThread
        private fun buildRequest(
            deviceRepository: DeviceInfoCollector,
            applicationRepository: ApplicationRepository
        ): UseAppRequest {
            // Identifiers are gathered first, then base application data. Both go straight into
            // the request constructor unchanged.
            val identifiers = deviceRepository.collectIdentifiers(true)
            val applicationForUseApp = applicationRepository.collectBaseApplication()

            return UseAppRequest(identifiers, applicationForUseApp)
        }

    }

    private val deviceRepository: DeviceInfoCollector = mDeviceRepository

    private val applicationRepository: ApplicationRepository = mApplicationRepository

    @WorkerThread
    override fun call(): UseAppRequest {
        return buildRequest(this.deviceRepository, this.applicationRepository)
    }
}
