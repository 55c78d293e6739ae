// Stand-in for the push SDK's event type that com.google.firebase.components.o names: an event
// keyed by its type.
package com.google.firebase.b;

public class a_2<T> {
    public final Class<T> a;

    public a_2(Class<T> type) {
        this.a = type;
    }
}
