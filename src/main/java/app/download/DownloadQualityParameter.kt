package app.download

/**
 * What a download engine needs to download one of the qualities it offered (see
 * [DownloadMediaQuality.parameter]).
 */
abstract class DownloadQualityParameter
