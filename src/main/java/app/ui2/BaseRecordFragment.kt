/*
 * Abstract base fragment that turns record, favorite and TVI subscription requests into view-model
 * calls, then reports the results as dialogs or notifications. Entry points such as
 * handleRecordProgramStatus, showRecordActionDialog, keepRecord, observeFavorite and
 * observeTviAccess call a view model and observe the returned LiveData on viewLifecycleOwner, so
 * they must run while the fragment has a view. Each result is branched on Outcome or
 * TviServiceAccess and ends either in a dialog shown in childFragmentManager or in a
 * NotificationBuilder pushed to the activity-scoped NotificationViewModel. messageDialog and
 * activeDialog hold the last dialog of each kind, and host and tviListener exist only between
 * onAttach and onDetach. Subclasses adjust behaviour through canShowDialogs, isTviAccount,
 * setLoading, onTviSubscribedFallback and onWatchRecord.
 */
package app.ui2

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.activityhelper.AnalyticsTracker
import app.dialog.ConfirmDialog
import app.errors.ErrorMessages
import app.expiration.DismissListener
import app.expiration.ExpirationDialogFragment
import app.glide.Drawables
import app.glide.Ids
import app.glide.NotificationIconRes
import app.glide.StringResources
import app.model.ApiResult
import app.model.Outcome
import app.model2.GroupType
import app.parc.error.TviChannel
import recordui.RecordViewModel
import app.recordupdate.RecordUpdateFragment
import app.recordupdate.RecordUpdateListener
import app.tvi.dialog.SelectLineDialogFragment
import app.tvi.dialog.SelectLineListener
import app.tvi.dialog.SelectMetaOptionDialogFragment
import app.tvi.dialog.SelectMetaOptionListener
import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordProgramStatus
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.welvelia.android.gen8.core.app.notification.NotificationViewModel
import com.welvelia.android.gen8.core.app.record.dto.CreateRecordDto
import com.welvelia.android.gen8.core.app.record.dto.UpdateRecordDto
import com.welvelia.android.gen8.core.model.TviServiceAccess
import content.RecordListener
import content.SearchListener
import notification.NotificationBuilder
import notification.NotificationListener
import rf.CreateRecordListener
import rf.RecordActionDialogFragment
import rf.RecordActionListener
import rf.RecordCreateDialog
import recording.RecordError
import org.slf4j.LoggerFactory
import record.Gen8RecordProgramStatus
import record.RecordAction

/**
 * Implements SelectMetaOptionListener so it can be set as the listener of the TVI option dialog in
 * showAuthorizedTvi. It implements CreateRecordListener so RecordCreateDialog can hand the edited
 * DTO back to onRecordCreate.
 */
abstract class BaseRecordFragment : Fragment(), SelectMetaOptionListener, CreateRecordListener
{
    companion object
    {
        private val LOG = LoggerFactory.getLogger(BaseRecordFragment::class.java)
    }

    // Callback for keepRecord, invoked only on a successful keep with the record value returned by
    // the view model.
    interface RecordKeptListener
    {
        fun onRecordKept(record: Record)
    }

    // Fragment-scoped view model used for favorites, TVI service access, account line selection
    // and restricted mode.
    private val recordViewModel by viewModels<ManageActionViewModel> { ManageActionViewModel.getFactory() }
    // Fragment-scoped view model behind record create, delete, stop and keep, the expiration
    // check, record actions, settings and the generic fallback error message.
    private val epgViewModel by viewModels<RecordViewModel> { RecordViewModel.FACTORY }
    // Scoped to the activity, so queued notifications outlive this fragment and are shared with
    // other fragments of the same activity.
    val notificationViewModel by viewModels<NotificationViewModel>(ownerProducer = { requireActivity() }, factoryProducer = { NotificationViewModel.factory })

