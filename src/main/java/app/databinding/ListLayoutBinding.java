/*
 * Holds typed references to the list layout's views and a bindable SessionViewModel, and offers
 * static factories that inflate or bind that layout. The views are a divider, two guidelines, a
 * swipe-refresh container, a recycler view and an empty-state view. ListLayoutBindingImpl finds
 * these views and supplies setViewModel. Every factory here ends in the base class's
 * inflateInternal or bind with the list_layout id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.session.ui.SessionViewModel;
import com.gardatix.airmediaui.AppResources;

public abstract class ListLayoutBinding extends ViewDataBinding {
  @NonNull
  public final View dividerView;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View emptyView;

  /**
   * Set only through setViewModel and may stay null, which getViewModel then returns as is.
   */
  @Bindable
  public SessionViewModel viewModel;

  /**
   * Stores the views the subclass hands over, already cast and in this parameter order; swapping
   * two arguments of the same type, such as the guidelines or the two plain Views, would mix them
   * up without any error.
   */
  public ListLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View dividerView, Guideline startGuideline, Guideline endGuideline,
      SwipeRefreshLayout refreshLayout, RecyclerView recyclerView, View emptyView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dividerView = dividerView;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
    this.emptyView = emptyView;
  }

  public abstract void setViewModel(@Nullable SessionViewModel viewModel);

  @Nullable
  public SessionViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static ListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default binding component, then the variant that inflates with no parent and does
    // not attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListLayoutBinding>inflateInternal(inflater, AppResources.LayoutIds.list_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ListLayoutBinding>inflateInternal(inflater, AppResources.LayoutIds.list_layout, null, false, component);
  }

  /**
   * Wraps a view already inflated from list_layout, using the default component.
   */
  public static ListLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ListLayoutBinding)bind(component, view, AppResources.LayoutIds.list_layout);
  }
}
