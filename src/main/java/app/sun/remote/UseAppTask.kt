/*
 * Reports app usage to the remote service. run() checks the request's identifiers, sends them with
 * basic credentials, and reports an event whose result is 0 for an HTTP success and 1 otherwise.
 */
package app.sun.remote

import android.content.Context
import app.services.core.EventReporterProvider
import app.services.core.ServicesCore
import app.services.core.StringIds
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.internal.data.use.UseAppRequest
import com.dalrera.android.services.core.remote.api.SunUseAppService
import okhttp3.Credentials
import java.io.IOException
import retrofit2.Retrofit
import org.slf4j.LoggerFactory

internal class UseAppTask(
    private val context: Context,
    private val retrofit: Retrofit,
    private val securityToken: ServicesCore.TokenProvider,
    private val useAppRequest: UseAppRequest
) : Runnable {
    override fun run() {
        // If the application id, version name or device id is null, the task returns without
        // making a call or reporting an event.
        if (useAppRequest.application.id == null || useAppRequest.application.versionName == null || useAppRequest.device.id == null) {
            return  // can't proceed
        }
        // Only IOException is caught here; any other exception propagates out of run() to whoever
        // executes the task.
        try {
            val sunUseAppService = retrofit.create(
                SunUseAppService::class.java
            )
            val response = sunUseAppService.fetchUseApp(
                Credentials.basic(
                    securityToken.getAccessToken(),
                    securityToken.getRefreshToken()
                ),
                useAppRequest.application.id,
                useAppRequest.application.versionName,
                useAppRequest.device.id
            ).execute()
            // Reached only when execute() returns; the response body is never read, only its
            // success status.
            EventReporterProvider.reporter.report(
                Event.builder()
                    .setWsType(context.getString(StringIds.USE_APP))
                    .setWsResult(if (response.isSuccessful) 0 else 1)
                    .build()
            )
        } catch (exception: IOException) {
            // network failures are ignored
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(UseAppTask::class.java)
    }
}
