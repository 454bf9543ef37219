/*
 * Holds an isSecured flag together with an msisdn string.
 */
package app.parc.error

data class TviOtpCheck (val isSecured: Boolean, val msisdn: String)
