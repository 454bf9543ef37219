/*
 * CatalogFixture supplies the Gaia config, the session and the catalogue data for
 * GaiaGen8TransactionDataServiceImpl. offersOf fetches a content's offer for GroupType.PROVIDER,
 * keeps its ContentOption entries and converts them with toOfferItems. The test reads the offers,
 * pays for the rent through the checkout and entitlement calls, and reads again. tearDown clears
 * the service's subscriptions before closing the fixture.
 */
package app.extension

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.contentoption.ContentOption
import app.gaia.gen8.GaiaGen8TransactionDataServiceImpl
import app.model.Outcome
import app.model2.GroupType
import app.offer.model.OfferKind
import app.offer.model.PurchaseMode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.CatalogFixture

/**
 * The offers the content page hands to the offer dialog (ContentFipFragment.onPurchase ->
 * toOfferItems): a simple offer not yet rented is a rent, an est offer a purchase; a paid and
 * confirmed rent is no longer offered.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfferItemsTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val backend = CatalogFixture()
    private val service = GaiaGen8TransactionDataServiceImpl(app, backend.gaiaConfig(), backend.gaiaSession, false)

    @After
    fun tearDown() {
        runBlocking { service.clearSubscriptions() }
        backend.close()
    }

    /**
     * The cast throws if getOffer does not succeed, which fails the test.
     */
    private fun offersOf(contentId: String) = runBlocking {
        (service.getOffer(contentId, GroupType.PROVIDER) as Outcome.Success).value.options
            .filterIsInstance<ContentOption>().toOfferItems(app)
    }

    @Test
    fun unpaidOffersAreRentOrPurchaseAndAPaidRentIsNoLongerOffered() {
        val rent = offersOf("movie-1").single()
        assertEquals("offer-m1-rent", rent.offerId)
        assertEquals(PurchaseMode.RENT, rent.offerType)
        assertEquals(OfferKind.VOD, rent.offerContext)
        assertEquals(172800L, rent.rentalDuration)
        assertEquals(PurchaseMode.PURCHASE, offersOf("movie-2").single().offerType)

        // Lets the catalogue accept payments, so that the checkout and the entitlement check below
        // confirm the rent.
        backend.data.acceptPayments()
        runBlocking {
            val entitlement = (service.getCheckoutUrl("offer-m1-rent", "movie-1") as Outcome.Success).value
            service.hasEntitlement("offer-m1-rent", "movie-1", entitlement)
        }
        // Once the rent is paid and confirmed, movie-1 has no offer left.
        assertTrue(offersOf("movie-1").isEmpty())
    }
}
