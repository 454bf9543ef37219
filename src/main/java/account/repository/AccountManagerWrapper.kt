/*
 * Stores and reads account passwords through the platform AccountManager for one account type,
 * wrapping each password in a format and protection level taken from remote configuration. Writes
 * go through encrypt, which uses writeEncryption: the migration setting if present, then the
 * default setting, then JSON at level 2. Reads go through decrypt, which tries a JSON envelope
 * first and falls back to a raw value. The two settings arrive as integer codes through LiveData
 * observers that addListener registers, so writes only follow remote configuration once
 * addListener has been called. On each read in resetPassword, EncryptionListener reports the
 * detected encoding as an event and rewrites the password when the migration code is higher.
 */
package account.repository

import sdk.account.AccountSdk
import accountsdk.AccountStrings
import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import androidx.annotation.WorkerThread
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.crypto.CipherUtil
import app.crypto.CipherUtil.SeedGenerator
import auth.account.AccountManager2
import auth.account.AccountManager2.AccountException
import auth.account.AccountManager2.AddAccountAlreadyExistException
import auth.account.AccountManager2.AddAccountException
import auth.account.AccountManager2.DeleteAccountException
import auth.account.AccountManager2.PasswordResetException
import com.dalrera.android.services.account.api.data.BaseAccount
import com.dalrera.android.services.common.api.data.Event
import config.api.RemoteConfig
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.LoggerFactory
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 *  Wraps android.accounts.AccountManager
 */
class AccountManagerWrapper(private val context: Context, private val accountType: String) : AccountManager2 {
    companion object {
        private val LOGGER = LoggerFactory.getLogger(AccountManagerWrapper::class.java)

        /**
         * Level 2 read path: decrypts with CipherUtil, using a key provider seeded from the login.
         * Null input returns null and an empty string returns an empty string. Any exception is
         * swallowed, so the method returns the input ciphertext unchanged rather than null.
         */
        private fun decryptValue(value: String, cipherricA: String?): String? {
            var decrypted = cipherricA
            @Suppress("IMPLICIT_BOXING_IN_IDENTITY_EQUALS")
            try {
                if (cipherricA != null) {
                    decrypted = if (cipherricA.isEmpty()) "" else
                        CipherUtil.decryptString(createKeyProvider(value), cipherricA)
                }
            } catch (e: Exception) {
            }
            return decrypted
        }

        /**
         * Mirrors decryptValue for writing: null returns null, an empty string returns an empty
         * string, and an exception from CipherUtil makes the method return the clear text
         * unchanged.
         */
        private fun encryptValue(value: String, clearA: String?): String? {
            var encrypted = clearA
            @Suppress("IMPLICIT_BOXING_IN_IDENTITY_EQUALS")
            if (clearA !== null) {
                try {
                    encrypted = if (clearA.isEmpty()) "" else
                        CipherUtil.encryptToString(createKeyProvider(value), clearA.toByteArray(Charsets.UTF_8))
                } catch (e: Exception) {
                }
            }
            return encrypted
        }

        /**
         * Every caller here passes the login as the seed.
         */
        private fun createKeyProvider(seed: String): SeedGenerator {
            return SeedKeyProvider(seed)
        }

        /**
         * The bare "AES" transformation leaves mode and padding to the provider default and uses
         * no IV. A null key makes SecretKeySpec throw, and so does a key of an invalid length.
         */
        @Throws(Exception::class)
        private fun aesDecrypt(raw: ByteArray?, encrypted: ByteArray): ByteArray {
            val skeySpec = SecretKeySpec(raw, "AES")
            val cipher = Cipher.getInstance("AES")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec)
            return cipher.doFinal(encrypted)
        }

        @Throws(Exception::class)
        private fun decryptAes(seed: String, encrypted: String?): String {
            val keyRaw = expandKey(seed.toByteArray(Charsets.UTF_8))
            val rawBytes = encrypted?.let { with(CipherUtil) { it.hexToBytes() } } ?: ByteArray(0)
            val decrypted = aesDecrypt(keyRaw, rawBytes)
            return String(decrypted, Charsets.UTF_8)
        }

        /**
         * Repeats the base key to fill a 16 byte AES key
         */
        private fun expandKey(baseKey: ByteArray?): ByteArray? {
            // Null or empty input returns null, which makes SecretKeySpec throw in aesDecrypt.
            if (baseKey == null) {
                return null
            }
            if (baseKey.isEmpty()) {
                return null
            }

            // For example, the 3-byte key "abc" becomes abcabcabcabcabca. A key longer than 16
            // bytes keeps only its first 16 bytes.
            val expandedKey = ByteArray(16)
            for (i in 0..15) {
                expandedKey[i] = baseKey[i % baseKey.size]
            }
            return expandedKey
        }

