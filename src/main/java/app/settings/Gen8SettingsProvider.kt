/*
 * Keeps user settings as boolean flags and a few strings under the "settings" group of the store
 * returned by SingletonProvider.getService, doing disk work on the diskExecutor of TaskExecutors.
 * Screens watch a flag through observeSetting, which hands back one MutableLiveData per id from
 * settingsLiveData and schedules a SettingReader wrapped in SettingReadTask to fill it. setSetting
 * shares that same LiveData: it posts the new value at once, then runs a SettingWriter inside
 * SettingWriteTask, which updates the cached nullable field and saves. The private setters skip a
 * save when their cached field already matches; a null field means no value has been set through
 * this instance yet.
 */
package app.settings

import android.content.Context
import android.util.SparseArray
import androidx.annotation.AnyThread
import androidx.annotation.IdRes
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.executor.TaskExecutors
import app.glide.Ids
import com.dalrera.android.tv.live.model.ChannelThematic
import config.SingletonProvider
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import org.slf4j.LoggerFactory

class Gen8SettingsProvider(private val context: Context, private val appExecutors: TaskExecutors) {
    companion object {
        private val LOG = LoggerFactory.getLogger(Gen8SettingsProvider::class.java)

        /**
         * Each companion save helper writes one key under "settings" with no cache check; callers
         * run them on the disk executor.
         */
        private fun saveShowEpisodeSynopsis(provider: Gen8SettingsProvider, enable: Boolean) {
            SingletonProvider.getService(provider.context).putBoolean("settings", "show_episode_synopsis", enable)
        }

        /**
         * A null thematic, or one whose id is null, removes the key instead of storing a value, so
         * getLastChannelThematic then returns null.
         */
        private fun saveLastChannelThematic(channelThematic: ChannelThematic?, provider: Gen8SettingsProvider) {
            channelThematic?.id?.let {
                SingletonProvider.getService(provider.context).putString("settings", "last_channel_thematic", it)
            } ?: SingletonProvider.getService(provider.context).remove("settings", "last_channel_thematic")
        }

        /**
         * Stores the list as one comma-joined string, e.g. ["B","A"] becomes "B,A";
         * getLastTwoPlayedChannelEpgIds splits on the same comma to rebuild it.
         */
        private fun saveLastTwoPlayedChannelEpgIds(provider: Gen8SettingsProvider, channelEpgIds: List<String>) {
            SingletonProvider.getService(provider.context).putString("settings", "last_two_played_channel_epg_ids", channelEpgIds.joinToString(separator = ","))
        }

        private fun saveConsentRecoEnabled(provider: Gen8SettingsProvider, enable: Boolean) {
            SingletonProvider.getService(provider.context).putBoolean("settings", "consent_reco_enabled", enable)
        }

        private fun saveDownloadDataAllow(provider: Gen8SettingsProvider, enable: Boolean) {
            SingletonProvider.getService(provider.context).putBoolean("settings", "download_data_allow", enable)
        }

        private fun saveDownloadDataMaxQuality(provider: Gen8SettingsProvider, enable: Boolean) {
            SingletonProvider.getService(provider.context).putBoolean("settings", "download_data_max_quality", enable)
        }

        private fun savePlayerModeLevel3(provider: Gen8SettingsProvider, enable: Boolean) {
            SingletonProvider.getService(provider.context).putBoolean("settings", "player_mode_level3", enable)
        }

        private fun savePlayerModePlayready(provider: Gen8SettingsProvider, enable: Boolean) {
            SingletonProvider.getService(provider.context).putBoolean("settings", "player_mode_playready", enable)
        }

        private fun saveRecordInOneClick(provider: Gen8SettingsProvider, enable: Boolean) {
            SingletonProvider.getService(provider.context).putBoolean("settings", "record_in_one_click", enable)
        }
    }

    /**
     * Nullable caches of the stored flags: null means unknown to this instance, so the next setter
     * call always saves, whatever the value.
     */
    private var downloadDataAllow: Boolean? = null

    private var downloadDataMaxQuality: Boolean? = null

    var playerModeLevel3: Boolean? = null

