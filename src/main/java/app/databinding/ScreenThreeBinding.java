package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gardatix.airmediaui.R;
import e.o0_2;
import e.q0_2;
import map.MapViewModel;

public abstract class ScreenThreeBinding extends ViewDataBinding {
    @androidx.databinding.Bindable
    public MapViewModel mViewModel;
    @o0_2
    public final AppCompatImageView imageOne;
    @o0_2
    public final ConstraintLayout layoutOne;
    @o0_2
    public final AppCompatTextView textOne;
    @o0_2
    public final View dividerOne;
    @o0_2
    public final AppCompatImageView imageTwo;
    @o0_2
    public final ConstraintLayout layoutTwo;
    @o0_2
    public final AppCompatTextView textTwo;
    @o0_2
    public final View dividerTwo;
    @o0_2
    public final View dividerThree;
    @o0_2
    public final View dividerFour;
    @o0_2
    public final AppCompatImageView imageThree;
    @o0_2
    public final ConstraintLayout layoutThree;
    @o0_2
    public final View dividerFive;
    @o0_2
    public final AppCompatTextView textThree;
    @o0_2
    public final AppCompatImageView imageFour;
    @o0_2
    public final ConstraintLayout layoutFour;
    @o0_2
    public final AppCompatTextView textFour;
    @o0_2
    public final AppCompatImageView imageFive;
    @o0_2
    public final ConstraintLayout layoutFive;
    @o0_2
    public final AppCompatTextView textFive;
    @o0_2
    public final ConstraintLayout layoutSix;
    @o0_2
    public final AppCompatImageView imageSix;
    @o0_2
    public final ConstraintLayout layoutSeven;
    @o0_2
    public final AppCompatTextView textSix;
    @o0_2
    public final AppCompatImageView imageSeven;
    @o0_2
    public final ConstraintLayout layoutEight;
    @o0_2
    public final AppCompatTextView textSeven;

    public ScreenThreeBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              AppCompatImageView imageOne, ConstraintLayout layoutOne,
                              AppCompatTextView textOne, View dividerOne, AppCompatImageView imageTwo,
                              ConstraintLayout layoutTwo, AppCompatTextView textTwo, View dividerTwo,
                              View dividerThree, View dividerFour, AppCompatImageView imageThree,
                              ConstraintLayout layoutThree, View dividerFive, AppCompatTextView textThree,
                              AppCompatImageView imageFour, ConstraintLayout layoutFour,
                              AppCompatTextView textFour, AppCompatImageView imageFive,
                              ConstraintLayout layoutFive, AppCompatTextView textFive,
                              ConstraintLayout layoutSix, AppCompatImageView imageSix,
                              ConstraintLayout layoutSeven, AppCompatTextView textSix,
                              AppCompatImageView imageSeven, ConstraintLayout layoutEight,
                              AppCompatTextView textSeven) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageOne = imageOne;
        this.layoutOne = layoutOne;
        this.textOne = textOne;
        this.dividerOne = dividerOne;
        this.imageTwo = imageTwo;
        this.layoutTwo = layoutTwo;
        this.textTwo = textTwo;
        this.dividerTwo = dividerTwo;
        this.dividerThree = dividerThree;
        this.dividerFour = dividerFour;
        this.imageThree = imageThree;
        this.layoutThree = layoutThree;
        this.dividerFive = dividerFive;
        this.textThree = textThree;
        this.imageFour = imageFour;
        this.layoutFour = layoutFour;
        this.textFour = textFour;
        this.imageFive = imageFive;
        this.layoutFive = layoutFive;
        this.textFive = textFive;
        this.layoutSix = layoutSix;
        this.imageSix = imageSix;
        this.layoutSeven = layoutSeven;
        this.textSix = textSix;
        this.imageSeven = imageSeven;
        this.layoutEight = layoutEight;
        this.textSeven = textSeven;
    }
    public abstract void setViewModel(@q0_2 MapViewModel viewModel);

    @q0_2
    public MapViewModel getViewModel() {
        return mViewModel;
    }
    @o0_2
    public static ScreenThreeBinding inflate(@o0_2 LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @o0_2
    public static ScreenThreeBinding inflate(@o0_2 LayoutInflater inflater,
                                                   @q0_2 ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @o0_2
    public static ScreenThreeBinding inflate(@o0_2 LayoutInflater inflater,
                                                   @q0_2 ViewGroup root, boolean attachToRoot, @q0_2 Object component) {
        return (ScreenThreeBinding) inflateInternal(inflater, R.layout.screen_three, root, attachToRoot, component);
    }
    @Deprecated
    @o0_2
    public static ScreenThreeBinding inflate(@o0_2 LayoutInflater inflater, @q0_2 Object component) {
        return (ScreenThreeBinding) inflateInternal(inflater, R.layout.screen_three, null, false, component);
    }
    public static ScreenThreeBinding bind(@o0_2 View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ScreenThreeBinding bind(@o0_2 View view, @q0_2 Object component) {
        return (ScreenThreeBinding) bind(component, view, R.layout.screen_three);
    }
}
