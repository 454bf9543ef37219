/*
 * Runs the remote-control screen. It lists the available remotes in a spinner and shows the
 * current remote's connection state through dialogs and through whether the buttons are enabled.
 * Button presses go to the view model as commands. Two LiveData streams drive it: the remote list,
 * observed only between onResume and onPause, and the current remote model, observed from onCreate
 * until onDestroy. Choosing a spinner entry saves that model through the view model, and updates
 * to the current remote arrive through remoteObserver, which sets selectedRemote, the dialogs and
 * the button state. On screens that are not small, a two-page pager holds the directional and
 * numeric pads.
 */
package com.welvelia.android.gen8.core.app.remote

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.activityhelper.AnalyticsTracker
import app.dialog.ConfirmDialog
import app.dialog.MessageDialog
import ui.ColorUtil.isSmallScreen
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.extension.setJustified
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.StringResources
import app.remote.RemoteControlCommand.Command
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.welvelia.android.gen8.core.BaseRemoteActivity
import com.welvelia.android.gen8.core.app.notification.NotificationFragment
import model.RemoteControlModel
import discovery.DiscoveryLog
import org.slf4j.LoggerFactory

/**
 * The activity is both the spinner's selection listener and the listener of every RemoteButton it
 * binds, so all of these buttons send their commands through onRemoteCommand.
 */
class RemoteActivity : BaseRemoteActivity(), AdapterView.OnItemSelectedListener, RemoteButton.RemoteButtonListener {

    private var buttonFirst: RemoteButton? = null
    private var buttonSecond: RemoteButton? = null
    private var buttonThird: RemoteButton? = null
    private var buttonFourth: RemoteButton? = null
    private var buttonFifth: RemoteButton? = null
    private var contentLayout: ConstraintLayout? = null
    private var emptyLayout: ConstraintLayout? = null
    private var remoteSpinner: Spinner? = null


    /**
     * Stays false until the first remote model arrives; together with remoteId it decides when the
     * view analytics event is sent.
     */
    private var titleShown = false
    private var selectedRemote: RemoteControlModel? = null
    /**
     * Starts as the id from the launch intent, which is used to preselect a spinner entry, and is
     * then replaced by the id of each remote model received.
     */
    private var remoteId: String? = null
    private var connectingDialog: MessageDialog? = null
    private var errorDialog: ConfirmDialog? = null
    /**
     * The last list received; spinner positions index straight into it, and the next list is
     * compared with it to find remotes that were removed.
     */
    private var remotes = listOf<RemoteControlModel>()

    private val remotesObserver = Observer<List<RemoteControlModel>> {
        onRemotesChanged(this, it)
    }

    private val remoteObserver = Observer<RemoteControlModel> {
        onRemoteChanged(this, it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_remote)

        buttonFirst = findViewById(Ids.remote_button_first)
        buttonSecond = findViewById(Ids.remote_button_second)
        buttonThird = findViewById(Ids.remote_button_third)
        buttonFourth = findViewById(Ids.remote_button_fourth)
        buttonFifth = findViewById(Ids.remote_button_fifth)
        contentLayout = findViewById(Ids.remote_content_layout)
        emptyLayout = findViewById(Ids.remote_empty_layout)
        remoteSpinner = findViewById(Ids.remote_spinner)

        val remoteDescription = findViewById<TextView>(Ids.non_available_help_text)
        remoteDescription.setJustified()

        remoteId = intent.getStringExtra("BUNDLE_REMOTE_ID")

        // The pager and tabs are set up only when the screen is not small; on small screens those
        // views are left as they are.
        if (!isSmallScreen(this)) {
            val viewPager = findViewById<ViewPager2>(Ids.remote_view_pager)
            if (viewPager != null) {
                viewPager.adapter = FragmentAdapter(this)
            }
            val tabLayout = findViewById<TabLayout>(Ids.remote_tab_layout)
            if (tabLayout != null) {
                TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                    configureTab(tab, position)
                }.attach()
            }
        }

        // The screen starts in the empty state until the first remote list arrives.
        showEmptyState()

        // EVENTS LISTENERS
        findViewById<ImageView>(Ids.remote_close).setOnClickListener {
            onCloseClicked(this, it)
        }
        findViewById<RemoteButton>(Ids.remote_extra_button).remoteButtonListener = this

        buttonFirst?.remoteButtonListener = this
        buttonThird?.remoteButtonListener = this
        buttonSecond?.remoteButtonListener = this
        buttonFifth?.remoteButtonListener = this
        buttonFourth?.remoteButtonListener = this

