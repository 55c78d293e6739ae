package de.dalnolor.mobilef.view.messages;

import b.d.b.e;
import b.d.b.f;

// Sort key that puts active messages before inactive ones.
final class InactiveFilter extends f implements b.d.a.b_2 {
	public static final InactiveFilter instance = new InactiveFilter();

	InactiveFilter() {
		super(1);
	}

	@Override
	public final Object a(Object o) {
		MessageStore.Message message = (MessageStore.Message) o;
		e.b(message, "it");
		// Active messages yield false, which orders before true.
		return !message.active;
	}
}
