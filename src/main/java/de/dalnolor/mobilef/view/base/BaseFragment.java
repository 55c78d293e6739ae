package de.dalnolor.mobilef.view.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment {
	public int fragmentId = -1;
	private HashMap viewCache;

	public abstract void refresh();

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearViewCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		restoreMapAlpha();
	}

	// Called when the page comes back; subclasses undo what a tap left behind.
	public void restoreMapAlpha() {
	}

	// The root view, which must exist, as in the later Fragment API.
	public final View requireView() {
		View view = getView();
		if (view == null) {
			throw new IllegalStateException("Fragment " + this + " has no view.");
		}
		return view;
	}

	public void openIntent(Intent intent) {
		startActivity(intent);
	}

	public void clearViewCache() {
		HashMap hashMap = this.viewCache;
		if (hashMap != null) {
			hashMap.clear();
		}
	}

	// Looks up a view of the fragment's root view and caches it by id.
	public View findCachedView(int id) {
		// The cache is created on first use. With no root view, null is returned and nothing is
		// stored. An id that finds no view stores null and is looked up again next time.
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}
		HashMap hashMap = this.viewCache;
		View view = (View) hashMap.get( id);
		if (view == null) {
			View view2 = getView();
			if (view2 == null) {
				return null;
			}
			view = view2.findViewById(id);
			hashMap.put( id, view);
		}
		return view;
	}
}