    var playerModePlayready: Boolean? = null

    private var recordInOneClick: Boolean? = null

    /**
     * Keyed by settings id; observeSetting and setSetting both create the entry on first use, so
     * observers and writers of one id share a single LiveData.
     */
    private val settingsLiveData = SparseArray<MutableLiveData<Boolean>>()

    private var showEpisodeSynopsis: Boolean? = null

    @UiThread
    private fun readSettingInto(@IdRes settingsId: Int, data: MutableLiveData<Boolean>) {
        // The read runs on the disk executor; SettingReadTask.done publishes the result into data,
        // or nothing when the read throws, as it does for an id SettingReader does not list.
        this.appExecutors.diskExecutor.execute(Gen8SettingsProvider.SettingReadTask(data, Gen8SettingsProvider.SettingReader(this.context, settingsId)))
    }

    private fun setDownloadDataMaxQuality(enable: Boolean) {
        // The null check makes the first call save even for false; later calls with the same value
        // skip the disk write.
        if (this.downloadDataMaxQuality == null || this.downloadDataMaxQuality != enable) {
            this.downloadDataMaxQuality = enable
            this.appExecutors.diskExecutor.execute { saveDownloadDataMaxQuality(this, enable) }
        }
    }

    @UiThread
    private fun setPlayerModeLevel3(enable: Boolean) {
        if (this.playerModeLevel3 == null || this.playerModeLevel3 != enable) {
            this.playerModeLevel3 = enable
            this.appExecutors.diskExecutor.execute { savePlayerModeLevel3(this, enable) }
        }
    }

    private fun setPlayerModePlayready(enable: Boolean) {
        if (this.playerModePlayready == null || this.playerModePlayready != enable) {
            this.playerModePlayready = enable
            this.appExecutors.diskExecutor.execute { savePlayerModePlayready(this, enable) }
        }
    }

    private fun setRecordInOneClick(enable: Boolean) {
        if (this.recordInOneClick == null || this.recordInOneClick != enable) {
            this.recordInOneClick = enable
            this.appExecutors.diskExecutor.execute { saveRecordInOneClick(this, enable) }
        }
    }

    private fun setShowEpisodeSynopsis(enable: Boolean) {
        if (this.showEpisodeSynopsis == null || this.showEpisodeSynopsis != enable) {
            this.showEpisodeSynopsis = enable
            this.appExecutors.diskExecutor.execute { saveShowEpisodeSynopsis(this, enable) }
        }
    }

    /**
     * Reads synchronously on the calling thread; null when never saved or after
     * setLastChannelThematic(null).
     */
    fun getLastChannelThematic(): String? {
        return SingletonProvider.getService(this.context).getString("settings", "last_channel_thematic", null)
    }

    fun getLastTwoPlayedChannelEpgIds(): List<String> {
        // Absent key gives an empty list; otherwise the parts come back in stored order, newest
        // first as written by addLastPlayedChannel.
        SingletonProvider.getService(this.context).getString("settings", "last_two_played_channel_epg_ids", null)?.run {
            return split(",")
        } ?: return listOf()
    }

    @UiThread
    fun observeSetting(@IdRes settingsId: Int): LiveData<Boolean> {
        // Reuses the LiveData already handed out for this id, so earlier observers also see the
        // fresh read.
        var data = this.settingsLiveData.get(settingsId)
        if (data == null) {
            data = MutableLiveData<Boolean>()
            this.settingsLiveData.put(settingsId, data)
        }
        // Reads again on every call, even for an existing entry; the read posts only if the stored
        // value differs from what the LiveData holds.
        readSettingInto(settingsId, data)
        return data
    }

    @WorkerThread
    fun getPlayerModeLevel3(): Boolean {
        // Reads the store directly, bypassing the playerModeLevel3 cache; false when the key is
        // unset.
        return SingletonProvider.getService(this.context).getBoolean("settings", "player_mode_level3", false)
    }

    @WorkerThread
    fun getPlayerModePlayready(): Boolean {
        return SingletonProvider.getService(this.context).getBoolean("settings", "player_mode_playready", false)
    }

