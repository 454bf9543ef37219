/*
 * Holds the Gson-mapped consent screen configuration: title, header and footer texts, a display
 * flag and the list of privacy purposes to ask about. rawData carries no @Expose, is set after
 * parsing, and stays out of equals and hashCode, so two configs parsed from differently formatted
 * JSON still compare equal.
 */
package privacy.model

import app.resource.CacheInfo
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Class that define the privacy consent configuration
 * as the message to display and the questions to ask
 *
 */
@SuppressWarnings("EqualsWithItself", "EqualsOrHashCode")
class PrivacyConsentConfig(
    @field:Expose @field:SerializedName("title") var title: String? = null,
    @field:Expose @field:SerializedName("header") var header: String? = null,
    @field:Expose @field:SerializedName("footer") var footer: String? = null,
    @field:Expose @field:SerializedName("display") var isDisplay: Boolean = false,
    @field:Expose @field:SerializedName("consentQuestions") val privacyPurposeList: List<PrivacyPurpose> = emptyList()

) : CacheInfo() {

    companion object {
        private const val serialVersionUID: Long = 1
    }

    /**
     * The JSON the config was parsed from, kept by the cache that loaded it.
     */
    var rawData: String? = null

    override fun toString(): String {
        return ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PrivacyConsentConfig) {
            return false
        }

        if (title != other.title) {
            return false
        }
        if (header != other.header) {
            return false
        }
        if (footer != other.footer) {
            return false
        }
        if (isDisplay != other.isDisplay) {
            return false
        }
        if (privacyPurposeList != other.privacyPurposeList) {
            return false
        }

        return true
    }

    /**
     * Null texts hash as 0 through Kotlin's nullable hashCode extension, so a config with all
     * three texts null and isDisplay false gives 0 after the first four steps and hashes to
     * exactly privacyPurposeList.hashCode().
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + header.hashCode()
        result = 31 * result + footer.hashCode()
        result = 31 * result + (if (isDisplay) 1 else 0)
        result = 31 * result + privacyPurposeList.hashCode()
        return result
    }

    /**
     * True when at least one purpose came from the consentQuestions array or the constructor.
     */
    fun hasConsentQuestions(): Boolean {
        return privacyPurposeList.isNotEmpty()
    }

}
