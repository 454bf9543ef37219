/*
 * Encrypts and decrypts byte payloads with AES in CTR mode, and converts them to and from
 * uppercase hex text. The seed-taking decrypt methods expect cipher text whose last 32 hex
 * characters carry the 16-byte vector. The SeedGenerator methods instead use the fixed vector from
 * defaultVector, and their hex output has no vector appended. On every path expandSeed turns the
 * seed into a 16-byte key, and decryptRaw strips a trailing pad count before returning bytes or
 * UTF-8 text.
 */
package app.crypto

import androidx.annotation.RestrictTo
import java.io.IOException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.slf4j.LoggerFactory

/**
 * Helper class for encrypt-decrypt using AES128
 */
object CipherUtil {

    private val LOGGER = LoggerFactory.getLogger(CipherUtil::class.java)

    /**
     * Supplies the raw seed on each call; expandSeed reshapes it, so any non-empty length works.
     */
    interface SeedGenerator {
        fun getSeed(): ByteArray
    }

    /**
     * Uppercase digits make bytesToHex emit uppercase, while hexToBytes accepts either case
     * because it parses with radix 16.
     */
    private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

    @JvmStatic
    @Throws(IOException::class)
    fun ByteArray.bytesToHex(): String {
        val hex = CharArray(size * 2)
        indices.forEach { j ->
            val v = this[j].toInt()
            // Masking with 0xFF maps signed bytes to 0..255, so byte -1 becomes 255, giving 'F'
            // and 'F'; 0x3C gives 60/16=3 and 60%16=12, so "3C".
            hex[j * 2 + 0] = HEX_DIGITS[(v.toInt() and 0xFF) / 16]
            hex[j * 2 + 1] = HEX_DIGITS[(v.toInt() and 0xFF) % 16]
        }
        return hex.joinToString("")
    }

    @JvmStatic
    fun String.hexToBytes(): ByteArray? {
        // Callers of the seed-taking decrypt methods replace this null with an empty vector.
        if (isEmpty()) {
            return null
        }
        // An odd length drops the last character, so "ABC" yields one byte from "AB".
        val result = ByteArray(length / 2)
        result.indices.forEach { i ->
            val pos = i * 2
            val value = substring(pos, pos + 2)
            // "FF" parses to 255 and toByte wraps it to -1; a non-hex pair throws
            // NumberFormatException.
            result[i] = value.toInt(radix = 16).toByte()
        }

        return result
    }

    /**
     * Returns the same 16 bytes on every call, which lets encryptToString output be read back by
     * the generator-based decrypt methods.
     */
    private fun defaultVector(): ByteArray {
        val iv = ByteArray(16)
        repeat(16) { i -> iv[i] = (0x75 - i * 2).toByte() }
        return iv
    }

    /**
     * Repeats the seed cyclically to 16 bytes, so a 3-byte seed [a,b,c] becomes a,b,c,a,b,c,… and
     * a 20-byte seed keeps its first 16. A null or empty seed gives null, which SecretKeySpec
     * rejects with IllegalArgumentException.
     */
    private fun expandSeed(seed: ByteArray?): ByteArray? {
        if (seed == null || seed.isEmpty()) {
            return null
        } else {
            val keySize = 16
            val result = seed
            val myKey = ByteArray(keySize)
            myKey.indices.forEach { i ->
                myKey[i] = result[i % result.size]
            }
            return myKey
        }
    }

    @Throws(Exception::class)
    private fun encryptAes(rawKey: ByteArray?, clear: ByteArray, vector: ByteArray): ByteArray {
        val skeySpec = SecretKeySpec(rawKey, "AES")
        // CTR with no padding keeps the output the same length as the input.
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, IvParameterSpec(vector))
        return cipher.doFinal(clear)
    }

    @Throws(Exception::class)
    private fun decryptAes(rawKey: ByteArray?, encrypted: ByteArray?, vector: ByteArray): ByteArray {
        val skeySpec = SecretKeySpec(rawKey, "AES")
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, IvParameterSpec(vector))
        return cipher.doFinal(encrypted)
    }

    @Throws(Exception::class)
    private fun decryptRaw(seed: ByteArray, initVector: ByteArray, encodedText: String?): ByteArray {
        // An empty text gives an empty result without touching the cipher.
        if (encodedText?.isEmpty() == true) {
            return ByteArray(0)
        }
        val encrypted = decryptAes(expandSeed(seed), encodedText?.hexToBytes(), initVector)
        // The last byte is treated as a padding length when it lies in 0..8 and the size is a multiple of 8
        val pad = encrypted[encrypted.size - 1]
        // For example, 16 decrypted bytes ending in 3 are cut to 13, while 15 bytes are returned
        // whole because 15 is not a multiple of 8.
        return encrypted.copyOf(encrypted.size - (if (pad in 0..8 && encrypted.size % 8 == 0) pad.toInt() else 0))
    }

    @Throws(Exception::class)
    private fun decryptToString(seed: ByteArray, initVector: ByteArray, encodedText: String?): String {
        return decryptRaw(seed, initVector, encodedText).toString(Charsets.UTF_8)
    }

    @Throws(Exception::class)
    private fun encryptToHex(seed: ByteArray, initVector: ByteArray, cleartext: ByteArray): String {
        return encryptAes(expandSeed(seed), cleartext, initVector).bytesToHex()
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decryptString(seed: ByteArray, cipherText: String?): String {
        // Fewer than 32 characters cannot hold the hex vector, so the call throws.
        if (cipherText == null || cipherText.length < 32) {
            throw IllegalArgumentException()
        }
        return when {
            // A 40-character text splits into 8 hex characters of cipher text, which is 4 bytes,
            // and a 32-character vector.
            cipherText.length == 32 -> ""
            else -> decryptToString(seed, cipherText.substring(cipherText.length - 32).hexToBytes() ?: ByteArray(0), cipherText.substring(0, cipherText.length - 32))
        }
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decryptToBytes(seed: ByteArray, cipherText: String?): ByteArray {
        if (cipherText == null || cipherText.length < 32) {
            throw IllegalArgumentException()
        }
        return when {
            // Exactly 32 characters is a vector with no payload, so the result is empty.
            cipherText.length == 32 -> ByteArray(0)
            else -> decryptRaw(seed, cipherText.substring(cipherText.length - 32).hexToBytes() ?: ByteArray(0), cipherText.substring(0, cipherText.length - 32))
        }
    }

    @JvmStatic
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @Throws(Exception::class)
    fun decryptWithGenerator(seedGenerator: SeedGenerator, cipherText: String?): ByteArray {
        // The text here carries no vector suffix, because the fixed vector is used.
        return decryptRaw(seedGenerator.getSeed(), defaultVector(), cipherText)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @Throws(Exception::class)
    fun decryptString(seedGenerator: SeedGenerator, cipherText: String?): String {
        return decryptToString(seedGenerator.getSeed(), defaultVector(), cipherText)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @Throws(Exception::class)
    fun encryptToString(seedGenerator: SeedGenerator, cleartext: ByteArray): String {
        // Returns only the hex cipher text, which fits decryptWithGenerator and
        // decryptString(SeedGenerator, …), not the seed-taking decrypt methods that expect a
        // vector suffix.
        return encryptToHex(seedGenerator.getSeed(), defaultVector(), cleartext)
    }
}
