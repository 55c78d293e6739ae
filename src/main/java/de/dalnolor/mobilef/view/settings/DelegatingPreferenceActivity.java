/*
 * Gives a PreferenceActivity AppCompat behaviour by forwarding content-view setup, menu inflation,
 * title changes and lifecycle callbacks to an AppCompatDelegate created for this activity. A
 * Kotlin Lazy builds the delegate on the first getDelegate call, which happens at the latest in
 * onCreate. Subclasses set their views through the overridden setContentView methods, so their
 * content ends up in the delegate's layout.
 */
package de.dalnolor.mobilef.view.settings;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public abstract class DelegatingPreferenceActivity extends PreferenceActivity {
    /**
     * Kotlin reflection metadata naming the delegate property and its getDelegate getter; it is
     * built once when the class loads.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DelegatingPreferenceActivity.class), "delegate", "getDelegate()Landroid/support/v7/app/AppCompatDelegate;"))};
    private final Lazy delegateLazy;

    public DelegatingPreferenceActivity() {
        // The AppCompat delegate is created lazily on first access
        final class DelegateInitializer extends Lambda implements Function0 {
            DelegateInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                // Passing null as the callback gives the delegate no AppCompatCallback for
                // action-mode events.
                return AppCompatDelegate.create((Activity) DelegatingPreferenceActivity.this, null);
            }
        }
        Function0 initializer = new DelegateInitializer();
        Intrinsics.checkParameterIsNotNull(initializer, "initializer");
        // LazyKt.lazy without a mode is synchronized, so the delegate created by the first caller
        // is the one every later call receives.
        delegateLazy = LazyKt.lazy(initializer);
    }

    final AppCompatDelegate getDelegate() {
        return (AppCompatDelegate) delegateLazy.getValue();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(layoutParams, "params");
        getDelegate().addContentView(view, layoutParams);
    }

    @Override
    public MenuInflater getMenuInflater() {
        MenuInflater menuInflater = getDelegate().getMenuInflater();
        // Throws if the delegate returns null, instead of passing a null inflater on to the
        // caller.
        Intrinsics.checkExpressionValueIsNotNull(menuInflater, "delegate.menuInflater");
        return menuInflater;
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Intrinsics.checkParameterIsNotNull(configuration, "newConfig");
        // The framework handles the new configuration first, then the delegate updates its own
        // views.
        super.onConfigurationChanged(configuration);
        getDelegate().onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The view factory must be in place before super.onCreate inflates anything, so that
        // AppCompat widgets replace the framework ones; both delegate calls therefore come before
        // the superclass call.
        getDelegate().installViewFactory();
        getDelegate().onCreate(bundle);
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        // Teardown runs the framework's own handling first and then lets the delegate release its
        // state; onPostCreate, onPostResume and onStop use the same order.
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        getDelegate().onPostCreate(bundle);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        super.onTitleChanged(title, color);
        // Only the title reaches the delegate, which shows it in its action bar; the color
        // argument goes to the superclass only.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Sends content through the delegate so it is placed inside AppCompat's decor view rather
        // than PreferenceActivity's own.
        getDelegate().setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(layoutParams, "params");
        getDelegate().setContentView(view, layoutParams);
    }
}
