package com.google.firebase.q;

import com.google.android.gms.common.internal.Objects;

/**
 * Equality, hash code and text form depend only on the wrapped token string, which may be null.
 */
public class b_2 {
    private String a;

    public b_2(String str) {
        this.a = str;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof b_2)) {
            return false;
        }
        // Null-tolerant comparison, so two instances both holding null are equal.
        return Objects.equal(this.a, ((b_2) obj).a);
    }

    public int hashCode() {
        return Objects.hashCode(this.a);
    }

    public String toString() {
        return Objects.toStringHelper(this).add("token", this.a).toString();
    }
}
