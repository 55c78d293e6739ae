/*
 * Keeps a process-wide list of alarm entries built from server configurations, plus a loaded flag
 * and a weak reference to a FirePanelFragment listener, all in static fields. AlarmLoader.load
 * rebuilds the entries of one config level: it removes that level's old entries, turns each
 * project into an AlarmEntry holding AlarmMessage objects for its enabled events, and then
 * recomputes the loaded flag. The other AlarmLoader methods read the list by position or by code
 * and return null, false or 0 for positions outside it. Because the state is static, every caller
 * sees the latest load of each level.
 */
package de.dalnolor.mobilef.view.alarm;

import android.location.Location;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import de.dalnolor.mobilef.data.project.Project;
import de.dalnolor.mobilef.data.project.SessionState;
import de.dalnolor.mobilef.data.server.ServerConfig;
import de.dalnolor.mobilef.view.util.TextCleaner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AlarmStore {

    /**
     * The fragment is held weakly, so storing it here does not keep it alive, and get() on the
     * reference may return null once it has been collected.
     */
    public static final void setListener(WeakReference weakReference) {
        AlarmStore.listener = weakReference;
    }

    /**
     * Every AlarmLoader.load call overwrites this value with one computed from the stored entries.
     */
    public static final void setLoaded(boolean value) {
        loaded = value;
    }

    public static final boolean isLoaded() {
        return loaded;
    }

    public static final WeakReference getListener() {
        return listener;
    }

    /**
     * Returns the shared list itself rather than a copy, so changes made through it affect every
     * AlarmLoader lookup.
     */
    public static final ArrayList getEntries() {
        return entries;
    }

    private static boolean loaded;
    private static WeakReference<FirePanelFragment> listener;
    /**
     * Holds no state of its own; all AlarmLoader methods are static.
     */
    public static final AlarmLoader companion = new AlarmLoader((byte) 0);
    private static final ArrayList<AlarmEntry> entries = new ArrayList<>();

    /**
     * One enabled event of a project, built by load from a SessionState; its three texts are
     * cleaned by TextCleaner on construction.
     */
    public static final class AlarmMessage {
        public AlarmMessage(int level, int slot, String group, int index, String txt1, String txt2, String txt3, String pdfFile, String pName) {
            Intrinsics.checkParameterIsNotNull(group, "g");
            Intrinsics.checkParameterIsNotNull(txt1, "txt1");
            Intrinsics.checkParameterIsNotNull(txt2, "txt2");
            Intrinsics.checkParameterIsNotNull(txt3, "txt3");
            Intrinsics.checkParameterIsNotNull(pdfFile, "m");
            Intrinsics.checkParameterIsNotNull(pName, "pName");
            this.slot = slot;
            this.group = group;
            this.index = index;
            this.text1 = TextCleaner.TextCleanerUtils.cleanText(txt1);
            this.text2 = TextCleaner.TextCleanerUtils.cleanText(txt2);
            this.text3 = TextCleaner.TextCleanerUtils.cleanText(txt3);
            // Joins the three cleaned texts with single spaces and cleans the result again; for
            // example, texts "A", "B" and "C" give the input "A B C".
            this.key = TextCleaner.TextCleanerUtils.cleanText(this.text1 + " " + this.text2 + " " + this.text3);
            this.pdfFile = pdfFile;
            this.level = level;
            // Holds the name of the project the event came from.
            this.source = pName;
        }

        final int slot;
        final String group;
        final int index;
        final String text1;
        final String text2;
        final String text3;
        final String pdfFile;
        final int level;
        private final String key;
        final String source;
    }

    public static final class AlarmLoader {
        private AlarmLoader() {}

        public AlarmLoader(byte b) {
            this();
        }

        /**
         * Checks the bounds against getCount and returns null for a negative index or one past the
         * end.
         */
        public static AlarmEntry getEntry(int index) {
            if (index >= 0 && index < getCount()) {
                return entries.get(index);
            }
            return null;
        }

        /**
         * Returns false for an index outside the list rather than throwing.
         */
        public static boolean isVisible(int index) {
            if (index >= 0 && index < entries.size()) {
                return entries.get(index).visible;
            }
            return false;
        }

        /**
         * Returns 0 for an index outside the list.
         */
        public static int getCode(int i) {
            if (i >= 0 && i < entries.size()) {
                return entries.get(i).code;
            }
            return 0;
        }

        /**
         * Linear scan that returns the first position whose code matches; when no entry matches it
         * also returns 0.
         */
        public static int findIndexByCode(int code) {
            int size = entries.size();
            for (int index = 0; index < size; index ++) {
                if (code == entries.get(index).code) {
                    return index;
                }
            }
            return 0;
        }

        /**
         * Returns the entry's own message list, not a copy, so edits to it change the stored
         * entry.
         */
        public static List<AlarmMessage> getMessages(int i) {
            if (i < 0 || i >= getCount()) {
                return null;
            }
            return entries.get(i).messages;
        }

        public static int getCount() {
            if (entries == null) {
                return 0;
            }
            return entries.size();
        }

        public static void load(ServerConfig config) {
            // Matches entries whose level equals config.level, so entries loaded from other
            // configs are kept.
            final class LevelMatcher extends Lambda implements Function1 {
                LevelMatcher() {
                    super(1);
                }

                @Override
                public final Object invoke(Object item) {
                    AlarmEntry entry = (AlarmEntry) item;
                    Intrinsics.checkParameterIsNotNull(entry, "it");
                    return entry.level == config.level;
                }
            }
            // Drop the entries previously loaded for this config before adding the new ones
            CollectionsKt.removeAll(entries, new LevelMatcher());
            // New entries go after those already stored, in the order of config.projects.
            int projectCount = config.projects.size();
            for (int projectIndex = 0; projectIndex < projectCount; projectIndex ++) {
                // One AlarmEntry is made per project, and each entry's code combines this config's
                // level with the project's id.
                Project project = config.projects.get(projectIndex);
                String projectName = project.name;
                ArrayList<AlarmMessage> messages = new ArrayList<>();
                int eventCount = project.events.size();
                // Messages follow the event order, and any event whose enabled flag is false is
                // skipped, so the list can be empty.
                for (int eventIndex = 0; eventIndex < eventCount; eventIndex ++) {
                    SessionState sessionState = project.events.get(eventIndex);
                    if (sessionState.enabled) {
                        messages.add(new AlarmMessage(
                                config.level,
                                sessionState.state,
                                sessionState.group,
                                sessionState.detector,
                                sessionState.text1,
                                sessionState.text2,
                                sessionState.text3,
                                sessionState.pdfFile,
                                projectName
                        ));
                    }
                }

                // Captions are read from positions 0 to 3 of buttonCaptions and switchCaptions;
                // locationActive becomes the entry's active flag and projectLive becomes its
                // visible flag.
                AlarmEntry entry = new AlarmEntry(
                        config.level,
                        project.projectId,
                        project.name,
                        project.projectLive,
                        project.hasDevice,
                        project.buttonCaptions.get(0),
                        project.buttonCaptions.get(1),
                        project.buttonCaptions.get(2),
                        project.buttonCaptions.get(3),
                        project.buttonState,
                        project.switchCaptions.get(0),
                        project.switchCaptions.get(1),
                        project.switchCaptions.get(2),
                        project.switchCaptions.get(3),
                        project.switchState,
                        project.locationActive,
                        project.location,
                        project.radius,
                        project.alarmTime,
                        messages
                );

                entries.add(entry);
            }

            // loaded is set when at least one entry is active
            loaded = false;
            // The scan covers every stored entry, including those of other levels, so loading a
            // level with no active project still sets loaded when an earlier-loaded level has one.
            Iterator<AlarmEntry> iterator = entries.iterator();
            AlarmEntry entry = null;
            while (iterator.hasNext()) {
                AlarmEntry next = iterator.next();
                if (next.active) {
                    entry = next;
                    break;
                }
            }

            if (entry != null) {
                loaded = true;
            }
        }
    }

    /**
     * One project at one config level, with its button and switch captions and states, its
     * location settings and a private copy of its messages.
     */
    public static final class AlarmEntry {
        public static final EntryCompanion companion = new EntryCompanion((byte) 0);

        public AlarmEntry(int level, int projectId, String pname, boolean visible, boolean important, String b1, String b2, String b3, String b4, int buttonState, String sw1, String sw2, String sw3, String sw4, int switchState, boolean active, Location location, float radius, long time, List<AlarmMessage> mess) {
            Intrinsics.checkParameterIsNotNull(pname, "pname");
            Intrinsics.checkParameterIsNotNull(b1, "b1");
            Intrinsics.checkParameterIsNotNull(b2, "b2");
            Intrinsics.checkParameterIsNotNull(b3, "b3");
            Intrinsics.checkParameterIsNotNull(b4, "b4");
            Intrinsics.checkParameterIsNotNull(sw1, "sw1");
            Intrinsics.checkParameterIsNotNull(sw2, "sw2");
            Intrinsics.checkParameterIsNotNull(sw3, "sw3");
            Intrinsics.checkParameterIsNotNull(sw4, "sw4");
            Intrinsics.checkParameterIsNotNull(mess, "mess");
            // The messages list is created here, so it is never null even when mess is empty.
            this.messages = new ArrayList<>();
            this.time = time;
            this.active = active;
            this.location = location;
            this.radius = radius;
            this.important = important;
            this.text1 = b1;
            this.text2 = b2;
            this.text3 = b3;
            this.text4 = b4;
            this.buttonState = buttonState;
            this.option1 = sw1;
            this.option2 = sw2;
            this.option3 = sw3;
            this.option4 = sw4;
            this.switchState = switchState;
            this.level = level;
            // Packs the project id and level into one int; for example, projectId 3 and level 2
            // give 3*20+2 = 62, and pairs stay distinct only while level is between 0 and 19.
            this.projectId = projectId;
            // Combined key of project and level
            this.code = ((this.projectId) * 20) + this.level;
            this.title = pname;
            this.messages.clear();
            // Copying mess into this entry's own list keeps later changes to the caller's list out
            // of the entry.
            this.messages.addAll(mess);
            this.visible = visible;

        }

        public static final class EntryCompanion {
            private EntryCompanion() {
            }

            public EntryCompanion(byte b) {
                this();
            }
        }

        final ArrayList<AlarmMessage> messages;
        public final String title;
        public final long time;
        /**
         * Unlike the captions and ids, the active flag, location, radius and both state ints are
         * not final and can change after construction.
         */
        boolean active;
        Location location;
        float radius;
        final String text1;
        final String text2;
        final String text3;
        final String text4;
        int buttonState;
        final String option1;
        final String option2;
        final String option3;
        final String option4;
        int switchState;
        final boolean visible;
        final boolean important;
        final int level;
        final int projectId;
        final int code;
    }
}