    // Last ConfirmDialog built here; each new message overwrites it, and onDestroyView dismisses
    // it if it is still showing.
    private var messageDialog: ConfirmDialog? = null
    // Last DialogFragment shown in childFragmentManager; isDialogShowing reads its visibility.
    private var activeDialog: DialogFragment? = null

    // Taken from the attached context; stays null when the activity does not implement the
    // interface, so every host?. call then does nothing.
    private var host: RecordListener? = null
    private var tviListener : SearchListener? = null

    // When false, navigation to the records list is suppressed, error dialogs get only an OK
    // button, and the flag is passed on to the action and update dialogs.
    open val canShowDialogs: Boolean = true

    // Switches the TVI callbacks between reporting a subscription plus onTviSubscribedFallback
    // (true) and forwarding to the SearchListener (false).
    open val isTviAccount: Boolean = false

    // Shared by one-click creation and sheet creation; protected so subclasses can attach it to
    // their own createRecord LiveData.
    protected val recordResultObserver = Observer<Outcome<Record, ApiResult<RecordError>>> { handleCreateRecordResult(it) }
    // Used by the delete action: it clears loading and then posts the delete notification.
    private val deleteResultObserver = Observer<Outcome<Unit, ApiResult<RecordError>>> { handleDeleteResult(it) }

    /**
     * Use this fragment as a Tvi listener
     */
    override fun onPrimaryAction(tviMetaOption: TviMetaOption)
    {
        // Both branches post the success notification; only a TVI account also runs the fallback
        // hook.
        if (isTviAccount)
        {
            showTviSubscribeResult(tviMetaOption.name, true)
            onTviSubscribedFallback()
        }
        else
        {
            showTviSubscribeResult(tviMetaOption.name, true)
        }
    }

    /**
     * Use this fragment as a Tvi listener
     */
    override fun onSecondaryAction(tviMetaOption: TviMetaOption)
    {
        // Reports the option with the failure text and ERROR icon.
        showTviSubscribeResult(tviMetaOption.name, false)
    }

    /**
     * Use this fragment as a Tvi listener
     */
    override fun onStoreSelected(tviMetaOption: TviMetaOption, store: Store)
    {
        // On a non-TVI account the store id is forwarded as a search query; without a
        // SearchListener nothing happens.
        if (isTviAccount)
        {
            showTviSubscribeResult(tviMetaOption.name, true)
            onTviSubscribedFallback()
        }
        else
        {
            tviListener?.onSearchQuery(store.id)
        }
    }

    /**
     * Use this fragment as a Tvi listener
     */
    override fun onChannelSelected(tviMetaOption: TviMetaOption, tviChannel: TviChannel)
    {
        // On a non-TVI account, forwards the option name and the channel's epgId as a submitted
        // search.
        if (isTviAccount)
        {
            showTviSubscribeResult(tviMetaOption.name, true)
            onTviSubscribedFallback()
        }
        else
        {
            tviListener?.onSearchSubmitted(tviMetaOption.name, tviChannel.epgId)
        }
    }

    /**
     * Use this fragment as a Tvi listener
     */
    override fun onDismissed()
    {
        // Clearing the search is the only effect of closing the TVI dialog.
        tviListener?.onSearchCleared()
    }

    /**
     * Use this fragment as the listener of its record create sheet, also when the system recreates it
     */
    override fun onRecordCreate(createRecordDto: CreateRecordDto)
    {
        // Records the analytics action before creation, so it is logged even when creation later
        // fails.
        AnalyticsTracker.trackUserAction(getString(StringResources.create_record_from_epg))

        // This uses the DTO passed back by the sheet, which may carry the user's edits.
        epgViewModel.createRecord(createRecordDto, false).observe(viewLifecycleOwner, recordResultObserver)
    }

