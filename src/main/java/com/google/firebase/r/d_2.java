/*
 * Keeps one process-wide set of f_2 name and version pairs. a() creates the single instance on
 * first use, c() adds a pair and b() returns a snapshot. Both c() and b() lock on the set itself.
 */
package com.google.firebase.r;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The global registrar of library versions that are known outside the component container; its
 * set is read anew at each call.
 */
public class d_2 {
    /**
     * This is volatile so that a thread reading it outside the lock in a() sees a fully built
     * instance.
     */
    private static volatile d_2 instance;
    private final Set<f_2> versions = new HashSet<>();

    d_2() {
    }

    public static d_2 a() {
        d_2 local = instance;
        if (local == null) {
            synchronized (d_2.class) {
                local = instance;
                if (local == null) {
                    instance = local = new d_2();
                }
            }
        }
        return local;
    }

    /**
     * Registers a library version.
     */
    public void c(String name, String version) {
        synchronized (versions) {
            versions.add(f_2.a(name, version));
        }
    }

    public Set<f_2> b() {
        synchronized (versions) {
            // The set is copied while the lock is held, so later c() calls never change a set that
            // was already returned.
            return Collections.unmodifiableSet(new HashSet<>(versions));
        }
    }
}
