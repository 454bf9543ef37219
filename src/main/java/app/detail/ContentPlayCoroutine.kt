/*
 * Turns a playable item into a playback URL outcome and posts it to a LiveData. It reads the
 * item's playable offer and offer id first, then branches on the playback type to choose a
 * transaction service call. Each missing id or unsupported type posts a failure carrying a message
 * and returns at once.
 */
package app.detail

import androidx.lifecycle.MutableLiveData
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.content.options.PlaybackType
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem

internal suspend fun contentPlayCoroutine(
    content: PlayableItem,
    viewModel: ContentDetailViewModel,
    data: MutableLiveData<Outcome<String, ApiResult<AppError>>>
) {
    val bestOfferForPlay =
        content.option?.playableOffer ?: run {
            data.postValue(Outcome.Failure(ApiResult.AppError(AppError.MessageError("No best offer"))))
            return
        }
    val playableCtxId =
        bestOfferForPlay.offerId ?: run {
            data.postValue(Outcome.Failure(ApiResult.AppError(AppError.MessageError("No best offer id"))))
            return
        }
    // option is non-null at this point, because playableOffer was read from it above.
    val productId = content.option!!.productId

    val serviceToUse = viewModel.transactionDataService

    // Every path through this function posts exactly one value; postValue may be called from a
    // background thread.
    when (content.playableContext) {
        PlaybackType.VOD -> {
            val uri = serviceToUse.getCancelUrl(playableCtxId, productId)
            data.postValue(uri)
        }

        PlaybackType.REPLAY -> {
            // Replay needs no service call, so it posts a success holding an empty string.
            data.postValue(Outcome.Success(""))
        }

        PlaybackType.PACK -> {
            val packID =
                bestOfferForPlay.packId
                    ?: run {
                        data.postValue(Outcome.Failure(ApiResult.AppError(AppError.MessageError("No packId"))))
                        return
                    }
            val uri = serviceToUse.getPackUrl(packID, playableCtxId, productId)
            // A null URL from the service is posted as a failure rather than as null.
            data.postValue(
                uri ?: run {
                    Outcome.Failure(ApiResult.AppError(AppError.MessageError("No packId")))
                }
            )
        }

        PlaybackType.SVOD -> {
            val svodId =
                bestOfferForPlay.svodId
                    ?: run {
                        data.postValue(Outcome.Failure(ApiResult.AppError(AppError.MessageError("No svodId"))))
                        return
                    }
            val uri = serviceToUse.getSvodPassUrl(svodId, playableCtxId, productId)

            // As with packs, a null SVOD pass URL turns into a failure outcome.
            data.postValue(
                uri ?: run {
                    Outcome.Failure(ApiResult.AppError(AppError.MessageError("No svodId")))
                }
            )
        }

        // Live content is rejected here rather than resolved to a URL.
        PlaybackType.LIVE -> {
            data.postValue(Outcome.Failure(ApiResult.AppError(AppError.MessageError("Live not handled"))))
            return
        }
        else -> {
            data.postValue(Outcome.Failure(ApiResult.AppError(AppError.MessageError("Not handled playable context"))))
            return
        }
    }
}
