/*
 * Declares the typed binding for the screen_two layout. It holds a button, five text views and two
 * guidelines, plus a bindable TermsViewModel slot that stays null until a subclass's setViewModel
 * stores one. The static factories inflate or bind the screen_two layout through ViewDataBinding
 * and cast the result to this type. They use DataBindingUtil's default component unless one is
 * given.
 */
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import terms.TermsViewModel;

public abstract class ScreenTwoBinding extends ViewDataBinding {
    @androidx.databinding.Bindable
    public TermsViewModel mViewModel;
    @NonNull
    public final AppCompatButton button;
    @NonNull
    public final AppCompatTextView textOne;
    @NonNull
    public final Guideline guidelineStart;
    @NonNull
    public final Guideline guidelineEnd;
    @NonNull
    public final AppCompatTextView textTwo;
    @NonNull
    public final AppCompatTextView textThree;
    @NonNull
    public final AppCompatTextView textFour;
    @NonNull
    public final AppCompatTextView textFive;

    /**
     * Copies each view from the subclass into its final field. textOne to textFive all share a
     * type, so their position in this list is what decides which view each field holds.
     */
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
    public abstract void setViewModel(@Nullable TermsViewModel viewModel);

    @Nullable
    public TermsViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static ScreenTwoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ScreenTwoBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ScreenTwoBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Throws ClassCastException if the binding produced for screen_two is of another type.
        return (ScreenTwoBinding) inflateInternal(inflater, R.layout.screen_two, root, attachToRoot, component);
    }
    @Deprecated
    @NonNull
    public static ScreenTwoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ScreenTwoBinding) inflateInternal(inflater, R.layout.screen_two, null, false, component);
    }
    /**
     * Expects the root view of an already inflated screen_two layout.
     */
    public static ScreenTwoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ScreenTwoBinding bind(@NonNull View view, @Nullable Object component) {
        return (ScreenTwoBinding) bind(component, view, R.layout.screen_two);
    }
}
