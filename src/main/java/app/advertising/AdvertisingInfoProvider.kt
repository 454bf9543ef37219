/*
 * Defines a source of advertising identity. An implementation returns an AdvertisingInfo value
 * that pairs an ID with the limit-ad-tracking flag, and two values are equal only when both fields
 * match.
 */
package app.advertising

interface AdvertisingInfoProvider {

    class AdvertisingInfo(val id: String, val limitAdTrackingEnabled: Boolean) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AdvertisingInfo) return false

            if (this.id != other.id) return false
            return this.limitAdTrackingEnabled == other.limitAdTrackingEnabled
        }

        /**
         * Multiplies the id hash by 31 and adds 1 or 0 for the flag, so objects that are equal
         * always get the same hash.
         */
        override fun hashCode(): Int {
            var result = this.id.hashCode()
            result = 31 * result + if (this.limitAdTrackingEnabled) 1 else 0
            return result
        }

        override fun toString(): String {
            return "XmsAdvertisingInfo(" +
                    "id=${this.id}," +
                    " limitAdTrackingEnabled=${this.limitAdTrackingEnabled}"+
                    ")"
        }
    }

    fun getAdvertisingInfo(): AdvertisingInfo
}
