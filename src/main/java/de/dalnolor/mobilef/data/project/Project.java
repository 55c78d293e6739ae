/*
 * Holds the state of one project and loads a server's project list over HTTP into reusable
 * objects. ProjectLoader.load queues a Volley GET. Its callback first passes the reply to
 * serverConfig.status. Unless an error with its state flag set came back, it then empties and
 * refills serverConfig.projects. For each project it derives a location circle from corner points,
 * pads the device captions to four, and appends "events" and "logs" entries to the project's
 * EventList. Finally it calls jsonCallback. EventList keeps a logical count apart from its stored
 * items, so clearing and refilling reuses the same SessionState objects instead of allocating new
 * ones.
 */
package de.dalnolor.mobilef.data.project;

import android.location.Location;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import de.dalnolor.mobilef.data.net.ApiRequests;
import de.dalnolor.mobilef.data.net.ApiRequests.HeaderJsonRequest;
import de.dalnolor.mobilef.data.net.JsonErrorListener;
import de.dalnolor.mobilef.data.net.JsonResponseListener;
import de.dalnolor.mobilef.data.net.ApiRequests.ResponseCallback;
import de.dalnolor.mobilef.data.net.AppError;
import de.dalnolor.mobilef.data.net.Urls;
import de.dalnolor.mobilef.data.server.ServerConfig;
import de.dalnolor.mobilef.data.server.ServerConfig.EntryList;
import de.dalnolor.mobilef.view._application.JsonCallback;
import de.dalnolor.mobilef.view.util.TextExtensionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import kotlin.jvm.internal.CollectionToArray;
import kotlin.jvm.internal.markers.KMutableList;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Project {
    /**
     * Shared loader instance, built through the byte-marker constructor because the no-argument
     * one is private.
     */
    public static final ProjectLoader loader = new ProjectLoader((byte) 0);

    public String name = "";
    public int projectId;
    public final EventList events;
    /**
     * Milliseconds, converted by load from the seconds sent in "alarmtime"; 0 when the key is
     * absent or unreadable.
     */
    public long alarmTime;
    private long startTime;
    private long endTime;
    public boolean locationActive;
    public Location location;
    /**
     * Meters from location to the farthest valid corner, as measured by Location.distanceTo; 0
     * whenever location is null.
     */
    public float radius;
    public boolean hasDevice;
    /**
     * After load these hold exactly four entries, with "" for captions the server did not send.
     */
    public final List<String> buttonCaptions;
    public final List<String> switchCaptions;
    public int buttonState;
    public int switchState;
    int bmzState;
    public boolean projectLive;
    /**
     * Copied from serverConfig.level during load.
     */
    int source;

    /**
     * Starts with an empty backing list, so the first EventList.next or itemAt call allocates its
     * first SessionState.
     */
    public Project() {
        List<SessionState> list = new ArrayList<>();
        this.events = new EventList(list);
        this.buttonCaptions = new ArrayList<>();
        this.switchCaptions = new ArrayList<>();
    }

    /**
     * Restores every field to its constructor value so a pooled Project can be refilled, and
     * returns this so calls can be chained as in getItem(...).reset(). The lists are emptied in
     * place rather than replaced, because events and both caption lists are final.
     */
    public final Project reset() {
        this.name = "";
        this.projectId = 0;
        this.events.clear();
        this.alarmTime = 0;
        this.startTime = 0;
        this.endTime = 0;
        this.locationActive = false;
        this.location = null;
        this.radius = 0.0f;
        this.hasDevice = false;
        this.buttonCaptions.clear();
        this.switchCaptions.clear();
        this.buttonState = 0;
        this.switchState = 0;
        this.bmzState = 0;
        this.projectLive = false;
        this.source = 0;
        return this;
    }

    public static final class ProjectLoader {
        private ProjectLoader() {
        }

        public ProjectLoader(byte marker) {
            this();
        }

        /**
         * Does nothing when the config is not valid. The callback runs on both success and
         * failure, because the same ResponseCallback is wrapped by both the response listener and
         * the error listener.
         */
        public static void load(final ServerConfig serverConfig, final JsonCallback jsonCallback) {
            if (!serverConfig.isValid()) {
                return;
            }
            final String url = Urls.getProjectsUrl();
            ResponseCallback callback = new ResponseCallback() {
                public final void onResult(JSONObject json, AppError appError) {
                    // Runs before the error check, so the status handler sees every reply,
                    // including failed ones.
                    serverConfig.status.handle(json, serverConfig);
                    // When appError is present and its state is set, the stored projects are left
                    // unchanged and only jsonCallback is told.
                    if (appError == null || !appError.state) {
                        // Each project's events are rewound first, so the reused Project objects
                        // start with an empty logical list.
                        int size = serverConfig.projects.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            serverConfig.projects.getItem(i2).events.clear();
                        }
                        serverConfig.projects.clear();
                        // A successful reply with no body leaves the project list empty and
                        // returns without calling jsonCallback.
                        if (json == null) {
                            return;
                        }
                        try {
                            if (json.has("projects")) {
                                JSONArray projectsJson = json.getJSONArray("projects");
                                int length = projectsJson.length();
                                for (int i3 = 0; i3 < length; i3++) {
                                    // One malformed entry is skipped; the entries after it still load.
                                    try {
                                    JSONObject projectJson = projectsJson.getJSONObject(i3);
                                    EntryList entryList = serverConfig.projects;
                                    // Takes the pooled Project stored at the list's current count
                                    // and resets it, so earlier loads' objects are reused.
                                    Project project = entryList.getItem(entryList.count).reset();
                                    project.projectId = projectJson.getInt("projectid");
                                    project.name = projectJson.getString("prjname");
                                    project.bmzState = projectJson.getInt("bmzState");
                                    project.source = serverConfig.level;
                                    if (projectJson.has("alarmtime")) {
                                        try {
                                            // Casting to long before multiplying keeps large
                                            // second values from overflowing int, e.g. 1700000000
                                            // s becomes 1700000000000 ms.
                                            project.alarmTime = ((long) projectJson.getInt("alarmtime")) * 1000;
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    // The project joins the list before the optional fields are
                                    // parsed. If a later step throws, it stays in the list with
                                    // the fields set so far.
                                    serverConfig.projects.add(project);
                                    // Center and radius of the area given by the corner points in "locationInfo"
                                    try {
                                        boolean active;
                                        if (projectJson.has("locationActive")) {
                                            active = projectJson.getInt("locationActive") != 0;
                                        } else {
                                            active = false;
                                        }
                                        project.locationActive = active;
                                        // When the flag is set but "locationInfo" is missing, or
                                        // lacks either '#' or 'x', locationActive stays true while
                                        // location stays null from reset.
                                        if (project.locationActive && projectJson.has("locationInfo")) {
                                            String locationString = projectJson.getString("locationInfo");
                                            if (StringsKt.contains(locationString, '#', false) && StringsKt.contains(locationString, 'x', false)) {
                                                // Expects corners as "latxlon" joined by '#'. A
                                                // trailing '#' still gives two parts, one of them
                                                // empty.
                                                List<String> parts = StringsKt.split(locationString, new char[] {'#'}, false, 0);
                                                List<Location> corners = new ArrayList<>();
                                                if (parts.size() > 1) {
                                                    double latitudeSum = 0.0d;
                                                    double longitudeSum = 0.0d;
                                                    for (int i4 = 0; i4 < parts.size(); i4++) {
                                                        List<String> coordinates = StringsKt.split(parts.get(i4), new char[] {'x'}, false, 0);
                                                        // Parts that do not split into exactly two numbers
                                                        // are skipped without counting as corners, so they
                                                        // add nothing to the sums.
                                                        if (coordinates.size() == 2) {
                                                            try {
                                                                double latitude = Double.parseDouble(coordinates.get(0));
                                                                double longitude = Double.parseDouble(coordinates.get(1));
                                                                // The provider string is only a label; each corner's
                                                                // index goes into it.
                                                                Location corner = new Location("rect" + i4);
                                                                corner.setLatitude(latitude);
                                                                corner.setLongitude(longitude);
                                                                corners.add(corner);
                                                                latitudeSum += latitude;
                                                                longitudeSum += longitude;
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }
                                                    // The center is the mean of the valid corners. For
                                                    // "48.1x11.5#48.2x11.6", the sums 96.3 and 23.1
                                                    // divided by 2 give 48.15, 11.55. The radius is then
                                                    // the largest distance from that center to any
                                                    // corner.
                                                    if (corners.size() >= 2) {
                                                        double centerLatitude = latitudeSum / (double) corners.size();
                                                        double centerLongitude = longitudeSum / (double) corners.size();
                                                        Location center = new Location("rectCenter");
                                                        center.setLatitude(centerLatitude);
                                                        center.setLongitude(centerLongitude);
                                                        project.radius = 0.0f;
                                                        for (int i5 = 0; i5 < corners.size(); i5++) {
                                                            float distanceTo = center.distanceTo(corners.get(i5));
                                                            if (distanceTo > project.radius) {
                                                                project.radius = distanceTo;
                                                            }
                                                        }
                                                        project.location = center;
                                                        // Corners that all coincide give a radius near zero,
                                                        // which is treated the same as having no area.
                                                        if (project.radius < 0.001f) {
                                                            project.locationActive = false;
                                                            project.location = null;
                                                            project.radius = 0.0f;
                                                        }
                                                    } else {
                                                        project.locationActive = false;
                                                        project.location = null;
                                                        project.radius = 0.0f;
                                                    }
                                                } else {
                                                    project.locationActive = false;
                                                    project.location = null;
                                                    project.radius = 0.0f;
                                                }
                                            }
                                        }
                                    } catch (Exception ignored) {
                                        // Any failure in location parsing falls back to location
                                        // off rather than abandoning the project.
                                        project.locationActive = false;
                                        project.location = null;
                                        project.radius = 0.0f;
                                    }
                                    project.buttonCaptions.clear();
                                    project.switchCaptions.clear();
                                    // hasDevice keeps its reset value, false, when the key is
                                    // absent.
                                    if (projectJson.has("someDevice")) {
                                        project.hasDevice = projectJson.getInt("someDevice") != 0;
                                    }
                                    if (project.hasDevice) {
                                        // All eight captions and both states must read; any
                                        // failure clears both caption lists and turns hasDevice
                                        // off. A buttonState already read before the failure is
                                        // kept.
                                        try {
                                            List<String> buttonList1 = project.buttonCaptions;
                                            String buttonCaption1 = projectJson.getString("btnCaption1");
                                            buttonList1.add(buttonCaption1);
                                            List<String> buttonList2 = project.buttonCaptions;
                                            String buttonCaption2 = projectJson.getString("btnCaption2");
                                            buttonList2.add(buttonCaption2);
                                            List<String> buttonList3 = project.buttonCaptions;
                                            String buttonCaption3 = projectJson.getString("btnCaption3");
                                            buttonList3.add(buttonCaption3);
                                            List<String> buttonList4 = project.buttonCaptions;
                                            String buttonCaption4 = projectJson.getString("btnCaption4");
                                            buttonList4.add(buttonCaption4);
                                            List<String> switchList1 = project.switchCaptions;
                                            String switchCaption1 = projectJson.getString("swiCaption1");
                                            switchList1.add(switchCaption1);
                                            List<String> switchList2 = project.switchCaptions;
                                            String switchCaption2 = projectJson.getString("swiCaption2");
                                            switchList2.add(switchCaption2);
                                            List<String> switchList3 = project.switchCaptions;
                                            String switchCaption3 = projectJson.getString("swiCaption3");
                                            switchList3.add(switchCaption3);
                                            List<String> switchList4 = project.switchCaptions;
                                            String switchCaption4 = projectJson.getString("swiCaption4");
                                            switchList4.add(switchCaption4);
                                            project.buttonState = projectJson.getInt("btnState");
                                            project.switchState = projectJson.getInt("swiState");
                                        } catch (Exception ignored) {
                                            project.hasDevice = false;
                                            project.buttonCaptions.clear();
                                            project.switchCaptions.clear();
                                        }
                                    }
                                    // Fills up to four entries. An empty list, after a failed or
                                    // absent device, gets four blanks. The counter caps the loop
                                    // at five additions.
                                    int buttonPadCount = 0;
                                    while (project.buttonCaptions.size() < 4) {
                                        project.buttonCaptions.add("");
                                        if (++buttonPadCount > 4) {
                                            break;
                                        }
                                    }
                                    int switchPadCount = 0;
                                    while (project.switchCaptions.size() < 4) {
                                        project.switchCaptions.add("");
                                        if (++switchPadCount > 4) {
                                            break;
                                        }
                                    }
                                    if (projectJson.has("projectLive")) {
                                        project.projectLive = projectJson.getInt("projectLive") != 0;
                                    } else {
                                        // A project without the key counts as live.
                                        project.projectLive = true;
                                    }
                                    // Events and logs share this one list; the enabled flag, true
                                    // for events and false for logs, tells them apart.
                                    project.events.clear();
                                    if (projectJson.has("events")) {
                                        JSONArray eventsJson = projectJson.getJSONArray("events");
                                        int eventCount = eventsJson.length();
                                        for (int i6 = 0; i6 < eventCount; i6++) {
                                            // next resets and returns the slot at the current
                                            // count without advancing it. The count only grows at
                                            // addItem below, so an exception in between leaves the
                                            // slot unused.
                                            SessionState event = project.events.next().reset();
                                            JSONObject eventJson = eventsJson.getJSONObject(i6);
                                            event.enabled = true;
                                            // These getInt calls are not wrapped, so a
                                            // JSONException from any of them ends the parsing of
                                            // this project, including its remaining events and
                                            // logs.
                                            event.attempts = eventJson.getInt("");
                                            String sessionId = eventJson.getString("");
                                            if (sessionId != null) {
                                                event.setSessionId(TextExtensionsKt.cleanText(sessionId));
                                            }
                                            String group = eventJson.getString("Gruppe");
                                            if (group != null) {
                                                event.setGroup(TextExtensionsKt.cleanText(group));
                                            }
                                            try {
                                                // The detector number is optional; a missing or
                                                // non-numeric "Melder" leaves the reset value.
                                                event.detector = eventJson.getInt("Melder");
                                            } catch (Exception ignored) {
                                            }
                                            String text1 = eventJson.getString("Text1");
                                            if (text1 != null) {
                                                event.setText1(TextExtensionsKt.cleanText(text1));
                                            }
                                            String text2 = eventJson.getString("Text2");
                                            if (text2 != null) {
                                                event.text2 = TextExtensionsKt.cleanText(text2);
                                            }
                                            String text3 = eventJson.getString("Text3");
                                            if (text3 != null) {
                                                event.text3 = TextExtensionsKt.cleanText(text3);
                                            }
                                            // The message joins the three texts with spaces and
                                            // then runs the whole string through cleanText again.
                                            event.setMessage(TextExtensionsKt.cleanText(event.text1 + " " + event.text2 + " " + event.text3));
                                            event.state = eventJson.getInt("state");
                                            event.sentCount = eventJson.getInt("");
                                            // "edate" is in seconds; stored in milliseconds like
                                            // alarmTime.
                                            event.timestamp = eventJson.getLong("edate") * 1000;
                                            event.interval = eventJson.getInt("mInterval");
                                            event.retries = eventJson.getInt("");
                                            String pdfPath = eventJson.getString("pdfPath");
                                            if (pdfPath != null) {
                                                event.pdfPath = TextExtensionsKt.cleanText(pdfPath);
                                            }
                                            String pdfName = eventJson.getString("pdfFn");
                                            if (pdfName != null) {
                                                event.setPdfFile(TextExtensionsKt.cleanText(pdfName));
                                            }
                                            event.viewGroup = eventJson.getInt("viewGroup");
                                            // Events carry no previous state, unlike log entries,
                                            // which read it from "oState".
                                            event.oldState = 0;
                                            // Stores the object at the current count, which is the
                                            // same slot next returned, and advances the count.
                                            project.events.addItem(event);
                                        }
                                    }
                                    if (projectJson.has("logs")) {
                                        JSONArray logsJson = projectJson.getJSONArray("logs");
                                        int logCount = logsJson.length();
                                        for (int i7 = 0; i7 < logCount; i7++) {
                                            // Log entries are appended after all events, in the
                                            // same pool, so their indices continue where the
                                            // events ended.
                                            SessionState logEntry = project.events.next().reset();
                                            JSONObject logJson = logsJson.getJSONObject(i7);
                                            logEntry.enabled = false;
                                            logEntry.attempts = logJson.getInt("");
                                            String sessionId = logJson.getString("");
                                            if (sessionId != null) {
                                                logEntry.setSessionId(TextExtensionsKt.cleanText(sessionId));
                                            }
                                            String group = logJson.getString("Gruppe");
                                            if (group != null) {
                                                logEntry.setGroup(TextExtensionsKt.cleanText(group));
                                            }
                                            try {
                                                logEntry.detector = logJson.getInt("Melder");
                                            } catch (Exception ignored) {
                                            }
                                            String text = logJson.getString("txt");
                                            if (text != null) {
                                                logEntry.setMessage(TextExtensionsKt.cleanText(text));
                                            }
                                            // For logs, text1 mirrors the message instead of being
                                            // read from its own key.
                                            logEntry.setText1(logEntry.message);
                                            logEntry.state = logJson.getInt("cState");
                                            logEntry.oldState = logJson.getInt("oState");
                                            logEntry.timestamp = logJson.getLong("edate") * 1000;
                                            String pdf = logJson.getString("pdf");
                                            if (pdf != null) {
                                                logEntry.setPdfFile(TextExtensionsKt.cleanText(pdf));
                                            }
                                            logEntry.viewGroup = logJson.getInt("viewGroup");
                                            try {
                                                // Unlike for events, a failure here only leaves the
                                                // reset value instead of ending the project.
                                                logEntry.sentCount = logJson.getInt("");
                                            } catch (Exception ignored) {
                                            }
                                            project.events.addItem(logEntry);
                                        }
                                    }
                                    } catch (Exception e) {
                                        // Ends only the current project; the loop goes on with the
                                        // next array entry.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Reached when "projects" is not an array. Projects parsed before the
                            // failure stay in the list, and jsonCallback is still called below.
                            e.printStackTrace();
                        }
                    }
                    if (jsonCallback == null) {
                        return;
                    }
                    // Passes the server's level along so the caller can tell which configuration
                    // answered.
                    jsonCallback.onResponse(serverConfig.level, json, appError);
                }
            };
            HeaderJsonRequest headerJsonRequest = new HeaderJsonRequest(serverConfig, Request.Method.GET, url, null, new JsonResponseListener<>(callback), new JsonErrorListener(callback));
            // Caching is off and the retry count is 0, so each call makes one fresh attempt
            // limited to ApiRequests' timeout.
            headerJsonRequest.setShouldCache(false);
            headerJsonRequest.setRetryPolicy(new DefaultRetryPolicy(ApiRequests.getTimeoutMs(), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = ApiRequests.getRequestQueue();
            requestQueue.add(headerJsonRequest);
        }
    }

    /**
     * A list view over a pool of SessionState objects. count is the logical size, and items may
     * hold more objects left from earlier fills. size, isEmpty and iterator respect count. get,
     * contains, indexOf, lastIndexOf, remove, set, subList and listIterator work on the whole
     * backing list, including stale objects past count.
     */
    public static final class EventList implements KMutableList, List {
        private int count;
        private final List<SessionState> items;

        public EventList(List<SessionState> list) {
            this.items = list;
        }

        /**
         * Returns the reset slot at index count, creating it if needed, but leaves count
         * unchanged; pair it with addItem to commit the slot.
         */
        public final SessionState next() {
            return itemAt(this.count).reset();
        }

        /**
         * Grows the backing list with fresh reset objects until index i exists. itemAt(3) on an
         * empty list creates four, then returns the fourth. It never changes count.
         */
        public final SessionState itemAt(int i) {
            while (i >= this.items.size()) {
                this.items.add(new SessionState().reset());
            }
            return this.items.get(i);
        }

        /**
         * Writes at index count and advances it. The placeholder add is needed because set cannot
         * write one past the end of the list. After next() the slot already exists, so the add is
         * skipped.
         */
        public final boolean addItem(SessionState sessionState) {
            if (this.items.size() <= this.count) {
                this.items.add(new SessionState().reset());
            }
            this.items.set(this.count, sessionState);
            this.count++;
            return true;
        }

        /**
         * The List add appends logically through addItem, not at the end of the backing list.
         */
        public final boolean add(Object obj) {
            return addItem((SessionState) obj);
        }

        /**
         * Inserts into the backing list without changing count, so the logical contents shift by
         * one from index i onward.
         */
        public final void add(int i, Object obj) {
            SessionState sessionState = (SessionState) obj;
            this.items.add(i, sessionState);
        }

        /**
         * Appends past any stale objects in the backing list and leaves count unchanged, so the
         * new items are not seen by size or iterator.
         */
        public final boolean addAll(Collection collection) {
            return this.items.addAll(collection);
        }

        public final boolean addAll(int i, Collection collection) {
            return this.items.addAll(i, collection);
        }

        // Only resets the logical size; stored items are reused.
        public final void clear() {
            this.count = 0;
        }

        public final boolean contains(Object obj) {
            if (!(obj instanceof SessionState)) {
                return false;
            }
            SessionState sessionState = (SessionState) obj;
            return this.items.contains(sessionState);
        }

        public final boolean containsAll(Collection collection) {
            return this.items.containsAll(collection);
        }

        public final SessionState get(int i) {
            // Like itemAt, an index at or past size() returns or creates a stored object instead
            // of throwing.
            return itemAt(i);
        }

        public final int indexOf(Object obj) {
            if (!(obj instanceof SessionState)) {
                return -1;
            }
            SessionState sessionState = (SessionState) obj;
            return this.items.indexOf(sessionState);
        }

        public final boolean isEmpty() {
            return this.count == 0;
        }

        public final Iterator<SessionState> iterator() {
            // Only the first count objects are iterated; stale pooled objects stay hidden.
            return this.items.subList(0, this.count).iterator();
        }

        public final int lastIndexOf(Object obj) {
            if (!(obj instanceof SessionState)) {
                return -1;
            }
            SessionState sessionState = (SessionState) obj;
            return this.items.lastIndexOf(sessionState);
        }

        public final ListIterator<SessionState> listIterator() {
            // Unlike iterator, this walks every stored object, including those past count.
            return this.items.listIterator();
        }

        public final ListIterator<SessionState> listIterator(int i) {
            return this.items.listIterator(i);
        }

        public final boolean remove(Object obj) {
            if (!(obj instanceof SessionState)) {
                return false;
            }
            SessionState sessionState = (SessionState) obj;
            return this.items.remove(sessionState);
        }

        public final Object remove(int i) {
            // Removes from the backing list but leaves count unchanged, so one stale object, or a
            // new one created by itemAt, moves into the logical range.
            return this.items.remove(i);
        }

        public final boolean removeAll(Collection collection) {
            return this.items.removeAll(collection);
        }

        public final boolean retainAll(Collection collection) {
            return this.items.retainAll(collection);
        }

        public final Object set(int i, Object obj) {
            SessionState sessionState = (SessionState) obj;
            return this.items.set(i, sessionState);
        }

        public final int size() {
            return this.count;
        }

        /**
         * Indices refer to the backing list and are not checked against count.
         */
        public final List<SessionState> subList(int i, int i2) {
            return this.items.subList(i, i2);
        }

        public final Object[] toArray() {
            // Built from size() and iterator(), so the array holds only the first count objects.
            return CollectionToArray.toArray(this);
        }

        public final Object[] toArray(Object[] array) {
            return CollectionToArray.toArray(this, array);
        }
    }
}
