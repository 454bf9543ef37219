/*
 * Holds the dependencies RemoteControlManager uses for discovery and its connection.
 */
package remotecontrol

import android.app.Application
import okhttp3.OkHttpClient

data class RemoteControlWrapper(
  val application: Application,
  val okHttpClient: OkHttpClient,
  val deviceId: String,
  val deviceName: String
)
