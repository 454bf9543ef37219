/*
 * Converts a list of strings to Gson JSON text and back, passing null through unchanged in both
 * directions. MoreInfoDaoImpl uses it for its language column.
 */
package app.splash;

import androidx.annotation.Nullable;
import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Stores a list of strings as JSON text.
 */
public class StringListConverters {

    @TypeConverter
    @Nullable
    public static String listToJson(@Nullable List<String> list) {
        return list == null ? null : new Gson().toJson(list);
    }

    @TypeConverter
    @Nullable
    public static List<String> jsonToList(@Nullable String json) {
        return json == null ? null : new Gson().fromJson(json, new TypeToken<List<String>>() { }.getType());
    }
}
