/*
 * Wraps the stored label so that invoking the action later fetches Gen8 profiles for it from the
 * service's web provider.
 */
package app.auth2

import app.model2.AppError
import app.model.ApiResult
import app.model.Outcome
import profile.Gen8ProfileIxreVo

internal class DeferredGen8ProfilesAction(private val service: AuthenticationDataServiceImpl, private val label: String) {
    suspend operator fun invoke(): Outcome<List<Gen8ProfileIxreVo>, ApiResult<AppError>>
    {
        return service.authenticationWsProvider.getGen8Profiles(label)
    }
}
