/*
 * Holds one fixed Android resource id, set once when the class loads.
 */
package config;

public final class IdResource {
    // Android resource id
    public static final int resourceId;

    static {
        resourceId = 2131362189;
    }
}
