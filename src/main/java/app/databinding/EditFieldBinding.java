package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import editfield.EditFieldViewModel;

public abstract class EditFieldBinding extends ViewDataBinding {
    @annotations.NonNull
    public final AppCompatImageView iconView;
    @annotations.NonNull
    public final View divider;
    @annotations.NonNull
    public final AppCompatTextView titleText;
    @annotations.NonNull
    public final AppCompatEditText inputField;
    @annotations.NonNull
    public final AppCompatButton submitButton;
    @annotations.NonNull
    public final ToolbarPlainBinding toolbar;
    @Bindable
    public EditFieldViewModel viewModel;

    public EditFieldBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageView iconView, View divider, AppCompatTextView titleText, AppCompatEditText inputField, AppCompatButton submitButton, ToolbarPlainBinding toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
        this.divider = divider;
        this.titleText = titleText;
        this.inputField = inputField;
        this.submitButton = submitButton;
        this.toolbar = toolbar;
    }

    public abstract void setViewModel(@annotations.Nullable EditFieldViewModel viewModel);

    @annotations.Nullable
    public EditFieldViewModel getViewModel() {
        return viewModel;
    }

    @annotations.NonNull
    public static EditFieldBinding inflate(@annotations.NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @annotations.NonNull
    public static EditFieldBinding inflate(@annotations.NonNull LayoutInflater inflater, @annotations.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @annotations.NonNull
    public static EditFieldBinding inflate(@annotations.NonNull LayoutInflater inflater, @annotations.Nullable ViewGroup root, boolean attachToRoot, @annotations.Nullable Object component) {
        return (EditFieldBinding)ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.editField, root, attachToRoot, component);
    }

    @Deprecated
    @annotations.NonNull
    public static EditFieldBinding inflate(@annotations.NonNull LayoutInflater inflater, @annotations.Nullable Object component) {
        return (EditFieldBinding)ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.editField, null, false, component);
    }

    public static EditFieldBinding bind(@annotations.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static EditFieldBinding bind(@annotations.NonNull View view, @annotations.Nullable Object component) {
        return (EditFieldBinding)ViewDataBinding.bind(component, view, com.gardatix.airmediaui.AppResources.LayoutIds.editField);
    }
}
