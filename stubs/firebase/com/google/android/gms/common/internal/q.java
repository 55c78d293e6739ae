// Stand-in for the play-services precondition helper that com.google.firebase.components.o
// calls under its short name: a null check.
package com.google.android.gms.common.internal;

public final class q {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
