/*
 * Builds the JSON object for one RTTags by hand. It writes a fixed set of keys through the
 * serialization context, so nested values such as the Bundle and Network use whatever adapters
 * that context has. Most fields are added even when null. Identity, line and order are added only
 * when non-null and non-empty. Duration is added only when it is non-null and not negative.
 */
package com.dalrera.android.services.core.ws.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.slf4j.LoggerFactory
import java.lang.reflect.Type

internal class RealtimeTagSerializer : JsonSerializer<RTTags> {

    companion object {
        private val logger = LoggerFactory.getLogger(RealtimeTagSerializer::class.java)
    }

    override fun serialize(
        tag: RTTags,
        type: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val result = JsonObject()

        result.add("ts", context.serialize(tag.ts))
        result.add("type", context.serialize(tag.type))
        result.add("key", context.serialize(tag.key))
        result.add("value", context.serialize(tag.value))

        // For example, an identity of "" produces no "identity" key.
        tag.identity?.let {
            if (it.isNotEmpty()) {
                result.add("identity", context.serialize(it))
            }
        }
        tag.line?.let {
            if (it.isNotEmpty()) {
                result.add("line", context.serialize(it))
            }
        }
        tag.order?.let {
            if (it.isNotEmpty()) {
                result.add("order", context.serialize(it))
            }
        }
        // A duration of 0 is written, while -1 or null leaves the key out.
        tag.durationInMs?.let { duration ->
            if (duration >= 0) {
                result.add("durationInMs", context.serialize(duration))
            }
        }

        // Null values from this point on are still added to the object through context.serialize.
        result.add("sessionId", context.serialize(tag.sessionId))
        result.add("sessionType", context.serialize(tag.sessionType))
        result.add("kv", context.serialize(tag.kv))
        result.add("osVersionName", context.serialize(tag.osVersionName))
        result.add("appVersionName", context.serialize(tag.appVersionName))
        result.add("network", context.serialize(tag.network))

        return result
    }
}
