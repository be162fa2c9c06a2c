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
    @annotations.NonNull
    public final View view;
    @annotations.NonNull
    public final Guideline startGuideline;
    @annotations.NonNull
    public final Guideline endGuideline;
    @annotations.NonNull
    public final AppCompatTextView titleText;
    @annotations.NonNull
    public final ConstraintLayout container;
    @annotations.NonNull
    public final AppCompatImageView iconView;
    @annotations.NonNull
    public final View divider;
    @annotations.NonNull
    public final TabLayout tabLayout;
    @annotations.NonNull
    public final ViewPager viewPager;
    @Bindable
    public MirrorViewModel viewModel;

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

    public abstract void setViewModel(@annotations.Nullable MirrorViewModel viewModel);

    @annotations.Nullable
    public MirrorViewModel getViewModel() {
        return viewModel;
    }

    @annotations.NonNull
    public static TabbedPageBinding inflate(@annotations.NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @annotations.NonNull
    public static TabbedPageBinding inflate(@annotations.NonNull LayoutInflater inflater, @annotations.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @annotations.NonNull
    public static TabbedPageBinding inflate(@annotations.NonNull LayoutInflater inflater, @annotations.Nullable ViewGroup root, boolean attachToRoot, @annotations.Nullable Object component) {
        return (TabbedPageBinding)ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.tabbedPage, root, attachToRoot, component);
    }

    @Deprecated
    @annotations.NonNull
    public static TabbedPageBinding inflate(@annotations.NonNull LayoutInflater inflater, @annotations.Nullable Object component) {
        return (TabbedPageBinding)ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.tabbedPage, null, false, component);
    }

    public static TabbedPageBinding bind(@annotations.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TabbedPageBinding bind(@annotations.NonNull View view, @annotations.Nullable Object component) {
        return (TabbedPageBinding)ViewDataBinding.bind(component, view, com.gardatix.airmediaui.AppResources.LayoutIds.tabbedPage);
    }
}
