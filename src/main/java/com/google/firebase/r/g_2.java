/*
 * Component factory that holds a library name and a version extractor and defers the work until
 * the container creates the component. create passes both to h.versionFromContext, which reads the
 * Context from the container and builds the f_2 entry from it.
 */
package com.google.firebase.r;

final class g_2 implements com.google.firebase.components.ComponentFactory {
    private final h.VersionExtractor<android.content.Context> extractor;
    private final String name;

    private g_2(String name, h.VersionExtractor<android.content.Context> extractor) {
        this.name = name;
        this.extractor = extractor;
    }

    public static com.google.firebase.components.ComponentFactory b(String name, h.VersionExtractor<android.content.Context> extractor) {
        return new g_2(name, extractor);
    }

    @Override // com.google.firebase.components.ComponentFactory
    public Object create(com.google.firebase.components.ComponentContainer container) {
        return h.versionFromContext(this.name, this.extractor, container);
    }
}
