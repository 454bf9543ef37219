/*
 * Serves option, catalog, product and subscription requests by forwarding each one to one of four
 * web-service providers, all built from the same config and session repository, and mapping
 * successful responses into domain results. A provider failure is returned unchanged as the same
 * error. A success whose payload is missing, or cannot be converted, becomes a WsError failure
 * with a specific TviError. The adult-content flag is read once from config and goes to every
 * remoteSource call and to the conversions of its responses.
 */
package app.parc.config

import app.model.ApiResult
import app.model.Outcome
import app.parc.TviOtpWsProvider
import app.parc.TviServiceCartWsProvider
import app.parc.TviServiceOptionWsProvider
import app.parc.ParcWsProvider
import app.parc.callback.SessionRepository
import app.parc.callback.TviOptionService
import app.parc.error.TviCatalog
import app.parc.error.TviError
import app.parc.error.TviOptionDetails
import app.parc.error.TviOtpCheck
import app.parc.error.TviSubscribedOption
import app.parc.line.Identity2
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOptionSiCode
import org.slf4j.LoggerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal class TviDataServiceImpl(
    config: TviDataServiceConfig,
    callback: SessionRepository,
) : TviOptionService {

    private val remoteSource = TviServiceOptionWsProvider(config, callback)
    private val otpSource = TviServiceCartWsProvider(config, callback)
    private val optionSource = ParcWsProvider(config, callback)
    private val channelSource = TviOtpWsProvider(config, callback)
    /**
     * Holds config.allowAdultContent, despite its name, and is passed to remoteSource and the
     * conversions as the adult-content flag.
     */
    private val isCacheEnabled: Boolean = config.allowAdultContent

    override suspend fun getOptions(
        tviLine: Identity2,
    ): Outcome<List<TviSubscribedOption>, ApiResult<TviError>> {
        return when (val response = optionSource.getParc(tviLine)) {
            is Outcome.Success -> Outcome.Success(response.value.toSubscriptions())
            is Outcome.Failure -> Outcome.Failure(response.error)
        }
    }

    override suspend fun getMetaOption(
        tviLine: Identity2,
        optionId: String,
    ): Outcome<TviOptionDetails, ApiResult<TviError>> {
        // There are two levels of failure here: null data gives "No option found", and a null from
        // toMetaOption gives "Invalid option". Channels default to an empty list, and SI codes
        // that fail to convert are dropped.
        return when (val option = remoteSource.getOptionDetails(tviLine, optionId, isCacheEnabled)) {
            is Outcome.Success -> option.value.data?.let { optionResponse ->
                optionResponse.toMetaOption(isCacheEnabled)?.let { metaOption ->
                    Outcome.Success(
                        TviOptionDetails(
                            metaOption = metaOption,
                            channels = optionResponse.channels?.map { it.toImage() } ?: emptyList(),
                            siCodes = optionResponse.siCodes?.mapNotNull { it.toSiCodeContent() }
                                ?: emptyList(),
                        ),
                    )
                } ?: Outcome.Failure(ApiResult.WsError(TviError.MessageError("Invalid option")))
            } ?: Outcome.Failure(ApiResult.WsError(TviError.MessageError("No option found")))
            is Outcome.Failure -> Outcome.Failure(option.error)
        }
    }

    override suspend fun getOffer(tviLine: Identity2): Outcome<TviCatalog, ApiResult<TviError>> {
        // Null data gives "No catalog", while data that converts to no category gives
        // EmptyCatalogError, so callers can tell the two cases apart.
        return when (val response = remoteSource.getCatalog(tviLine, isCacheEnabled)) {
            is Outcome.Success -> {
                response.value.data?.let {
                    it.toCategory(isCacheEnabled)?.let { category ->
                        Outcome.Success(category)
                    } ?: Outcome.Failure(ApiResult.WsError(TviError.EmptyCatalogError))
                } ?: Outcome.Failure(ApiResult.WsError(TviError.MessageError("No catalog")))
            }
            is Outcome.Failure -> Outcome.Failure(response.error)
        }
    }

    override suspend fun getProduct(tviLine: Identity2): Outcome<TviOtpCheck, ApiResult<TviError>> {
        return when (val otpCheck = channelSource.checkUrl(tviLine)) {
            is Outcome.Success -> Outcome.Success(otpCheck.value.toPair())
            is Outcome.Failure -> Outcome.Failure(otpCheck.error)
        }
    }

    override suspend fun validateOption(
        tviLine: Identity2,
        metaOptionId: String,
        optionCode: String,
        otpCode: String?,
    ): Outcome<Unit, ApiResult<TviError>> {
        // The cart provider's outcome is returned directly, with no mapping.
        return otpSource.subscribeOption(tviLine, metaOptionId, otpCode)
    }

    override suspend fun getMetaOptions(
        tviLine: Identity2,
        epgIds: List<String>,
    ): Outcome<List<TviMetaOption>, ApiResult<TviError>> {
        // Results are merged across all channels, in the order first seen, without duplicates.
        val metaOptions = mutableListOf<TviMetaOption>()
        // Keeps the last failure; every channel is still queried.
        var error: ApiResult<TviError>? = null
        // Each channel is queried one at a time, because every async block is awaited before the
        // next starts. A failing channel does not stop the loop.
        epgIds.forEach { epgId ->
            when (
                val options = CoroutineScope(Dispatchers.IO).async {
                    remoteSource.getOptionsByChannel(
                        tviLine = tviLine,
                        epgId = epgId,
                        adultContentSupported = isCacheEnabled,
                    )
                }.await()
            ) {
                is Outcome.Success -> {
                    options.value.data?.bouquets?.mapNotNull { it.toMetaOption(isCacheEnabled) }
                        ?.forEach {
                            // Duplicates are detected by equality of TviMetaOption, so the same
                            // bouquet returned for two channels appears only once.
                            if (!metaOptions.contains(it)) {
                                metaOptions.add(it)
                            }
                        }
                }

                is Outcome.Failure -> error = options.error
            }
        }
        // Any option found wins over errors. For example, with three channels where two fail and
        // one returns options, the result is Success. If all three fail, the last error is
        // returned. If none fail but none yield options, the result is
        // NoEligibleOptionForChannelError.
        return when {
            error != null && metaOptions.isEmpty() -> Outcome.Failure(error!!)
            metaOptions.isEmpty() -> {
                Outcome.Failure(ApiResult.WsError(TviError.NoEligibleOptionForChannelError))
            }

            else -> Outcome.Success(metaOptions)
        }
    }

    override suspend fun getOptionBySiCode(
        tviLine: Identity2,
        siCode: String,
    ): Outcome<TviOptionSiCode, ApiResult<TviError>> {
        return when (val option = remoteSource.getOptionsBySiCode(tviLine, siCode, isCacheEnabled)) {
            is Outcome.Success -> {
                // Null data and a failed conversion both give NoEligibleOptionForSiCodeError, so
                // the two cases are not distinguished.
                option.value.data?.toOptionSiCode(isCacheEnabled)?.let {
                    Outcome.Success(it)
                } ?: Outcome.Failure(ApiResult.WsError(TviError.NoEligibleOptionForSiCodeError))
            }

            is Outcome.Failure -> Outcome.Failure(option.error)
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(TviDataServiceImpl::class.java)
    }
}
