/*
 * Models a line identity as a closed set of two variants, landline and mobile. Each variant passes
 * its operator to the shared base property, so callers can read it without checking the variant.
 */
package app.parc.line

/**
 * A line identity dependent on line type
 */
sealed class Identity2(
    open val operator: String,
) {
    data class LandlineIdentity(val loginRadius: String, val siebelId: String?, override val operator: String) :
        Identity2(operator) {
        override fun toString(): String {
            return "Landline(loginRadius=$loginRadius, siebelId=$siebelId, operator=$operator)"
        }
    }

    data class MobileIdentity(val msisdn: String, override val operator: String) : Identity2(operator) {
        override fun toString(): String {
            return "Mobile(msisdn=$msisdn, operator=$operator)"
        }
    }
}
