/*
 * Holds one consent purpose: its type, current and default choice, the question texts shown for
 * it, and several date strings. Annotated fields carry JSON names for Gson, while creationDate,
 * lastPresentationDate, collectDate and newValue have no Gson annotations. The object is both
 * Serializable and Parcelable; CREATOR rebuilds it through the full constructor, so the write
 * order in writeToParcel and the read order in PrivacyPurposeCreator must stay identical. equals
 * and hashCode cover all fourteen properties.
 */
package com.dalrera.android.services.privacy.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import java.io.Serializable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@StabilityInferred(parameters = 0)
class PrivacyPurpose : Serializable, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrivacyPurpose> = PrivacyPurposeCreator()
    }

    @Expose
    @SerializedName("typeConsent")
    var typeConsent: String? = null

    @Expose
    @SerializedName("currentValue")
    var currentValue: Boolean = false

    @Expose
    @SerializedName("label")
    var label: String? = null

    /**
     * Read-only and assigned only in the full constructor, so unlike its siblings it cannot change
     * after construction.
     */
    @Expose
    @SerializedName("question")
    val question: String?

    @Expose
    @SerializedName("shortQuestion")
    var shortQuestion: String? = null

    @Expose
    @SerializedName("longQuestion")
    var longQuestion: String? = null

    @Expose
    @SerializedName("about")
    var about: String? = null

    @Expose
    @SerializedName("defaultValue")
    var defaultValue: Boolean = false

    @Expose
    @SerializedName("lastModificationDate")
    var lastModificationDate: String? = null

    /**
     * Nullable, unlike the other flags, and the parcel format keeps null distinct from false.
     */
    @Expose
    @SerializedName("consentExpired")
    var isConsentExpired: Boolean? = null

    /**
     * This and the next three properties carry no Gson annotations.
     */
    var creationDate: String? = null

    var lastPresentationDate: String? = null

    var collectDate: String? = null

    var newValue: Boolean = false

    /**
     * Strings and the nullable flag start as null and every Boolean starts as false.
     */
    constructor() : this(null, false, null, null, null, null, null, false, null, null, null, null, null, false)

    /**
     * Assigns each argument to the property of the same name; both the no-argument constructor and
     * the parcel creator go through here.
     */
    constructor(
        typeConsent: String?,
        currentValue: Boolean,
        label: String?,
        question: String?,
        shortQuestion: String?,
        longQuestion: String?,
        about: String?,
        defaultValue: Boolean,
        lastModificationDate: String?,
        isConsentExpired: Boolean?,
        creationDate: String?,
        lastPresentationDate: String?,
        collectDate: String?,
        newValue: Boolean
    ) {
        this.typeConsent = typeConsent
        this.currentValue = currentValue
        this.label = label
        this.question = question
        this.shortQuestion = shortQuestion
        this.longQuestion = longQuestion
        this.about = about
        this.defaultValue = defaultValue
        this.lastModificationDate = lastModificationDate
        this.isConsentExpired = isConsentExpired
        this.creationDate = creationDate
        this.lastPresentationDate = lastPresentationDate
        this.collectDate = collectDate
        this.newValue = newValue
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Kotlin's == on nullable properties is null-safe, so two purposes are equal only when all
     * fourteen values match.
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is PrivacyPurpose) return false

        if (typeConsent != other.typeConsent) return false
        if (currentValue != other.currentValue) return false
        if (label != other.label) return false
        if (question != other.question) return false
        if (shortQuestion != other.shortQuestion) return false
        if (longQuestion != other.longQuestion) return false
        if (about != other.about) return false
        if (defaultValue != other.defaultValue) return false
        if (lastModificationDate != other.lastModificationDate) return false
        if (isConsentExpired != other.isConsentExpired) return false
        if (creationDate != other.creationDate) return false
        if (lastPresentationDate != other.lastPresentationDate) return false
        if (collectDate != other.collectDate) return false
        if (newValue != other.newValue) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's nullable hashCode extension gives 0 for null, so null fields do not throw. With
        // only currentValue true and all else null or false, the result is 31 to the twelfth
        // power, wrapped in Int arithmetic.
        var result = typeConsent.hashCode()
        // Plain Booleans add 1 or 0 here, while the nullable isConsentExpired uses
        // Boolean.hashCode, 1231 or 1237, and 0 for null.
        result = 31 * result + (if (currentValue) 1 else 0)
        result = 31 * result + label.hashCode()
        result = 31 * result + question.hashCode()
        result = 31 * result + shortQuestion.hashCode()
        result = 31 * result + longQuestion.hashCode()
        result = 31 * result + about.hashCode()
        result = 31 * result + (if (defaultValue) 1 else 0)
        result = 31 * result + lastModificationDate.hashCode()
        result = 31 * result + isConsentExpired.hashCode()
        result = 31 * result + creationDate.hashCode()
        result = 31 * result + lastPresentationDate.hashCode()
        result = 31 * result + collectDate.hashCode()
        result = 31 * result + (if (newValue) 1 else 0)
        return result
    }

    override fun toString(): String {
        return ""
    }

    /**
     * Fields go out in declaration order; adding or moving a field means changing createFromParcel
     * the same way.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(typeConsent)
        // Booleans are written as 1 or 0 and read back as true for any nonzero int.
        out.writeInt(if (currentValue) 1 else 0)
        out.writeString(label)
        out.writeString(question)
        out.writeString(shortQuestion)
        out.writeString(longQuestion)
        out.writeString(about)
        out.writeInt(if (defaultValue) 1 else 0)
        out.writeString(lastModificationDate)
        // A non-null flag precedes the value when it is present
        val consentExpiredIntValue = isConsentExpired?.also { out.writeInt(1) }?.let { if (it) 1 else 0 } ?: 0
        // Traced: null writes a single 0, true writes 1 then 1, and false writes 1 then 0. The
        // reader treats a leading 0 as null without reading a second int.
        out.writeInt(consentExpiredIntValue)
        out.writeString(creationDate)
        out.writeString(lastPresentationDate)
        out.writeString(collectDate)
        out.writeInt(if (newValue) 1 else 0)
    }

    /**
     * Kotlin evaluates constructor arguments left to right, which keeps each read aligned with its
     * write, including the optional second int for isConsentExpired.
     */
    class PrivacyPurposeCreator : Parcelable.Creator<PrivacyPurpose> {
        override fun createFromParcel(parcel: Parcel): PrivacyPurpose {
            return PrivacyPurpose(
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PrivacyPurpose?> {
            return arrayOfNulls(size)
        }
    }
}