        /**
         * Public level 1 decryption. Empty input returns an empty string, and any failure returns
         * null instead of throwing.
         */
        fun decryptString(key: String, encrypted: String): String? {
            return try {
                if (encrypted.isEmpty()) "" else
                    decryptAes(key, encrypted)
            } catch (e: RuntimeException) {
                null
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Re-encodes the seed as UTF-8 on each getSeed call.
         */
        private class SeedKeyProvider constructor(
            private val seed: String
        ) :
            SeedGenerator {
            override fun getSeed(): ByteArray {
                return seed.toByteArray(Charsets.UTF_8)
            }
        }
    }

    /**
     * Pairs a storage format with a protection level. Its code is the sum of the two codes, so
     * JSON at level 2 gives 12, RAW at level 1 gives 1, and UNDEFINED at level 0 gives -1.
     * versionString is that code in decimal and is the value reported in events. Equality and
     * hashing use only the type and the level.
     */
    class Encryption(
        val type: EncryptionType = EncryptionType.UNDEFINED,
        val version: EncryptionLevel = EncryptionLevel.LVL_0
    ) {
        val code: Int
            get() {
                return type.code + version.code
            }

        val versionString: String
            get() {
                return code.toString()
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Encryption) return false

            if (type != other.type) return false
            if (version != other.version) return false
            return true
        }

        override fun hashCode(): Int {
            var result = type.hashCode()
            result = 31 * result + version.hashCode()
            return result
        }

        override fun toString(): String {
            return "Encryption(type=$type, version=$version)"
        }

        companion object EncryptionFactory {
            private val LOGGER = LoggerFactory.getLogger(Encryption::class.java)

            /**
             * Reverses code: the type comes from the tens digit and the level from the remainder
             * mod 10. For example, 12 gives 12/10 = 1, which is JSON, and 12 % 10 = 2, which is
             * LVL_2. -1 gives UNDEFINED, but -1 % 10 = -1 matches no level, so the result is null.
             * Codes of 30 or more also return null.
             */
            fun fromCode(typeVal: Int): Encryption? {
                val type: EncryptionType?
                val version: EncryptionLevel?
                type = EncryptionType.fromCode(typeVal)
                version = EncryptionLevel.fromCode(typeVal % 10)

                return if (type == null || version == null) null else Encryption(type, version)
            }
        }
    }

    interface EncryptionCallback {
        @Throws(AccountException::class)
        fun onEncrypted(encryption: Encryption, value: String?)
    }

    /**
     * The type codes are multiples of ten, so adding a level code from 0 to 2 never collides with
     * another type.
     */
    enum class EncryptionType {
        UNDEFINED,
        RAW,
        JSON;

        val code: Int
            get() {
                return when (this) {
                    UNDEFINED -> -1
                    RAW -> 0
                    JSON -> 10
                }
            }

        companion object {
            private val LOGGER = LoggerFactory.getLogger(EncryptionType::class.java)

            @Suppress("MemberVisibilityCanBePrivate")
            fun fromCode(code: Int): EncryptionType? {
                return when (code) {
                    -1 -> UNDEFINED
                    else -> when (code / 10) {
                        0 -> RAW
                        1 -> JSON
                        else -> null
                    }
                }
            }
        }
    }

    /**
     * When reading, LVL_0 means stored as-is, LVL_1 means AES with the expanded login key, and
     * LVL_2 means CipherUtil with the login seed.
     */
    enum class EncryptionLevel {
        LVL_0,
        LVL_1,
        LVL_2;

        val code: Int
            get() {
                return when (this) {
                    LVL_0 -> 0
                    LVL_1 -> 1
                    LVL_2 -> 2
                }
            }

        companion object {
            private val LOGGER = LoggerFactory.getLogger(EncryptionLevel::class.java)

            fun fromCode(code: Int): EncryptionLevel? {
                return when (code) {
                    1 -> LVL_1
                    2 -> LVL_2
                    0 -> LVL_0
                    else -> null
                }
            }
        }
    }

    private val accountManager: AccountManager = AccountManager.get(context)

    /**
     * Set from the remote "defaultEncryption" value. It stays null until a value arrives, and is
     * set to null when a code maps to nothing.
     */
    private var defaultEncryption: Encryption? = null

    /**
     * Set from the remote "encryptionMigration" value. It takes precedence over the default when
     * writing and is the target that isUpgradeNeeded compares against.
     */
    private var migrationEncryption: Encryption? = null

