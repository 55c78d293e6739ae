// Stand-in for the push SDK's subscriber type that com.google.firebase.components.o implements:
// subscribe and unsubscribe a handler for an event type.
package com.google.firebase.b;

public interface c {
    <T> void a(Class<T> type, b_2<? super T> handler);

    <T> void b(Class<T> type, b_2<? super T> handler);
}