    // startDateMs and endDateMs default to 0 and are only used by DELETE. The anonymous listener
    // maps each RecordAction to a method here, and any other action is ignored.
    protected fun showRecordActionDialog(record: Record, startDateMs: Long = 0, endDateMs: Long = 0)
    {
        activeDialog = RecordActionDialogFragment.newInstance(record, object : RecordActionListener
        {
            override fun onActionSelected(action: RecordAction)
            {
                when (action)
                {
                    // DELETE is routed to observeRecordCreation, which calls deleteRecord with the
                    // program bounds and reports through deleteResultObserver.
                    RecordAction.DELETE ->
                    {
                        observeRecordCreation(record, startDateMs, endDateMs)
                    }
                    // Navigation to records is allowed only when dialogs may be shown, matching
                    // the other record-list shortcuts.
                    RecordAction.GOTO_RECORD_FRAGMENT ->
                    {
                        if (canShowDialogs)
                        {
                            host?.onRecordRefresh()
                        }
                    }
                    RecordAction.STOP ->
                    {
                        stopRecording(record)
                    }
                    RecordAction.UPDATE ->
                    {
                        showUpdateDialog(record)
                    }
                    RecordAction.KEEP ->
                    {
                        keepRecord(record)
                    }
                    RecordAction.WATCH ->
                    {
                        // WATCH goes through the open onWatchRecord hook, which by default
                        // forwards to host.
                        onWatchRecord(record)
                    }
                    else ->
                    {
                    }
                }
            }
        }, canShowDialogs)

        // All dialogs launched from this class share the class simple name as tag, except the
        // update and create dialogs.
        activeDialog?.show(childFragmentManager, BaseRecordFragment::class.java.simpleName)
    }

    // Each call attaches deleteResultObserver to the new LiveData returned by deleteRecord.
    private fun observeRecordCreation(record: Record, startDateMs: Long, endDateMs: Long)
    {
        epgViewModel.deleteRecord(record, startDateMs, endDateMs).observe(viewLifecycleOwner, deleteResultObserver)
    }

    // On success the expiration check runs before the created notification. On failure an error
    // dialog shows the ErrorMessages text for the error.
    private fun handleCreateRecordResult(dataResult: Outcome<Record, ApiResult<RecordError>>)
    {
        when (dataResult)
        {
            is Outcome.Success ->
            {
                showRecordCreatedDialog(dataResult.value)
            }
            is Outcome.Failure ->
            {
                showRecordErrorDialog(getString(StringResources.create_record_error_title), ErrorMessages.instance.getErrorMessage(dataResult.error))
            }
        }
    }

    private fun showRecordErrorDialog(title: String, errorMessage: String?)
    {
        // An empty or null message falls back to the view model's message: for "" takeUnless
        // yields null and the elvis operator calls getErrorMessage.
        val message = errorMessage.takeUnless { it.isNullOrEmpty() } ?: epgViewModel.getErrorMessage(requireContext())

        // With dialogs allowed, the second button (labelled records) asks the host to refresh the
        // records; otherwise only an OK button is offered.
        if (canShowDialogs)
        {
            messageDialog = ConfirmDialog.createOkCancel(
                requireContext(),
                title,
                message,
                getString(StringResources.record_error_dialog_ok),
                getString(StringResources.record_error_dialog_records)
            )
            messageDialog?.setListener(object : ConfirmDialog.ConfirmListener
            {
                override fun onCancelButton()
                {
                    host?.onRecordRefresh()
                }
            })
        }
        else
        {
            messageDialog = ConfirmDialog.createWithOk(requireContext(), title, message, getString(StringResources.record_error_dialog_ok))
        }

        messageDialog?.show()
    }

    // Loading is turned off before the result is reported, whether the delete succeeded or failed.
    private fun handleDeleteResult(dataResult: Outcome<Unit, ApiResult<RecordError>>)
    {
        setLoading(false)
        showDeleteResult(dataResult)
    }

    private fun stopRecording(record: Record)
    {
        // Only the record's recordingId is passed to the view model.
        epgViewModel.stopRecord(record.recordingId)
    }

