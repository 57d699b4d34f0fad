/*
 * Returns the Kotlin runtime version as text, or null when the Kotlin classes are not on the
 * classpath.
 */
package com.google.firebase.r;

public final class e_2 {
    public static String a() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError error) {
            return null;
        }
    }
}
