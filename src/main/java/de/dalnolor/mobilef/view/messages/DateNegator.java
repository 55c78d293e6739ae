/*
 * Supplies a message sort key, the negated time, so ascending order lists larger times first: time
 * 200 (key -200) precedes time 100 (key -100).
 */
package de.dalnolor.mobilef.view.messages;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Sort key that puts newer messages first.
final class DateNegator extends Lambda implements Function1 {
	public static final DateNegator instance = new DateNegator();


	DateNegator() {
		super(1);
	}

	@Override
	public final Object invoke(Object o) {
		MessageStore.Message message = (MessageStore.Message) o;
		Intrinsics.checkParameterIsNotNull(message, "it");
		return -message.time;
	}
}