    private fun showUpdateDialog(record: Record)
    {
        // The update sheet is prefilled from the record through UpdateRecordDto.fromRecord and
        // receives canShowDialogs.
        val updateDialog = RecordUpdateFragment.newInstance(UpdateRecordDto.fromRecord(record), canShowDialogs)
        activeDialog = updateDialog

        updateDialog.setListener(object : RecordUpdateListener
        {
            override fun onShowRecords()
            {
                // Opening the records list from the update sheet follows the same canShowDialogs
                // rule as the other shortcuts.
                if (canShowDialogs)
                {
                    host?.onRecordRefresh()
                }
            }
        })

        activeDialog?.show(childFragmentManager, RecordUpdateFragment::class.java.simpleName)
    }

    /**
     * Keep a record and optionally notify the caller record return
     */
    protected fun keepRecord(record: Record, callback: RecordKeptListener? = null)
    {
        // Each emission clears loading and then builds one notification. On success the optional
        // callback runs before the notification is queued.
        epgViewModel.keepRecord(record).observe(viewLifecycleOwner) { outcome ->

            setLoading(false)

            val notification = when (outcome)
            {
                is Outcome.Success ->
                {
                    callback?.onRecordKept(outcome.value)

                    NotificationBuilder()
                        .withTitle(getString(StringResources.notification_record_kept_title))
                        .withLeftIcon(NotificationIconRes.SUCCESS, Drawables.ic_record_kept)
                }
                is Outcome.Failure ->
                {
                    // Same fallback as in showRecordErrorDialog: a null or empty ErrorMessages
                    // text is replaced by the view model's generic message.
                    val errorMessage = ErrorMessages.instance.getErrorMessage(outcome.error).takeUnless { it.isNullOrEmpty() } ?: epgViewModel.getErrorMessage(requireContext())
                    NotificationBuilder()
                        .withTitle(getString(StringResources.record_keep_record_error_title))
                        .withDescription(errorMessage)
                        .withLeftIcon(NotificationIconRes.ERROR, Drawables.ic_record_kept)
                }
            }

            notificationViewModel.addNotification(notification)
        }
    }

    // follow chooses add or delete. The notification title is always the favorite title, and the
    // description and icon depend on both the outcome and the direction. For example, follow=false
    // with a failure shows favorite_message_remove_failed with the ERROR icon.
    protected fun observeFavorite(contentId: String, url: String?, universe: GroupType, follow: Boolean)
    {
        val result = if (follow)
        {
            recordViewModel.addFavorite(contentId, url, universe)
        }
        else
        {
            recordViewModel.deleteFavorite(contentId, url, universe)
        }

        result.observe(viewLifecycleOwner) { t ->
            val title = getString(StringResources.notification_favorite_title)

            NotificationBuilder().withTitle(title)
                .also {
                    // Any outcome other than Outcome.Success is treated as a failure.
                    if (t is Outcome.Success)
                    {
                        it.withDescription(getString(if (follow) StringResources.favorite_message_added else StringResources.favorite_message_removed))
                            .withLeftIcon(NotificationIconRes.SUCCESS, Drawables.ic_favorite)

                    }
                    else
                    {
                        it.withDescription(getString(if (follow) StringResources.favorite_message_add_failed else StringResources.favorite_message_remove_failed))
                            .withLeftIcon(NotificationIconRes.ERROR, Drawables.ic_favorite)
                    }
                }.apply {
                    notificationViewModel.addNotification(this)
                }
        }
    }

