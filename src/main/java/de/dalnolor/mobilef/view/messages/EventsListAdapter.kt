/*
 * Shows the message list it is given as rows grouped under sticky day headers. RecyclerView calls
 * getItemCount, onCreateViewHolder and onBindViewHolder for the rows. The sticky-headers
 * decoration calls getHeaderId to group rows and onCreateHeaderViewHolder and
 * onBindHeaderViewHolder to draw each day label. The adapter keeps a reference to the list rather
 * than a copy, so edits to that list appear only after the owner calls notifyDataSetChanged, as
 * ActualEventsFragment.refresh does.
 */
package de.dalnolor.mobilef.view.messages

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import android.widget.TextView
import de.dalnolor.mobilef.R
import de.dalnolor.mobilef.data.server.ServerConfig
import de.dalnolor.mobilef.view._application.MyApplication
import de.dalnolor.mobilef.view._main_view.MainActivity
import de.dalnolor.mobilef.view.alarm.AlarmStore
import de.dalnolor.mobilef.view.util.TextCleaner

/**
 * RecyclerView adapter with sticky headers that group the events by day.
 */
class EventsListAdapter(
    private val dataset: ArrayList<MessageStore.Message>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyRecyclerHeadersAdapter<EventsListAdapter.HeaderViewHolder> {

    /**
     * The header layout's root must be a TextView, because onCreateHeaderViewHolder casts the
     * inflated view to one.
     */
    class HeaderViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /**
     * Returns total number of events.
     */
    override fun getItemCount(): Int {
        return (dataset.size)
    }

    /**
     * Returns the day key of a row, used to group rows under one header.
     */
    override fun getHeaderId(position: Int): Long {
        // Adjacent rows that return the same dayKey share one header, so each day's rows must sit
        // together in the list. If another day's rows come between them, that day gets a second
        // header.
        return (dataset[position].dayKey)
    }

    /**
     * Inflates the event row layout; a click on a row opens the page of its event.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.events_list_item, parent, false)
        // The cast means the root of events_list_item must be a ViewGroup.
        val holder = EventViewHolder(view as ViewGroup)
        // The listener is attached once per holder, not on every bind. It reads holder.sortKey at
        // click time, so it always uses the event that was bound to the holder most recently.
        holder.container.setOnClickListener {
            val mainInstance = MainActivity.getInstance()?.get()
            // The page passed on is the index found for the row's sortKey plus one. If getInstance
            // or get yields null, the click does nothing.
            mainInstance?.setPage(AlarmStore.AlarmLoader.findIndexByCode(holder.sortKey) + 1)
        }
        return holder
    }

    /**
     * Class containing the UI elements of a single row.
     */
    class EventViewHolder(val container: ViewGroup) : RecyclerView.ViewHolder(container) {
        val textInfo = itemView.findViewById<TextView>(R.id.text_info)
        val pin: View = itemView.findViewById<View>(R.id.pin)
        val textProject = itemView.findViewById<TextView>(R.id.text_project)
        val textTime = itemView.findViewById<TextView>(R.id.text_time)
        val textGroup = itemView.findViewById<TextView>(R.id.text_grp)
        /**
         * Written by onBindViewHolder and read by the click listener. It is 0 until the holder is
         * first bound.
         */
        var sortKey = 0
    }

    /**
     * Binds data to a row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder as EventViewHolder
        val event = dataset[position]
        view.textInfo.text = event.searchKey
        view.sortKey = event.sortKey
        //Indicator
        val pin = view.pin
        // Bits of baseState are tested from the lowest upward, so a lower bit wins. For example,
        // baseState 6 (bits 1 and 2) shows round_warn, and 0 shows round_none.
        val drawable: Drawable? = if (TextCleaner.TextCleanerUtils.isBitSet(event.baseState, 0)) {
            ContextCompat.getDrawable(pin.context, R.drawable.round_alarm)
        } else if (TextCleaner.TextCleanerUtils.isBitSet(event.baseState, 1)) {
            ContextCompat.getDrawable(pin.context, R.drawable.round_warn)
        } else if (TextCleaner.TextCleanerUtils.isBitSet(event.baseState, 2)) {
            ContextCompat.getDrawable(pin.context, R.drawable.round_acc)
        } else {
            ContextCompat.getDrawable(pin.context, R.drawable.round_none)
        }
        pin.background = drawable
        // The event's serverLevel is compared with the primary, secondary and fallback servers in
        // that order. The first match supplies the host; with no match, hostname stays empty.
        val levelId = event.serverLevel
        var hostname = ""
        if (ServerConfig.getPrimaryServer().level == levelId) {
            hostname = ServerConfig.getPrimaryServer().getEffectiveHost()
        } else if (ServerConfig.getSecondaryServer().level == levelId) {
            hostname = ServerConfig.getSecondaryServer().getEffectiveHost()
        } else if (ServerConfig.getFallbackServer().level == levelId) {
            hostname = ServerConfig.getFallbackServer().getEffectiveHost()
        }
        // A non-empty host such as "h1" turns the project line into "Proc [h1]". An empty host
        // leaves only the process name.
        if (hostname.length >0){
            hostname = " [${hostname}]"
        }
        // Project
        view.textProject.text = "${event.processName}${hostname}"
        //Zeit
        view.textTime.text = event.timeText + " " + event.stateLabel
        //Gruppe / Folder
        view.textGroup.text =
            "${event.group} / ${event.extra}"
    }

    /**
     * Inflates the sticky header layout.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.events_list_header, parent, false) as TextView
        return EventsListAdapter.HeaderViewHolder(view)
    }

    /**
     * Renders the day label above a block of events.
     */
    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        // The position is a row inside this header's group, and the label is taken from that row's
        // dateText.
        holder.textView.text = dataset[position].dateText
        // A dayKey of 0 gives a yellow label and any other a white one. Both branches set the
        // color because header holders can be reused for other days.
        if (dataset[position].dayKey == 0L) {
            holder.textView.setTextColor(
                ContextCompat.getColor(
                    MyApplication.appContext, R.color.textYellow
                )
            )
        } else {
            holder.textView.setTextColor(
                ContextCompat.getColor(
                    MyApplication.appContext, R.color.textWhite
                )
            )
        }
    }
}
