package app.account.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import app.storage3.AccountLine2
import org.slf4j.LoggerFactory

@Dao
abstract class AccountLineDao : InsertDao<AccountLine2> {

    companion object {
        private val log = LoggerFactory.getLogger(AccountLineDao::class.java)
    }

    /**
     * Remplace les lignes de compte d'un login
     */
    @Transaction
    open suspend fun saveAccountLines(login: String, accountLines: List<AccountLine2>) {
        // The login's lines are replaced, not merged, and an empty list leaves it with none.
        deleteByLogin(login)
        insertAll(accountLines)
    }

    @Insert
    abstract suspend fun insertAll(accountLines: List<AccountLine2>)

    @Query("DELETE FROM account_line WHERE login = :login")
    abstract suspend fun deleteByLogin(login: String): Int

    /**
     * Supprime toutes les lignes de compte de la table `account_line`
     */
    @Query("DELETE FROM account_line")
    abstract suspend fun deleteAll()

    /**
     * Cherche les lignes de compte d'un compte à partir d'un login
     */
    @Query("SELECT * FROM account_line WHERE login = :login")
    abstract suspend fun findByLogin(login: String): List<AccountLine2>
}
