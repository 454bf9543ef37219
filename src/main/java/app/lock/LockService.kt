package app.lock

import androidx.annotation.AnyThread
import androidx.lifecycle.LiveData
import app.model.ReservationResult
import app.model.SlotState
import config.IdResource

/**
 * Public interface of the service used to lock a slot
 */
interface LockService {

    /**
     * Public method to call when the client reserve & lock a slot.
     * The method block the caller thread until the action is completed.
     *
     * @param groupId
     * @param userId
     *
     * @return [ReservationResult], the result of the slot reservation attempt
     */
    @AnyThread
    fun lock(groupId: Int = IdResource.resourceId, userId: Int): ReservationResult

    /**
     *
     * Public method to call when the client reserve a slot.
     * The method block the caller thread until the action is completed.
     *
     * @param groupId
     * @param userId
     *
     * @return [ReservationResult], the result of the slot reservation attempt
     *
     *
     */
    @AnyThread
    fun reserve(groupId: Int = IdResource.resourceId, userId: Int): ReservationResult

    /**
     * Public method to call when the client is done with a reserved slot.
     * Calling this method implies that a  slot is reserved by the caller.
     * The method block the caller thread until the action is completed.
     *
     * @param groupId
     * @param userId
     *
     * @return [ReservationResult], the result of the slot reservation attempt
     *
     */
    @AnyThread
    fun done(groupId: Int = IdResource.resourceId, userId: Int): ReservationResult

    /**
     * Public method to call when the client reset a given reservation in order to cancel it.
     * The method block the caller thread until the action is completed.
     *
     * @param groupId
     *
     * @return [ReservationResult], the result of the slot reservation attempt
     *
     */
    @AnyThread
    fun reset(groupId: Int = IdResource.resourceId): ReservationResult

    /**
     * Public method that retrieves the current lock status of the given group
     *
     * @param groupId
     *
     * @return a [LiveData] of the current [SlotState]
     *
     */
    @AnyThread
    fun getCurrentLockStatusLiveData(groupId: Int = IdResource.resourceId): LiveData<SlotState>

    /**
     * Public method to call when the client want to free a resource in order to restart the reservation.
     * The method block the caller thread until the action is completed.
     *
     * @param groupId
     * @param userId
     *
     * @return [ReservationResult], the result of the slot reservation attempt
     *
     */
    @AnyThread
    fun free(groupId: Int = IdResource.resourceId, userId: Int): ReservationResult
}
