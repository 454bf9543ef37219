/*
 * Implements the empty data access interface; its only member reports an empty converter list.
 */
package app.splash;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlaceholderDaoImpl implements PlaceholderDao {
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
