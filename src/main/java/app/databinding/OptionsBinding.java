/*
 * Exposes typed references to the views of the options layout plus a bindable OptionsViewModel.
 * The views are three option rows with a radio button, title and subtitle each, dividers,
 * guidelines, a footer row with text and an action button, a note and a hint. OptionsBindingImpl
 * finds these views and passes them to the constructor. The static inflate and bind methods all
 * reach the base class with the options_layout id. Field names do not always match the view ids
 * they receive: rootLayout gets option_one_layout, firstRow gets option_two_layout and secondRow
 * gets option_three_layout, while the real root is kept separately.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.gardatix.airmediaui.AppResources;
import app.approval.OptionsViewModel;

public abstract class OptionsBinding extends ViewDataBinding {
  /**
   * Receives the option_one_layout row, not the layout root.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatRadioButton firstRadioButton;

  /**
   * titleText and subtitleText belong to option one, secondTitleText and secondSubtitleText to
   * option two, thirdTitleText and thirdSubtitleText to option three.
   */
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

  /**
   * Filled from options_guideline; secondGuideline gets guideline_start and thirdGuideline gets
   * guideline_end.
   */
  @NonNull
  public final Guideline firstGuideline;

  @NonNull
  public final ConstraintLayout secondRow;

  @NonNull
  public final AppCompatRadioButton thirdRadioButton;

  @NonNull
  public final AppCompatTextView thirdTitleText;

  @NonNull
  public final AppCompatTextView thirdSubtitleText;

  /**
   * firstDivider holds divider_two and secondDivider holds divider_three.
   */
  @NonNull
  public final View firstDivider;

  @NonNull
  public final View secondDivider;

  @NonNull
  public final Guideline secondGuideline;

  @NonNull
  public final Guideline thirdGuideline;

  @NonNull
  public final AppCompatTextView footerText;

  @NonNull
  public final ConstraintLayout footerRow;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final AppCompatTextView noteText;

  @NonNull
  public final AppCompatTextView hintText;

  /**
   * Null until setViewModel is called; getViewModel returns whatever was last stored.
   */
  @Bindable
  public OptionsViewModel viewModel;

  /**
   * Each view argument goes to the field of the same name, so the subclass must pass them in
   * exactly this order; several neighbouring parameters share a type and a swap would not fail.
   */
  public OptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, AppCompatRadioButton firstRadioButton,
      AppCompatTextView titleText, AppCompatTextView subtitleText, ConstraintLayout firstRow,
      AppCompatRadioButton secondRadioButton, AppCompatTextView secondTitleText,
      AppCompatTextView secondSubtitleText, Guideline firstGuideline, ConstraintLayout secondRow,
      AppCompatRadioButton thirdRadioButton, AppCompatTextView thirdTitleText,
      AppCompatTextView thirdSubtitleText, View firstDivider, View secondDivider,
      Guideline secondGuideline, Guideline thirdGuideline, AppCompatTextView footerText,
      ConstraintLayout footerRow, AppCompatButton actionButton, AppCompatTextView noteText,
      AppCompatTextView hintText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.firstRadioButton = firstRadioButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.firstRow = firstRow;
    this.secondRadioButton = secondRadioButton;
    this.secondTitleText = secondTitleText;
    this.secondSubtitleText = secondSubtitleText;
    this.firstGuideline = firstGuideline;
    this.secondRow = secondRow;
    this.thirdRadioButton = thirdRadioButton;
    this.thirdTitleText = thirdTitleText;
    this.thirdSubtitleText = thirdSubtitleText;
    this.firstDivider = firstDivider;
    this.secondDivider = secondDivider;
    this.secondGuideline = secondGuideline;
    this.thirdGuideline = thirdGuideline;
    this.footerText = footerText;
    this.footerRow = footerRow;
    this.actionButton = actionButton;
    this.noteText = noteText;
    this.hintText = hintText;
  }

  public abstract void setViewModel(@Nullable OptionsViewModel viewModel);

  @Nullable
  public OptionsViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static OptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes the default component to the two-argument variant, which inflates without a parent
    // and does not attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static OptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters for the inflated view and becomes its parent when
    // attachToRoot is true.
    return ViewDataBinding.<OptionsBinding>inflateInternal(inflater, AppResources.LayoutIds.options_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static OptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<OptionsBinding>inflateInternal(inflater, AppResources.LayoutIds.options_layout, null, false, component);
  }

  public static OptionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OptionsBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or creates the binding for a view inflated from options_layout, using the given
    // component.
    return (OptionsBinding)bind(component, view, AppResources.LayoutIds.options_layout);
  }
}
