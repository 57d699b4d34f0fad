/*
 * Builds a user-agent string from library entries of type f_2, each written as "name/version". The
 * constructor joins the container's set of entries once and keeps the result. Each call to a()
 * then appends the entries that the registrar d_2 returns at that moment. The component from b()
 * declares the set dependency and uses b_2, whose factory calls create.
 */
package com.google.firebase.r;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements i {
    private final d_2 registrar;
    private final String fixedUserAgent;

    c_2(Set<f_2> set, d_2 registrar) {
        this.fixedUserAgent = toUserAgent(set);
        this.registrar = registrar;
    }

    public static com.google.firebase.components.Component<i> b() {
        return com.google.firebase.components.Component.builder(i.class).add(Dependency.setOf(f_2.class)).factory(b_2.b()).build();
    }

    static i create(com.google.firebase.components.ComponentContainer container) {
        return new c_2(container.setOf(f_2.class), d_2.a());
    }

    // Joins the libraries as "name/version", separated by spaces.
    private static String toUserAgent(Set<f_2> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<f_2> it = set.iterator();
        while (it.hasNext()) {
            f_2 next = it.next();
            sb.append(next.b());
            sb.append('/');
            sb.append(next.c());
            // Spaces go only between entries, so an empty set yields "" and a single entry has no
            // trailing space.
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override // com.google.firebase.r.i
    public String a() {
        // With fixed "a/1 b/2" and registrar entries {c/3}, this returns "a/1 b/2 c/3"; if the
        // fixed part is empty and the registrar is not, the result begins with a space.
        if (this.registrar.b().isEmpty()) {
            return this.fixedUserAgent;
        }
        return this.fixedUserAgent + ' ' + toUserAgent(this.registrar.b());
    }
}
