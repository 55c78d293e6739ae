/*
 * Handles a broadcast in two steps. For an action containing "boot" it marks autoload as
 * available, both in the preference store and in shared preferences. Then it starts push
 * messaging, or, when push is disabled, turns push off and schedules a sync.
 */
package de.dalnolor.mobilef.view._application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import kotlin.text.StringsKt;

import de.dalnolor.mobilef.data.fcm.MyFirebaseCloudMessages;
import de.dalnolor.mobilef.data.prefs.PreferenceStore;
import de.dalnolor.mobilef.data.identity.SyncScheduler;

public final class BootReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive( Context  context, Intent intent) {
		
		
		String act = null;
		if (intent!=null) {
			act = intent.getAction();
		}
		if (act!=null) {
			Log.d("mobilefboot", act);
			// The match ignores case and looks for a substring, so any action with "boot" anywhere
			// in it qualifies.
			if (StringsKt.contains(act, "boot", true)) {
				PreferenceStore.setAutoloadAvailable( true);
				SharedPreferences.Editor edit = PreferenceStore.PreferenceSync.requirePreferences().edit();
				edit .putBoolean("autoloadAvailableForApp", true);
				edit .commit();
			}
		}
		// This branch runs for every broadcast, including one with a null intent or a null action,
		// not only boot broadcasts.
		if (PreferenceStore.isPushEnabled()) {
			Log.d("mobilefboot", "push enables inside application");
			MyFirebaseCloudMessages.Companion.initFirebaseMessaging();
		} else {
			Log.d("mobilefboot", "push disabled");
			MyFirebaseCloudMessages.Companion.disableAutoInitAndDeleteInstanceId();
			SyncScheduler.SyncSchedulerCompanion.scheduleSync(null, false);
		}
	}
}
