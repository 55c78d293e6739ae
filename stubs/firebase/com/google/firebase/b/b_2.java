// Stand-in for the push SDK's event handler type that com.google.firebase.components.o names.
package com.google.firebase.b;

public interface b_2<T> {
    void a(a_2<T> event);
}
