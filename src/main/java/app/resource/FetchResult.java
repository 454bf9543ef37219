/*
 * Immutable result of a fetch that pairs a ResourceStatus with optional data and an optional
 * error, mostly built through the static factories. Only error takes an exception; fetching
 * carries neither data nor exception, while success and updating carry data. Callers check status
 * first, then read data or exception. Equality and hashing cover status and data but not the
 * exception.
 */
package app.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FetchResult<T> {
  @NonNull
  public final ResourceStatus status;

  @Nullable
  public final T data;

  @Nullable
  public final Throwable exception;

  public FetchResult(@NonNull final ResourceStatus status,
                     @Nullable final T data,
                     @Nullable final Throwable exception) {
    this.status = status;
    this.data = data;
    this.exception = exception;
  }

  public static <T> FetchResult<T> error(@Nullable final T data,
                                         @Nullable final Throwable exception) {
    return new FetchResult<>(ResourceStatus.error, data, exception);
  }

  public static <T> FetchResult<T> fetching() {
    return new FetchResult<T>(ResourceStatus.fetching, null, null);
  }

  public static <T> FetchResult<T> success(@Nullable final T data) {
    return new FetchResult<>(ResourceStatus.up_to_date, data, null);
  }

  public static <T> FetchResult<T> updating(@Nullable final T data) {
    return new FetchResult<>(ResourceStatus.updating, data, null);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    final FetchResult<?> that = (FetchResult<?>) obj;

    if (status != that.status) {
      return false;
    }

    // Null-safe data check: two null data values count as equal; the exception is never compared,
    // so errors with different causes still match.
    if (data != null ? !data.equals(that.data) : that.data != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = status.hashCode();
    // Standard 31-multiplier combination; null data adds 0, so the same status with null data
    // hashes to 31 times status.hashCode().
    result = 31 * result + (data != null ? data.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // An absent exception prints as an empty quoted message.
    return "Resource{" +
            "status=" + status +
            ", exception='" + (exception != null ? exception.getMessage() : "") + '\'' +
            ", data=" + data +
            '}';
  }

}
