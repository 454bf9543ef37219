package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes a field by its name and the annotation properties attached to it.
 */
public final class FieldDescriptor {
  private final String name;
  /**
   * Keyed by annotation type, so a field holds at most one annotation of each type. Descriptors
   * built by the builder get an unmodifiable copy.
   */
  private final Map<Class<?>, Object> properties;

  /** Creates a FieldDescriptor with the given name and no properties. */
  @NonNull
  public static FieldDescriptor of(@NonNull String name) {
    return new FieldDescriptor(name, Collections.emptyMap());
  }

  /** Returns a {@code FieldDescriptorBuilder} with the given name, for constructing non-trivial {@code FieldDescriptor}s. */
  @NonNull
  public static FieldDescriptorBuilder builder(@NonNull String name) {
    return new FieldDescriptorBuilder(name);
  }

  /** Returns the name of the field. */
  @NonNull
  public String getName() {
    return name;
  }

  /**
   * Returns a property of the field
   *
   * @param annotationType of which there will be at most one instance on a field
   * @param <T> type of the property
   * @return the property if it is present in the field or null if it is not
   */
  @Nullable
  public <T extends Annotation> T getAnnotation(@NonNull Class<T> annotationType) {
    // The unchecked cast holds because the builder always stores each annotation under its own
    // annotationType(). Returns null when that type is absent.
    return (T) properties.get(annotationType);
  }

  private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
    this.name = name;
    this.properties = properties;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FieldDescriptor)) {
      return false;
    }
    FieldDescriptor that = (FieldDescriptor) o;
    // Two descriptors are equal only when both the name and every annotation match. hashCode
    // combines the same two parts.
    return name.equals(that.name) && properties.equals(that.properties);
  }

  @Override
  public int hashCode() {
    return 31 * name.hashCode() + properties.hashCode();
  }

  @NonNull
  @Override
  public String toString() {
    return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
  }

  /** Builder for FieldDescriptors. */
  public static final class FieldDescriptorBuilder {
    private final String name;
    @Nullable
    private Map<Class<?>, Object> annotations = null;

    FieldDescriptorBuilder(String name) {
      this.name = name;
    }

    /** Builds the FieldDescriptor */
    @NonNull
    public FieldDescriptor build() {
      // Copies the map so that later addAnnotation calls on this builder do not change descriptors
      // that were already built.
      return new FieldDescriptor(
        name, (annotations == null) ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(annotations)));
    }

    /** Adds an annotation */
    @NonNull
    public <T extends Annotation> FieldDescriptorBuilder addAnnotation(@NonNull T annotation) {
      if (annotations == null) {
        annotations = new HashMap<>();
      }
      // A second annotation of the same type replaces the first, so the last one added wins.
      annotations.put(annotation.annotationType(), annotation);
      return this;
    }
  }
}
