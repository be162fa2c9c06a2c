/*
 * Holds typed references to the views of the switch_panel layout, including the binding of an
 * included plain toolbar, plus the SwitchPanelViewModel variable. The static inflate and bind
 * overloads all end in ViewDataBinding.inflateInternal or ViewDataBinding.bind with the
 * switch_panel layout id, fill in the default binding component when none is given, and cast the
 * result to this type. The view fields are final and set once in the constructor, and storing the
 * view model is left to the abstract setViewModel.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.switchpanel.SwitchPanelViewModel;

public abstract class SwitchPanelBinding extends ViewDataBinding {
    @androidx.databinding.Bindable
    public SwitchPanelViewModel mViewModel;
    /**
     * A binding object for the included toolbar layout rather than a view; its title and icon are
     * set through that binding.
     */
    @NonNull
    public final ToolbarPlainBinding toolbar;
    @NonNull
    public final AppCompatTextView label;
    @NonNull
    public final AppCompatTextView subtitle;
    @NonNull
    public final SwitchCompat toggle;
    @NonNull
    public final View overlay;
    @NonNull
    public final AppCompatTextView title;

    /**
     * Each argument is stored in the field of the same name; the parameter order differs from the
     * order of the field declarations, so a subclass must follow this parameter list.
     */
    public SwitchPanelBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ToolbarPlainBinding toolbar
            , View overlay
            , AppCompatTextView title
            , AppCompatImageView icon
            , ConstraintLayout panel
            , SwitchCompat toggle
            , ConstraintLayout container
            , AppCompatTextView subtitle
            , AppCompatTextView label
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.overlay = overlay;
        this.title = title;
        this.icon = icon;
        this.panel = panel;
        this.toggle = toggle;
        this.container = container;
        this.subtitle = subtitle;
        this.label = label;
    }

    @NonNull
    public final ConstraintLayout panel;

    @NonNull
    public final ConstraintLayout container;

    @Nullable
    public SwitchPanelViewModel getViewModel() {
        // Null until mViewModel is assigned.
        return mViewModel;
    }

    /**
     * Abstract: the subclass decides whether storing a view model also schedules a rebind.
     */
    public abstract void setViewModel(@Nullable SwitchPanelViewModel viewModel);

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public static SwitchPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent container, through the overload that passes null and false.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static SwitchPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated layout is added to root.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static SwitchPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (SwitchPanelBinding) ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.switch_panel, root, attachToRoot, bindingComponent);
    }

    @Deprecated
    @NonNull
    public static SwitchPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (SwitchPanelBinding) ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.switch_panel, null, false, bindingComponent);
    }

    public static SwitchPanelBinding bind(@NonNull View view) {
        // For a view already inflated from switch_panel; the cast throws ClassCastException if the
        // binding returned is another type.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SwitchPanelBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (SwitchPanelBinding) ViewDataBinding.bind(bindingComponent, view, com.gardatix.airmediaui.AppResources.LayoutIds.switch_panel);
    }

}
