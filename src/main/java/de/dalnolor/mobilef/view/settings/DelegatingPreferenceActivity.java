package de.dalnolor.mobilef.view.settings;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import b.b_2;
import b.d.b.f;
import b.d.b.i;
import b.d.b.k;
import b.d_2;
import b.f.e;

/**
 * Preference screen that routes views, menus and lifecycle events through an AppCompat delegate.
 */
public abstract class DelegatingPreferenceActivity extends PreferenceActivity {
    static final e[] delegatedProperties = new e[]{(e) k.a(new i(k.a(DelegatingPreferenceActivity.class), "delegate", "getDelegate()Landroid/support/v7/app/AppCompatDelegate;"))};
    private final b_2 delegateLazy;

    public DelegatingPreferenceActivity() {
        // The AppCompat delegate is created lazily on first access
        final class DelegateInitializer extends f implements b.d.a.a_2 {
            DelegateInitializer() {
                super(0);
            }

            @Override
            public final Object a() {
                // The delegate is created without a callback.
                return AppCompatDelegate.create((Activity) DelegatingPreferenceActivity.this, null);
            }
        }
        b.d.a.a_2 initializer = new DelegateInitializer();
        b.d.b.e.b(initializer, "initializer");
        delegateLazy = (b_2) new d_2<>(initializer, (byte) 0);
    }

    final AppCompatDelegate getDelegate2() {
        return (AppCompatDelegate) delegateLazy.a();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        b.d.b.e.b(view, "view");
        b.d.b.e.b(layoutParams, "params");
        getDelegate2().addContentView(view, layoutParams);
    }

    @Override
    public MenuInflater getMenuInflater() {
        MenuInflater menuInflater = getDelegate2().getMenuInflater();
        // Throws if the delegate returns no inflater instead of passing null on.
        b.d.b.e.a(menuInflater, "delegate.menuInflater");
        return menuInflater;
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate2().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        b.d.b.e.b(configuration, "newConfig");
        super.onConfigurationChanged(configuration);
        getDelegate2().onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The view factory and the delegate's onCreate must run before super.onCreate so AppCompat
        // can inflate views for this screen.
        getDelegate2().installViewFactory();
        getDelegate2().onCreate(bundle);
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        // Teardown goes to the platform first, then to the delegate.
        super.onDestroy();
        getDelegate2().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        getDelegate2().c();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate2().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate2().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        b.d.b.e.b(title, "title");
        super.onTitleChanged(title, color);
        // Passed on so the delegate shows the new title as well.
        getDelegate2().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResId) {
        // The platform's own setContentView is bypassed; the delegate places the layout.
        getDelegate2().setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        b.d.b.e.b(view, "view");
        getDelegate2().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        b.d.b.e.b(view, "view");
        b.d.b.e.b(layoutParams, "params");
        getDelegate2().setContentView(view, layoutParams);
    }
}
