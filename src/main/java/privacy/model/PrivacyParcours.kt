package privacy.model

/**
 * Step of the consent flow a request is made for; its name goes to the privacy service as the
 * `parcours` query value.
 */
enum class PrivacyParcours {
    REQUEST_OPTOUT,
    REQUEST_OPTIN_ALL,
    REQUEST_OPTIN_DETAILS,
    RECO,
    STATUS,
    SETTINGS
}
