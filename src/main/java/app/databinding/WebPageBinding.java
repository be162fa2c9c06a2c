/*
 * Gives typed access to the web-page layout and a WebPageViewModel variable. The layout has a
 * content view, an included toolbar held as its own binding, and a WebView. The inflate and bind
 * overloads all end in ViewDataBinding.inflateInternal or ViewDataBinding.bind with the web-page
 * layout id. When no component is passed, they fill in DataBindingUtil.getDefaultComponent().
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import webpage.WebPageViewModel;

public abstract class WebPageBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final View contentView;
    /**
     * Binding object of the included toolbar layout, not a view.
     */
    @androidx.annotation.NonNull
    public final ToolbarPlainBinding toolbar;
    @androidx.annotation.NonNull
    public final WebView webView;
    /**
     * Set through the subclass's setViewModel and may be null.
     */
    @Bindable
    public WebPageViewModel viewModel;

    public WebPageBinding(Object _bindingComponent, View _root, int _localFieldCount, View contentView, ToolbarPlainBinding toolbar, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentView = contentView;
        this.toolbar = toolbar;
        this.webView = webView;
    }

    public abstract void setViewModel(@androidx.annotation.Nullable WebPageViewModel viewModel);

    @androidx.annotation.Nullable
    public WebPageViewModel getViewModel() {
        return viewModel;
    }

    @androidx.annotation.NonNull
    public static WebPageBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    public static WebPageBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static WebPageBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (WebPageBinding)ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.webPage, root, attachToRoot, component);
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static WebPageBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        // Same as the four-argument form with a null root and attachToRoot false.
        return (WebPageBinding)ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.webPage, null, false, component);
    }

    public static WebPageBinding bind(@androidx.annotation.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static WebPageBinding bind(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Object component) {
        // Wraps an existing view from the web-page layout; the result is cast to this type.
        return (WebPageBinding)ViewDataBinding.bind(component, view, com.gardatix.airmediaui.AppResources.LayoutIds.webPage);
    }
}
