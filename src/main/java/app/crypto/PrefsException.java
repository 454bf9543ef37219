/*
 * Checked exception that carries only a detail message, passed to Exception.
 */
package app.crypto;

public class PrefsException extends Exception {

    private static final long serialVersionUID = -5643992074719149171L;

    public PrefsException(String detailMessage) {
        super(detailMessage);
    }
}
