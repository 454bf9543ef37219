/*
 * Custom Gson serializer that writes a Tag as a JSON object with five keys. Each value is passed
 * back to the same Gson context, so any adapter registered for that field's type is used.
 */
package com.dalrera.android.services.core.remote.gson;

import com.dalrera.android.services.core.internal.data.Tag;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagSerializer implements JsonSerializer<Tag> {

    private static final Logger logger = LoggerFactory.getLogger(TagSerializer.class);

    @Override
    public JsonElement serialize(Tag tag, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject root = new JsonObject();
        // Keys are added in a fixed order (ts, type, key, value, kv), and JsonObject keeps that
        // order in the output.
        root.add("ts", context.serialize(tag.ts));
        root.add("type", context.serialize(tag.type));
        root.add("key", context.serialize(tag.key));
        root.add("value", context.serialize(tag.value));
        // The kvStore field goes out under the shorter key "kv", so a reader must look for "kv".
        root.add("kv",context.serialize(tag.kvStore));
        return root;
    }
}
