/*
 * Subscribed option value whose two nested enums track subscription state and activation state
 * separately, with nullable picture and activation URLs.
 */
package app.parc.error

data class TviSubscribedOption(
    val code: String,
    val name: String,
    val smallPicUrl: String?,
    val status: SubscriptionStatus,
    val activationUrl: String?,
    val activationStatus: ActivationStatus
) {

    enum class SubscriptionStatus {
        SUBSCRIPTION_IN_PROGRESS,
        TERMINATION_IN_PROGRESS,
        OTHER
    }

    enum class ActivationStatus {
        TO_BE_ACTIVATED,
        ACTIVATED,
        NA
    }
}
