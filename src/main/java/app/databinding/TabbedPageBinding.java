/*
 * Gives typed access to the tabbed-page layout and a MirrorViewModel variable. The layout has a
 * header with an icon and title, a TabLayout, a ViewPager, two guidelines and a plain view. The
 * inflate and bind overloads funnel into ViewDataBinding.inflateInternal or ViewDataBinding.bind
 * with the tabbed-page layout id. When no component is given, they fill in
 * DataBindingUtil.getDefaultComponent(). The result is cast to this type, and the subclass
 * supplies setViewModel.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.connect.MirrorViewModel;

public abstract class TabbedPageBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final View view;
    @androidx.annotation.NonNull
    public final Guideline startGuideline;
    @androidx.annotation.NonNull
    public final Guideline endGuideline;
    @androidx.annotation.NonNull
    public final AppCompatTextView titleText;
    @androidx.annotation.NonNull
    public final ConstraintLayout container;
    @androidx.annotation.NonNull
    public final AppCompatImageView iconView;
    @androidx.annotation.NonNull
    public final View divider;
    @androidx.annotation.NonNull
    public final TabLayout tabLayout;
    @androidx.annotation.NonNull
    public final ViewPager viewPager;
    /**
     * Bindable view-model slot, null until setViewModel stores a value. getViewModel returns it
     * unchanged.
     */
    @Bindable
    public MirrorViewModel viewModel;

    /**
     * Stores each reference as given, so the caller decides which inflated view fills which
     * parameter. _localFieldCount is the number of observed fields.
     */
    public TabbedPageBinding(Object _bindingComponent, View _root, int _localFieldCount, View view, Guideline startGuideline, Guideline endGuideline, AppCompatTextView titleText, ConstraintLayout container, AppCompatImageView iconView, View divider, TabLayout tabLayout, ViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.view = view;
        this.startGuideline = startGuideline;
        this.endGuideline = endGuideline;
        this.titleText = titleText;
        this.container = container;
        this.iconView = iconView;
        this.divider = divider;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    public abstract void setViewModel(@androidx.annotation.Nullable MirrorViewModel viewModel);

    @androidx.annotation.Nullable
    public MirrorViewModel getViewModel() {
        return viewModel;
    }

    @androidx.annotation.NonNull
    public static TabbedPageBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller adds the returned root to a
        // hierarchy.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    public static TabbedPageBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static TabbedPageBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        // When root is given, it supplies the layout params, and with attachToRoot true the new
        // tree is added to it.
        return (TabbedPageBinding)ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.tabbedPage, root, attachToRoot, component);
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static TabbedPageBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        // Same as the four-argument form with a null root and attachToRoot false.
        return (TabbedPageBinding)ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.tabbedPage, null, false, component);
    }

    public static TabbedPageBinding bind(@androidx.annotation.NonNull View view) {
        // Wraps a view already inflated from the tabbed-page layout.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TabbedPageBinding bind(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Object component) {
        // The result is cast to this type, so the view has to come from the tabbed-page layout.
        return (TabbedPageBinding)ViewDataBinding.bind(component, view, com.gardatix.airmediaui.AppResources.LayoutIds.tabbedPage);
    }
}
