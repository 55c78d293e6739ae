// Stand-in for the push SDK's subscriber type that com.google.firebase.components.EventBus
// implements: subscribe and unsubscribe a handler for an event type.
package com.google.firebase.events;

public interface Subscriber {
    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);

    <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler);
}
