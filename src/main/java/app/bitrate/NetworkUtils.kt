package app.bitrate

import androidx.annotation.AnyThread
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

object NetworkUtils {

  private val log = org.slf4j.LoggerFactory.getLogger(NetworkUtils::class.java)

  // Resolves the host on the IO dispatcher and gives up after one second.
  @Throws(InterruptedException::class)
  private fun resolveHost(host: String): InetAddress? {
    return runBlocking {
      // Exceeding the one-second timeout throws out of runBlocking; canResolveGoogle turns that
      // into false.
      withTimeout(timeMillis = 1000L) {
        CoroutineScope(Dispatchers.IO).async {
          try {
            return@async InetAddress.getByName(host)
          } catch (_: UnknownHostException) {
          } catch (_: InterruptedException) {
          } catch (_: ExecutionException) {
          } catch (_: TimeoutException) {
          }
          return@async null
        }.await()
      }
    }
  }

  private fun canResolveGoogle(): Boolean {
    return try {
      // The probe's host is that of the backend when its base URL is set as a system property.
      val address: InetAddress? = resolveHost(System.getProperty(app.settings.AppInfo.BASE_URL_PROPERTY)?.let { java.net.URI(it).host } ?: "google.com")
      address != null && !address.equals("")
    } catch (e: Exception) {
      false
    }
  }

  /**
   * Blocks the calling thread for up to about one second, and shows only that DNS resolution
   * works.
   */
  @AnyThread
  fun hasInternetAccess(): Boolean {
    return canResolveGoogle()
  }
}
