/*
 * Exercises GaiaGen8TransactionDataServiceImpl against a fresh local catalogue backend, built
 * without its start-up refresh. The rent test walks one offer through three steps: refused before
 * payment, refused while payment is refused, then confirmed with an entitlement and played. An
 * unknown entitlement is not confirmed. SVOD subscriptions are cached in Room and not fetched
 * again within their freshness period. After each test the subscriptions are cleared, then the
 * backend is closed.
 */
package app.gaia.gen8

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.content.options.PlaybackType
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.GroupType
import com.dalrera.android.tv.gen8.database.Gen8Database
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
class GaiaGen8TransactionDataServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val backend = CatalogFixture()
    /** The subscription repository as the injector builds it (subscriptionRepository), without its start-up refresh. */
    private val service = GaiaGen8TransactionDataServiceImpl(app, backend.gaiaConfig(), backend.gaiaSession, false)

    @After
    fun tearDown() {
        runBlocking { service.clearSubscriptions() }
        backend.close()
    }

    /**
     * Unwraps a failure down to its coded error's internal code. Any other shape, such as a
     * success, throws a ClassCastException, which fails the test.
     */
    private fun refusal(result: Outcome<*, ApiResult<AppError>>): String =
        (((result as Outcome.Failure).error as ApiResult.WsError<*>).wsError as AppError.CodedError).internalCode

    @Test
    fun rentingIsRefusedUnpaidThenConfirmedAndPlayed() = runBlocking {
        // Nothing rented: the offer is shown, nothing is playable and playing is refused.
        val offers = (service.getOffer("movie-1", GroupType.PROVIDER) as Outcome.Success).value
        // One option is offered for movie-1, and nothing is playable yet.
        assertEquals(1, offers.options.size)
        assertTrue(offers.playableItems.isEmpty())
        assertEquals("NOT_ENTITLED", refusal(service.getCancelUrl("offer-m1-rent", "movie-1")))

        // The billing stand-in answers unpaid.
        assertEquals("PAYMENT_REFUSED", refusal(service.getCheckoutUrl("offer-m1-rent", "movie-1")))
        // A refused payment leaves nothing rented on the backend.
        assertTrue(backend.data.rented.isEmpty())

        // Once payment is accepted: rent, confirm with the entitlement, then play.
        backend.data.acceptPayments()
        // With payments accepted, the checkout succeeds and its value is the entitlement used for
        // confirmation below.
        val entitlement = (service.getCheckoutUrl("offer-m1-rent", "movie-1") as Outcome.Success).value
        assertEquals(true, (service.hasEntitlement("offer-m1-rent", "movie-1", entitlement) as Outcome.Success).value)
        val playable = (service.getOffer("movie-1", GroupType.PROVIDER) as Outcome.Success).value.playableItems.single()
        assertEquals(PlaybackType.VOD, playable.playableContext)
        // The single playable item is VOD, and it refers to the rented offer.
        assertEquals("offer-m1-rent", playable.option!!.playableItemOptionOffers.single().offerId)
        // Playing gives the entitlement the rent was confirmed with, which the player's licence names.
        assertEquals(entitlement, (service.getCancelUrl("offer-m1-rent", "movie-1") as Outcome.Success).value)
        // The last rent request carries the session token in its query and the device id in its
        // JSON body.
        val rent = backend.calls("/vod/rent").last()
        assertEquals(backend.token, rent.query["token"])
        assertTrue(rent.text.contains("\"deviceId\":\"device-1\""))
    }

    @Test
    fun anUnknownEntitlementIsNotConfirmed() = runBlocking {
        backend.data.acceptPayments()
        // An entitlement the backend never issued is answered false, and nothing is recorded as
        // bought.
        assertEquals(false, (service.hasEntitlement("offer-m2-buy", "movie-2", "ent-forged") as Outcome.Success).value)
        assertTrue(backend.data.bought.isEmpty())
    }

    @Test
    fun svodSubscriptionsAreCachedInRoom() = runBlocking {
        backend.data.svodSubscriptions.add("store-vod")
        // Passing true forces a fetch; the subscribed store id then appears in Room's SVOD table.
        assertEquals(true, (service.updateSvodSubscriptions(true) as Outcome.Success).value)
        assertEquals(listOf("store-vod"), Gen8Database.getInstance(app).svodSubscriptionDao().findAll().map { it.storeId })
        // Fresh for a day: no second request.
        service.updateSvodSubscriptions()
        // The second call passes no argument, and the request count stays at 1.
        assertEquals(1, backend.calls("/svod/customer/subscriptions").size)
    }
}