    private fun showRecordCreatedDialog(record: Record)
    {
        // If expiration is already approved, the created notification is shown at once. Otherwise
        // the expiration dialog, showing howManyDaysRecordsAreKept, is shown first, and the
        // notification follows only when it is closed.
        epgViewModel.getRecordsExpiration().observe(viewLifecycleOwner) { recordsExpiration ->

            if (recordsExpiration.approved)
            {
                showRecordCreatedNotification(record)
            }
            else
            {
                activeDialog = ExpirationDialogFragment.newInstance(recordsExpiration.howManyDaysRecordsAreKept)

                // A nullable cast of the dialog just assigned, used to attach the close listener.
                val expirationDialog = activeDialog as ExpirationDialogFragment?
                expirationDialog?.setCloseListener(object : DismissListener
                {
                    override fun onClose()
                    {
                        showRecordCreatedNotification(record)
                    }
                })

                activeDialog?.show(childFragmentManager, BaseRecordFragment::class.java.simpleName)
            }
        }
    }

    // Inner class so it can reach host, canShowDialogs and showUpdateDialog. Action ids 1 and 2
    // match the ids given to withAction in showRecordCreatedNotification.
    private inner class CreatedRecordNotificationListener(private val record: Record) : NotificationListener
    {
        override fun onAction(action: Int)
        {
            // The notification lives in an activity-scoped view model and can fire after this
            // fragment is removed, so actions run only while it is added.
            if (isAdded)
            {
                when (action)
                {
                    1 ->
                    {
                        if (canShowDialogs)
                        {
                            host?.onRecordRefresh()
                        }
                    }
                    2 -> showUpdateDialog(record)
                }
            }
        }
    }

    private fun showRecordCreatedNotification(record: Record)
    {
        // If the record's actions contain UPDATE, the notification offers action 2 (update sheet).
        // Else, with dialogs allowed, it offers action 1 (records list); otherwise it has no
        // description or action. For example, [UPDATE, DELETE] gives action 2.
        epgViewModel.getRecordActions(record, false).observe(viewLifecycleOwner) { actionsFromRecord ->

            val onlyUpdate = actionsFromRecord.contains(RecordAction.UPDATE)

            NotificationBuilder()
                .withTitle(getString(StringResources.notification_record_created_title))
                .withLeftIcon(NotificationIconRes.SUCCESS, Drawables.ic_record_created)
                .also {
                    if (onlyUpdate)
                    {
                        it.withDescription(getString(StringResources.notification_record_created_desc_update_record)).withAction(Drawables.ic_notification_action, 2)
                    } else if (canShowDialogs)
                    {
                        it.withDescription(getString(StringResources.notification_record_created_desc_go_records)).withAction(Drawables.ic_notification_action, 1)
                    }
                }
                .withNotificationListener(CreatedRecordNotificationListener(record))
                .also { builder ->
                    notificationViewModel.addNotification(builder)
                }
        }
    }

    // Common success/failure notification: success uses title alone, and failure uses
    // errorMessageTitle plus the resolved error text; both use the given icon.
    private fun showResultNotification(title: String, errorMessageTitle: String, @DrawableRes libraryIcon: Int, dataResult: Outcome<Unit, ApiResult<RecordError>>)
    {
        val notificationBuilder =
            when (dataResult)
            {
                is Outcome.Success ->
                {
                    NotificationBuilder().withTitle(title).withLeftIcon(NotificationIconRes.SUCCESS, libraryIcon)
                }
                is Outcome.Failure ->
                {
                    val errorMessage = ErrorMessages.instance.getErrorMessage(dataResult.error).takeUnless { it.isNullOrEmpty() } ?: epgViewModel.getErrorMessage(requireContext())

                    NotificationBuilder().withTitle(errorMessageTitle).withDescription(errorMessage).withLeftIcon(NotificationIconRes.ERROR, libraryIcon)
                }
            }

        notificationViewModel.addNotification(notificationBuilder)
    }

    // Protected so subclasses that run their own delete can report it the same way.
    protected fun showDeleteResult(dataResult: Outcome<Unit, ApiResult<RecordError>>)
    {
        showResultNotification(getString(StringResources.notification_record_deleted_title), getString(StringResources.delete_record_error_title), Drawables.ic_record_deleted, dataResult)
    }

