/*
 * Supplies the pages of a ViewPager. Position 0 is a message list fragment and each later position
 * is a panel for one AlarmStore entry, so the count is the entry count plus one. The adapter keeps
 * weak references to its pager and to the current primary fragment, along with the current
 * position and fragment id, all updated in setPrimaryItem. After entries shift,
 * notifyDataSetChanged uses the saved id to move the pager back to the same entry, then refreshes
 * the current fragment. Item ids are entry codes, and getItemPosition maps fragments back to
 * positions by code, so each fragment follows its entry rather than its index.
 */
package de.dalnolor.mobilef.view._main_view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.view.alarm.AlarmStore;
import de.dalnolor.mobilef.view.alarm.FirePanelFragment;
import de.dalnolor.mobilef.view.base.BaseFragment;
import de.dalnolor.mobilef.view.messages.ActualEventsFragment;

import java.lang.ref.WeakReference;

public final class MainPagerAdapter extends FragmentPagerAdapter {
	private WeakReference<BaseFragment> currentFragment;
	private int currentId;
	private int position;
	private WeakReference<ViewPager> viewPagerRef;

	public MainPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
		Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");
	}

	// Page 0 is the common message list, the following pages are one panel per alarm entry.
	@Override
	public final Fragment getItem(int position) {
		if (position == 0) {
			Fragment fragment = new ActualEventsFragment();
			((BaseFragment)fragment).fragmentId = -1;
			Bundle args = new Bundle();
			args.putInt("mId", -1);
			fragment.setArguments(args);
			return fragment;
		}
		// A panel's id is the code of entry position-1, so position 3 takes entry 2's code; the
		// same value goes into the "mId" argument.
		Fragment fragment = new FirePanelFragment();
		((BaseFragment) fragment).fragmentId = AlarmStore.AlarmLoader.getCode(position - 1);
		Bundle args = new Bundle();
		args.putInt("mId", ((BaseFragment) fragment).fragmentId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void startUpdate(ViewGroup container) {
		// Holds the pager only weakly and replaces the reference when a different or cleared pager
		// is seen, so getPageTitle and notifyDataSetChanged can reach it without keeping it alive.
		if (container instanceof ViewPager) {
			WeakReference<ViewPager> weakReference = this.viewPagerRef;
			ViewPager viewPager = weakReference != null ? (ViewPager) weakReference.get() : null;
			if (viewPager != container) {
				this.viewPagerRef = new WeakReference(container);
			}
		}
		super.startUpdate(container);
	}

	@Override
	public final void setPrimaryItem(ViewGroup container, int position, Object object) {
		boolean listenerChanged = true;
		if (container instanceof ViewPager) {
			WeakReference<ViewPager> weakReference = this.viewPagerRef;
			if (weakReference == null) {
				this.viewPagerRef = new WeakReference(container);
			} else {
				ViewPager viewPager = weakReference != null ? (ViewPager) weakReference.get() : null;
				if (viewPager != container) {
					this.viewPagerRef = new WeakReference(container);
				}
			}
		}
		this.position = position;
		// Reset to 0 so a page that is not a BaseFragment leaves no stale id; a BaseFragment page
		// overwrites it below.
		this.currentId = 0;
		if (object instanceof BaseFragment) {
			WeakReference<BaseFragment> weakReference2 = this.currentFragment;
			BaseFragment fragment;
			if (weakReference2 == null) {
				this.currentFragment = new WeakReference(object);
			} else {
				fragment = weakReference2 != null ? (BaseFragment) weakReference2.get() : null;
				if (fragment != object) {
					this.currentFragment = new WeakReference(object);
				}
			}
			fragment = (BaseFragment) object;
			this.currentId = fragment.fragmentId;
			// Runs on every call, so the primary fragment is refreshed even when the same page is
			// set primary again.
			fragment.refresh();
			if (object instanceof FirePanelFragment) {
				WeakReference<FirePanelFragment> weakReference3;
				// Registers the visible panel as the store's listener, replacing the old one only
				// when it points to another panel or has been cleared.
				if (AlarmStore.getListener() == null) {
					weakReference3 = new WeakReference(object);
					AlarmStore.setListener( weakReference3);
				} else {
					WeakReference listener = AlarmStore.getListener();
					if (listener != null) {
						fragment = (FirePanelFragment) listener.get();
					} else {
						fragment = null;
					}
					if (fragment == object) {
						listenerChanged = false;
					}
					if (listenerChanged) {
						weakReference3 = new WeakReference(object);
						AlarmStore.setListener( weakReference3);
					}
				}
			}
		} else {
			this.currentFragment = null;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public final int getCount() {
		// The extra page is the list at position 0.
		return AlarmStore.AlarmLoader.getCount() + 1;
	}

	@Override
	public final int getItemPosition(Object object) {
		// An exception or any other fragment type gives POSITION_NONE, which makes the pager drop
		// that page and ask getItem again.
		try {
			if (object instanceof FirePanelFragment) {
				return AlarmStore.AlarmLoader.findIndexByCode(((FirePanelFragment) object).fragmentId) + 1;
			}
			if (object instanceof ActualEventsFragment) {
				return 0;
			}
			return POSITION_NONE;
		} catch (Exception e) {
			return POSITION_NONE;
		}
	}

	@Override
	public final long getItemId(int position) {
		// These ids match the codes set in getItem, with -1 for the list page, so
		// FragmentPagerAdapter finds a panel's fragment by entry code rather than by index.
		if (position == 0) {
			return -1;
		}
		return (long) AlarmStore.AlarmLoader.getCode(position - 1);
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		Object title;
		if (position == 0) {
			// Takes the localized header from the pager's context; without a live pager it falls
			// back to a fixed English title.
			WeakReference tr = this.viewPagerRef;
			if (tr != null) {
				ViewPager viewPager = (ViewPager) tr.get();
				if (viewPager != null) {
					ViewPager it = viewPager;
					Intrinsics.checkExpressionValueIsNotNull(it, "viewPager");
					String string = it.getContext().getString( R.string.common_list_header);
					Intrinsics.checkExpressionValueIsNotNull(string, "viewPager.context.getStr…tring.common_list_header)");
					title = string;
					return (CharSequence) title;
				}
			}
			title = "Common list";
		} else {
			// An index outside the entries gives the text "null". For example, title "A" with time
			// 1500 becomes "*A", while with time 1000 it stays "A".
			int index = position - 1;
			// Entries with a time above 1000 are marked with a leading asterisk.
			title = (index >= 0 && index < AlarmStore.getEntries().size() && index < AlarmStore.getEntries().size() && index >= 0) ? ((index >= AlarmStore.getEntries().size() || index < 0 || ((AlarmStore.AlarmEntry) AlarmStore.getEntries().get(index)).time <= 1000 ? 0 : 1) != 0 ? "*" + ((AlarmStore.AlarmEntry) AlarmStore.getEntries().get(index)).title : ((AlarmStore.AlarmEntry) AlarmStore.getEntries().get(index)).title) : "null";
		}
		return (CharSequence) title;
	}

	@Override
	public final void notifyDataSetChanged() {
		// Captured before the super call, so the restore below targets the entry that was shown
		// before the data changed.
		int currentId = this.currentId;
		super.notifyDataSetChanged();
		// Applies only when a panel was shown: the pager jumps without animation to the entry's
		// new index plus one, so a code now found at index 2 lands on page 3.
		if (this.position > 0) {
			WeakReference<ViewPager> tr = this.viewPagerRef;
			if (tr != null) {
				ViewPager viewPager = tr.get();
				if (viewPager != null) {
					viewPager.setCurrentItem(AlarmStore.AlarmLoader.findIndexByCode(currentId) + 1, false);
				}
			}
		}
		WeakReference<BaseFragment> fragmentRef = this.currentFragment;
		if (fragmentRef != null) {
			BaseFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.refresh();
			}
		}
	}

	/**
	 * Does nothing before any page has become primary, or once the fragment has been collected.
	 */
	public final void refreshCurrentFragment() {
		WeakReference tr = this.currentFragment;
		if (tr != null) {
			BaseFragment fragment = (BaseFragment) tr.get();
			if (fragment != null) {
				fragment.refresh();
			}
		}
	}
}
