/*
 * Base activity that keeps a current list of discovered remote controls and lets the toolbar's
 * remote item open one, while a subclass-supplied fragment shows incoming notifications. Both view
 * models' LiveData are observed only between onResume and onPause, so list changes and
 * notifications are ignored while paused. The remote list observer is built in onCreate, which
 * must run before onResume uses it. Each list update reports vanished remotes to DiscoveryLog, and
 * the stored list then decides whether the remote item launches directly or shows a picker.
 */
package com.welvelia.android.gen8.core

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.widget.PopupMenu
import androidx.activity.viewModels
import androidx.annotation.CallSuper
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.welvelia.android.gen8.core.app.notification.NotificationFragment
import com.welvelia.android.gen8.core.app.notification.NotificationViewModel
import com.welvelia.android.gen8.core.app.remote.RemoteActivity
import com.welvelia.android.gen8.core.app.remote.RemoteViewModel
import discovery.DiscoveryLog
import notification.NotificationBuilder
import model.RemoteControlModel
import app.glide.Ids
import resources.Menus

abstract class BaseRemoteActivity : Gen8BaseActivity() {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(BaseRemoteActivity::class.java)
    }

    protected val remoteViewModel by viewModels<RemoteViewModel>(factoryProducer = RemoteViewModel.Companion::factory)
    protected abstract val notificationFragment: NotificationFragment

    /**
     * Last list received from the view model; it starts empty, so before the first update the
     * remote item launches with no name.
     */
    private var remoteControls: List<RemoteControlModel> = emptyList()
    private lateinit var remoteControlListObserver: Observer<List<RemoteControlModel>>

    private val notificationViewModel by viewModels<NotificationViewModel>(factoryProducer = NotificationViewModel.Companion::factory)
    /**
     * Null emissions are ignored, so the fragment keeps whatever notification it last showed.
     */
    private val notificationObserver = Observer<NotificationBuilder?> {
        if (it != null) {
            notificationFragment.setNotification(it)
        }
    }

    /**
     * Defaults to null; subclasses return their toolbar to enable the picker popup and icon
     * tinting.
     */
    protected open val toolbar: Toolbar?
        get() = null

    private fun updateRemoteList(remotes: List<RemoteControlModel>) {
        val newRemotes = ArrayList<RemoteControlModel>()
        newRemotes.addAll(remotes)

        // Membership uses equals on RemoteControlModel; for example, old [A, B] and new [B, C]
        // reports A as lost, while C's arrival is not logged.
        remoteControls.forEach { remoteControl ->
            if (!newRemotes.contains(remoteControl)) {
                DiscoveryLog.onRemoteControlLost(remoteControl.id)
            }
        }

        remoteControls = newRemotes
    }

    private fun openRemoteControl() {
        // For example, two remotes show the picker, one launches straight to that remote by name,
        // and none launches with no name.
        when (remoteControls.size) {
            0 -> {
                RemoteActivity.launch(this)
            }
            1 -> {
                RemoteActivity.launch(this, remoteControls[0].name)
            }
            else -> {
                showRemoteMenu()
            }
        }
    }

    private fun showRemoteMenu() {
        toolbar?.let {
            PopupMenu(this, it, Gravity.END).apply {
                menuInflater.inflate(Menus.remotePicker, menu)

                // Items carry only the name, so the click handler recovers the remote from the
                // item title, and two remotes with the same name cannot be told apart.
                remoteControls.forEach { remoteControl ->
                    menu.add(remoteControl.name)
                }

                setOnMenuItemClickListener { menuItem ->
                    onRemoteMenuItemClicked(this, this@BaseRemoteActivity, menuItem)
                }
                show()
            }
        } ?: run {
            // Without a toolbar there is no anchor for the popup, so it falls back to launching
            // with no name.
            RemoteActivity.launch(this)
        }
    }

    private fun onRemoteMenuItemClicked(popupMenu: PopupMenu, context: Context, menuItem: MenuItem): Boolean {
        popupMenu.dismiss()
        RemoteActivity.launch(this, menuItem.title.toString())
        return true
    }

    @CallSuper
    protected open fun applyToolbarTint(tintColor: Int) {
        toolbar?.let { toolbar ->
            toolbar.navigationIcon?.mutate()?.setTint(tintColor)
            toolbar.menu.findItem(Ids.search)?.icon?.mutate()?.setTint(tintColor)
            toolbar.menu.findItem(Ids.cast)?.icon?.mutate()?.setTint(tintColor)
            toolbar.menu.findItem(Ids.profile)?.icon?.mutate()?.setTint(tintColor)
            toolbar.menu.findItem(Ids.settings)?.icon?.mutate()?.setTint(tintColor)
            toolbar.menu.findItem(Ids.remote)?.icon?.mutate()?.setTint(tintColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        remoteControlListObserver = Observer { updateRemoteList(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            Ids.remote -> {
                openRemoteControl()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        dismissDialog()

        // Removed here and re-added in onResume, so registration stays paired with the resumed
        // state.
        remoteViewModel.remoteControlModelsLiveData.removeObserver(remoteControlListObserver)

        if (notificationFragment.isShown()) {
            notificationFragment.hide()
        }
        notificationViewModel.getNotifications().removeObserver(notificationObserver)
    }

    override fun onResume() {
        super.onResume()

        remoteViewModel.remoteControlModelsLiveData.observe(this, remoteControlListObserver)
        notificationViewModel.getNotifications().observe(this, notificationObserver)
    }
}
