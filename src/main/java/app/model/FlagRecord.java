package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity
public class FlagRecord {
    public final boolean firstFlag;
    public final boolean secondFlag;
    @Nullable
    public final String label;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @PrimaryKey(autoGenerate = true)
    public long rowId;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public FlagRecord(boolean firstFlag, boolean secondFlag, String label, long rowId) {
        this.rowId = rowId;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.label = label;
    }

    @Ignore
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public FlagRecord() {
        // The defaults are firstFlag false, secondFlag true and an empty label.
        this(false, true);
    }

    @Ignore
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public FlagRecord(boolean firstFlag, boolean secondFlag) {
        this(firstFlag, secondFlag, "");
    }

    @Ignore
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public FlagRecord(boolean firstFlag, boolean secondFlag, String label) {
        // A rowId of 0 lets Room's auto-generate assign a new id on insert.
        this.rowId = 0L;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.label = label;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FlagRecord)) {
            return false;
        }
        FlagRecord record = (FlagRecord) obj;
        if (this.firstFlag != record.firstFlag || this.secondFlag != record.secondFlag) {
            return false;
        }
        // A null label equals only another null label, so a null label and an empty label differ.
        return label == null ? record.label == null : label.equals(record.label);
    }

    @Override
    public int hashCode() {
        int result = firstFlag ? 1 : 0;
        result = 31 * result + (secondFlag ? 1 : 0);
        // For example, with firstFlag true, secondFlag false and a null label: 1, then 31*1+0=31,
        // then 31*31+0=961.
        result = 31 * result + (label == null ? 0 : label.hashCode());
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
