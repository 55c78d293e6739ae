/*
 * Plays the bundled alarm sound through MediaPlayer on the alarm stream and vibrates the device,
 * with all state held in the companion object. startAlarm stops any earlier player, builds and
 * prepares a new one, then starts playback and vibration. completionListener restarts each
 * finished play and ends the run through stopAlarm, which releases the player, clears the
 * reference and cancels vibration. Each platform call sits in its own try block whose exception is
 * dropped, so one failing step does not stop the steps after it.
 */
package de.dalnolor.mobilef.view.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import de.dalnolor.mobilef.R
import de.dalnolor.mobilef.view._application.MyApplication

class AlarmPlayer {
    companion object AlarmController {
        /**
         * Built once, when the companion object is first used. Before Lollipop it uses the legacy
         * constructor (2 streams on the alarm stream); later versions use a builder with 5 streams
         * and alarm-usage attributes.
         */
        val soundPool = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            @Suppress("DEPRECATION")
            SoundPool(2, AudioManager.STREAM_ALARM, 0)
        } else {
            val soundAttrib = AudioAttributes.Builder()
            soundAttrib.setLegacyStreamType(AudioManager.STREAM_ALARM)
            soundAttrib.setUsage(AudioAttributes.USAGE_ALARM)
            soundAttrib.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            val builder = SoundPool.Builder()
            builder.setMaxStreams(5)
            builder.setAudioAttributes(soundAttrib.build())
            builder.build()
        }
        var soundId = 0
        var player: MediaPlayer? = null
        var completionCount = 0

        // Starts the alarm again after each play and stops it once it has played more than ten times
        val completionListener: MediaPlayer.OnCompletionListener = MediaPlayer.OnCompletionListener {
            // completionCount is reset to 0 by startAlarm. Completions 1 to 10 each restart
            // playback and the 11th calls stopAlarm, so the sound plays 11 times in all.
            completionCount++
            if (completionCount > 10) {
                stopAlarm()
            } else {
                it.start()
            }
        }

        @Suppress("unused")
        fun playSound() {
            try {
                soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
            } catch (e: Exception) {
            }
        }

        fun startAlarm() {
            completionCount = 0
            // stopAlarm releases the old player and sets the field to null. The null check below
            // therefore always builds a new player, and any vibration from the earlier run is
            // cancelled first.
            if (player != null) {
                stopAlarm()
            }
            if (player == null) {
                try {
                    // Not prepared yet, so the stream settings below take effect with prepare().
                    player = MediaPlayer().apply { setDataSource(MyApplication.appContext,
                        Uri.parse("android.resource://${MyApplication.appContext.packageName}/${R.raw.alarm}")) }
                    // The listener is attached before prepare, so it is in place for the first
                    // completion.
                    player?.setOnCompletionListener(completionListener)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        @Suppress("DEPRECATION") player?.setAudioStreamType(AudioManager.STREAM_ALARM)
                    } else {
                        val soundAttrib = AudioAttributes.Builder()
                        soundAttrib.setLegacyStreamType(AudioManager.STREAM_ALARM)
                        soundAttrib.setUsage(AudioAttributes.USAGE_ALARM)
                        soundAttrib.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        player?.setAudioAttributes(soundAttrib.build())
                    }
                    // prepare runs synchronously here. If any call in this block throws, the rest
                    // of the block is skipped and the later start goes through its own try block.
                    player?.prepare()
                    player?.setScreenOnWhilePlaying(true)
                } catch (e: Exception) {
                }
            }
            try {
                // Not looping: a looping player reports no completion, and completions count the plays.
                player?.isLooping = false
                player?.setVolume(1f, 1f)
            } catch (e: Exception) {
            }
            try {
                player?.start()
            } catch (e: Exception) {
            }
            try {
                val v: Vibrator = MyApplication.appContext
                    .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Per the platform API, the timings alternate off and on, starting with off.
                    // Repeat index 2 makes the pattern loop from the third entry until stopAlarm
                    // cancels the vibrator.
                    v.vibrate(
                        VibrationEffect.createWaveform(
                            longArrayOf(
                                500, 500, 500, 500, 500, 500
                            ), 2
                        )
                    )
                } else {
                    // Before Android O, the device vibrates once for 2500 ms and does not repeat.
                    @Suppress("DEPRECATION") v.vibrate(2500)
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Called both directly and from completionListener. The player is stopped, reset and
         * released in that order, each in its own try block, so a throw from stop still lets
         * release run. With a null player, only the vibration cancel has any effect.
         */
        fun stopAlarm() {
            try {
                player?.stop()
            } catch (e: Exception) {
            }
            try {
                player?.reset()
            } catch (e: Exception) {
            }
            try {
                player?.release()
            } catch (e: Exception) {
            }
            // Clearing the field is what lets the next startAlarm build a fresh player.
            player = null
            try {
                val v: Vibrator = MyApplication.appContext
                    .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                v.cancel()
            } catch (e: Exception) {
            }
        }
    }
}
