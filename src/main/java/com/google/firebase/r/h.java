/*
 * Helpers that register library name and version entries into the container's set of f_2. a() uses
 * a fixed version string. b() works out the version at creation time by running a VersionExtractor
 * on the application Context, through the g_2 factory.
 */
package com.google.firebase.r;

import android.content.Context;

import com.google.firebase.components.Dependency;

public class h {

    /**
     * Turns an object, such as a Context, into a version string.
     */
    public interface VersionExtractor<T> {
        String extract(T t);
    }

    public static com.google.firebase.components.Component<?> a(String name, String version) {
        return com.google.firebase.components.Component.intoSet(f_2.a(name, version), f_2.class);
    }

    public static com.google.firebase.components.Component<?> b(String name, VersionExtractor<Context> extractor) {
        // Context is declared as a required dependency so that container.get(Context.class) in
        // versionFromContext can resolve it.
        return com.google.firebase.components.Component.intoSetBuilder(f_2.class).add(Dependency.required(Context.class)).factory(g_2.b(name, extractor)).build();
    }

    static f_2 versionFromContext(String name, VersionExtractor<Context> extractor, com.google.firebase.components.ComponentContainer container) {
        return f_2.a(name, extractor.extract(container.get(Context.class)));
    }
}
