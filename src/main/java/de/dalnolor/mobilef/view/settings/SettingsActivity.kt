/*
 * Hosts the app's settings screen, which is built from a single general preference fragment. The
 * activity loads stored preferences when it is created and again when it pauses. On pause it turns
 * push messaging on or off to match the saved setting. The companion object attaches one shared
 * change listener to a preference and runs it at once, so the summary line shows the current
 * value. The fragment inflates the XML, attaches click and change listeners, and on every resume
 * removes entries that do not apply to the device.
 */
package de.dalnolor.mobilef.view.settings

import android.annotation.TargetApi
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.view.MenuItem
import android.widget.Toast
import de.dalnolor.mobilef.R
import de.dalnolor.mobilef.data.fcm.MyFirebaseCloudMessages
import de.dalnolor.mobilef.data.identity.DeviceId
import de.dalnolor.mobilef.data.identity.SyncScheduler
import de.dalnolor.mobilef.data.prefs.PreferenceStore
import de.dalnolor.mobilef.data.server.ServerConfig
import de.dalnolor.mobilef.view.util.TextCleaner.TextCleanerUtils
import de.dalnolor.mobilef.view.util.cleanText
import java.util.HashMap

class SettingsActivity : DelegatingPreferenceActivity() {

    /**
     * Only these two fragment class names may be loaded into this activity, and any other name
     * passed in is refused.
     */
    override fun isValidFragment(fragmentName: String): Boolean {
        return ((PreferenceFragment::class.java.getName() == fragmentName)
                || (GeneralPreferenceFragment::class.java.getName() == fragmentName))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The action bar can be absent, so the Up arrow is enabled only when it exists; the Up
        // press itself is handled in the fragment's onOptionsItemSelected.
        val actionBar = delegate.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        PreferenceStore.PreferenceSync.loadPreferences()
    }

    override fun onIsMultiPane(): Boolean {
        // The size bits are masked out of screenLayout, so only xlarge screens get two panes;
        // large and smaller screens return false and show a single pane.
        return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE
    }

    override fun onPause() {
        super.onPause()
        // Loaded before the push check so isPushEnabled() sees the value just edited on this
        // screen.
        PreferenceStore.PreferenceSync.loadPreferences()
        // If push is on, Firebase messaging is initialised. If it is off, auto-init is disabled,
        // the instance id is deleted and a sync is scheduled instead.
        if(PreferenceStore.isPushEnabled()) {
            MyFirebaseCloudMessages.initFirebaseMessaging()
        } else {
            MyFirebaseCloudMessages.disableAutoInitAndDeleteInstanceId()
            SyncScheduler.scheduleSync(null, false)
        }
    }

    companion object SummaryBinder {

        /**
         * A single listener object is shared by every preference bound through this companion.
         */
        private val summaryListener = SummaryChangeListener
        /**
         * Sets the listener and then calls it once with the stored string, which defaults to ""
         * for a missing key, so the summary is filled before the user changes anything.
         */
        fun bindSummary(preference: Preference) {
            preference.onPreferenceChangeListener = summaryListener
            summaryListener.onPreferenceChange(preference,
                    PreferenceStore.PreferenceSync.requirePreferences().getString(preference.key, ""))
        }

        /**
         * Does the same as bindSummary but uses the given value in place of the stored one; it is
         * used to blank the summaries of the cleared servers.
         */
        fun bindSummaryWithValue(preference: Preference, value: String) {
            preference.onPreferenceChangeListener = summaryListener
            summaryListener.onPreferenceChange(preference, value)
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class GeneralPreferenceFragment : PreferenceFragment() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.pref_general)
            setHasOptionsMenu(true)

            val nextServers = findPreference("nextServers")
            // The cast assumes a two-state preference. Switching it off clears both the displayed
            // summaries and the saved values of the second and third server. Returning true lets
            // the new switch value be stored.
            nextServers.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener{
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                    if(newValue as Boolean == false) {
                        SummaryBinder.bindSummaryWithValue(findPreference("mainServer2"), "")
                        SummaryBinder.bindSummaryWithValue(findPreference("mainServer3"), "")
                        // The saved strings are written separately because bindSummaryWithValue
                        // only changes the summary text; apply() writes them without blocking.
                        val edit = PreferenceStore.PreferenceSync.requirePreferences().edit()
                        edit.putString("mainServer2", "")
                        edit.putString("mainServer3", "")
                        edit.apply()
                    }
                    return true
                }
            }


            // Each key must exist in pref_general. findPreference returns null for an unknown key,
            // and passing null to this non-null parameter throws at the call.
            SummaryBinder.bindSummary(findPreference("mainServer"))
            SummaryBinder.bindSummary(findPreference("mainServer2"))
            SummaryBinder.bindSummary(findPreference("mainServer3"))
            SummaryBinder.bindSummary(findPreference("requestFreq"))
            SummaryBinder.bindSummary(findPreference("UUID"))

