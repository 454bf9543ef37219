/*
 * Builds a compact text summary of a list of account lines, and packs identifiers and logins into
 * an Android Bundle. buildSummary first sorts lines with TypeOrderComparator, then groups them by
 * type and sorts each group with DisplayKeyComparator. Both the comparator and the summary derive
 * a line's key from getAccountKey, where prospect status takes precedence over operator.
 */
package authent.support

import android.os.Bundle
import app.account3.AccountLineType
import app.status.SubscriptionStatus
import com.dalrera.android.tv.authent.model.AccountLine
import org.slf4j.LoggerFactory

object AccountLineFormatter {

    private val log = LoggerFactory.getLogger(AccountLineFormatter::class.java)

    // ---------------------------------------------------------------------------------------------
    // MARK: Built resources (batterie, logins, etc.)
    // ---------------------------------------------------------------------------------------------

    private fun getAccountKey(accoutLine: AccountLine): String? =
        if (accoutLine.status == SubscriptionStatus.PROSPECT.stringValue) {
            // Specific case for prospect status
            "prospect"
        } else {
            // General case: use operator
            accoutLine.operator?.lowercase()
        }

    /**
     * Groups come out in TypeOrderComparator order because groupBy keeps first-appearance order.
     * For example, one prospect landline and two mobile lines with operator "Op" give
     * "fixe-prospect:1|mobile-op:2". An empty list gives an empty string.
     */
    fun buildSummary(activeAccountLines: List<AccountLine>): String {
        // Order by type, then by operator/status
        val orderedLines = activeAccountLines
            .sortedWith(TypeOrderComparator())

        // Build summary for the whole battery
        val linesMap = orderedLines.groupBy { it.type }
            .mapValues { linesGrouped ->
                linesGrouped.value.sortedWith(DisplayKeyComparator()).map {
                    // A null type or one outside the five listed types falls to "other". A null
                    // key prints as "null", so a mobile line with no operator becomes
                    // "mobile-null".
                    val str = when (it.type) {
                        AccountLineType.Landline -> {
                            "fixe"
                        }

                        AccountLineType.Mobile -> {
                            "mobile"
                        }

                        AccountLineType.OMT -> {
                            "omt"
                        }

                        AccountLineType.OTT -> {
                            "ott"
                        }

                        AccountLineType.NEXTTV -> {
                            "next"
                        }

                        else -> {
                            "other"
                        }
                    }
                    "$str-${getAccountKey(it)}" // e.g. type-key
                }
            }
        // Identical type-key strings within a group are counted once each, in order of first
        // appearance.
        return linesMap.values.map {
            it.groupingBy { item -> item }
                .eachCount() // number of lines per type-key entry
                .map { (key, value) -> "$key:$value" }
                .joinToString(",") // e.g. type-key:1,type-key:2
        }.joinToString("|")
    }

    /**
     * A null list is stored as a null string rather than an empty one, and an empty list becomes
     * an empty string.
     */
    fun toBundle(siebelId: String?, logins: List<String>?, originalSiebelId: String?, suggestedLogins: List<String>?) : Bundle {
        return Bundle().apply {
            putString("siebelId", siebelId)
            putString("logins", logins?.joinToString(","))
            putString("originalSiebelId", originalSiebelId)
            putString("suggestedLogins", suggestedLogins?.joinToString(","))
        }
    }

    // ---------------------------------------------------------------------------------------------
    // MARK: Comparators (used to build the summary account lines)
    // ---------------------------------------------------------------------------------------------

    class TypeOrderComparator : Comparator<AccountLine> {
        override fun compare(o1: AccountLine, o2: AccountLine): Int {
            // A null type or any unlisted type gets rank 6, so it sorts after NEXTTV.
            fun AccountLineType?.order() = when (this) {
                AccountLineType.Landline -> {
                    1
                }

                AccountLineType.Mobile -> {
                    2
                }

                AccountLineType.OMT -> {
                    3
                }

                AccountLineType.OTT -> {
                    4
                }

                AccountLineType.NEXTTV -> {
                    5
                }

                else -> {
                    6
                }
            }
            // The sort is stable, so lines of equal rank keep their input order.
            return compareValues(o1.type.order(), o2.type.order())
        }
    }

    class DisplayKeyComparator : Comparator<AccountLine> {
        override fun compare(o1: AccountLine, o2: AccountLine): Int {
            val key1 = getAccountKey(o1)
            val key2 = getAccountKey(o2)
            // compareValues puts a null key before any non-null key.
            return compareValues(key1, key2)
        }
    }
}
