// Stand-in for the push SDK's publisher type that com.google.firebase.components.EventBus
// implements; EventBus publishes nothing itself, so it declares no member.
package com.google.firebase.events;

public interface Publisher {
}
