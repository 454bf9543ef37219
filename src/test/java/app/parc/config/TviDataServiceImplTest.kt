/*
 * Exercises TviDataServiceImpl against a CatalogFixture that serves the TV-options endpoints for
 * one landline and records every call. The tests cover four things: reading the catalogue and
 * option details, subscribing while payment is refused, subscribing on a secured line with a
 * one-time code, and finding options by channel EPG id and by SI code. A new fixture is made for
 * each test and closed afterwards.
 */
package app.parc.config

import android.app.Application
import app.model.ApiResult
import app.model.Outcome
import app.parc.error.TviError
import com.dalrera.android.tv.tvi.model.TviOption
import com.dalrera.android.tv.tvi.model.TviPrice
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.CatalogFixture

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TviDataServiceImplTest {

    private val backend = CatalogFixture()
    /** The TV-options service as the injector builds it (tviOptionService). */
    private val service = TviDataServiceImpl(backend.tviConfig(), backend.tviSession)
    private val line = backend.landline

    @After
    fun tearDown() = backend.close()

    /**
     * This unwraps a Failure's WsError. It throws a ClassCastException if the call succeeded or
     * failed another way.
     */
    private fun wsError(result: Outcome<*, ApiResult<TviError>>) = ((result as Outcome.Failure).error as ApiResult.WsError<*>).wsError

    @Test
    fun catalogueOptionDetailsAndSubscriptionRefusedUnpaid() = runBlocking {
        val catalog = (service.getOffer(line) as Outcome.Success).value
        assertEquals(listOf("cinema", "sport"), catalog.categories.map { it.code })
        val option = catalog.categories[0].subCategories[0].metaOptions.single()
        assertEquals("Pack Cinema", option.name)
        val choice = option.options.first() as TviOption.NoCommitment
        // The first option has no commitment and a recurrent price of 14.99; the second carries a
        // 12-unit commitment.
        assertEquals(14.99, choice.price.let { (it as TviPrice.Recurrent).price }, 0.0)
        assertEquals(12, (option.options[1] as TviOption.WithCommitment).commitmentDuration)
        val catalogCall = backend.calls("/catalogs/active").single()
        // The catalogue call sends the session token in a header, with environment FIXE and the
        // line's loginRadius as query parameters.
        assertEquals(backend.token, catalogCall.headers["casauthenticationtoken"])
        assertEquals("FIXE", catalogCall.query["environment"])
        assertEquals("radius-1", catalogCall.query["loginRadius"])

        val details = (service.getMetaOption(line, "opt-cine") as Outcome.Success).value
        assertEquals(listOf("192"), details.channels.map { it.epgId })
        assertEquals(listOf("SI-VOD"), details.siCodes.map { it.siCode })

        // The cart answers unpaid: nothing is added to the contract.
        val refused = service.validateOption(line, "opt-cine", "CINE-SE", null)
        assertEquals("paymentRefused", (wsError(refused) as TviError.UserMessageError).internalCode)
        // After the refusal, the line's option list is still empty.
        assertTrue((service.getOptions(line) as Outcome.Success).value.isEmpty())
    }

    @Test
    fun securedLineNeedsTheOneTimeCodeThenTheOptionIsInTheParc() = runBlocking {
        // This secures line siebel-1 with an msisdn and the code 4321, and makes the cart accept
        // payment.
        backend.otp.secure("siebel-1", "0612345678", "4321")
        backend.data.acceptPayments()
        val check = (service.getProduct(line) as Outcome.Success).value
        assertTrue(check.isSecured)
        assertEquals("0612345678", check.msisdn)

        // A wrong code gives InvalidOtpCodeError; the right one subscribes the option, which then
        // appears in getOptions.
        assertEquals(TviError.InvalidOtpCodeError, wsError(service.validateOption(line, "opt-cine", "CINE-SE", "0000")))
        assertTrue(service.validateOption(line, "opt-cine", "CINE-SE", "4321") is Outcome.Success)
        assertEquals(listOf("opt-cine"), (service.getOptions(line) as Outcome.Success).value.map { it.code })
    }

    @Test
    fun optionsOfALockedChannelAndOfAStore() = runBlocking {
        // Channel 330 has the sport option, while channel 999 has none and gives
        // NoEligibleOptionForChannelError.
        assertEquals(listOf("opt-sport"), (service.getMetaOptions(line, listOf("330")) as Outcome.Success).value.map { it.id })
        assertEquals(TviError.NoEligibleOptionForChannelError, wsError(service.getMetaOptions(line, listOf("999"))))
        // The SI code lookup returns the cinema option together with the store's content, titled
        // "Club VOD".
        val bySiCode = (service.getOptionBySiCode(line, "SI-VOD") as Outcome.Success).value
        assertEquals(listOf("opt-cine"), bySiCode.metaOptions.map { it.id })
        assertEquals("Club VOD", bySiCode.siCodeContent?.title)
    }
}
