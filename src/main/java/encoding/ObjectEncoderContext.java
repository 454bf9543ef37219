package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Interface for encoding object fields.
 */
public interface ObjectEncoderContext {

  /** Add a value for the given {@code FieldDescriptor}. */
  @NonNull
  ObjectEncoderContext add(@NonNull FieldDescriptor fieldDescriptor, @Nullable Object value)
    throws IOException;

  /** Add a int value for the given {@code FieldDescriptor}. */
  @NonNull
  ObjectEncoderContext add(@NonNull FieldDescriptor fieldDescriptor, int value) throws IOException;

  /** Add a long value for the given {@code FieldDescriptor}. */
  @NonNull
  ObjectEncoderContext add(@NonNull FieldDescriptor fieldDescriptor, long value) throws IOException;

  /** Add a boolean value for the given {@code FieldDescriptor}. */
  @NonNull
  ObjectEncoderContext add(@NonNull FieldDescriptor fieldDescriptor, boolean value)
    throws IOException;
}
