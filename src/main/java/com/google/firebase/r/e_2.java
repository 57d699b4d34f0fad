package com.google.firebase.r;

public final class e_2 {
    /**
     * Returns null, rather than failing, when the referenced class is missing at runtime.
     */
    public static String a() {
        try {
            return d.e_2.d_4.toString();
        } catch (NoClassDefFoundError error) {
            return null;
        }
    }
}
