/*
 * Numeric key pad of the remote. It inflates its layout, looks up ten digit buttons and five
 * special buttons, and registers itself as each button's listener, so presses go through the base
 * class to the shared view model. The base class then calls enableButtons, disableButtons and
 * updateForStbType as the selected remote model changes. Each of these touches only the buttons
 * that were found in the layout.
 */
package com.welvelia.android.gen8.core.app.remote

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.slf4j.LoggerFactory
import remotecontrol.StbType
import app.glide.Ids
import app.glide.LayoutResources

class RemoteNumericPadFragment : AbstractRemoteFragment() {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(RemoteNumericPadFragment::class.java)
    }

    /**
     * Null until onViewCreated looks them up, and stays null if the layout has no view with that
     * id. Every use goes through ?.let, so a missing button is silently skipped.
     */
    private var digitKey1: RemoteButton? = null
    private var digitKey2: RemoteButton? = null
    private var digitKey3: RemoteButton? = null
    private var digitKey4: RemoteButton? = null
    private var digitKey5: RemoteButton? = null
    private var digitKey6: RemoteButton? = null
    private var digitKey7: RemoteButton? = null
    private var digitKey8: RemoteButton? = null
    private var digitKey9: RemoteButton? = null
    private var digitKey0: RemoteButton? = null
    private var specialKey1: RemoteButton? = null
    private var specialKey2: RemoteButton? = null
    private var specialKey3: RemoteButton? = null
    private var specialKey4: RemoteButton? = null
    private var specialKey5: RemoteButton? = null

    /**
     * Enables all fifteen buttons; the base class calls this when the model reports isActive.
     */
    override fun enableButtons() {
        digitKey0?.let { it.isEnabled = true }
        digitKey1?.let { it.isEnabled = true }
        digitKey2?.let { it.isEnabled = true }
        digitKey3?.let { it.isEnabled = true }
        digitKey4?.let { it.isEnabled = true }
        digitKey5?.let { it.isEnabled = true }
        digitKey6?.let { it.isEnabled = true }
        digitKey7?.let { it.isEnabled = true }
        digitKey8?.let { it.isEnabled = true }
        digitKey9?.let { it.isEnabled = true }
        specialKey1?.let { it.isEnabled = true }
        specialKey2?.let { it.isEnabled = true }
        specialKey3?.let { it.isEnabled = true }
        specialKey4?.let { it.isEnabled = true }
        specialKey5?.let { it.isEnabled = true }
    }

    /**
     * Mirror of enableButtons over the same fifteen buttons. It is used for inactive models and is
     * also called by the base class right after the view is created.
     */
    override fun disableButtons() {
        digitKey0?.let { it.isEnabled = false }
        digitKey1?.let { it.isEnabled = false }
        digitKey2?.let { it.isEnabled = false }
        digitKey3?.let { it.isEnabled = false }
        digitKey4?.let { it.isEnabled = false }
        digitKey5?.let { it.isEnabled = false }
        digitKey6?.let { it.isEnabled = false }
        digitKey7?.let { it.isEnabled = false }
        digitKey8?.let { it.isEnabled = false }
        digitKey9?.let { it.isEnabled = false }
        specialKey1?.let { it.isEnabled = false }
        specialKey2?.let { it.isEnabled = false }
        specialKey3?.let { it.isEnabled = false }
        specialKey4?.let { it.isEnabled = false }
        specialKey5?.let { it.isEnabled = false }
    }

    /**
     * Only the first two special keys depend on the box type; the digits and specialKey3 to
     * specialKey5 keep whatever visibility they have. INVISIBLE rather than GONE keeps their
     * space, so neighbouring keys do not shift. For example, EVO hides specialKey1 and shows
     * specialKey2, STB8 hides both, and any other type shows both.
     */
    override fun updateForStbType(stbType: StbType) {
        specialKey1?.let {
            when (stbType) {
                StbType.STB8, StbType.EVO -> it.visibility = View.INVISIBLE
                else -> it.visibility = View.VISIBLE
            }
        }
        specialKey2?.let {
            when (stbType) {
                StbType.STB8 -> it.visibility = View.INVISIBLE
                else -> it.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutResources.remoteNumericPad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The RemoteButton type is inferred from the field, so an id pointing at a different view
        // class would fail here with a ClassCastException.
        digitKey1 = view.findViewById(Ids.digitKey1)
        digitKey2 = view.findViewById(Ids.digitKey2)
        digitKey3 = view.findViewById(Ids.digitKey3)
        digitKey4 = view.findViewById(Ids.digitKey4)
        digitKey5 = view.findViewById(Ids.digitKey5)
        digitKey6 = view.findViewById(Ids.digitKey6)
        digitKey7 = view.findViewById(Ids.digitKey7)
        digitKey8 = view.findViewById(Ids.digitKey8)
        digitKey9 = view.findViewById(Ids.digitKey9)
        digitKey0 = view.findViewById(Ids.digitKey0)
        specialKey1 = view.findViewById(Ids.specialKey1)
        specialKey2 = view.findViewById(Ids.specialKey2)
        specialKey3 = view.findViewById(Ids.specialKey3)
        specialKey4 = view.findViewById(Ids.specialKey4)
        specialKey5 = view.findViewById(Ids.specialKey5)

        // Registering this fragment routes each press to onRemoteCommand in the base class, which
        // forwards the command to the view model.
        digitKey1?.let { it.remoteButtonListener = this }
        digitKey2?.let { it.remoteButtonListener = this }
        digitKey3?.let { it.remoteButtonListener = this }
        digitKey4?.let { it.remoteButtonListener = this }
        digitKey5?.let { it.remoteButtonListener = this }
        digitKey6?.let { it.remoteButtonListener = this }
        digitKey7?.let { it.remoteButtonListener = this }
        digitKey8?.let { it.remoteButtonListener = this }
        digitKey9?.let { it.remoteButtonListener = this }
        digitKey0?.let { it.remoteButtonListener = this }
        specialKey1?.let { it.remoteButtonListener = this }
        specialKey2?.let { it.remoteButtonListener = this }
        specialKey3?.let { it.remoteButtonListener = this }
        specialKey4?.let { it.remoteButtonListener = this }
        specialKey5?.let { it.remoteButtonListener = this }
    }
}