    // No-op hook; subclasses override it to show or hide progress, and this class only ever calls
    // it with false.
    open fun setLoading(isLoading: Boolean)
    {
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)

        // Safe casts leave each listener null when the activity does not implement that interface.
        this.host = context as? RecordListener
        this.tviListener = context as? SearchListener
    }

    override fun onDestroyView()
    {
        super.onDestroyView()

        // Only messageDialog is dismissed here, so it does not stay on screen after the fragment's
        // view is gone; DialogFragments belong to childFragmentManager.
        if (messageDialog?.isShowing == true)
        {
            messageDialog?.dismiss()
        }
    }

    override fun onDetach()
    {
        super.onDetach()

        // Dropped so callbacks fired after detach do not reach the old activity.
        this.host = null
        this.tviListener = null
    }

    protected fun handleRecordProgramStatus(channelProgramInfo: ChannelProgramInfo, recordProgramStatus: Gen8RecordProgramStatus)
    {
        // Both the feature flag and a non-null status are required; otherwise the generic "record
        // not available" message is shown.
        if (recordProgramStatus.featureAvailable && recordProgramStatus.recordProgramStatus != null)
        {
            when (recordProgramStatus.recordProgramStatus.status)
            {
                RecordProgramStatus.Status.PROGRAM_RECORDABLE ->
                {
                    // A recordable program goes to creation, either one-click or through the
                    // create sheet.
                    createRecordFromProgram(channelProgramInfo)
                }
                RecordProgramStatus.Status.RECORD_SCHEDULED,
                RecordProgramStatus.Status.RECORD_RECORDING,
                RecordProgramStatus.Status.RECORD_TERMINATED ->
                {
                    val record = recordProgramStatus.recordProgramStatus.record
                    // Scheduled, recording or terminated states open the action dialog only when
                    // the status carries a record.
                    if (record != null)
                    {
                        showRecordActionDialog(record, channelProgramInfo.programStartDate, channelProgramInfo.programEndDate)
                    }
                }
                RecordProgramStatus.Status.PROGRAM_TERMINATED ->
                {
                    messageDialog = ConfirmDialog.createMessage(requireContext(), getString(StringResources.non_recordable_content_title), getString(StringResources.non_recordable_content_program_terminated))
                    messageDialog?.show()
                }
                RecordProgramStatus.Status.CHANNEL_NOT_RECORDABLE ->
                {
                    messageDialog = ConfirmDialog.createMessage(requireContext(), getString(StringResources.non_recordable_content_title), getString(StringResources.non_recordable_content_channel_not_recordable))
                    messageDialog?.show()
                }
                RecordProgramStatus.Status.CHANNEL_WITH_NO_ACCESS ->
                {
                    // The second button, labelled subscribe, starts the TVI access check for this
                    // single channel, passing its logo as the dialog image.
                    val listener = object : ConfirmDialog.ConfirmListener
                    {
                        override fun onCancelButton()
                        {
                            observeTviAccessForChannels(listOf(channelProgramInfo.channelEpgId), channelProgramInfo.channelLogoUrl)
                        }
                    }
                    messageDialog = ConfirmDialog.createOkCancel(
                        requireContext(),
                        getString(StringResources.non_recordable_content_title),
                        getString(StringResources.non_recordable_content_optional_channel),
                        getString(StringResources.non_recordable_content_ok),
                        getString(StringResources.tvi_subscribe_button)
                    )
                    messageDialog?.setListener(listener)
                    messageDialog?.show()
                }
                else ->
                {
                }
            }
        }
        else
        {
            messageDialog = ConfirmDialog.createMessage(requireContext(), getString(StringResources.non_recordable_content_title), getString(StringResources.non_recordable_content_record_not_available))
            messageDialog?.show()
        }
    }

    private fun createRecordFromProgram(channelProgramInfo: ChannelProgramInfo)
    {
        // The program start and end are passed both as the positional dates and as startDateMs and
        // endDateMs.
        val createRecordDto = CreateRecordDto(channelProgramInfo.channelEpgId, channelProgramInfo.programDiffusionId, channelProgramInfo.programPlurimediaId, channelProgramInfo.programStartDate, channelProgramInfo.programEndDate, startDateMs = channelProgramInfo.programStartDate, endDateMs = channelProgramInfo.programEndDate)

        // An empty program title leaves the DTO's default title untouched.
        if (channelProgramInfo.programTitle.isNotEmpty())
        {
            createRecordDto.title = channelProgramInfo.programTitle
        }

        val epgConfig = epgViewModel.getSettingLiveData(Ids.setting_one_click_record)
        // The observer removes itself on its first value, so a later change to the setting cannot
        // trigger a second creation.
        epgConfig.observe(viewLifecycleOwner, object : Observer<Boolean>
        {
            override fun onChanged(t: Boolean)
            {
                epgViewModel.getSettingLiveData(Ids.setting_one_click_record).removeObserver(this)
                // If one-click is on, it creates directly with the flag true. Otherwise it opens
                // RecordCreateDialog with this fragment as listener, and the result comes back to
                // onRecordCreate.
                if (t)
                {
                    createRecordDto.startDateMs = channelProgramInfo.programStartDate
                    createRecordDto.endDateMs = channelProgramInfo.programEndDate

                    AnalyticsTracker.trackUserAction(getString(StringResources.create_record_one_click))

                    epgViewModel.createRecord(createRecordDto, true).observe(viewLifecycleOwner, recordResultObserver)
                }
                else
                {
                    activeDialog = RecordCreateDialog.create(channelProgramInfo.programTitle, channelProgramInfo.channelTitle, createRecordDto, this@BaseRecordFragment)

                    activeDialog?.show(childFragmentManager, RecordCreateDialog::class.java.simpleName)
                }
            }
        })
    }

    // Single-content variant: passes an empty channel list and siCode on to the option and line
    // dialogs.
    protected fun observeTviAccess(siCode: String, imageUrl: String?)
    {
        recordViewModel.getTviServiceAccess(requireContext()).observe(viewLifecycleOwner) { result ->

            when (result)
            {
                is TviServiceAccess.Authorized ->
                {
                    showAuthorizedTvi(result, emptyList(), siCode)
                }
                is TviServiceAccess.ShowSelectTviLineDialog ->
                {
                    showTviLineSelection(result, emptyList(), siCode)
                }
                is TviServiceAccess.Redirected ->
                {
                    showRecordMessageDialog(getString(StringResources.fip_details_subscribe), result.message, imageUrl)
                }
                is TviServiceAccess.Restricted ->
                {
                    // Restricted access only updates the view model's restricted mode; no dialog
                    // or notification is shown here.
                    recordViewModel.updateRestrictedMode(result.restrictedMode)
                }
                is TviServiceAccess.NotAuthorized ->
                {
                    // Redirected and NotAuthorized both show the service message, with the image
                    // when imageUrl is given.
                    showRecordMessageDialog(getString(StringResources.fip_details_subscribe), result.message, imageUrl)
                }
            }
        }
    }

    // Channel variant: passes the channel ids on and no image to the option and line dialogs.
    protected fun observeTviAccessForChannels(channelEpgIds: List<String>, imageUrl: String?)
    {
        recordViewModel.getTviServiceAccess(requireContext()).observe(viewLifecycleOwner) { result ->

            when (result)
            {
                is TviServiceAccess.Authorized ->
                {
                    showAuthorizedTvi(result, channelEpgIds, null)
                }
                is TviServiceAccess.ShowSelectTviLineDialog ->
                {
                    showTviLineSelection(result, channelEpgIds, null)
                }
                is TviServiceAccess.Redirected ->
                {
                    showRecordMessageDialog(getString(StringResources.fip_details_subscribe), result.message, imageUrl)
                }
                is TviServiceAccess.Restricted ->
                {
                    recordViewModel.updateRestrictedMode(result.restrictedMode)
                }
                is TviServiceAccess.NotAuthorized ->
                {
                    showRecordMessageDialog(getString(StringResources.fip_details_subscribe), result.message, imageUrl)
                }
            }
        }
    }

    // Setting this fragment as listener routes the chosen option back to onPrimaryAction,
    // onSecondaryAction, onStoreSelected, onChannelSelected and onDismissed.
    private fun showAuthorizedTvi(result: TviServiceAccess.Authorized, channelEpgIds: List<String>, imageUrl: String?)
    {
        // Account is ok, go to selection of TVI options
        activeDialog = SelectMetaOptionDialogFragment.newInstance(result, channelEpgIds, imageUrl)
        (activeDialog as SelectMetaOptionDialogFragment).listener = this

        activeDialog?.show(childFragmentManager, BaseRecordFragment::class.java.simpleName)
    }

    // After a line is picked, the view model stores it. An Authorized value is rebuilt from the
    // chosen line and the full line list, and the option dialog replaces this one in activeDialog.
    private fun showTviLineSelection(result: TviServiceAccess.ShowSelectTviLineDialog, channelEpgIds: List<String>, imageUrl: String?)
    {
        // Many line to select, show selection
        activeDialog = SelectLineDialogFragment.newInstance(result.accountData, result.accountLines)

        (activeDialog as SelectLineDialogFragment).listener = (object : SelectLineListener {
            override fun onSelected(accountData: AccountData, accountLine: AccountLine)
            {
                recordViewModel.selectAccountLine(requireContext(), accountLine)

                // Line selected, go to selection of TVI options
                val data = TviServiceAccess.Authorized(accountData, accountLine, result.accountLines)

                showAuthorizedTvi(data, channelEpgIds, imageUrl)
            }
        })

        activeDialog?.show(childFragmentManager, BaseRecordFragment::class.java.simpleName)
    }

    // No-op hook, called only for TVI accounts after a successful option action.
    open fun onTviSubscribedFallback()
    {
        // Override to act when an user is subscribed back to program
        // Nothing by default
    }

    // Default action for WATCH, overridable; does nothing when no host is attached.
    open fun onWatchRecord(record: Record)
    {
        host?.onRecordSelected(record)
    }

    // The notification title is the option name; success picks the success text and SUCCESS icon,
    // and failure picks the failure text and ERROR icon.
    private fun showTviSubscribeResult(name: String, success: Boolean)
    {
        NotificationBuilder().withTitle(name)
            .also {
                if (success)
                {
                    it.withDescription(getString(StringResources.tvi_subscribe_option_success)).withLeftIcon(NotificationIconRes.SUCCESS, Drawables.ic_tvi_option)
                }
                else
                {
                    it.withDescription(getString(StringResources.tvi_subscribe_option_failure)).withLeftIcon(NotificationIconRes.ERROR, Drawables.ic_tvi_option)
                }
            }.apply {
                notificationViewModel.addNotification(this)
            }
    }

    private fun showRecordMessageDialog(errorMessageTitle: String, message: String, imageUrl: String?)
    {
        // Reset first so the null check below does not see a dialog left from an earlier call.
        messageDialog = null

        if (imageUrl != null)
        {
            messageDialog = ConfirmDialog.createWithIcon(requireContext(), imageUrl, message)
        }

        // Falls back to a titled text dialog when there is no image or createWithIcon returns
        // null.
        if (messageDialog == null)
        {
            messageDialog = ConfirmDialog.createMessage(requireContext(), errorMessageTitle, message)
        }

        messageDialog?.show()
    }

    // True while the message dialog is showing or the last DialogFragment launched here is
    // visible.
    protected fun isDialogShowing(): Boolean
    {
        return (messageDialog?.isShowing == true) || (activeDialog?.isVisible == true)
    }
}
