/*
 * Wires up the application at process start. It publishes the application context, makes sure the
 * alarm notification channel exists on Android O and later, then fills shared singletons in order:
 * the codec key, the Volley request queue, the device id, preferences, the localized message
 * labels and the alarm sounds. After that it refreshes the server config, showing any error as a
 * toast, and turns push on or off according to the stored preference. configureChannel is also
 * called by the messaging service for each incoming message, so it depends on appContext having
 * been set here first.
 */
package de.dalnolor.mobilef.view._application

import android.annotation.TargetApi
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Toast
import com.android.volley.toolbox.Volley
import de.dalnolor.mobilef.R
import de.dalnolor.mobilef.data.codec.XorStringCodec
import de.dalnolor.mobilef.data.fcm.MyFirebaseCloudMessages
import de.dalnolor.mobilef.data.identity.DeviceId
import de.dalnolor.mobilef.data.identity.SyncScheduler
import de.dalnolor.mobilef.data.net.ApiRequests
import de.dalnolor.mobilef.data.net.AppError
import de.dalnolor.mobilef.data.prefs.PreferenceStore
import de.dalnolor.mobilef.data.server.ServerConfig
import de.dalnolor.mobilef.view.messages.MessageStore
import de.dalnolor.mobilef.view.util.AlarmPlayer
import org.json.JSONObject

class MyApplication : Application() {

    companion object {

        /**
         * Reading this before onCreate has assigned it throws
         * UninitializedPropertyAccessException. configureChannel reads it to build the sound URI.
         */
        lateinit var appContext: Context

        @TargetApi(Build.VERSION_CODES.O)
        fun configureChannel(notificationChannel: NotificationChannel) {
            // @TargetApi only silences lint and does not check the version. This check makes the
            // function return on older devices without touching the channel.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            notificationChannel.importance = NotificationManager.IMPORTANCE_HIGH
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = 0xFF0000
            notificationChannel.enableVibration(true)
            // The pattern alternates wait and vibrate times in milliseconds: 500 off, 500 on,
            // three times, for 3000 ms in total.
            notificationChannel.vibrationPattern = longArrayOf(500, 500, 500, 500, 500, 500)
            notificationChannel.setSound(
                    Uri.parse("android.resource://" + appContext.packageName + "/" + R.raw.alarm),
                    AudioAttributes.Builder()
                            .setLegacyStreamType(AudioManager.STREAM_ALARM)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
            notificationChannel.description = "Alarm notifications from fire panels"
        }
    }

    override fun onCreate() {
        super.onCreate()

        appContext = applicationContext

        //Init notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = appContext.getString(R.string.default_notification_channel_id)
            // The first attempt reconfigures an existing channel. If none is registered,
            // getNotificationChannel yields null, configureChannel throws on the non-null
            // parameter, and ok stays false, so the block below creates a new channel.
            var ok = false
            try {
                val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val notificationChannel = notificationManager.getNotificationChannel(channelId)
                configureChannel(notificationChannel)
                notificationManager.createNotificationChannel(notificationChannel)
                ok = true
            } catch (e: Exception) {

            }

            if (!ok) {
                try {
                    // The channel is configured before createNotificationChannel, so importance,
                    // lights, vibration and sound are in place when it is registered.
                    val notificationChannel = NotificationChannel(channelId, "mobileFv2 notifications", NotificationManager.IMPORTANCE_HIGH)
                    val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                    try {
                        configureChannel(notificationChannel)
                    } catch (e: Exception) {
                    }
                    notificationManager.createNotificationChannel(notificationChannel)
                    configureChannel(notificationChannel)
                } catch (e: Exception) {
                }
            }
        }

        //Init custom xor secure codec
        XorStringCodec.setKey(appContext.getString(R.string.xor_secure).toByteArray())

        //Create RequestQueue
        ApiRequests.requestQueue = Volley.newRequestQueue(appContext)

        //Read android.id
        DeviceId.loadAndroidId(contentResolver)

        //Initialize PreferenceStore
        PreferenceStore.preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // preferences must be assigned before loadPreferences runs, and before isPushEnabled is
        // checked at the end of onCreate.
        PreferenceStore.PreferenceSync.loadPreferences()

        //Save localized Strings for Messages
        MessageStore.today = applicationContext.getString(R.string.list_today)
        MessageStore.yesterday = applicationContext.getString(R.string.list_yesterday)
        MessageStore.beforeYesterday = applicationContext.getString(R.string.list_before)
        MessageStore.activeMessages = applicationContext.getString(R.string.list_current)
        // The five type_N strings map in order to the labels for alarm, warning, access, fire
        // control and revision messages.
        MessageStore.alarm = applicationContext.getString(R.string.type_1)
        MessageStore.warning = applicationContext.getString(R.string.type_2)
        MessageStore.access = applicationContext.getString(R.string.type_3)
        MessageStore.fireControl = applicationContext.getString(R.string.type_4)
        MessageStore.revision = applicationContext.getString(R.string.type_5)

        //Load Player-Objects for playing sounds
        AlarmPlayer.soundId = AlarmPlayer.soundPool.load(applicationContext, R.raw.click, 0)
        // MediaPlayer.create returns null when the resource cannot be prepared, hence the ?. calls
        // below. Any exception leaves the player setup unfinished, with nothing reported.
        try {
            AlarmPlayer.player = MediaPlayer.create(applicationContext, R.raw.alarm)
            // Below Lollipop only a stream type can be set. From Lollipop on, the audio attributes
            // route playback through alarm volume with alarm usage.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                @Suppress("DEPRECATION")
                AlarmPlayer.player?.setAudioStreamType(AudioManager.STREAM_ALARM)
            } else {
                AlarmPlayer.player?.setAudioAttributes(AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_ALARM)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
            }
            // AlarmPlayer.completionListener is called each time alarm playback reaches its end.
            AlarmPlayer.player?.setOnCompletionListener(AlarmPlayer.completionListener)
        } catch (e: Exception) {}

        //Load server config and Toast Error-Message
        ServerConfig.refresh(object: JsonCallback {
            // The callback may arrive off the main thread, and a Toast needs a Looper thread, so
            // the toast is posted to the main looper. A response without an error shows nothing.
            override fun onResponse(level: Int, response: JSONObject?, error: AppError?) {
                if (error != null) {
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(appContext,
                                appContext.getString(R.string.server_unavailable, error.message),
                                Toast.LENGTH_LONG).show()
                    }

                }
            }
        }, false)

        // When push is off, auto-init is disabled, the instance ID is deleted and a sync is
        // scheduled with a null token and false, the counterpart of the token-and-true call made
        // when a token arrives.
        if (PreferenceStore.isPushEnabled()) {
            MyFirebaseCloudMessages.initFirebaseMessaging()
        } else {
            MyFirebaseCloudMessages.disableAutoInitAndDeleteInstanceId()
            SyncScheduler.scheduleSync(null, false)
        }
    }
}
