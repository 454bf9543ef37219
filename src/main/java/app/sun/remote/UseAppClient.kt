/*
 * Sends a use-app report in two stages. sendUseApp builds the request on the background executor
 * inside a FutureTask. When that task completes, its done hook checks that the callback reports an
 * identified user and, if so, hands the built request to a UseAppTask on the network executor. The
 * Retrofit instance is created lazily on first use and reused for every later send.
 */
package app.sun.remote

import androidx.annotation.AnyThread
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import com.dalrera.android.services.core.internal.data.use.UseAppRequest
import config.SdkConfig
import okhttp3.OkHttpClient
import app.model.SunConf
import app.services.core.ServicesCore
import endpoint.EndpointResolver
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.device2.ApplicationRepository
import app.device2.DeviceInfoCollector
import org.slf4j.LoggerFactory
import java.util.concurrent.FutureTask

@RestrictTo(RestrictTo.Scope.LIBRARY)
class UseAppClient(
    dalreraApplicationSettings: SdkConfig,
    securityToken: ServicesCore.TokenProvider,
    okHttpClientBuilder: OkHttpClient.Builder?,
    deviceRepository: DeviceInfoCollector,
    applicationRepository: ApplicationRepository,
    dalreraServicesCoreCallback: ServicesCore.ServicesCallback
) {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(UseAppClient::class.java)
    }

    private val applicationSettings: SdkConfig = dalreraApplicationSettings
    private val securityToken: ServicesCore.TokenProvider = securityToken
    private val deviceRepository: DeviceInfoCollector = deviceRepository
    private val applicationRepository: ApplicationRepository = applicationRepository
    private val serviceCallback: ServicesCore.ServicesCallback = dalreraServicesCoreCallback

    /**
     * The base URL follows the retryPolicy setting. The default case asks EndpointResolver for an
     * endpoint, while SunConf.Other supplies its own url. When no OkHttp builder was passed in, a
     * plain new builder is used.
     */
    private val retrofit by lazy {
        val retrofitBuilder = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())

        val sunConf = applicationSettings.retryPolicy

        val endpoint = when (sunConf) {
            is SunConf.SunConfDefault -> EndpointResolver.resolveEndpoint(2)
            is SunConf.Other -> sunConf.url
        }

        retrofitBuilder.baseUrl(endpoint)
            .client((okHttpClientBuilder ?: OkHttpClient.Builder()).build())
            .build()
    }

    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun sendUseApp() {

        val callable = UseAppCallable(deviceRepository, applicationRepository)

        val futureTask: FutureTask<UseAppRequest> = object : FutureTask<UseAppRequest>(callable) {

            @WorkerThread
            override fun done() {

                // For any other user type the request is still built, but nothing is sent.
                if (ServicesCore.UserType.IDENTIFIED == serviceCallback.getUserType()) {

                    try {
                        val task = UseAppTask(
                            applicationSettings.context,
                            this@UseAppClient.retrofit,
                            securityToken,
                            this.get()
                        )

                        applicationSettings.appExecutors.networkExecutor().execute(task)
                    } catch (e: Exception) {
                        // failures are silently ignored
                    }

                }
            }

        }
        // This only starts the build, so sendUseApp returns before any network work and gives the
        // caller no result or error.
        applicationSettings.appExecutors.backgroundExecutor().execute(futureTask)
    }
}
