/*
 * Bridges Firebase Cloud Messaging callbacks into the alert dispatcher held by AlertingManager:
 * incoming messages are converted by the dispatcher's push service and handed on, and new tokens
 * are reported under the FIREBASE provider. Exceptions from either callback are caught and
 * dropped, so they do not leave the service.
 */
package com.dalrera.android.services.alerting.ip

import app.alerting2.AlertingManager
import app.push.PushProvider
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.slf4j.LoggerFactory

class FirebasePushListenerService : FirebaseMessagingService() {

    companion object {
        private val log = LoggerFactory.getLogger(FirebasePushListenerService::class.java)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        try {
            AlertingManager.let {
                val remoteMessage = it.requireInstance().alertDispatcher.pushService.toRemoteMessage(message)
                // When the push service's conversion returns null, the message is ignored and
                // nothing is dispatched.
                remoteMessage?.let { actualRemoteMessage ->
                    it.requireInstance().alertDispatcher.handleRemoteMessage(actualRemoteMessage)
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onNewToken(token: String) {
        try {
            AlertingManager.requireInstance().alertDispatcher.onTokenReceived(PushProvider.FIREBASE, token)
        } catch (e: Exception) {
        }
    }
}
