/*
 * Supplies a message sort key, the negated active flag. Since false orders before true, ascending
 * order lists active messages (key false) before inactive ones.
 */
package de.dalnolor.mobilef.view.messages;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Sort key that puts active messages before inactive ones.
final class InactiveFilter extends Lambda implements Function1 {
	public static final InactiveFilter instance = new InactiveFilter();

	InactiveFilter() {
		super(1);
	}

	@Override
	public final Object invoke(Object o) {
		MessageStore.Message message = (MessageStore.Message) o;
		Intrinsics.checkParameterIsNotNull(message, "it");
		return !message.active;
	}
}
