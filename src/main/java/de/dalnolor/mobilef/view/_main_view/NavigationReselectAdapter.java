/*
 * Forwards a reselected bottom-navigation item to the selection listener, so tapping an already
 * selected item acts like a fresh selection, for example toggling the device flag again.
 */
package de.dalnolor.mobilef.view._main_view;

import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

final class NavigationReselectAdapter
        implements BottomNavigationView.OnNavigationItemReselectedListener {
  final BottomNavigationView.OnNavigationItemSelectedListener listener;

  NavigationReselectAdapter(BottomNavigationView.OnNavigationItemSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onNavigationItemReselected(MenuItem item) {
    this.listener.onNavigationItemSelected(item);
  }
}
