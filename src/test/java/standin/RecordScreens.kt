package standin

import app.account2.Gen8StreamDataService
import app.epg.service.LiveChannelsDataServiceImpl
import app.epg.service.LiveTestSession
import app.executor.ExecutorHub
import app.repository3.ChannelRepository
import app.settings.Gen8SettingsProvider
import recordui.RecordViewModel
import runtime.RedRuntimeConfig
import standin.RecordsFixture.Companion.LOGIN

/**
 * What the record screens' view models take from the injector, next to the recorder stand-ins of
 * [RecordsFixture]: the live channel service, signed in on a sign-in stand-in added to the same
 * server, and the records view model of the player, guide and detail screens.
 */
class RecordScreens(private val records: RecordsFixture) {

    val channels: ChannelRepository by lazy {
        val cas = CasHandler(mapOf(LOGIN to "secret"), appSecretRequired = false).also { records.server.add(it) }
        LiveChannelsDataServiceImpl(records.app, LiveTestSession.config(records.server.baseUrl), LiveTestSession(records.server.baseUrl, cas, LOGIN, "secret"))
    }

    fun recordViewModel() = RecordViewModel(
        records.factory, Gen8SettingsProvider(records.app, ExecutorHub()), channels,
        Gen8StreamDataService(channels, null, RedRuntimeConfig(records.app))
    )
}
