/*
 * An exception that carries the token value needing renewal.
 */
package app.auth2

class RenewTokenException(val tokenToRenew: String): Exception()
