package de.dalnolor.mobilef.view.messages

import android.os.Bundle
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.dalnolor.mobilef.R
import de.dalnolor.mobilef.view.base.BaseFragment

/**
 * Fragment listing the current events with sticky day headers.
 */
class ActualEventsFragment : BaseFragment() {
    companion object ActualEventsFragmentCompanion {}

    private var adapter: RecyclerView.Adapter<*>? = null
    private lateinit var viewManager: RecyclerView.LayoutManager

    /**
     * Inflates the fragment layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.actualevents_fragment, container, false)
    }

    /**
     * Retrieves initial arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an "mId" argument the id defaults to 1.
        fragmentId = arguments?.getInt("mId") ?: 1
    }

    /**
     * Sets up the event list with its adapter, layout manager and sticky headers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same call is repeated in onResume and onPause with this fragment.
        MessageStore.Companion.updateListFragmentRef(this)
        requireView().findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)
        viewManager = LinearLayoutManager(context)
        // The adapter keeps the list it is given, and refresh only notifies, so changes must land
        // in that same list.
        adapter = EventsListAdapter(MessageStore.messages)
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = viewManager
        // The cast holds because adapter was just assigned an EventsListAdapter. The decoration is
        // added only after the adapter is set.
        val headersDecoration = StickyRecyclerHeadersDecoration(adapter as EventsListAdapter)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(headersDecoration)
        requireView().findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)
        refresh()
    }

    /**
     * Notifies the adapter that data has changed and rebinds items.
     */
    override fun refresh() {
        // Rebinds every row and header; no finer change notification is sent.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Hands this fragment to the message store again when resumed.
     */
    override fun onResume() {
        super.onResume()
        MessageStore.Companion.updateListFragmentRef(this)
    }

    /**
     * Hands this fragment to the message store again when paused.
     */
    override fun onPause() {
        super.onPause()
        MessageStore.Companion.updateListFragmentRef(this)
    }
}
