package gartefen

import com.dalrera.android.tv.v2.model.ErrorType
import com.dalrera.android.tv.v2.model.MediaPlayerError

/**
 * Delegate in charge of mapping [MediaPlayerError] instance to real valnora error report
 */
class ValnoraErrorReporter(
    private val plugin: jd.b_2,
    private val valnoraCallback: ValnoraCallback
) {

    companion object {
        private val logger = vn.b_2.i(ValnoraErrorReporter::class.java)
    }

    /**
     * Sets an empty resource when none is set yet.
     */
    private fun ensureDefaultResource() {
        // An existing resource is never overwritten; the empty one only fills the gap when no URL
        // was reported yet.
        if (plugin.O2().A0() == null) {
            //No resource set yet, use an empty one.
            plugin.O2().g2("")
        }
    }

    fun handleError(mediaPlayerError: MediaPlayerError) {
        // Runs for every error, even ones the callback later declines to report.
        ensureDefaultResource()

        // Nothing is reported unless the callback opts in; its default refuses all errors.
        if (valnoraCallback.shouldReportError(mediaPlayerError)) {
            when (mediaPlayerError.criticality) {
                ErrorType.FATAL -> {
                    val stringMetadata = mediaPlayerError.metadata.toString()
                    plugin.O2().W1(stringMetadata)

                    (mediaPlayerError.exception?.let { e ->
                        val t = if (e.cause is Exception) {
                            // When the exception wraps another Exception, the inner one is
                            // reported instead of the wrapper.
                            e.cause as Exception
                        } else e

                        // Without an exception, q0 gets the same message, code and metadata, as
                        // for non-fatal errors.
                        plugin.r0(
                            mediaPlayerError.message,
                            mediaPlayerError.code,
                            stringMetadata,
                            t
                        )
                    }) ?: plugin.q0(
                        mediaPlayerError.message,
                        mediaPlayerError.code,
                        stringMetadata
                    )
                }
                ErrorType.NON_FATAL -> {
                    val stringMetadata = mediaPlayerError.metadata.toString()
                    plugin.O2().W1(stringMetadata)
                    plugin.q0(mediaPlayerError.message, mediaPlayerError.code, stringMetadata)
                }
                else -> { /*ignore current error*/ }
            }
        }
    }

    /**
     * Forward to client
     */
    fun reportException(mediaPlayerError: MediaPlayerError, exception: Exception) {
        valnoraCallback.reportError(exception)
    }
}
