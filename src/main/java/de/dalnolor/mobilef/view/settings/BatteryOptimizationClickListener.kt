/*
 * Handles clicks on the power-mode setting. On API 23 (M) and newer it opens the system
 * battery-optimization settings. On older versions it removes the preference it was built with
 * from the fragment's screen.
 */
package de.dalnolor.mobilef.view.settings

import android.content.Intent
import android.os.Build
import android.preference.Preference
import android.provider.Settings

internal class BatteryOptimizationClickListener(private val preference: Preference, private val fragment: SettingsActivity.GeneralPreferenceFragment) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val i = Intent()
                i.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                fragment.startActivity(i)
            } else {
                fragment.preferenceScreen.removePreference(this.preference)
            }
        } catch (e: Exception) {
        }

        // Returning false lets the default click handling run as well.
        return false
    }


}
