package app.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple helper class to build a key from small pieces of material.
 *
 */
public class KeyMaterial {

	private static final Logger LOG = LoggerFactory.getLogger(KeyMaterial.class);

	// Key material, interleaved by buildKey()
	private static final String[] parts = {"xxx", "xxx", "xxx", "xxx", "xxx"};

	/**
	 * Interleaves the parts column-wise: key[i * 5 + j] is character i of part j. So key[0..4] are
	 * the first characters of parts 0..4 and key[5..9] the second characters. Every part needs at
	 * least 3 characters, and each char keeps only its low 8 bits.
	 */
	protected static byte[] buildKey() {
		byte[] key = new byte[3 * 5];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 5; j++) {
				key[i * 5 + j] = (byte) parts[j].charAt(i);
			}
		}
		return key;
	}

	/**
	 * Simple helper to decode string from local storage.
	 * 
	 * @param encryptedString String to decrypt
	 * @return the original string or null if the specified string is null
	 * @throws Exception if something goes wrong in decryption
	 */
	protected static String decodeString(String encryptedString) throws Exception {
	    String result;
	    if (encryptedString != null) {
	        if (encryptedString.length() > 0) {
	            result = CipherUtil.decryptString(buildKey(), encryptedString);
	        } else {
	            result = "";
	        }
	    } else {
	        result = null;
	    }
		return result;
	}

	/**
	 * Same as {@link #decodeString(String)}.
	 */
	protected static String decodeString2(String encryptedString) throws Exception {
		return decodeString(encryptedString);
	}

	/**
	 * Returns chars rather than a String, so the caller can overwrite them after use. ISO-8859-1
	 * maps each decrypted byte to exactly one char.
	 */
	protected static char[] decodeChars(String encryptedString) throws Exception {
	    char[] result;
	    if (encryptedString != null) {
	        if (encryptedString.length() > 0) {
	            byte[] bytes = CipherUtil.decryptToBytes(buildKey(), encryptedString);
	            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
	            CharBuffer charBuffer = StandardCharsets.ISO_8859_1.decode(byteBuffer);
	            result = charBuffer.array();
	        } else {
	            result = new char[0];
	        }
	    } else {
	        result = null;
	    }
        return result;
	}
}
