package de.dalnolor.mobilef.view.base;

import android.support.v4.a.h;
import android.view.View;

import java.util.HashMap;

public abstract class BaseFragment extends h {
	public int fragmentId = -1;
	private HashMap viewCache;

	public abstract void refresh();

	@Override
	public void f() {
		super.f();
		clearViewCache();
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
			View view2 = o();
			if (view2 == null) {
				return null;
			}
			view = view2.findViewById(id);
			hashMap.put( id, view);
		}
		return view;
	}
}
