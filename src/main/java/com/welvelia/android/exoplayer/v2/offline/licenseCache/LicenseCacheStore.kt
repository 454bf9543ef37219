/*
 * Keeps license entries in an in-memory map keyed by the media stream URI string, and persists
 * each new entry through the license key DAO on the disk executor. Lookups compare the expiry with
 * the current clock, so an expired entry stays in the map but reads as null. loadLicenseCaches
 * runs on a worker thread, rebuilds the map from the database and deletes expired rows, so entries
 * from earlier runs are found only after it has run.
 */
package com.welvelia.android.exoplayer.v2.offline.licenseCache

import android.content.Context
import android.net.Uri
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import app.executor.TaskExecutors
import licensekeys.LicenseCacheEntry
import licensekeys.LicenseKeyEntity

/**
 * Simple cache to store licenses per media stream URI, backed by a database.
 * Expired licenses are ignored on lookup and removed from the database on load.
 */
internal class LicenseCacheStore(
    val context: Context,
    private val appExecutors: TaskExecutors
) {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(LicenseCacheStore::class.java)
    }

    private val licenseCaches: HashMap<String, LicenseCacheEntry> = HashMap()
    private val database by lazy { LicenseKeySetDatabase.getInstance(context).licenseKeySetDao() }

    @AnyThread
    fun removeLicenseCache(mediaStreamUri: Uri) {
        // Only the map entry is dropped; the database row stays and comes back on the next
        // loadLicenseCaches while it is unexpired.
        licenseCaches.remove(mediaStreamUri.toString())
    }

    @AnyThread
    fun getLicenseCache(mediaStreamUri: Uri): LicenseCacheEntry? {
        val licenseCache = licenseCaches[mediaStreamUri.toString()]
        // An expiry equal to the current time counts as expired, the same boundary
        // loadLicenseCaches uses.
        return if (licenseCache != null && licenseCache.expiry > System.currentTimeMillis()) licenseCache else null
    }

    @AnyThread
    fun putLicenseCache(licenseCache: LicenseCacheEntry) {
        // The map is filled before the write is queued, so lookups see the entry before the disk
        // write finishes.
        licenseCaches[licenseCache.mediaStreamUri.toString()] = licenseCache
        appExecutors.diskExecutor.execute { writeLicenseCache(licenseCache) }
    }

    @WorkerThread
    private fun writeLicenseCache(licenseCache: LicenseCacheEntry) {
        database.insert(LicenseKeyEntity(licenseCache))
    }

    @WorkerThread
    fun loadLicenseCaches() {
        licenseCaches.clear()
        database.getAll().forEach { entry ->
            if (entry.expiry <= System.currentTimeMillis())
                database.delete(entry)
            else
                licenseCaches[entry.key] = entry.licenseCache
        }
    }
}