    fun getConsentRecoEnabled(): Boolean {
        // Defaults to true, unlike the other flags, so consent counts as given until
        // setConsentRecoEnabled(false) has been stored.
        return SingletonProvider.getService(this.context).getBoolean("settings", "consent_reco_enabled", true)
    }

    fun resetSettings() {
        // Each reset goes through setSetting, so observers of these ids see false at once while
        // the writes run on the disk executor; the player mode flags and consent are left as they
        // are.
        setSetting(Ids.downloadDataAllow, false)
        setSetting(Ids.downloadDataMaxQuality, false)
        setSetting(Ids.recordInOneClick, false)
        setSetting(Ids.showEpisodeSynopsis, false)
        setSetting(Ids.playerVideoZoom, false)
    }

    fun setLastChannelThematic(channelThematic: ChannelThematic?) {
        // Always writes, with no cache comparison.
        this.appExecutors.diskExecutor.execute { saveLastChannelThematic(channelThematic, this) }
    }

    fun setConsentRecoEnabled(enable: Boolean) {
        this.appExecutors.diskExecutor.execute { saveConsentRecoEnabled(this, enable) }
    }

    @AnyThread
    fun setSetting(@IdRes settingsId: Int, enable: Boolean) {
        var data = this.settingsLiveData.get(settingsId)
        if (data == null) {
            data = MutableLiveData<Boolean>()
            this.settingsLiveData.put(settingsId, data)
        }
        // Posted before the write so observers update right away; SettingWriteTask posts !enable
        // if the write throws.
        data.postValue(enable)
        // SettingWriter runs on the disk executor, updates the cached field and saves from there.
        this.appExecutors.diskExecutor.execute(Gen8SettingsProvider.SettingWriteTask(data, enable, Gen8SettingsProvider.SettingWriter(this.context, this, settingsId, enable)))
    }

    // Keeps at most the two most recently played channels, newest first.
    fun addLastPlayedChannel(channelEpgId: String) {
        // Reads, updates and saves the stored list in one task on the disk executor, one call at
        // a time, as that executor runs tasks in parallel.
        this.appExecutors.diskExecutor.execute { synchronized(this) {
        // Starts from the stored list; e.g. ["A"] plus "B" gives ["B","A"], while ["A"] plus "A"
        // stays ["A"].
        val list = ArrayList<String>()
        list.addAll(getLastTwoPlayedChannelEpgIds())
        if (list.size == 1) {
            if (!list.contains(channelEpgId)) {
                list.add(0, channelEpgId)
            }
        } else if (list.size == 2) {
            // With two entries the new id displaces the older one: ["A","B"] plus "C" gives
            // ["C","A"]; plus "B" drops "B" from the tail and puts it in front as ["B","A"]; plus
            // "A" leaves it as is.
            if (list[0] != channelEpgId) {
                list.removeAt(1)
                list.add(0, channelEpgId)
            }
        } else {
            // An empty stored list, or one holding more than two entries, just gets the id
            // prepended.
            list.add(0, channelEpgId)
        }
        // Saved even when the list did not change.
        saveLastTwoPlayedChannelEpgIds(this, list)
        } }
    }

    fun setDownloadDataAllow(enable: Boolean) {
        // Same compare-then-save pattern as the private setters, against downloadDataAllow.
        if (this.downloadDataAllow == null || this.downloadDataAllow != enable) {
            this.downloadDataAllow = enable
            this.appExecutors.diskExecutor.execute { saveDownloadDataAllow(this, enable) }
        }
    }

    // Publishes the stored value when it differs from the current one.
    class SettingReadTask(private val data: MutableLiveData<Boolean>, task: SettingReader) : FutureTask<Boolean>(task) {

