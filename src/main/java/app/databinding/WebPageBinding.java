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
    @annotations.NonNull
    public final View contentView;
    @annotations.NonNull
    public final ToolbarPlainBinding toolbar;
    @annotations.NonNull
    public final WebView webView;
    @Bindable
    public WebPageViewModel viewModel;

    public WebPageBinding(Object _bindingComponent, View _root, int _localFieldCount, View contentView, ToolbarPlainBinding toolbar, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentView = contentView;
        this.toolbar = toolbar;
        this.webView = webView;
    }

    public abstract void setViewModel(@annotations.Nullable WebPageViewModel viewModel);

    @annotations.Nullable
    public WebPageViewModel getViewModel() {
        return viewModel;
    }

    @annotations.NonNull
    public static WebPageBinding inflate(@annotations.NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @annotations.NonNull
    public static WebPageBinding inflate(@annotations.NonNull LayoutInflater inflater, @annotations.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @annotations.NonNull
    public static WebPageBinding inflate(@annotations.NonNull LayoutInflater inflater, @annotations.Nullable ViewGroup root, boolean attachToRoot, @annotations.Nullable Object component) {
        return (WebPageBinding)ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.webPage, root, attachToRoot, component);
    }

    @Deprecated
    @annotations.NonNull
    public static WebPageBinding inflate(@annotations.NonNull LayoutInflater inflater, @annotations.Nullable Object component) {
        return (WebPageBinding)ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.webPage, null, false, component);
    }

    public static WebPageBinding bind(@annotations.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static WebPageBinding bind(@annotations.NonNull View view, @annotations.Nullable Object component) {
        return (WebPageBinding)ViewDataBinding.bind(component, view, com.gardatix.airmediaui.AppResources.LayoutIds.webPage);
    }
}
