package privacy.model

import com.dalrera.android.services.privacy.model.PrivacyPurpose

/**
 * Collects the privacy purposes chosen as an answer in a mutable list. Two answers are equal when
 * their lists hold equal purposes in the same order, and toString prints only the list size.
 */
class PrivacyDataAnswer(
    val privacyPurposeList: MutableList<PrivacyPurpose> = mutableListOf()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PrivacyDataAnswer) {
            return false
        }

        if (privacyPurposeList != other.privacyPurposeList) return false

        return true
    }

    override fun hashCode(): Int {
        return privacyPurposeList.hashCode()
    }

    override fun toString(): String {
        return "PrivacyDataAnswer(" +
                "privacyPurposeList.size=${privacyPurposeList.size})"
    }


}
