/*
 * Declares the typed binding for the screen_one layout. It holds eleven final view references,
 * including a nested ToolbarBinding, plus a bindable AboutViewModel slot that a concrete subclass
 * fills through setViewModel. Callers get an instance from the static inflate or bind methods.
 * Each of these passes the screen_one layout id to ViewDataBinding's inflateInternal or bind and
 * casts the result. The overloads without a component argument pass DataBindingUtil's default
 * component. The view fields are fixed at construction, while mViewModel stays null until a model
 * is set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ui.about.AboutViewModel;
import com.gardatix.airmediaui.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ScreenOneBinding extends ViewDataBinding {
    @androidx.databinding.Bindable
    public AboutViewModel mViewModel;
    @NonNull
    public final ToolbarBinding toolbar;
    @NonNull
    public final AppCompatTextView textOne;
    @NonNull
    public final AppCompatTextView textTwo;
    @NonNull
    public final View divider;
    @NonNull
    public final AppCompatImageView icon;
    @NonNull
    public final AppCompatTextView labelOne;
    @NonNull
    public final AppCompatTextView labelTwo;
    @NonNull
    public final AppCompatTextView labelThree;
    @NonNull
    public final AppCompatTextView labelFour;
    @NonNull
    public final AppCompatTextView labelFive;
    @NonNull
    public final AppCompatTextView labelSix;

    /**
     * Stores each child view passed in by a subclass in the matching final field; _localFieldCount
     * goes to ViewDataBinding and sets how many observed fields the subclass tracks.
     */
    public ScreenOneBinding(Object _bindingComponent, View _root, int _localFieldCount,
                            ToolbarBinding toolbar, AppCompatTextView textOne, AppCompatTextView textTwo,
                            View divider, AppCompatImageView icon, AppCompatTextView labelOne,
                            AppCompatTextView labelTwo, AppCompatTextView labelThree,
                            AppCompatTextView labelFour, AppCompatTextView labelFive,
                            AppCompatTextView labelSix) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.divider = divider;
        this.icon = icon;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
    }
    public abstract void setViewModel(@Nullable AboutViewModel viewModel);

    @Nullable
    public AboutViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static ScreenOneBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ScreenOneBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ScreenOneBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast throws ClassCastException if the binding created for screen_one is not a
        // ScreenOneBinding.
        return (ScreenOneBinding) inflateInternal(inflater, R.layout.screen_one, root, attachToRoot, component);
    }
    @Deprecated
    @NonNull
    public static ScreenOneBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ScreenOneBinding) inflateInternal(inflater, R.layout.screen_one, null, false, component);
    }
    /**
     * Expects view to be the root of an already inflated screen_one layout and returns the binding
     * for it.
     */
    public static ScreenOneBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ScreenOneBinding bind(@NonNull View view, @Nullable Object component) {
        return (ScreenOneBinding) bind(component, view, R.layout.screen_one);
    }
}
