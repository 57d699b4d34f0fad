/*
 * Value holder for a token string whose equality, hash and string form all depend only on the
 * token, so two instances with null tokens compare equal.
 */
package com.google.firebase.q;

import com.google.android.gms.common.internal.Objects;

public class b_2 {
    private String token;

    public b_2(String token) {
        this.token = token;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof b_2)) {
            return false;
        }
        return Objects.equal(this.token, ((b_2) obj).token);
    }

    public int hashCode() {
        return Objects.hashCode(this.token);
    }

    public String toString() {
        return Objects.toStringHelper(this).add("token", this.token).toString();
    }
}
