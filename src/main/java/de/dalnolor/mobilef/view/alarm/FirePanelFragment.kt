/*
 * Shows one alarm panel: a detail area bound from an AlarmLoader entry, with four toggle buttons
 * and four switches, and a message area listing that entry's messages filtered by a category mask.
 * refresh is the central path. It looks up the entry by fragmentId, binds the details through
 * bindDetails, counts messages per category bit, filters and pages them, then paints the category
 * pins through updatePins. pageIndex and typeFilter hold the paging and filter state; each arrow
 * or category tap changes them, calls refresh and plays a sound. Button and switch changes are
 * written into the entry and sent through ButtonStateSender and SwiStateSender, and their
 * callbacks run the host's refresher. A tap on a map icon hands a PDF download to openPdf in the
 * companion object, which opens the cached file in a viewer.
 */
package de.dalnolor.mobilef.view.alarm

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.content.Intent
import android.net.Uri
import android.support.v4.content.FileProvider

import com.android.volley.DefaultRetryPolicy

import de.dalnolor.mobilef.R
import de.dalnolor.mobilef.data.codec.XorStringCodec
import de.dalnolor.mobilef.data.server.ServerConfig
import de.dalnolor.mobilef.data.sender.ButtonStateSender
import de.dalnolor.mobilef.data.sender.SwiStateSender
import de.dalnolor.mobilef.data.net.ApiRequests
import de.dalnolor.mobilef.data.net.AppError
import de.dalnolor.mobilef.data.net.PdfErrorListener
import de.dalnolor.mobilef.data.net.PdfSaveListener
import de.dalnolor.mobilef.data.net.Urls
import de.dalnolor.mobilef.data.location.LocationTracker
import de.dalnolor.mobilef.view._application.MyApplication
import de.dalnolor.mobilef.view._main_view.MainActivity
import de.dalnolor.mobilef.view.alarm.AlarmStore.AlarmEntry as Alarm
import de.dalnolor.mobilef.view.alarm.AlarmStore.AlarmLoader
import de.dalnolor.mobilef.view.alarm.AlarmStore.AlarmMessage
import de.dalnolor.mobilef.view.util.AlarmPlayer
import de.dalnolor.mobilef.view.util.TextCleaner.TextCleanerUtils.isBitSet
import de.dalnolor.mobilef.view.util.TextCleaner.TextCleanerUtils.setBit
import de.dalnolor.mobilef.view.util.TextCleaner.TextCleanerUtils.cleanText
import de.dalnolor.mobilef.view.util.toSpanned
import de.dalnolor.mobilef.view.base.BaseFragment

import java.io.File
import java.net.URLEncoder

import org.json.JSONObject

/**
 * fragmentId, refresh and restoreMapAlpha are inherited. The helpers called from refresh and the
 * click listeners use requireView directly, so they rely on refresh's guard or on the view
 * existing when a tap arrives.
 */
class FirePanelFragment : BaseFragment() {

