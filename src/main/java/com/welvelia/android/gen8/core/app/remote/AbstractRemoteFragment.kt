/*
 * Base fragment for remote-control key pads. Subclasses supply the buttons, and this class wires
 * them to a view model scoped to the hosting activity, so sibling fragments share one instance.
 * Button presses arrive through onRemoteCommand and are forwarded as commands. Model updates flow
 * back from the view model's LiveData into onRemoteControlModelChanged, which drives the subclass
 * hooks.
 */
package com.welvelia.android.gen8.core.app.remote

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.remote.RemoteControlCommand
import org.slf4j.LoggerFactory
import model.RemoteControlModel
import remotecontrol.StbType

abstract class AbstractRemoteFragment : Fragment(), RemoteButton.RemoteButtonListener {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(AbstractRemoteFragment::class.java)
    }

    // ##############################################################################
    // Internal model/viewmodel (shared with the hosting activity)
    private val viewModel: RemoteViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { RemoteViewModel.factory }
    )

    private lateinit var currentRemoteControlModelObserver: Observer<RemoteControlModel>


    // ##############################################################################
    // Abstract methods 

    abstract fun enableButtons();

    abstract fun disableButtons();

    abstract fun updateForStbType(stbType: StbType);

    // ##############################################################################
    // Model events management 
    // ##############################################################################

    override fun onRemoteCommand(remoteCommand: RemoteControlCommand.Command) {
        viewModel.sendRemoteCommand(remoteCommand)
    }

    /**
     * Every update calls both hooks. The enable state follows isActive, then the layout is
     * adjusted for the box type, so an inactive model still applies its type.
     */
    private fun onRemoteControlModelChanged(remoteControlModel: RemoteControlModel) {
        if (remoteControlModel.isActive) {
            enableButtons()
        } else {
            disableButtons()
        }
        updateForStbType(remoteControlModel.stbType)
    }

    // ###############################################################################
    // Fragment framework events 
    // ###############################################################################

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        currentRemoteControlModelObserver = Observer { remoteControlModel -> onRemoteControlModelChanged(remoteControlModel) }
        val remoteControlFlow = viewModel.remoteControlModelLiveData
        // Bound to viewLifecycleOwner, so the observation ends when the view is destroyed.
        // LiveData delivers only once that lifecycle is started, so disableButtons below runs
        // before any model is applied.
        remoteControlFlow.observe(viewLifecycleOwner, currentRemoteControlModelObserver)

        disableButtons()
    }
}
