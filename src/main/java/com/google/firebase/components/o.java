package com.google.firebase.components;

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
class o implements com.google.firebase.b.c, com.google.firebase.b.d {
  // All writes to the hash map happen in synchronized methods; the per-type maps are
  // ConcurrentHashMaps, so their entries can also be read concurrently.
  private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.b.b_2<Object>, Executor>>
      b = new HashMap<>();
  Queue<com.google.firebase.b.a_2<?>> a = new ArrayDeque<>();
  private final Executor c;

  o(Executor defaultExecutor) {
    this.c = defaultExecutor;
  }

  /**
   * Subscribe to event type. The handler is notified on the default executor.
   *
   * @param type A class that represents an event type key.
   */
  @Override
  public final <T> void a(Class<T> type, com.google.firebase.b.b_2<? super T> handler) {
    // Uses the executor passed to the constructor.
    a(type, c, handler);
  }

  /**
   * Subscribe to event type, using a custom executor to notify the handler.
   *
   * @param type A class that represents an event type key.
   * @param executor The executor that will receive the events.
   */
  private synchronized <T> void a(
      Class<T> type, Executor executor, com.google.firebase.b.b_2<? super T> handler) {
    com.google.android.gms.common.internal.q.a(type);
    com.google.android.gms.common.internal.q.a(handler);
    com.google.android.gms.common.internal.q.a(executor);
    // The per-type map is created on the first subscription for that type.
    if (!b.containsKey(type)) {
      b.put(type, new ConcurrentHashMap<>());
    }
    // Subscribing the same handler again under the same type replaces its executor; it does not
    // add a second entry.
    b.get(type).put((com.google.firebase.b.b_2<Object>) handler, executor);
  }

  /** Remove an events subscriber. */
  @Override
  public final synchronized <T> void b(Class<T> type, com.google.firebase.b.b_2<? super T> handler) {
    com.google.android.gms.common.internal.q.a(type);
    com.google.android.gms.common.internal.q.a(handler);
    if (!b.containsKey(type)) {
      return;
    }
    ConcurrentHashMap<com.google.firebase.b.b_2<Object>, Executor> handlers = b.get(type);
    handlers.remove(handler);
    // Dropping an emptied map means b only holds types with at least one handler, and lookups for
    // the other types take the empty-set path.
    if (handlers.isEmpty()) {
      b.remove(type);
    }
  }

  /**
   * Returns a live view of the map, not a copy. Subscribes and unsubscribes made after the lock is
   * released can show up while callers iterate, and the iteration does not throw
   * ConcurrentModificationException.
   */
  final synchronized Set<Map.Entry<com.google.firebase.b.b_2<Object>, Executor>> a(com.google.firebase.b.a_2<?> event) {
    // Read lock the hashmap during read.
    Map<com.google.firebase.b.b_2<Object>, Executor> subscribers = b.get(event.a);
    if (subscribers == null) {
      // The immutable empty set is returned when no handler is registered under the event's key.
      return Collections.emptySet();
    }
    return subscribers.entrySet();
  }
}
