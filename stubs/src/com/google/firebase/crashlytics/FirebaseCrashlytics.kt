/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), a crash-reporting
 * service: the real SDK needs the Firebase project's values and its sessions library, which this build
 * has not, and it reports to Google's servers. The members the app calls: the user id and the
 * recorded exceptions are kept in memory, and nothing is sent.
 */
package com.google.firebase.crashlytics

import java.util.concurrent.CopyOnWriteArrayList

class FirebaseCrashlytics private constructor() {

    @Volatile var userId: String? = null
        private set

    /** The exceptions recorded, in order. */
    val recorded = CopyOnWriteArrayList<Throwable>()

    fun setUserId(identifier: String) {
        userId = identifier
    }

    fun recordException(throwable: Throwable) {
        recorded.add(throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
