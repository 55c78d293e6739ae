/*
 * Builds and holds a static, shared list of display messages made from server sessions, plus the
 * label texts those messages use. loadMessages removes every message whose serverLevel equals the
 * configuration's level, turns each session of each project into a Message, re-sorts the whole
 * list and raises the latest alarm time. A Message derives its state label, search text, time and
 * day texts and grouping keys once, in its constructor, from the current label strings and two
 * shared formatters. Labels changed later therefore leave existing messages untouched. The store
 * also keeps a weak reference to the list fragment.
 */
package de.dalnolor.mobilef.view.messages;

import android.text.format.DateUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import de.dalnolor.mobilef.data.project.Project;
import de.dalnolor.mobilef.data.project.SessionState;
import de.dalnolor.mobilef.data.server.ServerConfig;
import de.dalnolor.mobilef.view.util.TextCleaner;
import de.dalnolor.mobilef.view.util.TextExtensionsKt;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public final class MessageStore {
	public static final Companion companion = new Companion();
	/**
	 * Shared by every Message; the constructor sets its time zone before each use. The output is a
	 * day name followed by day-month-year.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd-MM-yyyy", Locale.getDefault());
	/**
	 * Held weakly so the store does not keep a destroyed list fragment alive; it is set through
	 * updateListFragmentRef.
	 */
	private static WeakReference<ActualEventsFragment> listFragmentRef;
	/**
	 * Readers get this same list through getMessages, and loadMessages removes and adds entries in
	 * it directly.
	 */
	public static final ArrayList<Message> messages = new ArrayList<>();
	/**
	 * The newest time of an active message whose base state has bit 0 set; within this file,
	 * loadMessages only ever raises it.
	 */
	private static long latestAlarmTime;
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	/**
	 * Label texts read while a Message is built; the defaults are English and the setters replace
	 * them.
	 */
	public static String activeMessages = "Active messages";
	public static String alarm = "Alarm";
	public static String beforeYesterday = "before yesterday";
	public static String access = "Access";
	public static String fireControl = "FireControl";
	public static String today = "today";
	public static String warning = "Warning";
	public static String yesterday = "yesterday";
	public static String revision = "Revision";

	public static final SimpleDateFormat getDateFormat() {
		return MessageStore.dateFormat;
	}

	public static final SimpleDateFormat getTimeFormat() {
		return MessageStore.timeFormat;
	}

	public static final void setToday( String  today) {
		MessageStore.today = today;
	}

	public static final String getToday() {
		return MessageStore.today;
	}

	public static final void setYesterday( String  yesterday) {
		MessageStore.yesterday = yesterday;
	}

	public static final String getYesterday() {
		return MessageStore.yesterday;
	}

	public static final void setBeforeYesterday( String  beforeYesterday) {
		MessageStore.beforeYesterday = beforeYesterday;
	}

	public static final String getBeforeYesterday() {
		return MessageStore.beforeYesterday;
	}

	public static final void setActiveMessages( String  activeMessages) {
		MessageStore.activeMessages = activeMessages;
	}

	public static final String getActiveMessages() {
		return MessageStore.activeMessages;
	}

	public static final void setAlarm( String  alarm) {
		MessageStore.alarm = alarm;
	}

	public static final String getAlarm() {
		return MessageStore.alarm;
	}

	public static final void setWarning( String  warning) {
		MessageStore.warning = warning;
	}

	public static final String getWarning() {
		return MessageStore.warning;
	}

	public static final void setAccess( String  access) {
		MessageStore.access = access;
	}

	public static final String getAccess() {
		return MessageStore.access;
	}

	public static final void setFireControl( String  fireControl) {
		MessageStore.fireControl = fireControl;
	}

	public static final String getFireControl() {
		return MessageStore.fireControl;
	}

	public static final void setRevision( String  revision) {
		MessageStore.revision = revision;
	}

	public static final String getRevision() {
		return MessageStore.revision;
	}

	public static final WeakReference<ActualEventsFragment> getListFragmentRef() {
		return MessageStore.listFragmentRef;
	}

	public static final void setListFragmentRef( WeakReference<ActualEventsFragment> weakReference) {
		MessageStore.listFragmentRef = weakReference;
	}

	public static final long getLatestAlarmTime() {
		return MessageStore.latestAlarmTime;
	}

	public static final void setLatestAlarmTime(long time) {
		MessageStore.latestAlarmTime = time;
	}

	public static final ArrayList<Message> getMessages() {
		return MessageStore.messages;
	}

	public static final class Message {
		/**
		 * The constructor overwrites these defaults, except that a nonzero state with none of bits
		 * 0 to 4 set leaves stateLabel as "unknown".
		 */
		String stateLabel = "unknown";
		private String text1 = "";
		private String text2 = "";
		private String text3 = "";
		String searchKey = "";
		String timeText = "undefined";
		String dateText = "undefined";
		String processName = "Test";
		long dayKey;
		boolean active;
		long time;
		String group = "0";
		int extra;
		private int level = 1;
		final int serverLevel;
		final int sortKey;
		int baseState;
		private int category;
		private int state;

		public Message( int  theServerLevel, int  newState, int  alarmState, String  grp, int  ext, int  lvl, long  theTime, int  typeID, String  pName, boolean  isActive, String  txt1, String  txt2, String  txt3) {
			super();
			// Inactive messages take their displayed state from the alarm state.
			this.baseState = newState;
			// baseState keeps newState in both branches, so state and baseState differ only for an
			// inactive message whose alarmState differs from newState.
			if (isActive){
				this.baseState = newState;
			}else{
				this.baseState = newState;
				newState = alarmState;
			}
			this.state = newState;
			// The lowest set bit among bits 0 to 4 picks the label, so a state of 3 (bits 0 and 1)
			// reads as the alarm label only.
			if (TextCleaner.TextCleanerUtils.isBitSet( this.state, 0)){
				this.stateLabel = getAlarm();
			}else{
				if (TextCleaner.TextCleanerUtils.isBitSet( this.state, 1)){
					this.stateLabel = getWarning();
				}else{
					if (TextCleaner.TextCleanerUtils.isBitSet( this.state, 2)){
						this.stateLabel = getAccess();
					}else{
						if (TextCleaner.TextCleanerUtils.isBitSet( this.state, 3)){
							this.stateLabel = getFireControl();
						}else{
							if (TextCleaner.TextCleanerUtils.isBitSet( this.state, 4)){
								this.stateLabel = getRevision();
							}else {
								if (this.state == 0) {
									this.stateLabel = "Normal";
								}
							}
						}
					}
				}
			}
			// Appends the base state's label after an arrow; an inactive message with alarm state
			// 2 and new state 1 reads "Warning->Alarm".
			if (this.baseState != this.state) {
				if (TextCleaner.TextCleanerUtils.isBitSet( this.baseState, 0)) {
					this.stateLabel += "->" + getAlarm();
				} else {
					if (TextCleaner.TextCleanerUtils.isBitSet( this.baseState, 1)) {
						this.stateLabel += "->" + getWarning();
					} else {
						if (TextCleaner.TextCleanerUtils.isBitSet( this.baseState, 2)) {
							this.stateLabel += "->" + getAccess();
						} else {
							if (TextCleaner.TextCleanerUtils.isBitSet( this.baseState, 3)) {
								this.stateLabel += "->" + getFireControl();
							} else {
								if (TextCleaner.TextCleanerUtils.isBitSet( this.baseState, 4)) {
									this.stateLabel += "->" + getRevision();
								} else {
									if (this.baseState == 0) {
										this.stateLabel += "->Normal";
									}
								}
							}
						}
					}
				}
			}
			this.text1 = txt1;
			this.text2 = txt2;
			this.text3 = txt3;
			this.searchKey = TextExtensionsKt.cleanText(this.text1 + " " + this.text2 + " " + this.text3);
			this.time = theTime;
			this.active = isActive;
			this.group = grp;
			this.extra = ext;
			this.level = lvl;
			this.serverLevel = theServerLevel;
			this.category = typeID;
			// Example: category 3 and serverLevel 5 give 65. Keys are distinct per pair only while
			// serverLevel is 0 to 19; category 1 with 20 and category 2 with 0 both give 40.
			this.sortKey = (this.category * 20) + this.serverLevel;
			Calendar cal = Calendar.getInstance();
			Intrinsics.checkExpressionValueIsNotNull(cal, "cal");
			cal.setTimeInMillis(System.currentTimeMillis());
			// Local midnight today; the two earlier day starts lie 24 hours apart.
			cal.set( Calendar.HOUR_OF_DAY, 0);
			cal.set( Calendar.MINUTE, 0);
			cal.set( Calendar.SECOND, 0);
			cal.set( Calendar.MILLISECOND, 0);
			long startOfToday = cal.getTimeInMillis();
			long startOfYesterday = startOfToday - DateUtils.DAY_IN_MILLIS;
			long startOfBeforeYesterday = startOfYesterday - DateUtils.DAY_IN_MILLIS;
			cal.setTimeInMillis( this.time);
			// Both formatters take the calendar's zone, so the shown time and date agree with the
			// midnight boundaries computed above.
			getDateFormat().setTimeZone( cal.getTimeZone());
			getTimeFormat().setTimeZone( cal.getTimeZone());
			String str = getTimeFormat().format( cal.getTime());
			Intrinsics.checkExpressionValueIsNotNull( str, "timeFormat.format(cal.time)");
			this.timeText = str;
			// The comparisons are strict, so a time exactly at a midnight falls into the earlier
			// day: a time equal to startOfToday is labeled yesterday. Times later than now still
			// read as today.
			if (this.time > startOfToday) {
				str = getToday();

			} else if (this.time > startOfYesterday) {
				str = getYesterday();

			} else if (this.time > startOfBeforeYesterday) {
				str = getBeforeYesterday();

			}  else {
				str = getDateFormat().format( cal.getTime());
				Intrinsics.checkExpressionValueIsNotNull( str, "dateFormat.format(cal.time)");
			}
			this.dateText = str;
			// Every active message gets dayKey 0 and the active header in place of a date, which
			// groups them apart from dated messages.
			if (this.active) {
				this.dayKey = 0;
				this.dateText = getActiveMessages();
			} else {
				// With year Y, 0-based month M and day D, the key is 2000·Y + 40·M + D. Day
				// numbers up to 31 stay below the step of 40, and 40·11 + 31 = 471 stays below
				// 2000, so each calendar day gets its own key.
				this.dayKey = ((long) (2000 * cal.get(Calendar.YEAR))) + ((long) (cal.get(Calendar.MONTH) * 40)) + ((long) cal.get(Calendar.DAY_OF_MONTH));
			}
			this.processName = pName;
		}
	}

	public static final class Companion {
		private Companion() {
		}

		/**
		 * Stores a new weak reference only when none exists or the current one points elsewhere,
		 * which includes a cleared reference.
		 */
		public static void updateListFragmentRef(ActualEventsFragment fragment) {
			if (getListFragmentRef() == null) {
				setListFragmentRef( new WeakReference(fragment));
				return;
			}
			WeakReference listFragmentRef = getListFragmentRef();
			if ((listFragmentRef != null ? (ActualEventsFragment) listFragmentRef.get() : null) != fragment) {
				setListFragmentRef( new WeakReference(fragment));
			}
		}

		public static void loadMessages(ServerConfig config) {
			// Matches the messages that were loaded for this configuration before.
			final class ConfigMatcher extends Lambda implements Function1 {
				ConfigMatcher() {
					super(1);
				}

				@Override
				public final Object invoke(Object o) {
					Message message = (Message) o;
					Intrinsics.checkParameterIsNotNull(message, "it");
					return message.serverLevel == config.level;
				}
			}
			// Matched messages carry serverLevel equal to config.level, the same value every Message
			// below is built with.
			CollectionsKt.removeAll(getMessages(), new ConfigMatcher());
			// The sort and the alarm-time scan run after each project's sessions are added and
			// cover the whole list, so each later project re-sorts the entries added before it.
			int i = 0;
			int size = config.projects.size();
			while (i < size) {
				Project project = config.projects.getItem(i);
				Project.EventList events = project.events;
				int i2 = 0;
				int size2 = events.size();
				while (i2 < size2) {
					SessionState session = events.itemAt(i2);
					// Each session of each project becomes one Message with serverLevel config.level
					// and the project id as category.
					Message message = new Message(config.level, session.state, session.oldState, session.group, session.detector, session.sentCount, session.timestamp, project.projectId, project.name, session.enabled, session.text1, session.text2, session.text3);
					getMessages().add( message);
					i2++;
				}
				// Active messages first, then newest first.
				CollectionsKt.sortWith(getMessages(), ComparisonsKt.compareBy(InactiveFilter.instance, DateNegator.instance));
				i2 = 0;
				int size3 = getMessages().size();
				while (i2 < size3) {
					Object element = getMessages().get(i2);
					Intrinsics.checkExpressionValueIsNotNull(element, "eventsList[i]");
					Message message = (Message) element;
					// Only active messages whose base state has bit 0 set and whose time is at
					// least the stored value raise latestAlarmTime; an equal time stores the same
					// value again.
					if (message.active) {
						long timestamp2 = message.time;
						if (timestamp2 >= getLatestAlarmTime()) {
							if (TextCleaner.TextCleanerUtils.isBitSet(message.baseState, 0)) {
								setLatestAlarmTime(timestamp2);
							}
						}
					}
					i2++;
				}
				i++;
			}
			return;
		}
	}

}
