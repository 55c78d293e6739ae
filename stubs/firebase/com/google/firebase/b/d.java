// Stand-in for the push SDK's publisher type that com.google.firebase.components.o implements;
// o publishes nothing itself, so it declares no member.
package com.google.firebase.b;

public interface d {
}
