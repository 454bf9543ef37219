/*
 * Room DAO for per-login key/value account data tagged by origin; saveAccountData replaces one
 * origin's rows in a single transaction and leaves rows from other origins untouched.
 */
package app.account.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import app.storage3.AccountData2
import app.storage3.UserTable

@Dao
abstract class AccountDataDao : InsertDao<AccountData2> {

    /**
     * Remplace les données du compte pour l'origine donnée
     */
    @Transaction
    open suspend fun saveAccountData(login: String, origin: UserTable, keyValues: Map<String, String?>) {
        // Deleting first drops keys missing from the new map; under @Transaction, a failed insert
        // also rolls back this delete.
        deleteByLoginAndOrigin(login, origin.dbValue)
        keyValues.map {
            // Null map values are stored as an empty string, so a read cannot tell null from
            // empty.
            AccountData2(
                login = login,
                key = it.key,
                value = it.value ?: "",
                origin = origin.dbValue,
            )
        }.let { insertAll(it) }
    }

    @Insert
    abstract suspend fun insertAll(accountDatas: List<AccountData2>)

    @Query("DELETE FROM account_data WHERE login = :login AND origin = :originValue")
    abstract suspend fun deleteByLoginAndOrigin(login: String, originValue: String): Int

    @Query("DELETE FROM account_data")
    abstract suspend fun deleteAll(): Int

    @Query("SELECT * FROM account_data WHERE login = :login")
    abstract suspend fun findByLogin(login: String): List<AccountData2>
}
