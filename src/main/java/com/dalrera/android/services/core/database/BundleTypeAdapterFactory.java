/*
 * Lets Gson convert Android Bundle values to JSON objects and back. Writing hands each entry's
 * value back to Gson by its runtime class. Reading first builds an intermediate tree in which
 * objects become lists of name/value pairs, arrays become plain lists and numbers become Integer,
 * Long or Double. toBundle then turns that tree into typed Bundle entries. nullIfEmpty decides
 * whether JSON null and empty objects come back as null or as an empty Bundle.
 */
package com.dalrera.android.services.core.database;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gson type adapter factory that converts {@link Bundle} objects to JSON and back.
 */
public class BundleTypeAdapterFactory implements TypeAdapterFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(BundleTypeAdapterFactory.class);

    /**
     * Use this to set if you want to provide an object if equal to null or to force an empty bundle.
     */
    private final boolean nullIfEmpty;

    /**
     * Default constructor which will set the {@link #nullIfEmpty} to true.
     */
    public BundleTypeAdapterFactory() {
        // With this form, JSON null and empty objects read back as null rather than as an empty
        // Bundle.
        this(true);
    }

    /**
     * Simple constructor to specify the {@link #nullIfEmpty} value.
     *
     * @param nullIfEmpty set <code>true</code> if you want the object return equal to null if is empty
     *                    and <code>false</code> to returns an empty object.
     */
    public BundleTypeAdapterFactory(boolean nullIfEmpty) {
        this.nullIfEmpty = nullIfEmpty;
    }

    @SuppressWarnings("unchecked") // we use a guard condition to ensure T is bundle
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson this factory does not handle the type, so Gson keeps looking
        // for another adapter. Subclasses of Bundle also match, because the check uses
        // isAssignableFrom on the raw type.
        if (!Bundle.class.isAssignableFrom(type.getRawType())) {
            return null;
        }

        return (TypeAdapter<T>) new TypeAdapter<Bundle>() {

            @Override
            public void write(JsonWriter writer, Bundle bundle) throws IOException {
                if (bundle == null) {
                    writer.nullValue();
                } else {
                    writer.beginObject();
                    for (String key : bundle.keySet()) {
                        writer.name(key);
                        // Each value is serialized by its own class rather than a declared type,
                        // since one Bundle holds mixed types; a null value writes a JSON null
                        // under its key.
                        Object value = bundle.get(key);
                        if (value == null) {
                            writer.nullValue();
                        } else {
                            gson.toJson(value, value.getClass(), writer);
                        }
                    }
                    writer.endObject();
                }
            }

            @Override
            public Bundle read(JsonReader reader) throws IOException {
                switch (reader.peek()) {
                    case NULL:
                        reader.nextNull();
                        // With nullIfEmpty false, a JSON null still yields a usable empty Bundle.
                        return nullIfEmpty ? null : new Bundle();
                    case BEGIN_OBJECT:
                        return toBundle(readObject(reader));
                    default:
                        // Top-level arrays and primitives are rejected, because a Bundle needs
                        // named entries.
                        throw new IOException("expecting object: " + reader.getPath());
                }
            }

            // The pairs keep the JSON key order. toBundle later tells this object form apart from
            // an array by checking whether the first element is a Pair.
            private List<Pair<String, Object>> readObject(JsonReader reader) throws IOException {
                List<Pair<String, Object>> objects = new ArrayList<>();

                reader.beginObject();
                while (reader.peek() != JsonToken.END_OBJECT) {
                    switch (reader.peek()) {
                        case NAME:
                            String name = reader.nextName();
                            Object value = readValue(reader);
                            //noinspection unchecked
                            objects.add(new Pair(name, value));
                            break;
                        case END_OBJECT:
                            break;
                        default:
                            throw new IOException("expecting object: " + reader.getPath());
                    }
                }
                reader.endObject();
                return objects;
            }

            // Elements may themselves be objects or arrays; readValue recurses for each element
            // until END_ARRAY is reached.
            private List readList(JsonReader reader) throws IOException {
                List<Object> objects = new ArrayList<>();

                reader.beginArray();
                while (reader.peek() != JsonToken.END_ARRAY) {
                    Object value = readValue(reader);
                    objects.add(value);
                }
                reader.endArray();
                return objects;
            }

            // Picks the intermediate form by the next token, recursing into readObject or readList
            // for nested structures.
            private Object readValue(JsonReader reader) throws IOException {
                switch (reader.peek()) {
                    case BEGIN_OBJECT:
                        return readObject(reader);
                    case BEGIN_ARRAY:
                        return readList(reader);
                    case STRING:
                        return reader.nextString();
                    case BOOLEAN:
                        return reader.nextBoolean();
                    case NUMBER:
                        return readNumber(reader);
                    case NULL:
                        reader.nextNull();
                        return null;
                    default:
                        throw new IOException("expecting value: " + reader.getPath());
                }
            }

            // A value with no fractional part becomes Integer when it fits and Long otherwise;
            // anything else stays Double. For example 3 gives Integer 3, 5000000000 gives Long,
            // and 2.5 gives Double.
            private Object readNumber(JsonReader reader) throws IOException {
                double doubleVal = reader.nextDouble();
                if (doubleVal - Math.ceil(doubleVal) == 0) {
                    long longVal = (long) doubleVal;
                    if (longVal < Integer.MIN_VALUE || longVal > Integer.MAX_VALUE) {
                        return longVal;
                    }
                    return (int) longVal;
                }
                return doubleVal;
            }


            // Checks the branches in order and puts each value with the matching typed setter. A
            // list whose first item is a Pair is a nested object and becomes a child Bundle; any
            // other non-empty list becomes an ArrayList stored as Serializable.
            private Bundle toBundle(List<Pair<String, Object>> objects) {
                Bundle bundle = new Bundle();
                for (Pair<String, Object> nameObject : objects) {
                    String name = nameObject.first;
                    Object object = nameObject.second;
                    if (object instanceof String) {
                        bundle.putString(name, (String) object);
                    } else if (object instanceof Integer) {
                        bundle.putInt(name, (Integer) object);
                    } else if (object instanceof Long) {
                        bundle.putLong(name, (Long) object);
                    } else if (object instanceof Double) {
                        bundle.putDouble(name, (Double) object);
                    } else if (object instanceof Parcelable) {
                        bundle.putParcelable(name, (Parcelable) object);
                    } else if (object instanceof List && !isObject((List<?>) object)) {
                        bundle.putSerializable(name, toArrayList((List<?>) object));
                    } else if (object instanceof List) {
                        // The child goes through the same nullIfEmpty rule, so an empty nested
                        // object is stored as a null Parcelable when nullIfEmpty is true.
                        bundle.putParcelable(name, toBundle((List<Pair<String, Object>>) object));
                    }
                }

                // This rule also applies at the top level, so "{}" reads as null with the default
                // constructor.
                if (bundle.isEmpty() && nullIfEmpty) {
                    return null;
                }

                return bundle;
            }

            // Objects are read as lists of name/value pairs, arrays as lists of plain values.
            private boolean isObject(List<?> list) {
                return list.isEmpty() || list.get(0) instanceof Pair;
            }

            @SuppressWarnings("unchecked")
            private ArrayList<Object> toArrayList(List<?> list) {
                ArrayList<Object> values = new ArrayList<>();
                for (Object value : list) {
                    if (value instanceof List) {
                        List<?> nested = (List<?>) value;
                        values.add(isObject(nested)
                                ? toBundle((List<Pair<String, Object>>) nested)
                                : toArrayList(nested));
                    } else {
                        values.add(value);
                    }
                }
                return values;
            }
        };
    }
}
