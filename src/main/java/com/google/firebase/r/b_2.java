/*
 * Stateless factory kept as one shared instance behind a private constructor; create hands the
 * container to c_2.create, which builds the user-agent provider.
 */
package com.google.firebase.r;

final class b_2 implements com.google.firebase.components.ComponentFactory {
    private static final b_2 INSTANCE = new b_2();

    private b_2() {
    }

    public static com.google.firebase.components.ComponentFactory b() {
        return INSTANCE;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public Object create(com.google.firebase.components.ComponentContainer container) {
        return c_2.create(container);
    }
}
