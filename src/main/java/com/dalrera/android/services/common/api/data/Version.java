/*
 * Holds a three-part version number (major, minor, build) plus a free-text suffix, and can parse
 * it from a string such as the installed package's version name. compareTo orders by major, then
 * minor, then build. equals and hashCode use the same three numbers, so the suffix never affects
 * ordering or equality. The suffix is kept only for toString and travels through the Parcel with
 * the numbers.
 */
package com.dalrera.android.services.common.api.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.extensions.PackageManagerKtKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Version implements Comparable<Version>, Parcelable {

    private static final Logger LOGGER = LoggerFactory.getLogger(Version.class);

    /**
     * Reads the versionName of this app's own package through the package manager and parses it.
     * Returns null when the name is absent or the lookup throws NameNotFoundException.
     */
    @Nullable
    public static Version getInstalledVersion(@NonNull Context context) {
        try {
            String version = PackageManagerKtKt.getPackageInfoCompat(context.getPackageManager(), context.getPackageName(), PackageManager.GET_META_DATA).versionName;
            if (version != null) {
                return new Version(version);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public Version(int majorNumber, int minorNumber, int buildNumber) {
        this(majorNumber, minorNumber, buildNumber, null);
    }

    /**
     * A null suffix is stored as an empty string, so tobeIgnored is never null and toString can
     * test its length.
     */
    public Version(int majorNumber, int minorNumber, int buildNumber, @Nullable String tobeIgnore) {
        this.majorNumber = majorNumber;
        this.minorNumber = minorNumber;
        this.buildNumber = buildNumber;
        this.tobeIgnored = tobeIgnore == null ? "" : tobeIgnore;
    }

    /**
     * Parses leniently: a part that is missing or not a whole number stays 0 instead of throwing.
     * For example "2.5.17_rc1 beta" gives 2, 5, 17 with suffix "rc1"; "2.x" gives 2, 0, 0; null or
     * an empty string gives 0.0.0.
     */
    public Version(@Nullable String version) {

        int majorNumber = 0;
        int minorNumber = 0;
        int buildNumber = 0;
        String tobeIgnore = "";

        if (version != null) {
            version = version.trim();

            // 0. Be sure that the version contains no space, but if so ignore a part
            int index = version.indexOf(" ");
            // Everything after the first space becomes the suffix, and only the text before it is
            // parsed, so "1.2.3 debug" parses "1.2.3" with suffix "debug".
            if (index >= 0) {
                tobeIgnore = index + 1 < version.length() ? version.substring(index + 1) : "";
                version = version.substring(0, index);
            }

            String[] splits = version.split("\\.");
            int numberCount = splits.length;

            // 1. Retrieve the major version part of the full version
            if (numberCount > 0) {
                try {
                    majorNumber = Integer.parseInt(splits[0]);
                } catch (Exception e) {
                }
            }

            // 2. Retrieve the minor version part of the full version
            if (numberCount > 1) {
                try {
                    minorNumber = Integer.parseInt(splits[1]);
                } catch (Exception e) {
                }
            }

            // 3. Retrieve the build version part of the full version
            if (numberCount > 2) {
                String buildStr = splits[2];
                // An underscore in the build part splits off a suffix, and that suffix replaces
                // any suffix already taken after a space.
                index = buildStr.indexOf("_");
                if (index >= 0) {
                    tobeIgnore = index + 1 < buildStr.length() ? buildStr.substring(index + 1) : "";
                    buildStr = buildStr.substring(0, index);
                }

                try {
                    buildNumber = Integer.parseInt(buildStr);
                } catch (Exception e) {
                }
            }
        }

        this.majorNumber = majorNumber;
        this.minorNumber = minorNumber;
        this.buildNumber = buildNumber;
        this.tobeIgnored = tobeIgnore;
    }

    public final int majorNumber;
    public final int minorNumber;
    public final int buildNumber;

    @NonNull
    public final String tobeIgnored;

    /**
     * Returns the difference of the first part that differs, so only its sign is meaningful. For
     * example 1.4.0 against 1.2.9 gives 4 - 2 = 2, a positive result.
     */
    @Override
    public int compareTo(@Nullable Version version) {

        // Major version number should be more important than build version number
        if (majorNumber != version.majorNumber) {
            return majorNumber - version.majorNumber;
        }

        // Minor version number should be more important than build version number but not than major version number
        if (minorNumber != version.minorNumber) {
            return minorNumber - version.minorNumber;
        }

        // Build version number is the least important
        return buildNumber - version.buildNumber;
    }

    /**
     * tobeIgnored is not compared, so "1.2.3 beta" equals "1.2.3"; hashCode uses the same three
     * fields to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Version version = (Version) o;
        if (majorNumber != version.majorNumber) return false;
        if (minorNumber != version.minorNumber) return false;
        if (buildNumber != version.buildNumber) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = majorNumber;
        result = 31 * result + minorNumber;
        result = 31 * result + buildNumber;
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        // Rebuilds the major.minor.build form with the suffix after a space. A suffix split off by
        // an underscore also comes back after a space, so "1.2.3_rc" prints as "1.2.3 rc".
        if (tobeIgnored.length() > 0) {
            return "" + majorNumber + "." + minorNumber + "." + buildNumber + " " + tobeIgnored;
        }
        return "" + majorNumber + "." + minorNumber + "." + buildNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor below reads the fields back in this same order, so both must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.majorNumber);
        dest.writeInt(this.minorNumber);
        dest.writeInt(this.buildNumber);
        dest.writeString(this.tobeIgnored);
    }

    /**
     * A null string from the parcel becomes an empty suffix, which keeps tobeIgnored non-null as
     * the field requires.
     */
    protected Version(Parcel in) {
        this.majorNumber = in.readInt();
        this.minorNumber = in.readInt();
        this.buildNumber = in.readInt();
        String tobeIgnored = in.readString();
        this.tobeIgnored = tobeIgnored == null ? "" : tobeIgnored;
    }

    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel source) {
            return new Version(source);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };
}
