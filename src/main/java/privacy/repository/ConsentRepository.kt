/*
 * Declares the suspending consent operations for a Subscription: fetch, update and save each yield
 * an Outcome typed by AccessStatus and ApiResult of ServiceError, while reset returns nothing.
 */
package privacy.repository

import app.access.AccessStatus
import app.access.ServiceError
import app.model.ApiResult
import app.model.Outcome
import app.subscription.Subscription

/**
 * Privacy Consent related to a User
 */
interface ConsentRepository {

    suspend fun fetchServiceConsent(serviceLine: Subscription): Outcome<AccessStatus, ApiResult<ServiceError>>

    suspend fun updateServiceConsent(serviceLine: Subscription): Outcome<AccessStatus, ApiResult<ServiceError>>

    suspend fun saveServiceConsent(serviceLine: Subscription): Outcome<AccessStatus, ApiResult<ServiceError>>

    suspend fun reset()
}