        // OBSERVE REAL-TIME REMOTE MODEL CHANGES (STB STATE)
        remoteViewModel.remoteControlModelLiveData.observe(this, remoteObserver)

        // MISC INITS
        disableRemoteButtons()
    }

    override fun onRemoteCommand(remoteCommand: Command) {
        remoteViewModel.sendRemoteCommand(remoteCommand)
    }

    /**
     * Dialogs that are still showing are dismissed here so that they are not left attached to a
     * finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        remoteViewModel.remoteControlModelLiveData.removeObserver(remoteObserver)

        connectingDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
        errorDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    companion object Launcher {

        private val LOG = LoggerFactory.getLogger(RemoteActivity::class.java)

        private fun onCloseClicked(activity: Activity, view: View?) {
            activity.finish()
        }

        private fun onConnectingCancelled(activity: Activity, dialog: DialogInterface?) {
            activity.finish()
        }

        /**
         * Rebuilds the spinner from a new list. It prunes DiscoveryLog of remotes that
         * disappeared, switches between the empty and spinner layouts, and selects the entry whose
         * id uniquely matches remoteId.
         */
        private fun onRemotesChanged(activity: RemoteActivity, remotes: List<RemoteControlModel>) {
            val remotesCopy: MutableList<RemoteControlModel> = ArrayList()
            remotesCopy.addAll(remotes)
            // Each remote in the old list that the new list lacks has its key removed from
            // DiscoveryLog; contains relies on RemoteControlModel equality.
            for (remote in activity.remotes) {
                if (!remotesCopy.contains(remote)) {
                    DiscoveryLog.remove(remote.key)
                }
            }
            if (remotes.isEmpty()) {
                activity.showEmptyState()
            } else {
                activity.showRemoteSpinner()
            }
            activity.remotes = remotes
            // The listener is set again on every update, and the spinner must not be null for it
            // to take effect.
            activity.remoteSpinner?.onItemSelectedListener = activity
            val remoteNames: MutableList<String> = ArrayList(remotes.size)
            for (remote in remotes) {
                remoteNames.add(remote.id)
            }
            val remoteAdapter: ArrayAdapter<String> = ArrayAdapter(activity, android.R.layout.simple_spinner_item, remoteNames)
            remoteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // only a single matching remote is preselected
            var selectedRemote: RemoteControlModel? = null
            // A match must be unique. With ids [A, B, A] and remoteId A, the second A resets
            // selectedRemote to null and the loop stops, so index stays 0. With remoteId B, the
            // index is 1.
            for (remote in remotes) {
                if (remote.id == activity.remoteId) {
                    if (selectedRemote != null) {
                        selectedRemote = null
                        break
                    }
                    selectedRemote = remote
                }
            }
            activity.remoteSpinner?.adapter = remoteAdapter
            var index = 0
            if (selectedRemote != null) {
                index = remotes.indexOf(selectedRemote)
            }
            // With no unique match the first entry is selected; a change of selection calls
            // onItemSelected, which saves that remote if it differs from selectedRemote.
            activity.remoteSpinner?.setSelection(index)
        }

        private fun onRemoteChanged(activity: RemoteActivity, remoteControlModel: RemoteControlModel) {
            activity.selectedRemote = remoteControlModel
            // The analytics event fires for the first model received and again each time the
            // remote id changes. For example, models A, A, B send two events.
            if ((!activity.titleShown) || (activity.remoteId != remoteControlModel.id)) {
                activity.remoteId = remoteControlModel.id
                activity.titleShown = true
                // ANALYTICS:PAGE
                AnalyticsTracker.trackKeyEvent(activity.getString(StringResources.gen8_event_view_remote), remoteControlModel.key)
            }
            // CONNECTING and any unlisted state show the connecting dialog, CONNECTED clears both
            // dialogs, and ERROR swaps the connecting dialog for the error dialog.
            when (remoteControlModel.connectionState) {
                RemoteControlModel.ConnectionState.CONNECTING -> {
                    activity.showConnectingDialog()
                    activity.hideErrorDialog()
                }
                RemoteControlModel.ConnectionState.CONNECTED -> {
                    activity.dismissConnectingDialog()
                    activity.hideErrorDialog()
                }
                RemoteControlModel.ConnectionState.ERROR -> {
                    activity.dismissConnectingDialog()
                    activity.showErrorDialog()
                }
                else -> {
                    activity.showConnectingDialog()
                    activity.dismissErrorDialog()
                }
            }
            // Buttons follow isReady and not the connection state, so a connected remote that is
            // not ready still leaves them disabled.
            if (remoteControlModel.isReady) {
                activity.enableRemoteButtons()
            } else {
                activity.disableRemoteButtons()
            }
        }

        private fun configureTab(tab: TabLayout.Tab, position: Int) {
            // tabs keep their default appearance
        }

        /**
         * A null remoteId is still put as an extra, so getStringExtra returns null in onCreate.
         */
        fun launch(activity: Activity, remoteId: String? = null) {
            val intent = Intent(activity, RemoteActivity::class.java)
            intent.putExtra("BUNDLE_REMOTE_ID", remoteId)
            activity.startActivity(intent)
        }
    }

    private fun hideErrorDialog() {
        dismissErrorDialog()
    }

    private fun dismissErrorDialog() {
        errorDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    private fun dismissConnectingDialog() {
        connectingDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    private fun enableRemoteButtons() {
        buttonFirst?.isEnabled = true
        buttonThird?.isEnabled = true
        buttonSecond?.isEnabled = true
        buttonFifth?.isEnabled = true
        buttonFourth?.isEnabled = true
    }

    private fun disableRemoteButtons() {
        buttonFirst?.isEnabled = false
        buttonThird?.isEnabled = false
        buttonSecond?.isEnabled = false
        buttonFifth?.isEnabled = false
        buttonFourth?.isEnabled = false
    }

    /**
     * The opposite of showEmptyState: it hides contentLayout and shows both emptyLayout and the
     * spinner.
     */
    private fun showRemoteSpinner() {
        contentLayout?.makeGone()
        emptyLayout?.makeVisible()
        remoteSpinner?.makeVisible()
    }

    /**
     * Any error dialog already showing is dismissed first, so at most one error dialog tracked in
     * errorDialog is on screen.
     */
    private fun showErrorDialog() {
        hideErrorDialog()
        errorDialog = ConfirmDialog.FACTORY.createMessage(
            this,
            getString(StringResources.remote_title_error),
            getString(StringResources.remote_default_message_error)
        )
        if (errorDialog != null) {
            errorDialog!!.setCanceledOnTouchOutside(false)
        }
        if (errorDialog != null) {
            errorDialog!!.show()
        }
    }

    private fun showEmptyState() {
        contentLayout?.makeVisible()
        emptyLayout?.makeGone()
        remoteSpinner?.makeInvisible()
    }

    /**
     * The connecting dialog is created once and reused; cancelling it finishes the activity.
     */
    private fun showConnectingDialog() {
        if (connectingDialog == null) {
            connectingDialog = MessageDialog.create(this, getString(StringResources.remote_connecting_message))
            connectingDialog?.setOnCancelListener {
                onConnectingCancelled(this, it)
            }
        }
        val dialog = connectingDialog
        // The isShowing check keeps repeated CONNECTING updates from showing the same dialog
        // again.
        if (dialog != null && !dialog.isShowing) {
            dialog.show()
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Positions outside the current list are ignored.
        if (position in remotes.indices) {
            val remoteControlModel = remotes[position]
            // Choosing the remote that is already current saves nothing, so a spinner refresh that
            // selects it again does not repeat the save.
            if (remoteControlModel != selectedRemote) {
                remoteViewModel.saveRemoteControlModel(remoteControlModel)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The list observer is removed on every pause and added back in onResume, so list updates
        // are ignored while the activity is paused.
        remoteViewModel.remoteControlModelsLiveData.removeObserver(remotesObserver)
    }

    override fun onResume() {
        super.onResume()
        // On resume, the current remote is saved again before the list observer is added back.
        selectedRemote?.let {
            remoteViewModel.saveRemoteControlModel(it)
        }
        remoteViewModel.remoteControlModelsLiveData.observe(this, remotesObserver)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // nothing to do
    }

    /**
     * Two pages: position 1 is the numeric pad and every other position is the directional pad.
     */
    private inner class FragmentAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int {
            return 2
        }

        override fun createFragment(position: Int): Fragment {
            return if (position == 1) RemoteNumericPadFragment() else RemoteDirectionalPadFragment()
        }
    }

    /**
     * This requires a NotificationFragment with this id in the layout; if none is found, the
     * non-null cast throws.
     */
    override val notificationFragment: NotificationFragment get() {
        return supportFragmentManager.findFragmentById(Ids.notification_fragment) as NotificationFragment
    }
}
