/*
 * Defines an image view that acts as a remote-control key. On a click, it turns its tag into a
 * command code and hands the command to a single listener that its owner assigns.
 */
package com.welvelia.android.gen8.core.app.remote

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.remote.RemoteControlCommand.Command

class RemoteButton @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    AppCompatImageView(context, attrs) {

    private var listener: RemoteButtonListener? = null

    var remoteButtonListener: RemoteButtonListener?
        get() = listener
        set(value) {
            listener = value
        }

    init {
        this.setOnClickListener{
            dispatchRemoteCommand(this,it)
        }
    }

    private companion object{
        private fun dispatchRemoteCommand(remoteButton: RemoteButton,view: View){
            // The tag is read as text on each click. If no command matches it, or no listener is
            // set, the click does nothing.
            val command = Command.fromCode(remoteButton.tag.toString())
            if(command != null){
                remoteButton.listener?.onRemoteCommand(command)
            }
        }
    }


    interface RemoteButtonListener {

        fun onRemoteCommand(remoteCommand: Command)
    }


}
