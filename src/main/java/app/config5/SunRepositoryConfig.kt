package app.config5

import app.device2.ApplicationRepository
import app.device2.DeviceInfoCollector
import app.device2.OsInfo
import app.services.core.ServicesCore
import config.SdkConfig
import okhttp3.OkHttpClient

/**
 * SunRepositoryConfig
 *
 * Paramètrage de la couche data d'accès à SUN
 *
 * @param dalreraApplicationSettings Configuration de la SDK
 * @param okHttpClient Builder OkHttpClient
 * @param securityToken Gestion de token applicatif de type [ServicesCore.TokenProvider]
 * @param osRepository Accès aux informations OS du device de type [OsInfo]
 * @param deviceRepository Accès aux informations du device de type [DeviceInfoCollector]
 * @param applicationRepository Accès aux informations applicatives du device de type [ApplicationRepository]
 */
internal data class SunRepositoryConfig(
        val dalreraApplicationSettings: SdkConfig,
        val okHttpClient: OkHttpClient.Builder?,
        val securityToken: ServicesCore.TokenProvider,
        val osRepository: OsInfo,
        val deviceRepository: DeviceInfoCollector,
        val applicationRepository: ApplicationRepository
)