    /**
     * Notified after an account is added or deleted successfully. While null, nothing is notified.
     */
    private var listener: AccountManager2.AccountListener? = null

    private var userData: RemoteConfig? = null

    /**
     * Kept so that the next addListener call can detach these observers before creating new ones.
     */
    private var defaultObserver: LiveDataObserver? = null
    private var migrationObserver: LiveDataObserver? = null

    /**
     * Builds only a handle from the login and this wrapper's type. The platform store is not
     * touched.
     */
    private fun createAccount(login: String): Account {
        return Account(login, accountType)
    }

    /**
     * Decrypt value
     * @param login associated login to decrypt
     * @param value value to decrypt with/without any identifier
     * @param cb if all goes well, will indicate what type of encryption is used
     * @return String if decryption is done or if decryption is not to be done, null if no decryption is applied
     */
    @Suppress("SameParameterValue")
    @Throws(AccountException::class)
    private fun decrypt(login: String, value: String?, cb: EncryptionCallback?): String? {
        // A null or empty stored value reports an undefined encryption with a null value and
        // returns null. Any other value is parsed as JSON first. A JSONException, whether from
        // unparsable text, missing keys or a non-numeric version, sends the value to decryptRaw.
        return when {
            value == null || value.isEmpty() -> {
                cb?.onEncrypted(Encryption(), null)
                null
            }

            else -> try {
                decryptJson(login, value, cb)
            } catch (e: JSONException) {
                decryptRaw(login, value, cb)
            }
        }
    }

    /**
     * Decrypts a value classified as json
     */
    @Throws(JSONException::class, AccountException::class)
    private fun decryptJson(login: String, value: String, cb: EncryptionCallback?): String? {
        val obj = JSONObject(value)

        // Text that is valid JSON but lacks either key is still treated as raw, by throwing the
        // exception that decrypt catches.
        if (!obj.has("version") || !obj.has("value")) {
            throw JSONException("")
        }

        val version = obj.getInt("version")
        // An unknown version number is read as level 0, so its value is returned as stored. For
        // example, {"version":2,"value":"..."} is read as JSON level 2 and goes through
        // decryptValue.
        val level = EncryptionLevel.fromCode(version) ?: EncryptionLevel.LVL_0
        val encryption = Encryption(EncryptionType.JSON, level)
        val valueStr = obj.getString("value")
        val result: String?
        result = when (encryption.version) {
            EncryptionLevel.LVL_0 -> valueStr
            EncryptionLevel.LVL_1 -> decryptString(login, valueStr)
            EncryptionLevel.LVL_2 -> decryptValue(login, valueStr)
        }

        // The callback receives the clear text, so the listener can re-save it in a newer format.
        cb?.onEncrypted(encryption, result)
        return result
    }

    /**
     * Decrypts a value classified as raw (unjsonify or no identifer)
     */
    @Throws(AccountException::class)
    private fun decryptRaw(login: String, value: String, cb: EncryptionCallback?): String? {
        // A raw value is first assumed to be level 1 AES hex. If that fails, the value is returned
        // as stored without calling the callback, so plain raw passwords are neither reported nor
        // upgraded.
        val encryption = Encryption(EncryptionType.RAW, EncryptionLevel.LVL_1)
        val result: String
        try {
            result = decryptAes(login, value)
        } catch (e: Exception) {
            Encryption(EncryptionType.RAW, EncryptionLevel.LVL_0)
            return value
        }
        cb?.onEncrypted(encryption, result)
        return result
    }

    /**
     * Encrypt a value
     * @param login associated login to encrypt
     * @param value value to encrypt
     * @param type type to use encrypted with
     * @return String use either encrypted or raw depending on what is chosen
     */
    private fun encrypt(login: String, value: String, type: Encryption): String {
        // UNDEFINED is written the same way as RAW, which is unchanged.
        val encryption = when (type.type) {
            EncryptionType.JSON -> encryptJson(login, value, type)
            EncryptionType.RAW, EncryptionType.UNDEFINED -> encryptRaw(login, value, type)
        }
        return encryption
    }

