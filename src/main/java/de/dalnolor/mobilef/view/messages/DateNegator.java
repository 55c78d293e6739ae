package de.dalnolor.mobilef.view.messages;

import b.d.b.e;
import b.d.b.f;

// Sort key that puts newer messages first.
final class DateNegator extends f implements b.d.a.b_2 {
	public static final DateNegator instance = new DateNegator();


	DateNegator() {
		super(1);
	}

	@Override
	public final Object a(Object o) {
		MessageStore.Message message = (MessageStore.Message) o;
		e.b(message, "it");
		// After negation a later time is smaller: 2000 becomes -2000, which sorts before -1000.
		return -message.time;
	}
}
