/*
 * Serializable record describing a cached value: where it came from, a version number, a timestamp
 * and an optional display label. Equality and hashing depend on the version alone, so two
 * instances with different sources, timestamps or labels still compare equal.
 */
package app.resource;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CacheInfo implements Serializable {
    public static enum CacheSource {
        CACHE,
        DATABASE,
        WEB_SERVICE,
        NOT_SET;
    }

    private static final long serialVersionUID = 1L;
    private long timestamp = 0L;
    /**
     * Formats in the French locale as day/month, the French word for "at", then 24-hour
     * hour:minute.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM à HH:mm", Locale.FRANCE);

    public long getTimestamp() {
        return timestamp;
    }

    private long version = 0;

    private CacheSource source = CacheSource.NOT_SET;

    public void setVersion(final long value) {
        this.version = value;
    }

    public void setSource(final CacheSource value) {
        this.source = value;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    private String label;

    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        } else if (!(object instanceof CacheInfo)) {
            return false;
        } else {
            final CacheInfo info = (CacheInfo) object;
            return (version == info.version);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the version only, matching equals, which also compares nothing else.
        return Long.valueOf(version).hashCode();
    }

    @Override
    public String toString() {
        // Falls back to Object's class-name@hash text when no label has been set.
        String result = super.toString();
        if (label != null) {
            result = label;
        }
        return result;
    }

}
