package app.injector

/**
 * "RECO" is the only consent ever listed. An empty list means the preference is off.
 */
fun GetConsentsState.invokeSuspend(): List<String> {
    return if (injector.preferences.consentRecoEnabled) listOf("RECO") else emptyList()
}
