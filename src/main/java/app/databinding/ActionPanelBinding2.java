/*
 * Holds typed references to the views of the presenting_panel layout and the PresentingViewModel
 * bound to it, and offers static factories that inflate or bind that layout. Every inflate and
 * bind overload ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same
 * layout id, uses the default binding component when none is passed, and casts the result to this
 * type. The view fields are final and set once in the constructor, while storing the view model is
 * left to the abstract setViewModel.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import renvodex.presenting.PresentingViewModel;

/**
 * Abstract: a subclass must supply setViewModel and pass the views to the constructor.
 */
public abstract class ActionPanelBinding2 extends ViewDataBinding {
    /**
     * Returned by getViewModel; nothing in this class assigns it.
     */
    @androidx.databinding.Bindable
    public PresentingViewModel mViewModel;
    @NonNull
    public final AppCompatTextView caption;
    @NonNull
    public final AppCompatButton button;
    @NonNull
    public final ConstraintLayout content;
    @NonNull
    public final Guideline endGuide;
    @NonNull
    public final AppCompatTextView headline;
    @NonNull
    public final AppCompatImageView badge;
    @NonNull
    public final View separator;
    @NonNull
    public final View divider;
    @NonNull
    public final ConstraintLayout footer;

    /**
     * Each view argument is stored in a final field, but four land in fields of another name:
     * glitch goes to separator, mirror to spacer, note to subtitle and sub to note, so any change
     * to this parameter list must keep that mapping.
     */
    public ActionPanelBinding2(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatButton button
            , View divider
            , View glitch
            , View mirror
            , Guideline startGuide
            , Guideline endGuide
            , AppCompatTextView headline
            , ConstraintLayout footer
            , AppCompatTextView caption
            , AppCompatImageView badge
            , ConstraintLayout content
            , AppCompatTextView note
            , AppCompatTextView sub
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button = button;
        this.divider = divider;
        this.separator = glitch;
        this.spacer = mirror;
        this.startGuide = startGuide;
        this.endGuide = endGuide;
        this.headline = headline;
        this.footer = footer;
        this.caption = caption;
        this.badge = badge;
        this.content = content;
        this.subtitle = note;
        this.note = sub;
    }

    @NonNull
    public final View spacer;

    @NonNull
    public final Guideline startGuide;

    @Nullable
    public PresentingViewModel getViewModel() {
        // Null until a value has been stored in mViewModel.
        return mViewModel;
    }

    public abstract void setViewModel(@Nullable PresentingViewModel viewModel);

    @NonNull
    public final AppCompatTextView subtitle;

    @NonNull
    public final AppCompatTextView note;

    /**
     * Inflates with no parent container, through the overload that passes null and false.
     */
    @NonNull
    public static ActionPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * With attachToRoot true the inflated layout is added to root.
     */
    @NonNull
    public static ActionPanelBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActionPanelBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast throws ClassCastException if the binding created for this layout is not an
        // ActionPanelBinding2.
        return (ActionPanelBinding2) ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.presenting_panel, root, attachToRoot, bindingComponent);
    }

    @Deprecated
    @NonNull
    public static ActionPanelBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (ActionPanelBinding2) ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.presenting_panel, null, false, bindingComponent);
    }

    /**
     * For a view already inflated from presenting_panel; it goes through the deprecated overload
     * with the default component.
     */
    public static ActionPanelBinding2 bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActionPanelBinding2 bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (ActionPanelBinding2) ViewDataBinding.bind(bindingComponent, view, com.gardatix.airmediaui.AppResources.LayoutIds.presenting_panel);
    }

}
