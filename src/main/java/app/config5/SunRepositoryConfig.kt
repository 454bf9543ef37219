package app.config5

import app.device2.ApplicationRepository
import app.device2.DeviceInfoCollector
import app.device2.OsInfo
import app.services.core.ServicesCore
import config.SdkConfig
import okhttp3.OkHttpClient

/**
 * What the realtime usage web service needs: the settings, the HTTP client, the account tokens
 * and the device, system and application descriptions.
 */
class SunRepositoryConfig(
    val dalreraApplicationSettings: SdkConfig,
    val okHttpClient: OkHttpClient.Builder?,
    val securityToken: ServicesCore.TokenProvider,
    val osRepository: OsInfo,
    val deviceRepository: DeviceInfoCollector,
    val applicationRepository: ApplicationRepository
)
