package app.download

/**
 * Available types of [DownloadException]
 */
enum class DownloadErrorType {
    /**
     * No stream was selected for the download.
     */
    NO_STREAM_SELECTED,

    /**
     * You can't enqueueDownload a media that has a null,
     * empty or Impossible to convert stream.
     */
    BAD_MEDIA_STREAM,

    /**
     * An internal error happened during prepare phase of a download request
     */
    PREPARE_ERROR,

    /**
     * The requested download quality is not valid
     */
    BAD_DOWNLOAD_QUALITY,

    /**
     * Underline service is not able to transcode the media
     */
    MEDIA_DOWNLOAD_CONVERT
}
