/*
 * Adapts Firebase Cloud Messaging to the XmsPushDataService contract. Incoming Firebase messages
 * are wrapped in the shared RemoteMessage type. Token requests are answered asynchronously through
 * the caller's listener, tagged with the Firebase provider.
 */
package com.dalrera.android.services.platform.impl.gmsImpl

import android.os.Parcelable
import app.push.PushProvider
import com.dalrera.android.services.platform.interfaces.XmsPushDataService
import com.google.firebase.messaging.FirebaseMessaging
import org.slf4j.LoggerFactory

class GmsPushDataServiceImpl : XmsPushDataService {

    override fun toRemoteMessage(parcelable: Parcelable): XmsPushDataService.RemoteMessage? {
        // Any Parcelable that is not a Firebase message yields null rather than an exception.
        return if (parcelable is com.google.firebase.messaging.RemoteMessage) {
            GmsRemoteMessage(parcelable)
        } else null
    }

    @Suppress("UNCHECKED_CAST")
    override fun fetchToken(successListener: XmsPushDataService.SuccessListener) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            run {
                // A failed token task calls nothing, so the listener hears only of successes.
                if (task.isSuccessful) {
                    successListener.onToken(PushProvider.FIREBASE, task.result as String)
                }
            }
        }
    }
    companion object {
        private val LOG = LoggerFactory.getLogger(GmsPushDataServiceImpl::class.java)
    }


    /**
     * Passes the Firebase data map, collapse key, sender and message id straight to the base
     * constructor.
     */
    class GmsRemoteMessage(mRemoteMessage: com.google.firebase.messaging.RemoteMessage) :
        XmsPushDataService.RemoteMessage(
            mRemoteMessage.data, mRemoteMessage.collapseKey,
            mRemoteMessage.from, mRemoteMessage.messageId
        )
}
