/*
 * Lists the program kinds, each with its lowercase string value.
 */
package app.model2

enum class ProgramType(
    val value: String,
) {
    LIVE("live"),
    EPG("epg"),
    TVOD("tvod"),
    SVOD("svod"),
    REPLAY("replay"),
    NPVR("npvr"),
    ADULT("adult"),
}
