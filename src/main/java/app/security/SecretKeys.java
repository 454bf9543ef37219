package app.security;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.crypto.KeyMaterial;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supplies keys that are stored in encoded form and decoded on request.
 *
 * @see KeyMaterial
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SecretKeys extends KeyMaterial {
  private static final Logger logger = LoggerFactory.getLogger(SecretKeys.class);

  /**
   * Gets key {@code id} as a {@link String}, or an empty string if the id is unknown or
   * decoding fails.
   *
   * @param id The key id.
   */
  @SuppressLint("SwitchIntDef")
  @NonNull
  public static String getKeyText(int id) {
    // An unknown id throws inside the try, so it reaches the same catch as a decoding error.
    // Callers get "" in both cases and cannot tell them apart.
    try {
      switch (id) {
        case 1:
          return KeyMaterial.decodeString("2B5E9B5BEDBA66FD3FDBC14A72DB94CDFFA0E224716D0AC4EB1EEC95068704B6717954AC5DA5DF7E7A7F7F955B554220631EDE211C9A74887A");
        default:
          throw new IllegalArgumentException();
      }
    } catch (Exception e) {
    }

    return "";
  }

  /**
   * Gets key {@code id} as a {@code char} array, or an empty array if the id is unknown or
   * decoding fails.
   *
   * @param id The key id.
   */
  @SuppressLint("SwitchIntDef")
  @NonNull
  public static char[] getKeyChars(int id) {
    // Only id 0 is known here, while getKeyText knows only id 1. Any other id, or a decoding
    // failure, returns a new empty array.
    try {
      switch (id) {
        case 0:
          return KeyMaterial.decodeChars("F082935C14BBEF3A94FBD649E69EC3ABE9E27C53271A806B65B5A9A1F2E380EB22132659");
        default:
          throw new IllegalArgumentException();
      }
    } catch (Exception e) {
    }

    return new char[0];
  }
}
