/*
 * Abstract base for the web view screen: it holds a divider view, the WebView, the binding of the
 * included plain toolbar and a bindable WebViewModel, with static helpers that inflate or bind the
 * webView layout through the data binding library. Subclasses implement setWebViewModel.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gardatix.airmediaui.AppResources;
import web.WebViewModel;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class WebViewBinding extends ViewDataBinding {

  @NonNull
  public final View divider;

  /**
   * A binding object, not a view: the included toolbar layout gets its own ToolbarPlainBinding,
   * reached through this field.
   */
  @NonNull
  public final ToolbarPlainBinding toolbar;

  @NonNull
  public final WebView webView;

  @Bindable
  public WebViewModel webViewModel;

  public WebViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, ToolbarPlainBinding toolbar, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  public abstract void setWebViewModel(@Nullable WebViewModel webViewModel);

  @Nullable
  public WebViewModel getWebViewModel() {
    return webViewModel;
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Every inflate path uses the webView layout id; the default-component overloads delegate here
    // or to the detached variant below.
    return ViewDataBinding.<WebViewBinding>inflateInternal(inflater, AppResources.LayoutIds.webView, root, attachToRoot, component);
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates detached: no parent and no attachment.
    return ViewDataBinding.<WebViewBinding>inflateInternal(inflater, AppResources.LayoutIds.webView, null, false, component);
  }

  public static WebViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WebViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view of the webView layout that already exists and casts the result.
    return (WebViewBinding)ViewDataBinding.bind(component, view, AppResources.LayoutIds.webView);
  }
}
