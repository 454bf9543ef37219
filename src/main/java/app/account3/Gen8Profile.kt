/*
 * Holds a profile's id, name, optional image, and adult and active flags, with equality, hashing
 * and text built over all five fields. Only id is public; the other fields are read only by these
 * three methods.
 */
package app.account3

class Gen8Profile constructor(
    val id: String,
    private val name: String,
    private val image: String?,
    private val adult: Boolean,
    private val active: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Gen8Profile) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (image != other.image) return false
        if (adult != other.adult) return false
        if (active != other.active) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        // A null image adds 0 to the hash, and each flag adds 1 or 0.
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (if (adult) 1 else 0)
        result = 31 * result + (if (active) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "Gen8Profile(id=$id, name=$name, image=$image, adult=$adult, active=$active)"
    }
}
