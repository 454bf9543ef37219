/*
 * Maps a provider string to its ProviderType by case-insensitive comparison with each code.
 */
package app.status

fun String.toProviderType(): ProviderType {
    // Each code is distinct, so branch order does not change the result: "srr" gives SRR, while
    // any string matching no listed code, including one with surrounding spaces, gives UNKNOWN. A
    // new enum constant needs its own branch here, or it maps to UNKNOWN.
    return when {
        ProviderType.SFR.stringValue.equals(this, ignoreCase = true) -> ProviderType.SFR
        ProviderType.ENT.stringValue.equals(this, ignoreCase = true) -> ProviderType.ENT
        ProviderType.NC.stringValue.equals(this, ignoreCase = true) -> ProviderType.NC
        ProviderType.SRR.stringValue.equals(this, ignoreCase = true) -> ProviderType.SRR
        ProviderType.RED.stringValue.equals(this, ignoreCase = true) -> ProviderType.RED
        ProviderType.EIT.stringValue.equals(this, ignoreCase = true) -> ProviderType.EIT
        ProviderType.LPM.stringValue.equals(this, ignoreCase = true) -> ProviderType.LPM
        ProviderType.CORIOLIS.stringValue.equals(this, ignoreCase = true) -> ProviderType.CORIOLIS
        ProviderType.CORD.stringValue.equals(this, ignoreCase = true) -> ProviderType.CORD
        ProviderType.NEXTTV.stringValue.equals(this, ignoreCase = true) -> ProviderType.NEXTTV
        ProviderType.OMT.stringValue.equals(this, ignoreCase = true) -> ProviderType.OMT
        ProviderType.FREE.stringValue.equals(this, ignoreCase = true) -> ProviderType.FREE
        ProviderType.BYTEL.stringValue.equals(this, ignoreCase = true) -> ProviderType.BYTEL
        else -> ProviderType.UNKNOWN
    }
}
