package auth.model

/** Contract for models that can validate themselves. */
interface Validatable {
    /** Returns true when the data is valid. */
    fun isValid(): Boolean
}
