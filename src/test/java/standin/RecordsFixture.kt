package standin

import android.app.Application
import app.config.DaltevelRpvrRecordDataServiceConfig
import app.settings.AppInfo
import kotlinx.coroutines.runBlocking
import npvr.dataservice.DaltevelNpvrRecordDataServiceConfig
import upvr.UpvrRecordFactoryConfig
import upvr.UpvrRecordFactoryImpl

/**
 * The network (NPVR) and box (RPVR) recorder stand-ins for one signed-in user, the app's base-URL
 * setting pointed at them, and the record-provider factory built as the injector builds it.
 */
class RecordsFixture(val app: Application) : AutoCloseable {

    val npvr = NpvrHandler { if (it == TOKEN) LOGIN else null }
    val rpvr = RpvrHandler { if (it == TOKEN) LOGIN else null }
    val server = StandInServer(npvr, rpvr).start()
    val callbacks = RecordCallbacks(TOKEN)

    val factory: UpvrRecordFactoryImpl = run {
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        val settings = AppInfo(app)
        UpvrRecordFactoryImpl(
            app.applicationContext,
            UpvrRecordFactoryConfig(
                true, callbacks, DaltevelNpvrRecordDataServiceConfig("gen8", "android", settings.serviceUrl("daltevel"), settings.baseUrl),
                true, callbacks, DaltevelRpvrRecordDataServiceConfig("gen8", "android", settings.serviceUrl("daltevel"), settings.baseUrl)
            )
        )
    }

    /** Requests the app sent with [method] to a path ending with [suffix]. */
    fun calls(method: String, suffix: String) = server.received.count { it.method == method && it.path.endsWith(suffix) }

    override fun close() {
        runBlocking { factory.reset() }
        server.close()
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
    }

    companion object {
        const val TOKEN = "token-alice"
        const val LOGIN = "alice@red.fr"
        const val HOUR = 3_600_000L
    }
}

/** The next value of this LiveData matching [accept], waiting up to 5 s while the main looper runs. */
fun <T> androidx.lifecycle.LiveData<T>.await(accept: (T) -> Boolean = { true }): T {
    var last: Any? = NONE
    val observer = androidx.lifecycle.Observer<T> { last = it }
    observeForever(observer)
    try {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            @Suppress("UNCHECKED_CAST")
            if (last !== NONE && accept(last as T)) return last as T
            Thread.sleep(10)
        }
        throw AssertionError("no matching value, last: $last")
    } finally {
        removeObserver(observer)
    }
}

private val NONE = Any()