    /**
     * Encrypts a value to json
     */
    private fun encryptJson(login: String, value: String, type: Encryption): String {
        try {
            // Level 1 is written as level 2, while levels 0 and 2 are kept. For example, a write
            // setting of JSON level 1 (code 11) produces {"version":2,"value":...}.
            val level: EncryptionLevel = when (type.version) {
                EncryptionLevel.LVL_1 -> null
                else -> type.version
            } ?: EncryptionLevel.LVL_2

            val obj = JSONObject()
            obj.put("version", level.code)

            val result: String? = when (level) {
                EncryptionLevel.LVL_0 -> value
                EncryptionLevel.LVL_1 -> encryptValue(login, value)
                EncryptionLevel.LVL_2 -> encryptValue(login, value)
            }

            if (result != null) {
                obj.put("value", result)
            }

            return obj.toString()
        } catch (e: JSONException) {
            // If building the JSON fails, an explicit-report event carrying the requested code and
            // the exception is sent, and the password is then stored raw.
            val eventBuilder = Event.builder()
                .setType(context.getString(AccountStrings.encryptionEventType))
                .setKey(context.getString(AccountStrings.encryptionErrorEventKey))
                .setExplicitReportOnly(true)

            AccountSdk.getInstance().eventRepository.onEvent(
                eventBuilder
                    .setValue(type.versionString)
                    .setThrowable(e)
                    .build()
            )
        }
        return encryptRaw(login, value, type)
    }

    /**
     * Keep value raw
     */
    @Suppress("UNUSED_PARAMETER")
    private fun encryptRaw(login: String, value: String, type: Encryption): String {
        return value
    }

    /**
     * Find account
     * @param login : Account identifiers
     * @return Account corresponding to the ID or null
     */
    private fun findAccount(login: String): BaseAccount? {
        // Scans every account of this type and returns the first one whose login matches exactly,
        // comparing case-sensitively. It returns null when there is no match.
        return getAccounts().firstOrNull { it.login == login }
    }

    /**
     * Gets which type to write
     * @return Encryption
     */
    private val writeEncryption: Encryption
        get() {
            // For example, with neither remote setting received, writes use JSON level 2, which is
            // code 12.
            return migrationEncryption ?: defaultEncryption ?: Encryption(
                EncryptionType.JSON,
                EncryptionLevel.LVL_2
            )
        }

