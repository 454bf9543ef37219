/*
 * Calls AccountTypeResolverImpl's line filter and line-status helpers directly on hand-built
 * AccountLine lists. line fills in only the login, line type, status, operator and offer and
 * leaves the other fields null. failure extracts the error state from a refused resolution. The
 * tests check which lines pass the filter, which state a refusal carries, and which status a set
 * of RED lines maps to.
 */
package app.account.resolver

import android.app.Application
import app.account3.AccountLineType
import app.model.Outcome
import app.ui.state.LineStatus
import app.ui.state.UiState
import com.dalrera.android.tv.authent.model.AccountLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Which lines may use this application, the rule sign-in and the rights gate rest on: RED lines
 * whatever their state, the other operator's prospects and 2P offers, nothing else.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountTypeResolverImplTest {

    private fun line(operator: String, status: String, type: AccountLineType = AccountLineType.Landline, offer: String? = null) =
        AccountLine("alice@red.fr", type, status, operator, null, offer, null, null, null, null, null, null)

    private fun failure(lines: List<AccountLine>) = (AccountTypeResolverImpl.resolveLines(lines) as Outcome.Failure).error

    @Test
    fun onlyRedLinesAndTheOtherOperatorsExceptionsAreAccepted() {
        val red = line("RED", "SUSPENDED")
        val sfrProspect = line("SFR", "PROSPECT")
        val sfr2p = line("SFR", "ACTIVE", offer = "2P")
        val resolved = AccountTypeResolverImpl.resolveLines(listOf(red, line("SFR", "ACTIVE", offer = "4P"), sfrProspect, sfr2p))
        // The accepted lines keep their input order, and the active 4P line of the other operator
        // is dropped.
        assertEquals(listOf(red, sfrProspect, sfr2p), (resolved as Outcome.Success).value)

        // a customer of the other operator only: refused, the reason ranks first
        assertEquals(UiState.LoadingState, failure(listOf(line("RED", "ACTIVE", AccountLineType.OTT), line("SFR", "ACTIVE"))))
        // With no line at all, the refusal state is IdleState instead of the LoadingState given
        // above.
        assertEquals(UiState.IdleState, failure(emptyList()))
    }

    @Test
    fun suspendedOrTerminatedRedLinesGiveTheRestrictedMode() {
        assertEquals(LineStatus.AT_LEAST_ONE_SUSPENDED_LINE, AccountTypeResolverImpl.getLinesStatus(listOf(line("RED", "SUSPENDED"))))
        assertEquals(LineStatus.ALL_TERMINATED_LINES, AccountTypeResolverImpl.getLinesStatus(listOf(line("RED", "TERMINATED"))))
        // One active line among the suspended ones gives no restricted status at all.
        assertNull(AccountTypeResolverImpl.getLinesStatus(listOf(line("RED", "SUSPENDED"), line("RED", "ACTIVE"))))
    }
}
