/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook (see SupportFactory here):
 * the callbacks around keying a database. The stand-in never keys a database, so they are not
 * called.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
