/*
 * One connected device listed in a multiple-device abort; every field may be null.
 */
package app.live.session

data class LiveSessionDevice(
    val nameDevice: String?,
    val device: String?,
    val app: String?
)
