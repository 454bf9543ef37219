/*
 * Tracks a state (free, reserved, locked, done or reset) for each integer group ID and checks
 * every transition against one shared GroupSlot that arbitrates between groups. Each operation
 * reads the group's current state, where an absent entry means free. It then logs an event and
 * checks the state and the requesting user. If lockStateHolder permits the change, it stores the
 * new state and posts it to that group's LiveData. Every method except logEvent is synchronized on
 * the instance, so each read, GroupSlot call and update runs as one step, and resetAll clears
 * everything unless the shared slot is reserved or locked.
 */
package app.lock2

import android.content.Context
import androidx.annotation.AnyThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.lock.LockService
import app.model.ReservationResult
import app.model.ReservationResult.ErrorCode
import app.model.GroupSlot
import app.model.SlotState
import app.model.SlotStatus
import app.services.core.R
import com.dalrera.android.services.common.api.data.Event
import config.api.ReportObserver
import org.slf4j.LoggerFactory

class GroupLockManager(
    private val context: Context,
    private val eventRepository: ReportObserver?
) : LockService {

    /**
     * Shared across all groups; a false result from its transition calls is reported as
     * NOT_ALLOWED_BY_OTHER_GROUP, and its status is logged with every event. resetAll replaces it
     * with a fresh instance.
     */
    private var lockStateHolder: GroupSlot = GroupSlot()

    /**
     * Holds only groups that have had a successful transition since the last resetAll; any other
     * group reads as free.
     */
    private val statusByGroup = HashMap<Int, SlotState>()
    /**
     * Created lazily and kept across resetAll, so observers attached to a group keep receiving
     * that group's updates.
     */
    private val liveDataByGroup = HashMap<Int, MutableLiveData<SlotState>>()


    @Synchronized
    private fun getGroupStatus(groupId: Int): SlotState {
        // A missing entry yields a new free state without storing it, so reading never adds a
        // group to the map.
        return statusByGroup[groupId] ?: SlotState.Builder().markFree().build()
    }


    @Synchronized
    private fun getGroupLiveData(groupId: Int): MutableLiveData<SlotState> {
        // Caching the instance means every caller for a group observes the same LiveData.
        var res = liveDataByGroup[groupId]
        if (res == null) {
            res = MutableLiveData<SlotState>()
            liveDataByGroup[groupId] = res
        }
        return res
    }

    private fun logEvent(
        key: String,
        groupId: Int? = null,
        groupLockStatus: SlotState? = null
    ) {
        // Sent only when a repository was supplied; it records the action and both the shared
        // slot's status and this group's status before the change.
        eventRepository?.onEvent(
            Event.builder()
                .setType(context.getString(R.string.event_user_action))
                .setKey(context.getString(R.string.event_user_action_lock))
                .setValue(key)
                .putKeyValue(
                    context.getString(R.string.dalrera_core_tag_master),
                    lockStateHolder.status.toString()
                )
                .putKeyValue(
                    context.getString(R.string.dalrera_core_tag_group, groupId),
                    groupLockStatus?.status?.toString()
                ).setExplicitReportOnly(true)
                .build()
        )

    }


    @AnyThread
    @Synchronized
    private fun updateStatus(groupId: Int, status: SlotState) {
        // The map is written first so later reads see the new state at once, while postValue
        // delivers to observers later on the main thread and may merge rapid updates.
        statusByGroup[groupId] = status
        getGroupLiveData(groupId).postValue(status)
    }


    @AnyThread
    @Synchronized
    override fun done(groupId: Int, userId: Int): ReservationResult {
        val groupStatus = getGroupStatus(groupId)
        logEvent(context.getString(R.string.dalrera_core_tag_done), groupId, groupStatus)

        // Only a LOCKED group held by the same user can become DONE, and only if the shared slot
        // agrees. For example, with group 3 locked by user 7, done(3, 7) succeeds, while done(3,
        // 8) returns NOT_ALLOWED_FOR_THIS_USER_ID.
        return when (groupStatus.status) {
            SlotStatus.RESERVED -> ReservationResult(false, ReservationResult.ErrorCode.ALREADY_RESERVED)
            SlotStatus.LOCKED -> {
                if (groupStatus.userId != userId) {
                    ReservationResult(false, ErrorCode.NOT_ALLOWED_FOR_THIS_USER_ID)
                } else if (lockStateHolder.markDone(groupId)) {
                    updateStatus(groupId, SlotState.Builder().markDone(userId).build())
                    ReservationResult(true)
                } else {
                    ReservationResult(false, ReservationResult.ErrorCode.NOT_ALLOWED_BY_OTHER_GROUP)
                }
            }
            SlotStatus.DONE -> ReservationResult(false, ErrorCode.ALREADY_DONE)
            SlotStatus.FREE -> ReservationResult(false, ErrorCode.ALREADY_FREE)
            SlotStatus.RESET -> ReservationResult(false, ErrorCode.ALREADY_RESET)
        }
    }





    @AnyThread
    @Synchronized
    override fun lock(groupId: Int, userId: Int): ReservationResult {
        val groupStatus = getGroupStatus(groupId)
        logEvent(context.getString(R.string.dalrera_core_tag_lock), groupId, groupStatus)

        // Locking a RESERVED group requires the reserving user, but a FREE or RESET group can be
        // locked by any user. The RESET case calls lock rather than tryLock on the shared slot.
        return when (groupStatus.status) {
            SlotStatus.LOCKED -> ReservationResult(false, ErrorCode.ALREADY_LOCKED)
            SlotStatus.DONE -> ReservationResult(false, ErrorCode.ALREADY_DONE)
            SlotStatus.RESERVED -> {
                if (groupStatus.userId != userId) {
                    ReservationResult(false, ErrorCode.NOT_ALLOWED_FOR_THIS_USER_ID)
                } else if (lockStateHolder.tryLock(groupId)) {
                    updateStatus(groupId, SlotState.Builder().markLocked(userId).build())
                    ReservationResult(true)
                } else {
                    ReservationResult(false, ReservationResult.ErrorCode.NOT_ALLOWED_BY_OTHER_GROUP)
                }
            }
            SlotStatus.FREE -> {
                if (lockStateHolder.tryLock(groupId)) {
                    updateStatus(groupId, SlotState.Builder().markLocked(userId).build())
                    ReservationResult(true)
                } else {
                    ReservationResult(false, ReservationResult.ErrorCode.NOT_ALLOWED_BY_OTHER_GROUP)
                }
            }
            SlotStatus.RESET -> {
                if (lockStateHolder.lock(groupId)) {
                    updateStatus(groupId, SlotState.Builder().markLocked(userId).build())
                    ReservationResult(true)
                } else {
                    ReservationResult(false, ReservationResult.ErrorCode.NOT_ALLOWED_BY_OTHER_GROUP)
                }
            }
        }
    }





    @AnyThread
    @Synchronized
    override fun getCurrentLockStatusLiveData(groupId: Int): LiveData<SlotState> {
        val liveData = getGroupLiveData(groupId)
        if (liveData.value == null) {
            // Seeds a LiveData that was never posted with the current state so a new observer gets
            // a value. Because posting is asynchronous, value may still be null when this returns.
            liveData.postValue(getGroupStatus(groupId))
        }
        return liveData
    }





    @AnyThread
    @Synchronized
    override fun free(groupId: Int, userId: Int): ReservationResult {
        val groupStatus = getGroupStatus(groupId)
        logEvent(context.getString(R.string.dalrera_core_tag_free), groupId, groupStatus)

        // Only a RESERVED group held by the same user can be freed. A LOCKED group leaves that
        // state only through done.
        return when (groupStatus.status) {
            SlotStatus.LOCKED -> ReservationResult(false, ErrorCode.ALREADY_LOCKED)
            SlotStatus.DONE -> ReservationResult(false, ErrorCode.ALREADY_DONE)
            SlotStatus.FREE -> ReservationResult(false, ErrorCode.ALREADY_FREE)
            SlotStatus.RESET -> ReservationResult(false, ErrorCode.ALREADY_RESET)
            SlotStatus.RESERVED -> {
                if (groupStatus.userId != userId) {
                    ReservationResult(false, ErrorCode.NOT_ALLOWED_FOR_THIS_USER_ID)
                } else if (lockStateHolder.release(groupId)) {
                    updateStatus(groupId, SlotState.Builder().markFree().build())
                    ReservationResult(true)
                } else {
                    ReservationResult(false, ReservationResult.ErrorCode.NOT_ALLOWED_BY_OTHER_GROUP)
                }
            }
        }
    }



    @AnyThread
    @Synchronized
    override fun reset(groupId: Int): ReservationResult {
        val groupStatus = getGroupStatus(groupId)
        logEvent(context.getString(R.string.dalrera_core_tag_reset), groupId, groupStatus)

        // The shared slot is not consulted and no user is checked. A FREE or DONE group becomes
        // RESET, and every other state is refused.
        return when (groupStatus.status) {
            SlotStatus.LOCKED -> ReservationResult(false, ErrorCode.ALREADY_LOCKED)
            SlotStatus.RESERVED -> ReservationResult(false, ErrorCode.ALREADY_RESERVED)
            SlotStatus.FREE, SlotStatus.DONE -> {
                updateStatus(groupId, SlotState.Builder().markReset().build())
                ReservationResult(true)
            }
            SlotStatus.RESET -> ReservationResult(false, ErrorCode.ALREADY_RESET)
        }

    }




    @AnyThread
    @Synchronized
    override fun reserve(groupId: Int, userId: Int): ReservationResult {
        val groupStatus = getGroupStatus(groupId)
        logEvent(context.getString(R.string.dalrera_core_tag_reserve), groupId, groupStatus)

        // Reservation starts only from FREE, through tryReserve, or from RESET, through reserve.
        // Whoever reserves becomes the only user allowed to lock or free the group.
        return when (groupStatus.status) {
            SlotStatus.LOCKED -> ReservationResult(false, ErrorCode.ALREADY_LOCKED)
            SlotStatus.DONE -> ReservationResult(false, ErrorCode.ALREADY_DONE)
            SlotStatus.RESERVED -> ReservationResult(false, ErrorCode.ALREADY_RESERVED)
            SlotStatus.FREE -> {
                if (lockStateHolder.tryReserve(groupId)) {
                    updateStatus(groupId, SlotState.Builder().markReserved(userId).build())
                    ReservationResult(true)
                } else {
                    ReservationResult(false, ReservationResult.ErrorCode.NOT_ALLOWED_BY_OTHER_GROUP)
                }
            }
            SlotStatus.RESET -> {
                if (lockStateHolder.reserve(groupId)) {
                    updateStatus(groupId, SlotState.Builder().markReserved(userId).build())
                    ReservationResult(true)
                } else {
                    ReservationResult(false, ReservationResult.ErrorCode.NOT_ALLOWED_BY_OTHER_GROUP)
                }
            }
        }
    }




    @AnyThread
    @Synchronized
    fun resetAll() {
        logEvent(context.getString(R.string.dalrera_core_tag_reset_all))

        // While the shared slot is RESERVED or LOCKED, nothing is cleared and no update is posted,
        // although the event above is still logged.
        if (lockStateHolder.status == SlotStatus.RESERVED ||
            lockStateHolder.status == SlotStatus.LOCKED
        ) {
            // A reserved or locked slot is left untouched
        } else {
            lockStateHolder = GroupSlot()
            // After clearing, every group reads as free through getGroupStatus.
            statusByGroup.clear()

            // Existing LiveData instances are kept and set to free so their observers match the
            // cleared map.
            liveDataByGroup.keys.forEach { key ->
                liveDataByGroup[key]?.postValue(SlotState.Builder().markFree().build())
            }
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(GroupLockManager::class.java)

    }
}
