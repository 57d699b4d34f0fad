package com.google.firebase.r;

/**
 * Keeps the name and extractor until the container asks for an instance.
 */
final class g_2 implements com.google.firebase.components.ComponentFactory {
    private final h.a_2<android.content.Context> b;
    private final String a;

    private g_2(String str, h.a_2<android.content.Context> extractor) {
        this.a = str;
        this.b = extractor;
    }

    public static com.google.firebase.components.ComponentFactory b(String str, h.a_2<android.content.Context> extractor) {
        return new g_2(str, extractor);
    }

    @Override // com.google.firebase.components.ComponentFactory
    public Object create(com.google.firebase.components.ComponentContainer container) {
        // Deferred to h so the Context is looked up only when the instance is created.
        return h.access$900(this.a, this.b, container);
    }
}
