/*
 * Turns incoming push messages into a local notification plus an alarm sound, and passes each push
 * token on to SyncScheduler. The companion functions switch push on or off: initFirebaseMessaging
 * turns on auto-init and, once the instance ID task succeeds, schedules a sync with the token,
 * while the disable path turns auto-init off and deletes the instance ID on a background thread.
 * onMessageReceived first makes the main screen refresh, then takes title and body from the
 * notification and data payloads, posts the notification and starts the alarm. onNewToken sends
 * replaced tokens to the same scheduler.
 */
package de.dalnolor.mobilef.data.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import de.dalnolor.mobilef.R
import de.dalnolor.mobilef.data.identity.SyncScheduler
import de.dalnolor.mobilef.view._application.CancelNotificationReceiver
import de.dalnolor.mobilef.view._application.MyApplication
import de.dalnolor.mobilef.view._main_view.MainActivity
import de.dalnolor.mobilef.view.util.AlarmPlayer

class MyFirebaseCloudMessages : FirebaseMessagingService() {

    companion object {

        fun initFirebaseMessaging() {
            val messaging = FirebaseMessaging.getInstance()
            if (!messaging.isAutoInitEnabled) {
                messaging.isAutoInitEnabled = true
            }

            val id = FirebaseInstanceId.getInstance()
            // The listener runs later, when the asynchronous instance ID task finishes. A failed
            // task or a null result schedules nothing, and only tokens of five or more characters
            // reach SyncScheduler.
            id.instanceId.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val token = task.result?.token ?: return@addOnCompleteListener
                    if (token.isNotEmpty() && token.length >= 5) {
                        SyncScheduler.scheduleSync(token, true)
                    }
                }
            }
        }

        fun disableAutoInitAndDeleteInstanceId() {
            FirebaseMessaging.getInstance().isAutoInitEnabled = false
            // deleteInstanceId blocks while it works, so it runs on its own thread. Any exception
            // is dropped, so a failed delete leaves no trace.
            Thread {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId()
                } catch (e: Exception) { }
            }.start()
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // MainActivity.instance is a weak reference, so when no activity is alive both get() calls
        // return null and the refresh is skipped. The refresher runs on the UI thread.
        MainActivity.refreshInterval = 0
        MainActivity.instance?.get()?.runOnUiThread {
            MainActivity.instance?.get()?.refresher?.run()
        }

        var title = "MobileFv2"
        var body = "Notification"
        // Gives an id from 0 to 999, for example 0.4567 * 1000 = 456. Two messages that draw the
        // same id share one notification slot, and the later one replaces the earlier.
        val notificationId = (Math.random() * 1000.0).toInt()

        val notification = remoteMessage.notification
        if (notification != null) {
            body = notification.body ?: body
            title = notification.title ?: title
        }

        // Data values are read after the notification values, so they win. A notification title
        // "A" and a data title "B" give "B". Keys that are missing keep the earlier value.
        val data = remoteMessage.data
        if (data != null && data.isNotEmpty()) {
            body = data["body"] ?: body
            title = data["title"] ?: title
            // The remaining payload fields are read and parsed but not used
            data["type"]?.let { try { it.toInt() } catch (e: Exception) { null } }
            data["projectid"]?.let { try { it.toInt() } catch (e: Exception) { null } }
            data["projectname"]
            data["group"]
            data["detector"]?.let { try { it.toInt() } catch (e: Exception) { null } }
            data["sm3id"]?.let { try { it.toInt() } catch (e: Exception) { null } }
            data["txt"]
            data["host"]
        }

        val intent = Intent(this, MainActivity::class.java)
        // With CLEAR_TOP, a running MainActivity is brought forward and the activities above it
        // are closed, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)


        // The request code is the notification id, so each notification gets its own
        // PendingIntent. FLAG_ONE_SHOT means a tap can fire it only once.
        val pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT)


        val cancelIntent = Intent(this, CancelNotificationReceiver::class.java)
        // The fixed request code 1 and flags 0 make every notification share one dismiss
        // PendingIntent to CancelNotificationReceiver.
        val broadcastIntent = PendingIntent.getBroadcast(this, 1, cancelIntent, 0)

        val channelId = getString(R.string.default_notification_channel_id)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher_round)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(broadcastIntent)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // If the channel does not exist, null is passed to configureChannel's non-null
                // parameter. That throws, and the catch below swallows it, so the notification is
                // still posted.
                val channel = notificationManager.getNotificationChannel(channelId)
                MyApplication.configureChannel(channel)
            } catch (e: Exception) {
            }
        }

        notificationManager.notify(notificationId, notificationBuilder.build())
        // The alarm starts as soon as the notification is posted, separately from any sound the
        // channel plays.
        AlarmPlayer.startAlarm()
    }

    override fun onNewToken(token: String?) {
        // A null token is ignored here, so only a real token is scheduled.
        if (token != null) {
            SyncScheduler.scheduleSync(token, true)
        }
    }

}
