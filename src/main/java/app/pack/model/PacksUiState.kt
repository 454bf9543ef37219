/*
 * Models the states the packs screen switches on: loading, failed, or loaded with its content
 * details and list of packs.
 */
package app.pack.model

import com.dalrera.android.tv.gen8.model.ContentDetails

public sealed interface PacksUiState {

    public object PacksLoading : PacksUiState

    public object PacksError : PacksUiState

    /**
     * Equality is written by hand on both fields, so two Packs holding equal contentDetails and
     * equal pack lists compare equal.
     */
    public class Packs(
        public val contentDetails: ContentDetails,
        public val packs: List<Pack>,
    ) : PacksUiState {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Packs) return false
            if (contentDetails != other.contentDetails) return false
            if (packs != other.packs) return false
            return true
        }

        /**
         * Uses the same two fields as equals, combined with the usual 31 multiplier, so equal
         * instances hash alike.
         */
        override fun hashCode(): Int {
            var result = contentDetails.hashCode()
            result = 31 * result + packs.hashCode()
            return result
        }

        override fun toString(): String {
            return "Packs(contentDetails=$contentDetails, packs=$packs)"
        }
    }
}
