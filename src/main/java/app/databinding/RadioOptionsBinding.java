/*
 * Exposes typed references to a radio options screen plus a bindable RadioOptionsViewModel. The
 * screen has an included plain toolbar, three option rows with a radio button, title and subtitle
 * each, three dividers and a footer text. RadioOptionsBindingImpl builds it and passes the toolbar
 * as a nested binding rather than a view. The static inflate and bind methods all go through the
 * base class with the radio_options_layout id. In the implementation's wiring, rootLayout holds
 * option one's row rather than the screen root, firstRow and secondRow hold options two and three,
 * and footerText holds the view with id description_text.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.gardatix.airmediaui.AppResources;
import app.approval.RadioOptionsViewModel;

public abstract class RadioOptionsBinding extends ViewDataBinding {
  /**
   * Stored by setViewModel and null until then.
   */
  @Bindable
  public RadioOptionsViewModel viewModel;

  /**
   * A binding of the included toolbar_plain layout, so the toolbar's own setters are reached
   * through it; the implementation keeps its lifecycle owner and pending state in step with this
   * binding.
   */
  @NonNull
  public final ToolbarPlainBinding toolbar;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatRadioButton firstRadioButton;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final ConstraintLayout firstRow;

  @NonNull
  public final AppCompatRadioButton secondRadioButton;

  @NonNull
  public final AppCompatTextView secondTitleText;

  @NonNull
  public final AppCompatTextView secondSubtitleText;

  @NonNull
  public final ConstraintLayout secondRow;

  @NonNull
  public final AppCompatRadioButton thirdRadioButton;

  @NonNull
  public final AppCompatTextView thirdTitleText;

  @NonNull
  public final AppCompatTextView thirdSubtitleText;

  /**
   * firstDivider, secondDivider and thirdDivider receive divider_one, divider_two and
   * divider_three in that order.
   */
  @NonNull
  public final View firstDivider;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final View thirdDivider;

  @NonNull
  public final AppCompatTextView footerText;

  /**
   * Parameter order differs from field order: toolbar comes second to last, just before
   * footerText, and the implementation passes its arguments in exactly this order.
   */
  public RadioOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, AppCompatRadioButton firstRadioButton,
      AppCompatTextView titleText, AppCompatTextView subtitleText, ConstraintLayout firstRow,
      AppCompatRadioButton secondRadioButton, AppCompatTextView secondTitleText,
      AppCompatTextView secondSubtitleText, ConstraintLayout secondRow,
      AppCompatRadioButton thirdRadioButton, AppCompatTextView thirdTitleText,
      AppCompatTextView thirdSubtitleText, View firstDivider, View secondDivider, View thirdDivider,
      ToolbarPlainBinding toolbar, AppCompatTextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.rootLayout = rootLayout;
    this.firstRadioButton = firstRadioButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.firstRow = firstRow;
    this.secondRadioButton = secondRadioButton;
    this.secondTitleText = secondTitleText;
    this.secondSubtitleText = secondSubtitleText;
    this.secondRow = secondRow;
    this.thirdRadioButton = thirdRadioButton;
    this.thirdTitleText = thirdTitleText;
    this.thirdSubtitleText = thirdSubtitleText;
    this.firstDivider = firstDivider;
    this.secondDivider = secondDivider;
    this.thirdDivider = thirdDivider;
    this.footerText = footerText;
  }

  public abstract void setViewModel(@Nullable RadioOptionsViewModel viewModel);

  @Nullable
  public RadioOptionsViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static RadioOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Default component, no parent, not attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RadioOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RadioOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root provides layout parameters for the inflated view and becomes its parent when
    // attachToRoot is true.
    return ViewDataBinding.<RadioOptionsBinding>inflateInternal(inflater, AppResources.LayoutIds.radio_options_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static RadioOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RadioOptionsBinding>inflateInternal(inflater, AppResources.LayoutIds.radio_options_layout, null, false, component);
  }

  public static RadioOptionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RadioOptionsBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view already inflated from radio_options_layout, using the given
    // component.
    return (RadioOptionsBinding)bind(component, view, AppResources.LayoutIds.radio_options_layout);
  }
}
