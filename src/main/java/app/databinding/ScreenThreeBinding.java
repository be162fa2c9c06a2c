/*
 * Declares the typed binding for the screen_three layout. It holds twenty-seven final view
 * references (seven images, eight constraint layouts, seven text views and five dividers) plus a
 * bindable MapViewModel slot. A subclass supplies setViewModel and passes every view to the
 * constructor, which copies them into fields that are never reassigned. The static inflate and
 * bind methods pass the screen_three layout id to ViewDataBinding and cast the result. When no
 * component is given, they use DataBindingUtil's default component.
 */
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import map.MapViewModel;

public abstract class ScreenThreeBinding extends ViewDataBinding {
    @androidx.databinding.Bindable
    public MapViewModel mViewModel;
    @NonNull
    public final AppCompatImageView imageOne;
    @NonNull
    public final ConstraintLayout layoutOne;
    @NonNull
    public final AppCompatTextView textOne;
    @NonNull
    public final View dividerOne;
    @NonNull
    public final AppCompatImageView imageTwo;
    @NonNull
    public final ConstraintLayout layoutTwo;
    @NonNull
    public final AppCompatTextView textTwo;
    @NonNull
    public final View dividerTwo;
    @NonNull
    public final View dividerThree;
    @NonNull
    public final View dividerFour;
    @NonNull
    public final AppCompatImageView imageThree;
    @NonNull
    public final ConstraintLayout layoutThree;
    @NonNull
    public final View dividerFive;
    @NonNull
    public final AppCompatTextView textThree;
    @NonNull
    public final AppCompatImageView imageFour;
    @NonNull
    public final ConstraintLayout layoutFour;
    @NonNull
    public final AppCompatTextView textFour;
    @NonNull
    public final AppCompatImageView imageFive;
    @NonNull
    public final ConstraintLayout layoutFive;
    @NonNull
    public final AppCompatTextView textFive;
    @NonNull
    public final ConstraintLayout layoutSix;
    @NonNull
    public final AppCompatImageView imageSix;
    @NonNull
    public final ConstraintLayout layoutSeven;
    @NonNull
    public final AppCompatTextView textSix;
    @NonNull
    public final AppCompatImageView imageSeven;
    @NonNull
    public final ConstraintLayout layoutEight;
    @NonNull
    public final AppCompatTextView textSeven;

    /**
     * Many neighbouring parameters share a type, so a subclass that passes them out of order still
     * compiles but puts the wrong view in a field. _localFieldCount goes straight to
     * ViewDataBinding.
     */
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
    /**
     * Implemented by the concrete binding, which decides whether setting the model also triggers a
     * rebind.
     */
    public abstract void setViewModel(@Nullable MapViewModel viewModel);

    @Nullable
    public MapViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static ScreenThreeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ScreenThreeBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ScreenThreeBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast throws ClassCastException if the binding created for screen_three is not a
        // ScreenThreeBinding.
        return (ScreenThreeBinding) inflateInternal(inflater, R.layout.screen_three, root, attachToRoot, component);
    }
    @Deprecated
    @NonNull
    public static ScreenThreeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ScreenThreeBinding) inflateInternal(inflater, R.layout.screen_three, null, false, component);
    }
    /**
     * Expects view to be the root of an already inflated screen_three layout.
     */
    public static ScreenThreeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ScreenThreeBinding bind(@NonNull View view, @Nullable Object component) {
        // ViewDataBinding's bind takes the component first, then the view and the layout id,
        // unlike this method's own parameter order.
        return (ScreenThreeBinding) bind(component, view, R.layout.screen_three);
    }
}
