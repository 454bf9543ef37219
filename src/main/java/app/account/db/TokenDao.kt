/*
 * Room DAO for tokens: replacing insert, nullable lookup by login, and deletes by login or of the
 * whole table.
 */
package app.account.db

import androidx.room.Dao
import androidx.room.Query
import app.storage3.Token

@Dao
interface TokenDao : InsertDao<Token> {

    @Query("SELECT * FROM token WHERE login = :login")
    suspend fun findByLogin(login: String): Token?

    @Query("DELETE FROM token WHERE login = :login")
    suspend fun deleteByLogin(login: String)

    @Query("DELETE FROM token")
    suspend fun deleteAll()
}
