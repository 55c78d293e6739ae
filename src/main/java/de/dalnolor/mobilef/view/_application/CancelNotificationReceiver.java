/*
 * Stops the playing alarm on any broadcast it receives, ignoring the context and the intent.
 */
package de.dalnolor.mobilef.view._application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.dalnolor.mobilef.view.util.AlarmPlayer;

public final class CancelNotificationReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive( Context  context, Intent intent) {
		AlarmPlayer.AlarmController.stopAlarm();

	}
}
