/*
 * Abstract base for the status text layout: it exposes the icon, text and title views plus a
 * bindable StatusViewModel, and its static helpers inflate or bind that layout through the data
 * binding library. Subclasses supply setViewModel and the code that moves model values into the
 * views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gardatix.airmediaui.AppResources;
import connect.StatusViewModel;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class StatusTextBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView text;

  @NonNull
  public final AppCompatTextView title;

  /**
   * The subclass writes this in setViewModel and reads it at the start of each binding pass.
   */
  @Bindable
  public StatusViewModel viewModel;

  public StatusTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView icon, AppCompatTextView text, AppCompatTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.text = text;
    this.title = title;
  }

  public abstract void setViewModel(@Nullable StatusViewModel viewModel);

  @Nullable
  public StatusViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static StatusTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static StatusTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Each inflate overload ends here or in the detached variant below, always with the statusText
    // layout id.
    return ViewDataBinding.<StatusTextBinding>inflateInternal(inflater, AppResources.LayoutIds.statusText, root, attachToRoot, component);
  }

  @NonNull
  public static StatusTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static StatusTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent and without attaching, so the caller has to add the root view
    // itself.
    return ViewDataBinding.<StatusTextBinding>inflateInternal(inflater, AppResources.LayoutIds.statusText, null, false, component);
  }

  public static StatusTextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StatusTextBinding bind(@NonNull View view, @Nullable Object component) {
    // Reuses a view of the statusText layout that already exists; the cast fails if the library
    // returns a binding of another type.
    return (StatusTextBinding)ViewDataBinding.bind(component, view, AppResources.LayoutIds.statusText);
  }
}
