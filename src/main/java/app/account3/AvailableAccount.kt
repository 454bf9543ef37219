/*
 * Holds a login and account type with value semantics: two instances are equal, and hash alike,
 * exactly when both fields match.
 */
package app.account3

class AvailableAccount(
    val login: String,
    val accountType: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AvailableAccount) return false

        if (login != other.login) return false
        if (accountType != other.accountType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = login.hashCode()
        result = 31 * result + accountType.hashCode()
        return result
    }

    override fun toString(): String {
        return "AvailableAccount(login=$login, accountType=$accountType)"
    }
}
