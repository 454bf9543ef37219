/*
 * Suspending provider of playback credentials and identifiers, where getLicenseUrl returns a
 * non-null String and every other getter may yield null.
 */
package app.playback2

internal abstract class AsyncStringSource {
    abstract suspend fun getAuthToken(): String?
    abstract suspend fun getSessionId(): String?
    abstract suspend fun getDeviceId(): String?
    abstract suspend fun getUserId(): String?
    abstract suspend fun getProfileId(): String?
    abstract suspend fun getLicenseUrl(): String
    abstract suspend fun getCertificate(): String?
}
