/*
 * Exposes one string resource id; assigning it in a static block keeps it from being a
 * compile-time constant.
 */
package app.ids;

public final class StringIds {
public static final int stringResId;
static {
    stringResId = 2132018715;
}
}
