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
import e.o0_2;
import e.q0_2;

public abstract class ScreenOneBinding extends ViewDataBinding {
    @androidx.databinding.Bindable
    public AboutViewModel mViewModel;
    @o0_2
    public final ToolbarBinding toolbar;
    @o0_2
    public final AppCompatTextView textOne;
    @o0_2
    public final AppCompatTextView textTwo;
    @o0_2
    public final View divider;
    @o0_2
    public final AppCompatImageView icon;
    @o0_2
    public final AppCompatTextView labelOne;
    @o0_2
    public final AppCompatTextView labelTwo;
    @o0_2
    public final AppCompatTextView labelThree;
    @o0_2
    public final AppCompatTextView labelFour;
    @o0_2
    public final AppCompatTextView labelFive;
    @o0_2
    public final AppCompatTextView labelSix;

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
    public abstract void setViewModel(@q0_2 AboutViewModel viewModel);

    @q0_2
    public AboutViewModel getViewModel() {
        return mViewModel;
    }
    @o0_2
    public static ScreenOneBinding inflate(@o0_2 LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @o0_2
    public static ScreenOneBinding inflate(@o0_2 LayoutInflater inflater,
                                                 @q0_2 ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @o0_2
    public static ScreenOneBinding inflate(@o0_2 LayoutInflater inflater,
                                                 @q0_2 ViewGroup root, boolean attachToRoot, @q0_2 Object component) {
        return (ScreenOneBinding) inflateInternal(inflater, R.layout.screen_one, root, attachToRoot, component);
    }
    @Deprecated
    @o0_2
    public static ScreenOneBinding inflate(@o0_2 LayoutInflater inflater, @q0_2 Object component) {
        return (ScreenOneBinding) inflateInternal(inflater, R.layout.screen_one, null, false, component);
    }
    public static ScreenOneBinding bind(@o0_2 View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ScreenOneBinding bind(@o0_2 View view, @q0_2 Object component) {
        return (ScreenOneBinding) bind(component, view, R.layout.screen_one);
    }
}
