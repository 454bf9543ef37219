package app.injector

/**
 * Gives the audience groups of the reports from the consents of the user.
 */
class GetConsentsState(val injector: AbstractGen8Injector)

/**
 * "RECO" is the only consent ever listed. An empty list means the preference is off.
 */
fun GetConsentsState.invokeSuspend(): List<String> {
    return if (injector.settingsProvider.getConsentRecoEnabled()) listOf("RECO") else emptyList()
}
