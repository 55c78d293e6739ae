package de.dalnolor.mobilef.view.settings

import android.media.RingtoneManager
import android.net.Uri
import android.preference.ListPreference
import android.preference.Preference
import android.preference.RingtonePreference
import android.text.TextUtils
import de.dalnolor.mobilef.R

/**
 * One listener shared by every bound preference. It only updates the summary, and always returns
 * true so the new value is stored.
 */
internal val SummaryChangeListener = object : Preference.OnPreferenceChangeListener{
    override fun onPreferenceChange(preference: Preference, o: Any): Boolean {
        // Non-string values, such as a switch's Boolean, are shown by their text form.
        val stringValue = o.toString()
        if (preference is ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            val listPreference = preference
            // Gives -1 when the value is not among the entry values, and the summary is then
            // cleared.
            val index = listPreference.findIndexOfValue(stringValue)

            // Set the summary to reflect the new value.
            preference.summary = if (index >= 0)
                listPreference.entries[index]
            else
                null

        } else if (preference is RingtonePreference) {
            // For ringtone preferences, look up the correct display value
            // using RingtoneManager.
            if (TextUtils.isEmpty(stringValue)) {
                // Empty values correspond to 'silent' (no ringtone).
                preference.setSummary(R.string.pref_ringtone_silent)

            } else {
                // Gives null when the URI cannot be resolved to a ringtone.
                val ringtone = RingtoneManager.getRingtone(
                        preference.getContext(), Uri.parse(stringValue))

                if (ringtone == null) {
                    // Clear the summary if there was a lookup error.
                    preference.setSummary(null)
                } else {
                    // Set the summary to reflect the new ringtone display
                    // name.
                    val name = ringtone.getTitle(preference.getContext())
                    preference.summary = name
                }
            }

        } else {
            // For all other preferences, set the summary to the value's
            // simple string representation.
            preference.setSummary(stringValue)
        }
        return true
    }
}
