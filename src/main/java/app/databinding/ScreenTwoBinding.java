package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gardatix.airmediaui.R;
import e.o0_2;
import e.q0_2;
import terms.TermsViewModel;

public abstract class ScreenTwoBinding extends ViewDataBinding {
    @androidx.databinding.Bindable
    public TermsViewModel mViewModel;
    @o0_2
    public final AppCompatButton button;
    @o0_2
    public final AppCompatTextView textOne;
    @o0_2
    public final Guideline guidelineStart;
    @o0_2
    public final Guideline guidelineEnd;
    @o0_2
    public final AppCompatTextView textTwo;
    @o0_2
    public final AppCompatTextView textThree;
    @o0_2
    public final AppCompatTextView textFour;
    @o0_2
    public final AppCompatTextView textFive;

    public ScreenTwoBinding(Object _bindingComponent, View _root, int _localFieldCount,
                            AppCompatButton button, AppCompatTextView textOne,
                            Guideline guidelineStart, Guideline guidelineEnd, AppCompatTextView textTwo,
                            AppCompatTextView textThree, AppCompatTextView textFour,
                            AppCompatTextView textFive) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button = button;
        this.textOne = textOne;
        this.guidelineStart = guidelineStart;
        this.guidelineEnd = guidelineEnd;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.textFour = textFour;
        this.textFive = textFive;
    }
    public abstract void setViewModel(@q0_2 TermsViewModel viewModel);

    @q0_2
    public TermsViewModel getViewModel() {
        return mViewModel;
    }
    @o0_2
    public static ScreenTwoBinding inflate(@o0_2 LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @o0_2
    public static ScreenTwoBinding inflate(@o0_2 LayoutInflater inflater,
                                                 @q0_2 ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @o0_2
    public static ScreenTwoBinding inflate(@o0_2 LayoutInflater inflater,
                                                 @q0_2 ViewGroup root, boolean attachToRoot, @q0_2 Object component) {
        return (ScreenTwoBinding) inflateInternal(inflater, R.layout.screen_two, root, attachToRoot, component);
    }
    @Deprecated
    @o0_2
    public static ScreenTwoBinding inflate(@o0_2 LayoutInflater inflater, @q0_2 Object component) {
        return (ScreenTwoBinding) inflateInternal(inflater, R.layout.screen_two, null, false, component);
    }
    public static ScreenTwoBinding bind(@o0_2 View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ScreenTwoBinding bind(@o0_2 View view, @q0_2 Object component) {
        return (ScreenTwoBinding) bind(component, view, R.layout.screen_two);
    }
}
