/*
 * Abstract base for the edit layout binding: it holds the layout's seven views and a bindable view
 * model, and every static inflate and bind helper resolves to the same edit layout id. The
 * overloads without a component pass DataBindingUtil's default component to the deprecated ones
 * that take it explicitly, and subclasses decide what setViewModel does.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.searchreceiver.SearchReceiverViewModel;
import com.gardatix.airmediaui.AppResources;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class EditBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatEditText input;

  @NonNull
  public final AppCompatImageView clear;

  @NonNull
  public final ConstraintLayout root;

  @Bindable
  public SearchReceiverViewModel viewModel;

  public EditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton button, AppCompatImageView icon, ConstraintLayout container, View divider,
      AppCompatEditText input, AppCompatImageView clear, ConstraintLayout root) {
    // _localFieldCount is the number of observable fields the subclass tracks; the edit panel
    // subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.icon = icon;
    this.container = container;
    this.divider = divider;
    this.input = input;
    this.clear = clear;
    this.root = root;
  }

  public abstract void setViewModel(@Nullable SearchReceiverViewModel viewModel);

  @Nullable
  public SearchReceiverViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static EditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates through the library so the result is the binding created for the edit layout; when
    // attachToRoot is true the view is added to root, as with LayoutInflater.
    return ViewDataBinding.<EditBinding>inflateInternal(inflater, AppResources.LayoutIds.edit, root, attachToRoot, component);
  }

  @NonNull
  public static EditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EditBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes no parent and attachToRoot false, so the view comes back detached and without parent
    // layout params.
    return ViewDataBinding.<EditBinding>inflateInternal(inflater, AppResources.LayoutIds.edit, null, false, component);
  }

  public static EditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EditBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view of the edit layout that already exists; the cast expects the library to return
    // an EditBinding for that layout id.
    return (EditBinding)ViewDataBinding.bind(component, view, AppResources.LayoutIds.edit);
  }
}
