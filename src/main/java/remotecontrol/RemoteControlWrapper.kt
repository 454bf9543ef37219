package remotecontrol

import android.app.Application
import okhttp3.OkHttpClient as z_2

/**
 * What the manager needs from the host app. The HTTP client, deviceId and deviceName are handed
 * unchanged to RemoteControlConnection.
 */
data class RemoteControlWrapper(
  val application: Application,
  val okHttpClient: z_2,
  val deviceId: String,
  val deviceName: String
)
