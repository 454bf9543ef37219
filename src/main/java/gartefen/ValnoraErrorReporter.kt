package gartefen

import com.dalrera.android.tv.v2.model.ErrorType
import com.dalrera.android.tv.v2.model.MediaPlayerError
import videoanalytics.AnalyticsPlugin

/**
 * Delegate in charge of mapping [MediaPlayerError] instance to real valnora error report
 */
class ValnoraErrorReporter(
    private val plugin: AnalyticsPlugin,
    private val valnoraCallback: ValnoraCallback
) {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(ValnoraErrorReporter::class.java)
    }

    /**
     * Sets an empty resource when none is set yet.
     */
    private fun ensureDefaultResource() {
        // An existing resource is never overwritten; the empty one only fills the gap when no URL
        // was reported yet.
        if (plugin.options.resource == null) {
            //No resource set yet, use an empty one.
            plugin.options.setResource("")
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
                    plugin.options.setErrorMetadata(stringMetadata)

                    (mediaPlayerError.exception?.let { e ->
                        val t = if (e.cause is Exception) {
                            // When the exception wraps another Exception, the inner one is
                            // reported instead of the wrapper.
                            e.cause as Exception
                        } else e

                        // Without an exception, fireError gets the same message, code and metadata, as
                        // for non-fatal errors.
                        plugin.fireError(
                            mediaPlayerError.message,
                            mediaPlayerError.code,
                            stringMetadata,
                            t
                        )
                    }) ?: plugin.fireError(
                        mediaPlayerError.message,
                        mediaPlayerError.code,
                        stringMetadata
                    )
                }
                ErrorType.NON_FATAL -> {
                    val stringMetadata = mediaPlayerError.metadata.toString()
                    plugin.options.setErrorMetadata(stringMetadata)
                    plugin.fireError(mediaPlayerError.message, mediaPlayerError.code, stringMetadata)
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
