package app.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import config.api.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide a way to encrypt/decrypt the values stored in the application shared preferences.
 * <p>
 * Shared preferences ({@link SharedPreferences}) are opened from the application context in private mode, and the
 * string and bytes values stored in them are encrypted.
 * <p>
 * The setting keys are stored encrypted as well.
 */

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class EncryptedPreferences implements PreferenceStore {
    private static final Logger LOG = LoggerFactory.getLogger(EncryptedPreferences.class);

    private final Context context;
    private final List<String> keys = new ArrayList<>();

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public EncryptedPreferences(@NonNull Context context) {
        // Keeps only the application context, so this long-lived store does not hold on to an
        // Activity or Service.
        this.context = context.getApplicationContext();
    }

    /**
     * Queues an asynchronous write with apply(). The name is encrypted with the name generator and
     * the value with the value generator. Swapping the two generators would make existing entries
     * unreadable.
     */
    @SuppressLint("CommitPrefEdits")
    private static void writeValue(
            @NonNull Context context,
            @NonNull String fileName,
            @NonNull String name,
            @Nullable String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        // A lookup finds an entry only because encrypting the same name gives the same stored key
        // every time. A null value, or a failed value encryption, passes null, and
        // SharedPreferences treats putString(key, null) as removing that key.
        editor.putString(
                encryptString(SeedSource.getNameSeedGenerator(), name),
                encryptString(SeedSource.getValueSeedGenerator(), value));
        editor.apply();
    }

    /**
     * Same layout as writeValue but writes with commit(), which blocks the calling thread until
     * the file is written. That is why this is a worker-thread method.
     */
    @SuppressLint("CommitPrefEdits")
    @WorkerThread
    private static void commitValue(
            @NonNull final Context context,
            @NonNull final String fileName,
            @NonNull final String name,
            @Nullable final String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putString(
                encryptString(SeedSource.getNameSeedGenerator(), name),
                encryptString(SeedSource.getValueSeedGenerator(), value));
        editor.commit();
    }

    /**
     * Bytes are stored as an encrypted string under an encrypted name. An empty or null array
     * encrypts to null, so the entry is removed rather than stored. A later read then returns the
     * caller's default.
     */
    @SuppressLint("CommitPrefEdits")
    private static void writeBytes(
            @NonNull Context context,
            @NonNull String fileName,
            @NonNull String name,
            @Nullable byte[] value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putString(
                encryptString(SeedSource.getNameSeedGenerator(), name),
                encryptBytes(SeedSource.getValueSeedGenerator(), value));
        editor.apply();
    }

    /**
     * Keys are encrypted with the name generator, as on write. Otherwise remove() would not match
     * the stored entries. Passing no keys still applies an empty edit.
     */
    @SuppressLint("CommitPrefEdits")
    private static void removeKeys(
            @NonNull Context context,
            @NonNull String fileName,
            @NonNull String... keys) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();

        // for each key in parameters
        for (String key : keys) {
            // encrypt key and remove it
            editor.remove(encryptString(SeedSource.getNameSeedGenerator(), key));
        }

        editor.apply();
    }

    /**
     * Drops every entry in the file, including entries not written through this class, and applies
     * asynchronously.
     */
    @SuppressLint("CommitPrefEdits")
    private static void clearPrefs(@NonNull Context context, @NonNull String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Same as clearPrefs but blocks until the cleared file is written.
     */
    @SuppressLint("ApplySharedPref")
    private static void clearPrefsNow(@NonNull Context context, String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Synchronous variant of removeKeys, using the same key encryption.
     */
    @SuppressLint("ApplySharedPref")
    private static void removeKeysNow(
            @NonNull Context context,
            @NonNull String fileName,
            @NonNull String... keys) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();

        // for each key in parameters
        for (String key : keys) {
            // encrypt key and remove it
            editor.remove(encryptString(SeedSource.getNameSeedGenerator(), key));
        }

        editor.commit();
    }

    /**
     * An empty suffix maps to a fixed default file name. Any other suffix is appended to a fixed
     * prefix. Persistent files add ".persistent", so each suffix gives two separate files.
     */
    private String prefsName(@NonNull String fileName, boolean persistent) {
        String name = TextUtils.isEmpty(fileName) ? "com.welvelia.android.prefs" : "com.dalrera.android." + fileName;
        return persistent ? name + ".persistent" : name;
    }

    /**
     * An empty stored string decrypts to "", mirroring encryptString. A null input, or any
     * decryption exception, gives null.
     */
    @Nullable
    private static String decryptString(
            @NonNull CipherUtil.SeedGenerator seedGenerator, @Nullable String plainString) {
        String result;
        if (plainString != null) {
            if (plainString.length() > 0) {
                try {
                    result = CipherUtil.INSTANCE.decryptString(seedGenerator, plainString);
                } catch (Exception e) {
                    result = null;
                }
            } else {
                result = "";
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Unlike decryptString, an empty stored string gives null rather than an empty array.
     */
    @Nullable
    private static byte[] decryptBytes(
            @NonNull CipherUtil.SeedGenerator seedGenerator, @Nullable String plainString) {
        byte[] result;
        if (plainString != null) {
            if (plainString.length() > 0) {
                try {
                    result = CipherUtil.decryptWithGenerator(seedGenerator, plainString);
                } catch (Exception e) {
                    result = null;
                }
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The caller's default is returned only when no entry exists. An entry that fails to decrypt
     * returns null, not the default.
     */
    @Nullable
    private static String readString(
            @NonNull Context context,
            @NonNull String fileName,
            @NonNull String name,
            @Nullable String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String encryptString = prefs.getString(encryptString(SeedSource.getNameSeedGenerator(), name), null);
        if (encryptString != null) {
            return decryptString(SeedSource.getValueSeedGenerator(), encryptString);
        } else {
            return defaultValue;
        }
    }

    /**
     * As readString: the default is returned only for a missing entry. An unreadable entry gives
     * null.
     */
    @Nullable
    private static byte[] readBytes(
            @NonNull Context context,
            @NonNull String fileName,
            @NonNull String name,
            @Nullable byte[] defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String encryptString = prefs.getString(encryptString(SeedSource.getNameSeedGenerator(), name), null);
        if (encryptString != null) {
            return decryptBytes(SeedSource.getValueSeedGenerator(), encryptString);
        } else {
            return defaultValue;
        }
    }

    /**
     * Encrypt a string value with the given generator. An empty value gives an empty string; a null value, or a
     * failure while encrypting, gives null.
     *
     * @param generator seed generator to use to encrypt value
     * @param plainString string value to encrypt
     * @return the encrypted string value
     */
    @Nullable
    @VisibleForTesting public static String encryptString(
            @NonNull CipherUtil.SeedGenerator generator, @Nullable String plainString) {
        String result;
        if (plainString != null) {
            if (plainString.length() > 0) {
                try {
                    result = CipherUtil.INSTANCE.encryptToString(generator, plainString.getBytes());
                } catch (Exception e) {
                    result = null;
                }
            } else {
                result = "";
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * An empty array gives null rather than "", so empty byte values cannot be stored.
     */
    @Nullable
    private static String encryptBytes(
            @NonNull CipherUtil.SeedGenerator generator, @Nullable byte[] bytes) {
        String result;
        if (bytes != null) {
            if (bytes.length > 0) {
                try {
                    result = CipherUtil.INSTANCE.encryptToString(generator, bytes);
                } catch (Exception e) {
                    result = null;
                }
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    /*
     *
     * Public access
     *
     */

    /**
     * Read a persistent encrypted parameter.
     *
     * @param fileName Shared preferences suffix which will be used to access the right file.
     * @param key Key name which will be encrypted
     * @return The string value or null if there is no value for the key
     */
    @Nullable
    @Override public String getPersistentValue(@NonNull String fileName, @NonNull String key) {
        return getPersistentString(fileName, key, null);
    }

    /**
     * Read a persistent encrypted parameter.
     *
     * @param fileSuffix Shared preferences suffix which will be used to access the right file.
     * @param key Key name which will be encrypted
     * @return The decrypted string value or null if there is no value for the key
     */
    @Nullable
    @Override public String getPersistentString(
            @NonNull String fileSuffix, @NonNull String key, @Nullable String defaultValue) {
        return readString(context, prefsName(fileSuffix, true), key, defaultValue);
    }

    /**
     * Read a persistent encrypted parameter.
     *
     * @param fileSuffix Shared preferences suffix which will be used to access the right file.
     * @param key Key name which will be encrypted
     * @return The decrypted set of bytes read from shared preferences or null if there is no value for the key
     */
    @Nullable
    @Override public byte[] getPersistentBytes(
            @NonNull String fileSuffix, @NonNull String key, @Nullable byte[] defaultValue) {
        return readBytes(context, prefsName(fileSuffix, true), key, defaultValue);
    }

    /**
     * Read an encrypted string parameter.
     *
     * @param fileSuffix Shared preferences suffix which will be used to access the right file.
     * @param key Key name which will be encrypted
     * @return The string value or null if there is no value for the key
     */
    @Nullable
    @Override public String getPlainString(
            @NonNull String fileSuffix, @NonNull String key, @Nullable String defaultValue) {
        return readString(context, prefsName(fileSuffix, false), key, defaultValue);
    }

    @Override public String getString(@NonNull String fileSuffix, @NonNull String key) {
        return getPlainString(fileSuffix, key, null);
    }

    /**
     * Read an encrypted Boolean parameter.
     *
     * @param fileSuffix Shared preferences suffix which will be used to access the right file.
     * @param key Key name which will be encrypted
     * @param defaultValue Default boolean value
     * @return The Boolean value or defaultValue if there this parameter is not defined
     */
    @Override public boolean getBoolean(@NonNull String fileSuffix, @NonNull String key, boolean defaultValue) {
        // A stored value that fails to decrypt reads as null, and Boolean.parseBoolean(null) is
        // false, so the result is false rather than defaultValue.
        String str =
            readString(context, prefsName(fileSuffix, false), key, Boolean.toString(defaultValue));
        return Boolean.parseBoolean(str);
    }

    /**
     * Read an encrypted Integer parameter.
     *
     * @param fileSuffix Shared preferences suffix which will be used to access the right file.
     * @param key Key name which will be encrypted
     * @param defaultValue Default Integer value
     * @return The Integer value or defaultValue if there this parameter is not defined
     */
    @Override public int getInt(@NonNull String fileSuffix, @NonNull String key, int defaultValue) {
        // A decryption failure falls back to defaultValue. A stored value that decrypts to a
        // non-numeric string throws NumberFormatException.
        String str =
            readString(context, prefsName(fileSuffix, false), key, Integer.toString(defaultValue));
        if (str != null) {
            return Integer.parseInt(str);
        } else {
            return defaultValue;
        }
    }

    /**
     * Read an encrypted Long parameter.
     *
     * @param fileSuffix Shared preferences suffix which will be used to access the right file.
     * @param key Key name which will be encrypted
     * @param defaultValue Default Long value
     * @return The Long value or defaultValue if there this parameter is not defined
     */
    @Override public long getLong(@NonNull String fileSuffix, @NonNull String key, long defaultValue) {
        // Same fallback and NumberFormatException behavior as getInt.
        String str =
            readString(context, prefsName(fileSuffix, false), key, Long.toString(defaultValue));
        if (str != null) {
            return Long.parseLong(str);
        } else {
            return defaultValue;
        }
    }

    /**
     * Write an persistent character sequence in shared preferences.
     *
     * @param fileSuffix Shared preferences suffix which will be used to access the right file.
     * @param key Key name which will be encrypted
     * @param plainString String value to store
     */
    @Override public void putPersistentString(@NonNull String fileSuffix, @NonNull String key, @Nullable String plainString) {
        writeValue(context, prefsName(fileSuffix, true), key, plainString);
    }

    /**
     * Write an persistent byte array in shared preferences.
     *
     * @param fileSuffix Shared preferences suffix which will be used to access the right file.
     * @param key Key name which will be encrypted
     * @param bytes Bytes to store
     */
    @Override public void putPersistentBytes(@NonNull String fileSuffix, @NonNull String key, @Nullable byte[] bytes) {
        writeBytes(context, prefsName(fileSuffix, true), key, bytes);
    }

    /**
     * Write an encrypted character sequence in shared preferences.
     * <p>
     * The key name is encrypted and the string value too.
     *
     * @param fileSuffix Shared preferences suffix which will be used to access the right file.
     * @param key Key name which will be encrypted
     * @param plainString String value to store
     */
    @Override public void putString(
            @NonNull String fileSuffix, @NonNull String key, @Nullable String plainString) {
        writeValue(context, prefsName(fileSuffix, false), key, plainString);
    }

    /**
     * Write an encrypted Boolean in shared preferences.
     * <p>
     * The key name is encrypted and the Boolean value too.
     *
     * @param fileSuffix Shared preferences suffix which will be used to access the right file.
     * @param key Key name which will be encrypted
     * @param value Boolean value to store
     */
    @Override public void putBoolean(@NonNull String fileSuffix, @NonNull String key, boolean value) {
        writeValue(context, prefsName(fileSuffix, false), key, Boolean.toString(value));
    }

    /**
     * Write an encrypted Integer in shared preferences.
     * <p>
     * The key name is encrypted and the Integer value too.
     *
     * @param fileSuffix Shared preferences suffix which will be used to access the right file.
     * @param key Key name which will be encrypted
     * @param value Integer value to store
     */
    @Override public void putInt(@NonNull String fileSuffix, @NonNull String key, int value) {
        writeValue(context, prefsName(fileSuffix, false), key, Integer.toString(value));
    }

    /**
     * Write an encrypted Long in shared preferences.
     * <p>
     * The key name is encrypted and the Long value too.
     *
     * @param fileSuffix Shared preferences suffix which will be used to access the right file.
     * @param key Key name which will be encrypted
     * @param value Long value to store
     */
    @Override public void putLong(@NonNull String fileSuffix, @NonNull String key, long value) {
        writeValue(context, prefsName(fileSuffix, false), key, Long.toString(value));
    }

    /**
     *  Remove the given keys from the specified file.
     *
     * @param fileSuffix Shared preferences suffix which will be used to access the right file.
     * @param keys Key names which will be encrypted
     */
    @Override public void removeAll(@NonNull String fileSuffix, @NonNull String... keys) {
        removeKeys(context, prefsName(fileSuffix, false), keys);
    }

    @Override public void removePersistentAll(@NonNull String fileSuffix, @NonNull String... keys) {
        removeKeys(context, prefsName(fileSuffix, true), keys);
    }

    @Override public void clearAll(@NonNull String fileSuffix, boolean keepPersistent) {
        clearPrefsNow(context, prefsName(fileSuffix, false));
        if (keepPersistent) {
            clearPrefsNow(context, prefsName(fileSuffix, true));
        }
    }

    @Override public void clearPersistent(@NonNull String fileSuffix, boolean keepPersistent) {
        clearPrefs(context, prefsName(fileSuffix, false));
        if (keepPersistent) {
            clearPrefs(context, prefsName(fileSuffix, true));
        }
    }

    @Override public void removePersistent(@NonNull String fileSuffix, @NonNull String... keys) {
        removeKeysNow(context, prefsName(fileSuffix, true), keys);
    }

    /**
     * Synchronous counterpart of putPersistentString. It must not run on the main thread.
     */
    @Override public void commitPersistentString(@NonNull final String fileSuffix, @NonNull final String key, @Nullable final String plainString) {
        commitValue(context, prefsName(fileSuffix, true), key, plainString);
    }

    /**
     * Compares only getVersion(), not context or contents. Any store reporting version 0 equals
     * this one.
     */
    @Override public boolean equals(Object o) {
        return o instanceof PreferenceStore && ((PreferenceStore) o).getVersion() == getVersion();
    }

    @Override public int getVersion() {
        return 0;
    }

    @NonNull @Override public String toString() {
        return super.toString();
    }
}
