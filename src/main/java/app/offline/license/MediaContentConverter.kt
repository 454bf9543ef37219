package app.offline.license

import com.dalrera.android.tv.v2.model.MediaContent

/**
 * Interface allowing to convert [MediaContent] to [String] (JSON) and [String] (JSON) to [MediaContent]
 *
 * BEWARE: Changing this class implementation after deploying the application will make any
 * downloaded media unreachable because of broken deserialization or new deserializer or serializer naming convention
 * DEVELOPERS, WRITE PROPER UNIT TESTS IF YOU MAKE CHANGES HERE.
 *
 */
interface MediaContentConverter {

    /**
     * Converts [MediaContent] to [String]
     *
     * BEWARE: Changing this function behavior after deploying the application will make any
     * downloaded media unreachable because of broken deserialization or new deserializer or serializer naming convention
     * DEVELOPERS, WRITE PROPER UNIT TESTS IF YOU MAKE CHANGES HERE.
     */
    fun toJson(mediaContent: MediaContent?): String?

    /**
     * Converts [String] to [MediaContent]
     * You are not required to avoid null values from [String] but the implementor should always do a validation before using the values.
     *
     * BEWARE: Changing this function behavior after deploying the application will make any
     * downloaded media unreachable because of broken deserialization or new deserializer or serializer naming convention
     * DEVELOPERS, WRITE PROPER UNIT TESTS IF YOU MAKE CHANGES HERE.
     */
    fun fromJson(jsonString: String?): MediaContent?
}