    /**
     * Position in the filtered message list of the entry shown in first_text. Whenever two or more
     * messages match, refresh clamps it to the range 1..size - 1, because index 0 is shown in
     * last_text.
     */
    private var pageIndex: Int = 0
    /**
     * Category mask matched against each message's slot; a message passes when the two share any
     * set bit. It starts at 1, and refresh sets it back to 1 when it is 0 or when the message list
     * is empty.
     */
    private var typeFilter: Int = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.firepanel_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // blinkAnimation is kept in the companion object, so it is loaded once, with the context
        // of the first fragment created. The same Animation object is then started on every
        // blinking pin of every instance.
        if (blinkAnimation == null) {
            blinkAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.blink)
        }
        // Bundle.getInt returns 0 for a missing key, so the fallback 1 applies only when there are
        // no arguments at all. An argument bundle without mId gives fragmentId 0.
        this.fragmentId = this.arguments?.getInt("mId") ?: 1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arrow handlers only shift pageIndex and leave the clamping to refresh. For example,
        // tapping up at pageIndex 1 gives 0, which refresh raises back to 1, so the page does not
        // move.
        requireView().findViewById<ImageView>(R.id.arrow_up).setOnClickListener {
            pageIndex--
            refresh()
            AlarmPlayer.AlarmController.playSound()
        }
        // One shared listener object, since stopping the alarm needs no fragment state.
        requireView().findViewById<ImageView>(R.id.sound_off).setOnClickListener(SoundOffClickListener)
        requireView().findViewById<ImageView>(R.id.list_show).setOnClickListener {
            // The host is cast to MainActivity, and setPage(0) asks it to switch pages.
            val activity = activity as MainActivity
            activity.setPage(0)
        }
        requireView().findViewById<ImageView>(R.id.arrow_down).setOnClickListener {
            pageIndex++
            refresh()
            AlarmPlayer.AlarmController.playSound()
        }
        // Each category tap builds its mask from 0 rather than from typeFilter, so it replaces the
        // previous selection instead of adding to it. pageIndex 0 is raised to 1 by refresh, so
        // paging restarts at the start of the new filtered list.
        requireView().findViewById<LinearLayout>(R.id.cont_alarm).setOnClickListener {
            typeFilter = setBit(0, 0, true)
            pageIndex = 0
            refresh()
            AlarmPlayer.AlarmController.playSound()
        }
        requireView().findViewById<LinearLayout>(R.id.cont_warn).setOnClickListener {
            typeFilter = setBit(0, 1, true)
            pageIndex = 0
            refresh()
            AlarmPlayer.AlarmController.playSound()
        }
        requireView().findViewById<LinearLayout>(R.id.cont_acc).setOnClickListener {
            typeFilter = setBit(0, 2, true)
            pageIndex = 0
            refresh()
            AlarmPlayer.AlarmController.playSound()
        }
        // Paints the initial state once the view and all listeners are in place.
        refresh()
    }

    /**
     * The Alarm information should be refreshed at this position.
     */
    override fun refresh() {
        try {
            
            // refresh can be called while no view exists. view is null then, and returning here
            // keeps requireView from throwing IllegalStateException.
            if (view?.findViewById<TextView>(R.id.first_text) == null) {
                return
            }
            // Restores full opacity on both map icons, which their click handlers dim to 0.3.
            requireView().findViewById<ImageView>(R.id.last_map).alpha = 1f
            requireView().findViewById<ImageView>(R.id.first_map).alpha = 1f
            // mes is the lookup key reused below for the entry, its message list and its
            // visibility flag.
            val mes = AlarmLoader.findIndexByCode(fragmentId)
            // Chooses between the panel and the some_device layout. bindDetails makes the panel
            // visible again when no entry is found for mes.
            if (MainActivity.isDeviceEnabled()) {
                requireView().findViewById<LinearLayout>(R.id.panel_border).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.some_device).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.panel_border).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.some_device).visibility = View.GONE
            }
            // Details are bound before the message area, so the entry's controls are set up even
            // when its message list is null or empty.
            bindDetails(AlarmLoader.getEntry(mes))
            val b = AlarmLoader.getMessages(mes)
            requireView().findViewById<TextView>(R.id.first_text).text = ""
            requireView().findViewById<TextView>(R.id.last_text).text = ""
            // The counts stay 0 when the list is null or empty, and updatePins then shows every
            // category as inactive.
            var alarmCount = 0
            var warnCount = 0
            var accCount = 0
            val isVisible = AlarmLoader.isVisible(mes)
            // With no message list the arrows are dimmed here and the b?.apply block is skipped,
            // so only the final updatePins runs.
            if (b == null) {
                requireView().findViewById<ImageView>(R.id.arrow_up).alpha = 0.5f
                requireView().findViewById<ImageView>(R.id.arrow_down).alpha = 0.5f
            }
            // Both map icons start hidden and both texts blank. The branches below reveal only
            // what the current page has.
            requireView().findViewById<ImageView>(R.id.first_map).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.last_map).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.first_text).text = ""
            requireView().findViewById<TextView>(R.id.last_text).text = ""
            b?.apply {
                if (b.isNotEmpty()) {
                    // Counting runs over all messages, not only the filtered ones, so every pin
                    // reflects the whole list. A message with several slot bits set is counted in
                    // each of those categories.
                    for (i in b.indices) {
                        if (isBitSet(b[i].slot, 0)) {
                            alarmCount++
                        }
                        if (isBitSet(b[i].slot, 1)) {
                            warnCount++
                        }
                        if (isBitSet(b[i].slot, 2)) {
                            accCount++
                        }
                    }
                    // A mask of 0 would match no message, so it falls back to 1.
                    if (typeFilter == 0) {
                        typeFilter = 1
                    }
                    // Example: a slot of 5 passes a typeFilter of 1 or 4, because 5 and 1 is 1 and
                    // 5 and 4 is 4. It does not pass 2, because 5 and 2 is 0.
                    b.filter { (it.slot and typeFilter) != 0 }.also {

                        // The two clamps run in this order. With 4 matches, pageIndex 7 becomes 3
                        // and pageIndex 0 becomes 1. With 1 or 0 matches the first clamp gives 0
                        // or -1, the second raises that to 1, and the size check below then treats
                        // the list as having nothing to page.
                        if (pageIndex >= it.size) {
                            pageIndex = it.size - 1
                        }
                        if (pageIndex <= 0) {
                            pageIndex = 1
                        }

                        // Both arrows are reset to full opacity, then dimmed at whichever end of
                        // 1..size - 1 pageIndex has reached.
                        requireView().findViewById<ImageView>(R.id.arrow_down).alpha = 1f
                        requireView().findViewById<ImageView>(R.id.arrow_up).alpha = 1f
                        if (pageIndex <= 1) {
                            requireView().findViewById<ImageView>(R.id.arrow_up).alpha = 0.5f
                        }
                        if (pageIndex >= it.size - 1) {
                            requireView().findViewById<ImageView>(R.id.arrow_down).alpha = 0.5f
                        }

                        // first_text shows the paged entry only when there is a second match.
                        // Entry 0 goes to last_text instead.
                        if (it.size > 1 && pageIndex < it.size) {
                            requireView().findViewById<TextView>(R.id.first_text).text = formatEntry(it[pageIndex])
                            // The entry's level selects the ServerConfig. When no config exists
                            // for it, url stays empty and the map icon is hidden.
                            val active = ServerConfig.fromId(it[pageIndex].level)
                            val url =
                                if (active != null) {
                                    // Project and file are URL-encoded as UTF-8. Their checksums go
                                    // as crcp and crcf alongside them.
                                    active.getBaseUrl() + Urls.pdfUrl + "?" +
                                            "project=" + URLEncoder.encode(it[pageIndex].source, "utf-8") +
                                            "&u=" + (active.status.userId xor 123) +
                                            "&crcp=" + XorStringCodec.CodecUtil.checksum(it[pageIndex].source).toInt() +
                                            "&crcf=" + XorStringCodec.CodecUtil.checksum(it[pageIndex].pdfFile).toInt() +
                                            "&file=" + URLEncoder.encode(it[pageIndex].pdfFile, "utf-8")
                                } else ""

                            // An empty pdfFile means the entry has no file, so the icon is hidden
                            // even when a server was found.
                            if (url.isNotEmpty() && it[pageIndex].pdfFile.isNotEmpty()) {
                                requireView().findViewById<ImageView>(R.id.first_map).visibility = View.VISIBLE
                                // The listener keeps the url built during this refresh, so a
                                // change to the entry reaches the icon only after the next
                                // refresh.
                                requireView().findViewById<ImageView>(R.id.first_map).setOnClickListener{ v ->
                                    v.alpha = 0.3f
                                    // The tapped icon stays dimmed at 0.3 until restoreMapAlpha or
                                    // the next refresh sets it back to 1.
                                    openPdf(this@FirePanelFragment, url)
                                }
                            } else {
                                requireView().findViewById<ImageView>(R.id.first_map).visibility = View.GONE
                            }
                        } else {
                            // Fewer than two matches leave nothing to page, so first_text is
                            // cleared and the down arrow is dimmed as well.
                            requireView().findViewById<TextView>(R.id.first_text).text = ""
                            requireView().findViewById<ImageView>(R.id.first_map).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.arrow_down).alpha = 0.5f
                        }

                        if (it.size > 0) {
                            // Entry 0 of the filtered list goes to last_text, with its own map
                            // icon whose url is built the same way as for first_text.
                            requireView().findViewById<TextView>(R.id.last_text).text = formatEntry(it[0])

                            val active = ServerConfig.fromId(it[0].level)
                            val url =
                                if (active != null) {
                                    active.getBaseUrl() + Urls.pdfUrl + "?" +
                                            "project=" + URLEncoder.encode(it[0].source, "utf-8") +
                                            "&u=" + (active.status.userId xor 123) +
                                            "&crcp=" + XorStringCodec.CodecUtil.checksum(it[0].source).toInt() +
                                            "&crcf=" + XorStringCodec.CodecUtil.checksum(it[0].pdfFile).toInt() +
                                            "&file=" + URLEncoder.encode(it[0].pdfFile, "utf-8")
                                } else ""
                            if (url.isNotEmpty() && it[0].pdfFile.isNotEmpty()) {
                                requireView().findViewById<ImageView>(R.id.last_map).visibility = View.VISIBLE
                                requireView().findViewById<ImageView>(R.id.last_map).setOnClickListener{ v ->
                                    v.alpha = 0.3f
                                    openPdf(this@FirePanelFragment, url)
                                }
                            } else {
                                requireView().findViewById<ImageView>(R.id.last_map).visibility = View.GONE
                            }
                            // Arrows keep the state set above while entries are shown
                            updatePins(alarmCount, warnCount, accCount, isVisible, typeFilter)
                            // Returning here keeps updatePins from running a second time at the
                            // end of refresh.
                            return
                        } else {
                            // No message matched the filter. Both texts stay empty, and the flow
                            // continues to the arrow dimming and the final updatePins.
                            requireView().findViewById<TextView>(R.id.last_text).text = ""
                            requireView().findViewById<ImageView>(R.id.last_map).visibility = View.GONE
                        }
                    }
                } else {
                    // An empty list resets the filter and paging, so the next non-empty list
                    // starts on the first category and the first page.
                    typeFilter = 1
                    pageIndex = 0
                }
                // Reached when the list is empty or nothing matched the filter, so there is
                // nothing to page in either direction.
                requireView().findViewById<ImageView>(R.id.arrow_up).alpha = 0.5f
                requireView().findViewById<ImageView>(R.id.arrow_down).alpha = 0.5f
            }
            // Reached when the list is null, empty or has no filtered match. The counts are then 0
            // or come from the unfiltered list.
            updatePins(alarmCount, warnCount, accCount, isVisible, typeFilter)
        } catch (e: Throwable) {
            throw e
        }
    }

    object SoundOffClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Stops the alarm, then plays the same sound that the other taps in this panel play.
            AlarmPlayer.AlarmController.stopAlarm()
            AlarmPlayer.AlarmController.playSound()
        }
    }

    /**
     * Repaints the category indicators from scratch on each call. Animations and label backgrounds
     * are cleared first, so state from an earlier refresh does not linger. typeMask picks the
     * bordered labels. Each count picks full or half opacity and a coloured or neutral pin, and a
     * pin blinks only when its category has messages and is also selected. lifeActive picks the
     * active or inactive panel border and life indicator.
     */
    private fun updatePins(alarmCount: Int, warnCount: Int, accCount: Int, lifeActive: Boolean, typeMask: Int) {
        requireView().findViewById<View>(R.id.pin_alarm).clearAnimation()
        requireView().findViewById<View>(R.id.pin_warn).clearAnimation()
        requireView().findViewById<View>(R.id.pin_acc).clearAnimation()

        requireView().findViewById<TextView>(R.id.fpTextWork).setBackground(null)
        requireView().findViewById<TextView>(R.id.fpTextAlarm).setBackground(null)
        requireView().findViewById<TextView>(R.id.fpTextWarn).setBackground(null)
        requireView().findViewById<TextView>(R.id.fpTextAcc).setBackground(null)

        if (isBitSet(typeMask, 0)) {
            requireView().findViewById<TextView>(R.id.fpTextAlarm).setBackgroundResource(R.drawable.type_selected_border)
        }
        if (isBitSet(typeMask, 1)) {
            requireView().findViewById<TextView>(R.id.fpTextWarn).setBackgroundResource(R.drawable.type_selected_border)
        }
        if (isBitSet(typeMask, 2)) {
            requireView().findViewById<TextView>(R.id.fpTextAcc).setBackgroundResource(R.drawable.type_selected_border)
        }

        if (alarmCount > 0) {
            requireView().findViewById<LinearLayout>(R.id.cont_alarm).alpha = 1f
            requireView().findViewById<View>(R.id.pin_alarm).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.round_alarm))
            if (isBitSet(typeMask, 0)) {
                requireView().findViewById<View>(R.id.pin_alarm).startAnimation(blinkAnimation)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.cont_alarm).alpha = 0.5f
            requireView().findViewById<View>(R.id.pin_alarm).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.round_none))
        }
        if (warnCount > 0) {
            requireView().findViewById<LinearLayout>(R.id.cont_warn).alpha = 1f
            requireView().findViewById<View>(R.id.pin_warn).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.round_warn))
            if (isBitSet(typeMask, 1)) {
                requireView().findViewById<View>(R.id.pin_warn).startAnimation(blinkAnimation)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.cont_warn).alpha = 0.5f
            requireView().findViewById<View>(R.id.pin_warn).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.round_none))
        }
        if (accCount > 0) {
            requireView().findViewById<LinearLayout>(R.id.cont_acc).alpha = 1f
            requireView().findViewById<View>(R.id.pin_acc).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.round_acc))
            if (isBitSet(typeMask, 2)) {
                requireView().findViewById<View>(R.id.pin_acc).startAnimation(blinkAnimation)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.cont_acc).alpha = 0.5f
            requireView().findViewById<View>(R.id.pin_acc).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.round_none))
        }
        if (lifeActive) {
            requireView().findViewById<LinearLayout>(R.id.panel_border).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.firepanel_border))
            requireView().findViewById<LinearLayout>(R.id.cont_life).alpha = 1f
            requireView().findViewById<View>(R.id.pin_life).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.round_life))
        } else {
            requireView().findViewById<LinearLayout>(R.id.panel_border).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.firepanel_border_inactive))
            requireView().findViewById<LinearLayout>(R.id.cont_life).alpha = 0.5f
            requireView().findViewById<View>(R.id.pin_life).setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.round_none))
        }
    }

    /**
     * Picks what the detail area shows for entry c. Controls appear when the entry is important
     * and either not active, or has no position known on either side, or is within radius + 20 of
     * the device's last location. Otherwise text_location gives the reason. A null entry instead
     * makes the panel visible and hides some_device, overriding what refresh set before.
     */
    private fun bindDetails(c: Alarm?) {
        c?.apply {
            // text_location is reset first, so every branch starts from a hidden text preset to
            // wrong_location.
            requireView().findViewById<TextView>(R.id.text_location).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_location).setText(R.string.wrong_location)

            // Entries that are not important never show the controls, whatever their location.
            if (!important) {
                requireView().findViewById<LinearLayout>(R.id.active_some_device).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.text_location).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.text_location).setText(R.string.not_activated)
            } else {

                // No distance check is made when the entry is not active, or when neither the
                // device nor the entry has a location.
                if (!active || (LocationTracker.lastLocation == null && location == null)) {
                    requireView().findViewById<LinearLayout>(R.id.active_some_device).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.text_location).visibility = View.GONE
                    // Labels are taken from the entry on every bind, so changed texts appear after
                    // the next refresh.
                    requireView().findViewById<Button>(R.id.button1).text = text1
                    requireView().findViewById<Button>(R.id.button2).text = text2
                    requireView().findViewById<Button>(R.id.button3).text = text3
                    requireView().findViewById<Button>(R.id.button4).text = text4

                    requireView().findViewById<Switch>(R.id.switch1).text = option1
                    requireView().findViewById<Switch>(R.id.switch2).text = option2
                    requireView().findViewById<Switch>(R.id.switch3).text = option3
                    requireView().findViewById<Switch>(R.id.switch4).text = option4

                    updateTypeButtons(this)

                    // this here is the entry from apply, so the click changes that object's
                    // buttonState directly.
                    requireView().findViewById<Button>(R.id.button1).setOnClickListener {
                        // Toggles one bit of buttonState. The new mask is sent, and the refresher
                        // runs from the send callback. The colours are repainted at once without
                        // waiting for it.
                        buttonState = setBit(buttonState, 0, !isBitSet(buttonState, 0))
                        ButtonStateSender.sendButtonState(level, projectId, buttonState) { (activity as MainActivity?)?.refresher?.run() }
                        updateTypeButtons(this)
                    }
                    requireView().findViewById<Button>(R.id.button2).setOnClickListener {
                        buttonState = setBit(buttonState, 1, !isBitSet(buttonState, 1))
                        ButtonStateSender.sendButtonState(level, projectId, buttonState) { (activity as MainActivity?)?.refresher?.run() }
                        updateTypeButtons(this)
                    }
                    requireView().findViewById<Button>(R.id.button3).setOnClickListener {
                        buttonState = setBit(buttonState, 2, !isBitSet(buttonState, 2))
                        ButtonStateSender.sendButtonState(level, projectId, buttonState) { (activity as MainActivity?)?.refresher?.run() }
                        updateTypeButtons(this)
                    }
                    requireView().findViewById<Button>(R.id.button4).setOnClickListener {
                        buttonState = setBit(buttonState, 3, !isBitSet(buttonState, 3))
                        ButtonStateSender.sendButtonState(level, projectId, buttonState) { (activity as MainActivity?)?.refresher?.run() }
                        updateTypeButtons(this)
                    }
                    // Switch states and listeners are rebuilt from the entry's switchState on
                    // every bind.
                    bindSwitchListeners(this)
                } else if (LocationTracker.lastLocation == null) {
                    // Alarm has a location but the device position is unknown
                    requireView().findViewById<LinearLayout>(R.id.active_some_device).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.text_location).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.text_location).setText(R.string.undefined_location)
                } else if (LocationTracker.lastLocation != null
                    && (location == null || LocationTracker.lastLocation!!.distanceTo(location) <= radius + 20)) {
                    // Example: with radius 100, a distanceTo result of 115 is within 120 and shows
                    // the controls, while 130 falls through to the wrong_location branch. An entry
                    // without a location of its own passes whenever the device position is known.
                    requireView().findViewById<LinearLayout>(R.id.active_some_device).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.text_location).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.button1).text = text1
                    requireView().findViewById<Button>(R.id.button2).text = text2
                    requireView().findViewById<Button>(R.id.button3).text = text3
                    requireView().findViewById<Button>(R.id.button4).text = text4

                    requireView().findViewById<Switch>(R.id.switch1).text = option1
                    requireView().findViewById<Switch>(R.id.switch2).text = option2
                    requireView().findViewById<Switch>(R.id.switch3).text = option3
                    requireView().findViewById<Switch>(R.id.switch4).text = option4

                    updateTypeButtons(this)

                    // These listeners repeat those of the first branch, so any change to button
                    // handling must be made in both places.
                    requireView().findViewById<Button>(R.id.button1).setOnClickListener {
                        buttonState = setBit(buttonState, 0, !isBitSet(buttonState, 0))
                        ButtonStateSender.sendButtonState(level, projectId, buttonState) { (activity as MainActivity?)?.refresher?.run() }
                        updateTypeButtons(this)
                    }
                    requireView().findViewById<Button>(R.id.button2).setOnClickListener {
                        buttonState = setBit(buttonState, 1, !isBitSet(buttonState, 1))
                        ButtonStateSender.sendButtonState(level, projectId, buttonState) { (activity as MainActivity?)?.refresher?.run() }
                        updateTypeButtons(this)
                    }
                    requireView().findViewById<Button>(R.id.button3).setOnClickListener {
                        buttonState = setBit(buttonState, 2, !isBitSet(buttonState, 2))
                        ButtonStateSender.sendButtonState(level, projectId, buttonState) { (activity as MainActivity?)?.refresher?.run() }
                        updateTypeButtons(this)
                    }
                    requireView().findViewById<Button>(R.id.button4).setOnClickListener {
                        buttonState = setBit(buttonState, 3, !isBitSet(buttonState, 3))
                        ButtonStateSender.sendButtonState(level, projectId, buttonState) { (activity as MainActivity?)?.refresher?.run() }
                        updateTypeButtons(this)
                    }
                    bindSwitchListeners(this)
                } else {
                    // The device position is known but lies farther than radius + 20 from the
                    // entry's location.
                    requireView().findViewById<LinearLayout>(R.id.active_some_device).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.text_location).setText(R.string.wrong_location)
                    requireView().findViewById<TextView>(R.id.text_location).visibility = View.VISIBLE
                }
            }
        } ?: run {
            // No entry exists for this key, so the panel is shown instead of the some_device
            // layout.
            requireView().findViewById<LinearLayout>(R.id.panel_border).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.some_device).visibility = View.GONE
        }
    }

    /**
     * Bits 0..3 of buttonState are button1..button4. A set bit paints the button red, a clear bit
     * paints it soft black.
     */
    private fun updateTypeButtons(c: Alarm) {
        // Example: with bits 0 and 2 set, button1 and button3 are painted red while button2 and
        // button4 are soft black.
        if (isBitSet(c.buttonState, 0)) {
            requireView().findViewById<Button>(R.id.button1).setBackgroundColor(ContextCompat.getColor(
                requireContext(), R.color.colorRed))
        } else {
            requireView().findViewById<Button>(R.id.button1).setBackgroundColor(ContextCompat.getColor(
                requireContext(), R.color.colorBlackSoft))
        }
        if (isBitSet(c.buttonState, 1)) {
            requireView().findViewById<Button>(R.id.button2).setBackgroundColor(ContextCompat.getColor(
                requireContext(), R.color.colorRed))
        } else {
            requireView().findViewById<Button>(R.id.button2).setBackgroundColor(ContextCompat.getColor(
                requireContext(), R.color.colorBlackSoft))
        }
        if (isBitSet(c.buttonState, 2)) {
            requireView().findViewById<Button>(R.id.button3).setBackgroundColor(ContextCompat.getColor(
                requireContext(), R.color.colorRed))
        } else {
            requireView().findViewById<Button>(R.id.button3).setBackgroundColor(ContextCompat.getColor(
                requireContext(), R.color.colorBlackSoft))
        }
        if (isBitSet(c.buttonState, 3)) {
            requireView().findViewById<Button>(R.id.button4).setBackgroundColor(ContextCompat.getColor(
                requireContext(), R.color.colorRed))
        } else {
            requireView().findViewById<Button>(R.id.button4).setBackgroundColor(ContextCompat.getColor(
                requireContext(), R.color.colorBlackSoft))
        }
    }

    /**
     * Binds switch1..switch4 to bits 0..3 of switchState and resends it on every user change.
     */
    private fun bindSwitchListeners(c: Alarm) {
        // Listeners are removed before isChecked is set. Otherwise setting the state here would
        // fire the old listener and send switchState again.
        requireView().findViewById<Switch>(R.id.switch1).setOnCheckedChangeListener(null)
        requireView().findViewById<Switch>(R.id.switch2).setOnCheckedChangeListener(null)
        requireView().findViewById<Switch>(R.id.switch3).setOnCheckedChangeListener(null)
        requireView().findViewById<Switch>(R.id.switch4).setOnCheckedChangeListener(null)

        // The switches are hidden while isChecked is set and shown again afterwards.
        // jumpDrawablesToCurrentState skips the toggle animation, so the new positions appear at
        // once.
        requireView().findViewById<Switch>(R.id.switch1).visibility = View.INVISIBLE
        requireView().findViewById<Switch>(R.id.switch2).visibility = View.INVISIBLE
        requireView().findViewById<Switch>(R.id.switch3).visibility = View.INVISIBLE
        requireView().findViewById<Switch>(R.id.switch4).visibility = View.INVISIBLE

        requireView().findViewById<Switch>(R.id.switch1).isChecked = isBitSet(c.switchState, 0)
        requireView().findViewById<Switch>(R.id.switch2).isChecked = isBitSet(c.switchState, 1)
        requireView().findViewById<Switch>(R.id.switch3).isChecked = isBitSet(c.switchState, 2)
        requireView().findViewById<Switch>(R.id.switch4).isChecked = isBitSet(c.switchState, 3)
        requireView().findViewById<Switch>(R.id.switch1).jumpDrawablesToCurrentState()
        requireView().findViewById<Switch>(R.id.switch2).jumpDrawablesToCurrentState()
        requireView().findViewById<Switch>(R.id.switch3).jumpDrawablesToCurrentState()
        requireView().findViewById<Switch>(R.id.switch4).jumpDrawablesToCurrentState()

        requireView().findViewById<Switch>(R.id.switch1).visibility = View.VISIBLE
        requireView().findViewById<Switch>(R.id.switch2).visibility = View.VISIBLE
        requireView().findViewById<Switch>(R.id.switch3).visibility = View.VISIBLE
        requireView().findViewById<Switch>(R.id.switch4).visibility = View.VISIBLE

        // Each listener writes the new bit into the entry and sends the whole mask. It then calls
        // bindSwitchListeners again, which reloads all four switches from switchState with their
        // listeners detached before attaching fresh ones.
        requireView().findViewById<Switch>(R.id.switch1).setOnCheckedChangeListener { v, checked ->
            v.visibility = View.INVISIBLE
            c.switchState = setBit(c.switchState, 0, checked)
            // The send callback runs the host's refresher when the host is a MainActivity that is
            // still attached.
            SwiStateSender.sendSwiState(c.level, c.projectId, c.switchState) { (activity as MainActivity?)?.refresher?.run() }
            bindSwitchListeners(c)
            requireView().findViewById<Switch>(R.id.switch1).jumpDrawablesToCurrentState()
            v.visibility = View.VISIBLE
        }
        requireView().findViewById<Switch>(R.id.switch2).setOnCheckedChangeListener { v, checked ->
            v.visibility = View.INVISIBLE
            c.switchState = setBit(c.switchState, 1, checked)
            SwiStateSender.sendSwiState(c.level, c.projectId, c.switchState) { (activity as MainActivity?)?.refresher?.run() }
            bindSwitchListeners(c)
            requireView().findViewById<Switch>(R.id.switch2).jumpDrawablesToCurrentState()
            v.visibility = View.VISIBLE
        }
        requireView().findViewById<Switch>(R.id.switch3).setOnCheckedChangeListener { v, checked ->
            v.visibility = View.INVISIBLE
            c.switchState = setBit(c.switchState, 2, checked)
            SwiStateSender.sendSwiState(c.level, c.projectId, c.switchState) { (activity as MainActivity?)?.refresher?.run() }
            bindSwitchListeners(c)
            requireView().findViewById<Switch>(R.id.switch3).jumpDrawablesToCurrentState()
            v.visibility = View.VISIBLE
        }
        requireView().findViewById<Switch>(R.id.switch4).setOnCheckedChangeListener { v, checked ->
            v.visibility = View.INVISIBLE
            c.switchState = setBit(c.switchState, 3, checked)
            SwiStateSender.sendSwiState(c.level, c.projectId, c.switchState) { (activity as MainActivity?)?.refresher?.run() }
            bindSwitchListeners(c)
            requireView().findViewById<Switch>(R.id.switch4).jumpDrawablesToCurrentState()
            v.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun restoreMapAlpha() {
        super.restoreMapAlpha()
        // Uses the same null-view guard as refresh, then resets both map icons that a tap dimmed
        // to 0.3.
        if (view?.findViewById<TextView>(R.id.first_text) == null) {
            return
        }
        requireView().findViewById<ImageView>(R.id.last_map).alpha = 1f
        requireView().findViewById<ImageView>(R.id.first_map).alpha = 1f
    }

    /**
     * Builds a markup string, passes it through cleanText and converts the result to a Spanned.
     * Example: group 3 and index 12 give "<big>3/12</big> " followed by text1, text2 and text3,
     * separated by newline characters.
     */
    private fun formatEntry(b: AlarmMessage): Spanned = cleanText(
        "<big>${b.group}/${b.index}</big> ${b.text1}\n${b.text2}\n${b.text3}"
    ).toSpanned()

    companion object {
        // Null until the first onCreate loads it; updatePins passes it to startAnimation.
        private var blinkAnimation: Animation? = null

        // Downloads the PDF at url with Volley, then tries to open the cached copy in another app.
        // The fragment is passed in explicitly because this function lives in the companion
        // object.
        private fun openPdf(fragment: FirePanelFragment, url: String) {
            val listener = object : ApiRequests.ResponseCallback {
                override fun onResult(response: JSONObject?, error: AppError?) {
                    // The viewer is opened only when the callback receives an AppError whose state
                    // is false and whose message is not empty. Any other result opens nothing.
                    if (error != null && !error.state && error.message.length > 0) {
                        // Starting activities happens on the main thread. A fragment that is no
                        // longer attached has no activity, and then nothing happens.
                        fragment.activity?.runOnUiThread {
                            var opened = false
                            try {
                                // This is the same cache path that was deleted before the request.
                                // getUriForFile throws when the file lies outside the provider's
                                // configured paths, and the empty catch then moves on to the next
                                // attempt.
                                val file = File(File(MyApplication.appContext.cacheDir, "pdf"), ApiRequests.getPdfFileName())
                                val uri: Uri = FileProvider.getUriForFile(
                                    fragment.requireContext(),
                                    "de.dalnolor.mobilef.fileprovider",
                                    file
                                )
                                // The first attempt names the MIME type, so only PDF-capable apps
                                // are offered. The read grant lets the receiving app open the
                                // content URI.
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                intent.setDataAndType(uri, "application/pdf")
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                fragment.openIntent(intent)
                                opened = true
                            } catch (e: Exception) { }
                            if (!opened) {
                                try {
                                    // The second attempt runs only if the first threw. It omits
                                    // the explicit type and calls startActivity directly.
                                    val file = File(File(MyApplication.appContext.cacheDir, "pdf"), ApiRequests.getPdfFileName())
                                    val uri: Uri = FileProvider.getUriForFile(
                                        fragment.requireContext(),
                                        "de.dalnolor.mobilef.fileprovider",
                                        file
                                    )
                                    val intent = Intent(Intent.ACTION_VIEW, uri)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    fragment.startActivity(intent)
                                    opened = true
                                } catch (ignored: Exception) { }
                            }
                            if (!opened) {
                                try {
                                    // The last fallback hands the remote url itself to
                                    // ACTION_VIEW. Every failure here is swallowed silently.
                                    val uri = Uri.parse(url)
                                    val intent = Intent(Intent.ACTION_VIEW, uri)
                                    fragment.startActivity(intent)
                                } catch (ignored: Exception) { }
                            }
                        }
                    }
                }
            }
            // Drop a previously downloaded PDF before requesting the new one
            val file = File(File(MyApplication.appContext.cacheDir, "pdf"), ApiRequests.getPdfFileName())
            try {
                // File.delete returns false instead of throwing when no earlier file exists. The
                // catch only covers exceptions such as a denied delete.
                file.delete()
            } catch (e: Exception) { }
            val request = ApiRequests.ByteArrayRequest(
                url,
                PdfSaveListener<Any>(listener),
                PdfErrorListener(listener)
            )
            // The Volley cache is bypassed, so each tap downloads the file again.
            request.setShouldCache(false)
            // A 15000 ms timeout with 0 retries means a slow server fails after a single attempt.
            request.setRetryPolicy(DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
            // The request runs asynchronously. openPdf returns at once, and the listener above
            // handles the result.
            ApiRequests.requestQueue.add(request)
        }
    }
}
