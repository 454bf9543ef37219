package standin

import app.settings.AppInfo
import org.junit.rules.ExternalResource

/**
 * The start command's backend for a test class: [StandInBackend] with the start data, and the app's
 * base-URL setting pointed at it before the application reads it.
 */
class StartBackend : ExternalResource() {
    lateinit var backend: StandInBackend

    override fun before() {
        backend = StandInBackend.start()
        System.setProperty(AppInfo.BASE_URL_PROPERTY, backend.baseUrl)
    }

    override fun after() = backend.close()
}