            val pref2 = findPreference("autoloading_view")
            // These three lookups are null-checked, so a missing entry simply gets no listener.
            // The later lookups for updates_check, docs_link and UUID are not checked this way.
            if (pref2 != null)
                pref2.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    Toast.makeText(activity, R.string.autoload_toast, Toast.LENGTH_LONG).show()
                    // The toast is shown and false still allows the default click handling.
                    false
                }
            val powermode = findPreference("powermode")
            if (powermode != null)
                powermode.onPreferenceClickListener = BatteryOptimizationClickListener(powermode, this)
            val pref3 = findPreference("pdfview")
            if (pref3 != null)
                pref3.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                    override fun onPreferenceClick(preference: Preference): Boolean {
                        val appName = "com.google.android.apps.pdfviewer"
                        // The market: scheme is tried first. If no app handles it, startActivity
                        // throws and the https store page is opened instead.
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appName")))
                        } catch (e: Exception) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appName")))
                        }

                        return false
                    }
                }
            val pref4 = findPreference("updates_check")
            pref4.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    // Uses the same store fallback as the PDF viewer entry, but with this app's
                    // own package name, so it opens this app's store page.
                    val appName = getActivity().getPackageName()
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appName")))
                    } catch (e: Exception) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appName")))
                    }

                    return false
                }
            }
            val pref5 = findPreference("docs_link")
            pref5.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    // The query ends with the running SDK level, so a device on API 30 yields a
                    // trailing sdk=30.
                    val mySupportUrl = "http://www.vendor.example/downloads/?app=mobilef2&os=android&appversion=16&sdk=" + Build.VERSION.SDK_INT
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(mySupportUrl))
                    try {
                        startActivity(i)
                    } catch (e: Exception) {
                        Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show()
                    }

                    return false
                }
            }

            val pref6 = findPreference("UUID")
            pref6.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    val intent = Intent(Intent.ACTION_SEND)
                    // The message/rfc822 type limits the chooser to mail-capable apps. The body
                    // carries the OS codename, the SDK level, the cleaned device name, the app
                    // version and the device id.
                    intent.type = "message/rfc822"
                    val recipients = arrayOf("")
                    intent.putExtra(Intent.EXTRA_EMAIL, recipients)
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Smartryx UUID Android device")
                    val OSVersion = Build.VERSION.CODENAME
                    val sdk = Build.VERSION.SDK_INT
                    // Manufacturer, brand and model are joined with single spaces before cleaning,
                    // so the whole combined string passes through cleanText.
                    val device = TextCleanerUtils.cleanText(Build.MANUFACTURER + " "
                            + Build.BRAND + " "
                            + Build.MODEL)

                    intent.putExtra(Intent.EXTRA_TEXT, "OS: Android\nOS version: " + OSVersion + " sdk" + sdk +
                            "\nDevice: " + device + "\nApp version: MobileF v1.16" + "\nUUID: " + DeviceId.readAndroidId())

                    try {
                        startActivity(Intent.createChooser(intent, "Smartryx system mail"))
                    } catch (ex: android.content.ActivityNotFoundException) {
                        Toast.makeText(activity.applicationContext,
                                "There are no email clients installed.", Toast.LENGTH_SHORT).show()
                    }

                    return false
                }
            }
            // Builds the list in primary, secondary, fallback order, with ", " placed only between
            // entries. If only the secondary (B) and fallback (C) are valid, the result is "B, C".
            // The UUID entry's title is replaced only when at least one server is valid.
            var serverUrls = ""
            if(ServerConfig.getPrimaryServer().isValid()) {
                serverUrls += ServerConfig.getPrimaryServer().getFallbackBaseUrl()
            }
            if(ServerConfig.getSecondaryServer().isValid()) {
                serverUrls += (if (serverUrls.isEmpty()) "" else ", ") + ServerConfig.getSecondaryServer().getFallbackBaseUrl()
            }
            if(ServerConfig.getFallbackServer().isValid()) {
                serverUrls += (if (serverUrls.isEmpty()) "" else ", ") + ServerConfig.getFallbackServer().getFallbackBaseUrl()
            }
            if(serverUrls.isNotEmpty()) {
                pref6.title = serverUrls
            }
        }

        override fun onResume() {
            super.onResume()
            // Runs on every resume, so returning from installing a PDF viewer removes its entry at
            // once. Each block blanks the title and summary before removal and catches its own
            // exceptions, so one failing block does not stop the later ones.
            if(PreferenceStore.isAutoloadAvailable()) try {
                val pref2 = findPreference("autoloading_view")
                if (pref2 != null) {
                    pref2.title = ""
                    pref2.summary = ""
                    preferenceScreen.removePreference(pref2)
                }
            } catch (e: Exception) {
            }
            // The uninstall entry stays only while hasMobilefInstalled reports true.
            if (!TextCleanerUtils.hasMobilefInstalled(activity)) try {
                val pref3 = findPreference("uninstall")
                if (pref3 != null) {
                    pref3.title = ""
                    pref3.summary = ""
                    preferenceScreen.removePreference(pref3)
                }
            } catch (e: Exception) {
            }
            // The pdfview entry stays only while no viewer is installed, which matches its click
            // opening the store page.
            if (TextCleanerUtils.hasPdfViewerInstalled(activity)) try {
                val pref3 = findPreference("pdfview")
                if (pref3 != null) {
                    pref3.title = ""
                    pref3.summary = ""
                    preferenceScreen.removePreference(pref3)
                }
            } catch (e: Exception) {
            }
            // The power-mode entry is dropped when battery optimisation is not enabled.
            if (!TextCleanerUtils.isBatteryOptimizationEnabled(activity)) try {
                val powermode = findPreference("powermode")
                if (powermode != null) {
                    powermode.title = ""
                    powermode.summary = ""
                    preferenceScreen.removePreference(powermode)
                }
            } catch (e: Exception) {
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
            if(cache != null)
                cache!!.clear()
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            val id = item.itemId
            // The Up arrow enabled in the activity's onCreate finishes the activity rather than
            // navigating to a parent screen.
            if (id == android.R.id.home) {
                activity.finish()
                return true
            }
            return super.onOptionsItemSelected(item)
        }

        private var cache : HashMap<*, *>? = null
    }
}
