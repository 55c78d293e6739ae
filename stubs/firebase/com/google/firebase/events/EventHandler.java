// Stand-in for the push SDK's event handler type that com.google.firebase.components.EventBus
// names.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
