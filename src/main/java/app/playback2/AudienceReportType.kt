/*
 * Names the two audience report kinds, for live and VOD playback.
 */
package app.playback2

enum class AudienceReportType {
    ReportLiveAudience,
    ReportVodAudience
}
