/*
 * Carries a DownloadErrorType with each download failure; the three internal constructors differ
 * only in passing nothing, a cause or a message to Exception.
 */
package app.download

/**
 * Exception model regarding download
 */
class DownloadException : Exception {

    /**
     * The type of the exception
     */
    val type: DownloadErrorType

    internal constructor(type: DownloadErrorType) : super() {
        this.type = type
    }

    internal constructor(type: DownloadErrorType, cause: Throwable?) : super(cause) {
        this.type = type
    }

    internal constructor(type: DownloadErrorType, msg: String?) : super(msg) {
        this.type = type
    }
}
