/*
 * A pager page with eight directional-pad buttons and a status icon. It binds these views in
 * onViewCreated and makes itself the listener of every pad button, so presses reach the command
 * path of the fragment it extends. The enable and disable methods toggle all the views together
 * and swap the icon drawable, and updateForStbType decides whether the first button is shown.
 */
package com.welvelia.android.gen8.core.app.remote

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import app.glide.Drawables
import app.glide.Ids
import app.glide.LayoutResources
import remotecontrol.StbType
import org.slf4j.LoggerFactory

class RemoteDirectionalPadFragment:AbstractRemoteFragment() {
    private var padButton1: RemoteButton? = null
    private var padButton2: RemoteButton? = null
    private var padButton3: RemoteButton? = null
    private var padButton4: RemoteButton? = null
    private var padButton5: RemoteButton? = null
    private var padButton6: RemoteButton? = null
    private var padButton7: RemoteButton? = null
    private var padButton8: RemoteButton? = null
    private var iconView: ImageView? = null

    /**
     * Only STB7 and LABOX show padButton1. For any other type it is INVISIBLE rather than GONE, so
     * it keeps its space in the layout.
     */
    override fun updateForStbType(stbType: StbType) {
        padButton1?.run {
            visibility =
                    when(stbType) {
                        StbType.STB7, StbType.LABOX -> View.VISIBLE
                        else -> View.INVISIBLE
                    }
        }
    }

    /**
     * This needs the fragment to be attached, because requireContext throws otherwise; views that
     * are not bound yet are skipped by the null-safe calls.
     */
    override fun enableButtons() {
        padButton1?.isEnabled = true
        padButton2?.isEnabled = true
        iconView?.isEnabled = true
        padButton3?.isEnabled = true
        padButton4?.isEnabled = true
        padButton5?.isEnabled = true
        padButton6?.isEnabled = true
        padButton7?.isEnabled = true
        padButton8?.isEnabled = true
        // The icon shows the enabled state with a drawable swap as well as its enabled flag.
        iconView?.setImageDrawable(AppCompatResources.getDrawable(requireContext(), Drawables.pad_icon_enabled))
    }

    override fun disableButtons() {
        padButton1?.isEnabled = false
        padButton2?.isEnabled = false
        iconView?.isEnabled = false
        padButton3?.isEnabled = false
        padButton4?.isEnabled = false
        padButton5?.isEnabled = false
        padButton6?.isEnabled = false
        padButton7?.isEnabled = false
        padButton8?.isEnabled = false
        // This mirrors enableButtons, with the disabled icon drawable.
        iconView?.setImageDrawable(AppCompatResources.getDrawable(requireContext(), Drawables.pad_icon_disabled))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutResources.fragment_remote_directional_pad, container, false)
    }

    /**
     * The views exist only from here on, so enable or disable calls made earlier change nothing
     * except the attempt to set the icon.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        padButton1 = view.findViewById(Ids.pad_button_1)
        padButton2 = view.findViewById(Ids.pad_button_2)
        padButton3 = view.findViewById(Ids.pad_button_3)
        padButton4 = view.findViewById(Ids.pad_button_4)
        padButton5 = view.findViewById(Ids.pad_button_5)
        padButton6 = view.findViewById(Ids.pad_button_6)
        padButton7 = view.findViewById(Ids.pad_button_7)
        padButton8 = view.findViewById(Ids.pad_button_8)
        iconView = view.findViewById(Ids.pad_icon)

        padButton1?.remoteButtonListener = this
        padButton2?.remoteButtonListener = this
        padButton3?.remoteButtonListener = this
        padButton4?.remoteButtonListener = this
        padButton5?.remoteButtonListener = this
        padButton6?.remoteButtonListener = this
        padButton7?.remoteButtonListener = this
        padButton8?.remoteButtonListener = this

    }

    companion object{

        private val LOG = LoggerFactory.getLogger(RemoteDirectionalPadFragment::class.java)


    }

}
