/*
 * Supplies the remote-control service with one wrapper, which it builds on the first request from
 * the application's session, variant and device name.
 */
package com.welvelia.android.gen8.core.app.remote

import com.welvelia.android.gen8.core.Gen8Application
import remotecontrol.RemoteControlService2
import remotecontrol.RemoteControlWrapper

class RemoteControlService : RemoteControlService2() {

    private var controller: RemoteControlWrapper? = null

    override fun createRemoteControlWrapper(): RemoteControlWrapper {
        // The wrapper and its session client are created only once, and later calls return the
        // same instance.
        if(controller == null){
            val application = application as Gen8Application
            controller = RemoteControlWrapper(application, application.sessionManager.createClient(false),application.appVariant,application.deviceName)
        }
        return controller!!
    }
}
