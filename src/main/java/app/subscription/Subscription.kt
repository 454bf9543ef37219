/*
 * Models a subscription as one of four variants, each holding an operator name and a Status2; Omt
 * and Ott default the operator to their own label.
 */
package app.subscription

sealed class Subscription(open val operator: String, open val status: Status2) {

    /**
     * Each constant's string equals its name, and getValue returns that string.
     */
    enum class Status2(private val status: String) {
        ACTIVE("ACTIVE"),
        ACTIVATED("ACTIVATED"),
        PENDING("PENDING"),
        SUSPENDED("SUSPENDED"),
        PROSPECT("PROSPECT"),
        TERMINATED("TERMINATED"),
        UNKNOWN("UNKNOWN");

        fun getValue(): String {
            return status
        }
    }
    /**
     * Each variant overrides both properties, so data-class equality compares operator and status.
     */
    data class Landline(override val operator: String, override val status: Status2) : Subscription(operator, status)

    data class Mobile(override val operator: String, override val status: Status2) : Subscription(operator, status)

    data class Omt(override val operator: String = "OMT", override val status: Status2) : Subscription(operator, status)

    data class Ott(override val operator: String = "OTT", override val status: Status2) : Subscription(operator, status)
}
