/*
 * Holds the navigation drawer views and a bindable TitleViewModel, and is extended by
 * NavDrawerBindingImpl and NavFrameBindingImpl. The content frame, drawer layout and navigation
 * view are nullable because NavFrameBindingImpl passes null for all three. The scrim and side
 * frame are filled by both. Inflate and bind overloads go through ViewDataBinding with the nav
 * drawer layout id, defaulting the component when none is given.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.gardatix.airmediaui.AppResources;
import com.google.android.material.navigation.NavigationView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.ui.container.TitleViewModel;

public abstract class NavDrawerBinding extends ViewDataBinding {

    /**
     * Set through setViewModel, or through setVariable with BR.viewModel.
     */
    @Bindable
    public TitleViewModel viewModel;

    /**
     * Null under NavFrameBindingImpl, so check before use, as with drawerLayout and
     * navigationView.
     */
    @Nullable
    public final FrameLayout contentFrame;
    @NonNull
    public final View scrimView;
    @Nullable
    public final DrawerLayout drawerLayout;
    @NonNull
    public final FrameLayout sideFrame;
    @Nullable
    public final NavigationView navigationView;

    /**
     * Views map to fields by position; the two FrameLayout arguments are content frame then side
     * frame, and swapping them still compiles.
     */
    public NavDrawerBinding(Object object, View view, int i, FrameLayout frameLayout, View view2, DrawerLayout drawerLayout, FrameLayout frameLayout2, NavigationView navigationView) {
        super(object, view, i);
        this.contentFrame = frameLayout;
        this.scrimView = view2;
        this.drawerLayout = drawerLayout;
        this.sideFrame = frameLayout2;
        this.navigationView = navigationView;
    }

    @NonNull
    public static NavDrawerBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NavDrawerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static NavDrawerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable Object obj) {
        // The cast relies on the nav drawer layout id resolving to a NavDrawerBinding subclass.
        return (NavDrawerBinding) ViewDataBinding.inflateInternal(layoutInflater, AppResources.LayoutIds.navDrawer, viewGroup, z, obj);
    }

    @Deprecated
    @NonNull
    public static NavDrawerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object obj) {
        return (NavDrawerBinding) ViewDataBinding.inflateInternal(layoutInflater, AppResources.LayoutIds.navDrawer, null, false, obj);
    }

    public static NavDrawerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NavDrawerBinding bind(@NonNull View view, @Nullable Object obj) {
        // Wraps an already inflated view of the nav drawer layout.
        return (NavDrawerBinding) ViewDataBinding.bind(obj, view, AppResources.LayoutIds.navDrawer);
    }

    @Nullable
    public TitleViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(@Nullable TitleViewModel titleViewModel);
}
