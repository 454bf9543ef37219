/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (see SupportFactory here), with
 * the members the app uses: the passphrase conversion and the raw statement the keying hook runs.
 */
package net.sqlcipher.database;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SQLiteDatabase {

    /** The passphrase characters as UTF-8 bytes, as SQLCipher converts them. */
    public static byte[] getBytes(char[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data));
        return Arrays.copyOf(buffer.array(), buffer.limit());
    }

    /** Statements are run by SQLCipher only on an encrypted database, which the stand-in never opens. */
    public void rawExecSQL(String sql) {
        throw new UnsupportedOperationException("The SQLCipher stand-in opens no encrypted database");
    }
}
