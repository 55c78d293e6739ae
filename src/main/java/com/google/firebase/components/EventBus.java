package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Keeps the event handlers registered per event type, each together with the executor it is
 * notified on.
 */
class EventBus implements Subscriber, Publisher {
  // All writes to the hash map happen in synchronized methods; the per-type maps are
  // ConcurrentHashMaps, so their entries can also be read concurrently.
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>>
      handlerMap = new HashMap<>();
  Queue<Event<?>> pendingEvents = new ArrayDeque<>();
  private final Executor defaultExecutor;

  EventBus(Executor defaultExecutor) {
    this.defaultExecutor = defaultExecutor;
  }

  /**
   * Subscribe to event type. The handler is notified on the default executor.
   *
   * @param type A class that represents an event type key.
   */
  @Override
  public final <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    // Uses the executor passed to the constructor.
    subscribe(type, defaultExecutor, handler);
  }

  /**
   * Subscribe to event type, using a custom executor to notify the handler.
   *
   * @param type A class that represents an event type key.
   * @param executor The executor that will receive the events.
   */
  private synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    // The per-type map is created on the first subscription for that type.
    if (!handlerMap.containsKey(type)) {
      handlerMap.put(type, new ConcurrentHashMap<>());
    }
    // Subscribing the same handler again under the same type replaces its executor; it does not
    // add a second entry.
    handlerMap.get(type).put((EventHandler<Object>) handler, executor);
  }

  /** Remove an events subscriber. */
  @Override
  public final synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    if (!handlerMap.containsKey(type)) {
      return;
    }
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = handlerMap.get(type);
    handlers.remove(handler);
    // Dropping an emptied map means handlerMap only holds types with at least one handler, and
    // lookups for the other types take the empty-set path.
    if (handlers.isEmpty()) {
      handlerMap.remove(type);
    }
  }

  /**
   * Returns a live view of the map, not a copy. Subscribes and unsubscribes made after the lock is
   * released can show up while callers iterate, and the iteration does not throw
   * ConcurrentModificationException.
   */
  final synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
    // Read lock the hashmap during read.
    Map<EventHandler<Object>, Executor> subscribers = handlerMap.get(event.getType());
    if (subscribers == null) {
      // The immutable empty set is returned when no handler is registered under the event's key.
      return Collections.emptySet();
    }
    return subscribers.entrySet();
  }
}