        @UiThread
        override fun done() {
            try {
                // done() runs after the callable finishes, so get() returns at once with the
                // reader's result; an exception from the reader lands in the catch and leaves data
                // untouched.
                val enable = get()
                if (data.value == null || data.value != enable) {
                    data.postValue(enable)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    class SettingReader(private val context: Context, @IdRes private val settingsId: Int) : Callable<Boolean> {
        companion object {
            private val LOG = LoggerFactory.getLogger(SettingReader::class.java)
        }

        override fun call(): Boolean {
            // Maps each settings id to its key, every flag defaulting to false when unset; any
            // other id throws, which SettingReadTask swallows.
            return when (this.settingsId) {
                Ids.downloadDataAllow -> {
                    SingletonProvider.getService(this.context).getBoolean("settings", "download_data_allow", false)
                }
                Ids.downloadDataMaxQuality -> {
                    SingletonProvider.getService(this.context).getBoolean("settings", "download_data_max_quality", false)
                }
                Ids.recordInOneClick -> {
                    SingletonProvider.getService(this.context).getBoolean("settings", "record_in_one_click", false)
                }
                Ids.showEpisodeSynopsis -> {
                    SingletonProvider.getService(this.context).getBoolean("settings", "show_episode_synopsis", false)
                }
                Ids.playerModeLevel3 -> {
                    SingletonProvider.getService(this.context).getBoolean("settings", "player_mode_level3", false)
                }
                Ids.playerModePlayready -> {
                    SingletonProvider.getService(this.context).getBoolean("settings", "player_mode_playready", false)
                }
                Ids.playerVideoZoom -> {
                    // playerVideoZoom has no cached field; it lives only under this key.
                    SingletonProvider.getService(this.context).getBoolean("settings", "player_video_zoom", false)
                }
                else -> {
                    throw Exception("")
                }
            }
        }
    }

    // Reverts the published value when the write fails.
    class SettingWriteTask(private val data: MutableLiveData<Boolean>, private val enable: Boolean, task: SettingWriter) : FutureTask<Boolean>(task) {

        @UiThread
        override fun done() {
            try {
                get()
            } catch (ignored: Exception) {
                // Posting the opposite of the attempted value turns observers back from the value
                // setSetting posted before the write.
                data.postValue(!this.enable)
            }
        }
    }

    /**
     * call() saves the value before returning. An unknown id, or an exception thrown while
     * saving, makes SettingWriteTask revert.
     */
    class SettingWriter(private val context: Context, private val gen8SettingsProvider: Gen8SettingsProvider, @IdRes private val settingsId: Int, private val enable: Boolean) : Callable<Boolean> {
        companion object {
            private val LOG = LoggerFactory.getLogger(SettingWriter::class.java)
        }

        override fun call(): Boolean {
            when (this.settingsId) {
                Ids.downloadDataAllow -> {
                    // The cache is set before the save, so the field holds the new value even if
                    // the save then throws.
                    this.gen8SettingsProvider.downloadDataAllow = this.enable
                    saveDownloadDataAllow(this.gen8SettingsProvider, this.enable)
                }
                Ids.downloadDataMaxQuality -> {
                    this.gen8SettingsProvider.downloadDataMaxQuality = this.enable
                    saveDownloadDataMaxQuality(this.gen8SettingsProvider, this.enable)
                }
                Ids.recordInOneClick -> {
                    this.gen8SettingsProvider.recordInOneClick = this.enable
                    saveRecordInOneClick(this.gen8SettingsProvider, this.enable)
                }
                Ids.showEpisodeSynopsis -> {
                    this.gen8SettingsProvider.showEpisodeSynopsis = this.enable
                    saveShowEpisodeSynopsis(this.gen8SettingsProvider, this.enable)
                }
                Ids.playerModeLevel3 -> {
                    this.gen8SettingsProvider.playerModeLevel3 = this.enable
                    savePlayerModeLevel3(this.gen8SettingsProvider, this.enable)
                }
                Ids.playerModePlayready -> {
                    this.gen8SettingsProvider.playerModePlayready = this.enable
                    savePlayerModePlayready(this.gen8SettingsProvider, this.enable)
                }
                Ids.playerVideoZoom -> {
                    SingletonProvider.getService(this.context).putBoolean("settings", "player_video_zoom", this.enable)
                }
                else -> {
                    throw Exception("")
                }
            }
            // Only reached when the id matched and the save returned, which is what lets
            // SettingWriteTask.get() succeed.
            return true
        }
    }
}
