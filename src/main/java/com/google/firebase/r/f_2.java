/*
 * Holds an immutable library name and version, created through a(). Two instances are equal when
 * both strings match, so a hash set keeps one entry per distinct pair.
 */
package com.google.firebase.r;

/**
 * A library's name and version.
 */
public final class f_2 {
    private final String name;
    private final String version;

    private f_2(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static f_2 a(String name, String version) {
        return new f_2(name, version);
    }

    public String b() {
        return name;
    }

    public String c() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof f_2)) {
            return false;
        }
        f_2 other = (f_2) o;
        // Both fields are dereferenced here and in hashCode, so a null name or version throws.
        return name.equals(other.name) && version.equals(other.version);
    }

    @Override
    public int hashCode() {
        // The name's hash is multiplied before the XOR, so a pair and its swap ("a", "b") and
        // ("b", "a") usually hash differently.
        return name.hashCode() * 1000003 ^ version.hashCode();
    }
}
