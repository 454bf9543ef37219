/*
 * Serializable session identity whose equality and hash use only identifiant, so two sessions that
 * differ just in pseudo are equal. The javaClass check makes instances of different classes
 * unequal.
 */
package privacy.model

import java.io.Serializable

class PrivacySession(
    var identifiant: String,
    var pseudo: String?
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PrivacySession

        if (identifiant != other.identifiant) return false

        return true
    }

    override fun hashCode(): Int {
        return identifiant.hashCode()
    }

    override fun toString(): String {
        return "PrivacySession(identifiant='$identifiant', pseudo='$pseudo')"
    }


}
