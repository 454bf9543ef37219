/*
 * Upload outcome: nothing, an error message, or a quota message with a percentage.
 */
package app.state

sealed class UploadState {

    internal object Empty : UploadState()

    internal data class Error(val message: String) : UploadState()

    internal data class Quota(val message: String, val percent: Float) : UploadState()

}
