/*
 * Lets Room store Bundle, UserProfile, Application, Device, Network, Os and Trigger values as JSON
 * text, and CustomDataType as its constant name. Each pair of methods turns a value into a String
 * for a column and turns the String back into the value. Bundles go through
 * BundleTypeAdapterFactory and the other objects through a default Gson. Each call builds a fresh
 * Gson, so no state is shared between calls.
 */
package app.database2

import android.os.Bundle
import androidx.room.TypeConverter
import app.model.Trigger
import com.dalrera.android.services.common.api.data.UserProfile
import com.dalrera.android.services.core.database.BundleTypeAdapterFactory
import com.dalrera.android.services.core.internal.data.Application
import com.dalrera.android.services.core.internal.data.Device
import com.dalrera.android.services.core.internal.data.Network
import com.dalrera.android.services.core.internal.data.Os
import com.dalrera.android.services.core.internal.data.db.CustomDataType
import com.google.gson.GsonBuilder

internal class CustomDataConverters {
    @TypeConverter
    fun fromBundle(value: Bundle?): String {
        // A null Bundle still yields a String here, because Gson writes null as the text null,
        // which toBundle parses back to null.
        return GsonBuilder().registerTypeAdapterFactory(BundleTypeAdapterFactory()).create().toJson(value)
    }

    @TypeConverter
    fun toBundle(value: String?): Bundle? {
        if (value == null) return null
        // The reader registers the same factory as fromBundle, so the JSON that fromBundle wrote
        // is read back with the same rules.
        val factory = GsonBuilder().registerTypeAdapterFactory(BundleTypeAdapterFactory()).create()
        return factory.fromJson(value, Bundle::class.java)
    }

    @TypeConverter
    fun fromUserProfile(value: UserProfile?): String {
        return GsonBuilder().create().toJson(value)
    }

    @TypeConverter
    fun toUserProfile(value: String?): UserProfile? {
        // A null column gives null without calling Gson; the readers for Application, Device,
        // Network, Os and Trigger follow the same rule.
        return if (value != null) {
            GsonBuilder().create().fromJson(value, UserProfile::class.java)
        } else {
            null
        }
    }

    @TypeConverter
    fun fromApplication(value: Application?): String {
        return GsonBuilder().create().toJson(value)
    }

    @TypeConverter
    fun toApplication(value: String?): Application? {
        return if (value != null) {
            GsonBuilder().create().fromJson(value, Application::class.java)
        } else {
            null
        }
    }

    @TypeConverter
    fun fromDevice(value: Device?): String {
        return GsonBuilder().create().toJson(value)
    }

    @TypeConverter
    fun toDevice(value: String?): Device? {
        return if (value != null) {
            GsonBuilder().create().fromJson(value, Device::class.java)
        } else {
            null
        }
    }

    @TypeConverter
    fun fromNetwork(value: Network?): String {
        return GsonBuilder().create().toJson(value)
    }

    @TypeConverter
    fun toNetwork(value: String?): Network? {
        return if (value != null) {
            GsonBuilder().create().fromJson(value, Network::class.java)
        } else {
            null
        }
    }

    @TypeConverter
    fun fromOs(value: Os?): String {
        return GsonBuilder().create().toJson(value)
    }

    @TypeConverter
    fun toOs(value: String?): Os? {
        return if (value != null) {
            GsonBuilder().create().fromJson(value, Os::class.java)
        } else {
            null
        }
    }

    @TypeConverter
    fun customDataTypeToString(value: CustomDataType): String {
        // Only the constant's name is stored, so renaming a constant changes which value a stored
        // row maps to.
        return value.name
    }

    @TypeConverter
    fun toCustomDataType(value: String): CustomDataType {
        // Any text that valueOf rejects, such as an unknown or misspelled name, maps to
        // CUSTOM_DATA_UNKNOWN instead of failing the read.
        val type = try {
            CustomDataType.valueOf(value)
        } catch (e: Exception) {
            CustomDataType.CUSTOM_DATA_UNKNOWN
        }
        return type
    }

    @TypeConverter
    fun entityToJson(value: Trigger?): String {
        // Trigger is written as JSON like the other objects, with its fields named by Gson's
        // default rules.
        return GsonBuilder().create().toJson(value)
    }

    @TypeConverter
    fun toEntityFromJson(value: String?): Trigger? {
        return if (value != null) {
            GsonBuilder().create().fromJson(value, Trigger::class.java)
        } else {
            null
        }
    }

}
