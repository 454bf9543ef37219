/*
 * Enumerates provider codes, each carrying its wire string; UNKNOWN stands for any code not
 * listed.
 */
package app.status

enum class ProviderType(val stringValue: String) {
    SFR("SFR"),
    RED("RED"),
    ENT("ENT"),
    NC("NC"),
    SRR("SRR"),
    OMT("OMT"),
    EIT("EIT"),
    LPM("LPM"),
    CORIOLIS("CORIOLIS"),
    CORD("CORD"),
    NEXTTV("NEXTTV"),
    FREE("FREE"),
    BYTEL("BYTEL"),
    UNKNOWN("")
}
