/*
 * Wraps a dotted numeric version string, validated on construction, and orders versions part by
 * part as numbers, with missing trailing parts counted as zero; equals and hashCode follow that
 * ordering, so 1.0 and 1 are equal.
 */
package com.zendetor.bean;

public class Version implements Comparable<Version> {

    private String version;

    public Version(String version) {
        if (version == null)
            throw new IllegalArgumentException("Version can not be null");
        // Only digits joined by single dots pass: no sign, leading or trailing dot, or empty part,
        // so split and parseInt below never meet a blank part.
        if (!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
    }

    @Override
    public int compareTo(Version that) {
        if (that == null)
            return 1;
        String[] thisParts = this.get().split("\\.");
        String[] thatParts = that.get().split("\\.");
        // The shorter list is padded with zeros; for example 1.2 against 1.10 compares 2 with 10
        // and returns -1, while 1.0 against 1 ends at 0.
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart)
                return -1;
            if (thisPart > thatPart)
                return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that)
            return true;
        if (that == null)
            return false;
        if (this.getClass() != that.getClass())
            return false;
        return this.compareTo((Version) that) == 0;
    }

    // Equal versions hash alike: trailing zero parts are left out, as compareTo ignores them.
    @Override
    public int hashCode() {
        String[] parts = this.get().split("\\.");
        int length = parts.length;
        while (length > 1 && Integer.parseInt(parts[length - 1]) == 0)
            length--;
        int hash = 0;
        for (int i = 0; i < length; i++)
            hash = 31 * hash + Integer.parseInt(parts[i]);
        return hash;
    }

    public final String get() {
        return this.version;
    }
}