    override fun getAccounts(): List<BaseAccount> {
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.GET_ACCOUNTS
        )
        // Each platform account becomes a BaseAccount holding its name as the login and this
        // wrapper's type.
        return accountManager.getAccountsByType(accountType).map { account ->
            BaseAccount(
                account.name,
                accountType
            )
        }.toList()
    }

    /**
     * Throws AccountException when the login is unknown. Otherwise it overwrites the stored
     * password, encoded with the current writeEncryption. EncryptionListener uses this method to
     * upgrade old encodings.
     */
    @Throws(AccountException::class)
    override fun changePassword(baseAccount: BaseAccount, newPassword: String) {
        val acctTemp = findAccount(baseAccount.login)
        if (acctTemp == null) {
            throw AccountManager2.AccountException()
        } else {
            val acct = createAccount(acctTemp.login)
            accountManager.setPassword(
                acct,
                encrypt(
                    acctTemp.login,
                    newPassword,
                    writeEncryption
                )
            )
        }
    }

    @Throws(AccountException::class)
    override fun getAccount(login: String): BaseAccount {
        // Throws AccountException when no account of this type has this login.
        val acct = findAccount(login)
        if (acct == null) {
            throw AccountException()
        }

        return acct
    }

    /**
     * Earlier observers are detached first so that repeated calls do not stack them.
     * observeForever keeps the new observers active regardless of any lifecycle. A null value is
     * ignored, and a non-integer value is caught, so both keep the previous setting. An integer
     * with no matching encoding sets the field to null. A null config only detaches the observers,
     * leaving the current settings in place.
     */
    override fun addListener(userData: RemoteConfig?) {
        defaultObserver?.stopObserving()
        migrationObserver?.stopObserving()

        if (userData != null) {
            val defaultData = userData.getValue("defaultEncryption", null)
            val data = object : LiveDataObserver(defaultData) {
                override fun onChanged(value: String?) {
                    if (value != null) {
                        try {
                            defaultEncryption = Encryption.fromCode(value.toInt())
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            data.observe()
            defaultObserver = data

            val migrationData = userData.getValue("encryptionMigration", null)
            val liveData = object : LiveDataObserver(migrationData) {
                override fun onChanged(value: String?) {
                    if (value != null) {
                        try {
                            migrationEncryption = Encryption.fromCode(value.toInt())
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            liveData.observe()
            migrationObserver = liveData
        }
        this.userData = userData
    }

    override fun removeListener(listener: AccountManager2.AccountListener?) {
        this.listener = listener
    }

    @WorkerThread
    @Throws(AddAccountAlreadyExistException::class, AddAccountException::class)
    override fun addAccount(login: String, password: String): BaseAccount {
        // Throws AddAccountAlreadyExistException for an existing login. Otherwise the password is
        // encoded before insertion, with an empty bundle of user data. On success the account is
        // read back to return it and to notify the listener. If the platform refuses the
        // insertion, removal is attempted before AddAccountException is thrown.
        val account = createAccount(login)
        val bundle = Bundle()
        val acctTemp = findAccount(login)
        if (acctTemp != null) {
            return throw AddAccountAlreadyExistException(acctTemp)
        }

        return if (accountManager.addAccountExplicitly(
                account,
                encrypt(
                    login,
                    password,
                    writeEncryption
                ),
                bundle
            )
        ) {
            try {
                val local = getAccount(login)
                listener?.onAccountUpdated(accountType, login)
                local
            } catch (e: AccountException) {
                throw AddAccountException(e)
            }
        } else {
            accountManager.removeAccountExplicitly(account)
            throw AddAccountException()
        }
    }


    @Throws(AccountException::class, PasswordResetException::class)
    override fun resetPassword(account:  BaseAccount): String {
        // Returns the decoded stored password, or an empty string when decoding yields null. An
        // unknown login throws AccountException, and an account without a password, as left by
        // removeAccount, throws PasswordResetException. The EncryptionListener passed to decrypt
        // may rewrite the stored value as a side effect.
        var acct = findAccount(account.login)
        val password: String?

        if (acct == null) {
            throw AccountException()
        } else {
            password = accountManager.getPassword(
                createAccount(acct.login)
            )
            if (password == null) {
                throw PasswordResetException(account)
            }
        }
        val result = decrypt(acct.login, password, EncryptionListener(context, this, acct))

        return result ?: ""
    }

    @Throws(AccountException::class)
    override fun removeAccount(baseAccount: BaseAccount) {
        // The platform account is kept and only its password is cleared, so a later resetPassword
        // throws PasswordResetException. The listener is not notified.
        val account = findAccount(baseAccount.login)
        if ( account == null) {
            throw AccountException()
        } else {
            accountManager.setPassword(
                createAccount(account.login),
                null
            )
        }
    }

    @WorkerThread
    @Throws(AccountException::class, DeleteAccountException::class)
    override fun deleteAccountByLogin(login: String) {
        // Removes the platform account entirely. A false result from the platform throws
        // DeleteAccountException carrying the account's text form, and an unknown login throws
        // AccountException. The listener is notified only after a successful removal.
        var accountgood =false
        val account = findAccount(login)
        if (account != null) {
            accountgood = true
            val acct = createAccount(account.login)
            if (!accountManager.removeAccountExplicitly(acct)) {
                throw DeleteAccountException(
                    "$acct"
                )
            } else {
                listener?.onAccountRemoved(accountType, login)
            }
        }
        if (!accountgood) {
            return throw AccountException()
        }
    }

    /**
     * Created per read by resetPassword. Each decoded read sends an explicit-report event with the
     * detected code. If isUpgradeNeeded returns true, the clear value is written back through
     * changePassword using writeEncryption. For example, a value stored as JSON level 0 (code 10)
     * is rewritten when the migration setting is 12.
     */
    class EncryptionListener(
        private val context: Context,
        private val accountManagerWrapperBaseImpl: AccountManagerWrapper,
        private val baseAccount: BaseAccount
    ) :
        EncryptionCallback {
        @Throws(AccountException::class)
        override fun onEncrypted(encryption: Encryption, value: String?) {
            val eventBuilder = Event.builder()
                .setType(context.getString(AccountStrings.encryptionEventType))
                .setKey(context.getString(AccountStrings.encryptionReadEventKey))
                .setExplicitReportOnly(true)
            AccountSdk.getInstance().eventRepository.onEvent(
                eventBuilder
                    .setValue(encryption.versionString)
                    .build()
            )

            // An empty stored value reaches here with null, so it never triggers a rewrite.
            if (value != null && accountManagerWrapperBaseImpl.isUpgradeNeeded(encryption)) {
                accountManagerWrapperBaseImpl.changePassword(
                    baseAccount,
                    value
                )
            }
        }
    }

    /**
     * Compares combined codes, so any JSON code ranks above any RAW code. For example, RAW level 1
     * (code 1) is below JSON level 0 (code 10). Without a migration setting this always returns
     * false.
     */
    fun isUpgradeNeeded(encryption: Encryption): Boolean {
        val migration = migrationEncryption
        return migration != null && migration.code > encryption.code
    }

    override fun toString(): String {
        return ""
    }

    /**
     * LiveData requires observeForever and removeObserver to be called on the main thread.
     */
    private abstract class LiveDataObserver(private val liveData: LiveData<out String?>) :
        Observer<String?> {
        fun observe() {
            liveData.observeForever(this)
        }

        fun stopObserving() {
            liveData.removeObserver(this)
        }
    }
}
