/*
 * Gives typed access to the views of the edit-field layout and to an EditFieldViewModel variable.
 * Each inflate or bind overload ends in one of two ViewDataBinding calls: inflateInternal inflates
 * a new tree, and bind wraps a view that is already inflated. Both use the edit-field layout id,
 * and the overloads without a component argument pass DataBindingUtil.getDefaultComponent(). The
 * result is cast to this type, and the subclass supplies setViewModel.
 */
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

import app.ui.username.EditFieldViewModel;

public abstract class EditFieldBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final AppCompatImageView iconView;
    @androidx.annotation.NonNull
    public final View divider;
    @androidx.annotation.NonNull
    public final AppCompatTextView titleText;
    @androidx.annotation.NonNull
    public final AppCompatEditText inputField;
    @androidx.annotation.NonNull
    public final AppCompatButton submitButton;
    /**
     * The included toolbar layout, held as its own binding object rather than as a view.
     */
    @androidx.annotation.NonNull
    public final ToolbarPlainBinding toolbar;
    /**
     * Bindable slot for the view model. It is written through the subclass's setViewModel, read
     * back unchanged by getViewModel, and may be null.
     */
    @Bindable
    public EditFieldViewModel viewModel;

    /**
     * Stores the view references exactly as passed, so the caller decides which inflated view
     * fills which field. _localFieldCount tells the base class how many observable fields it
     * tracks.
     */
    public EditFieldBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageView iconView, View divider, AppCompatTextView titleText, AppCompatEditText inputField, AppCompatButton submitButton, ToolbarPlainBinding toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
        this.divider = divider;
        this.titleText = titleText;
        this.inputField = inputField;
        this.submitButton = submitButton;
        this.toolbar = toolbar;
    }

    public abstract void setViewModel(@androidx.annotation.Nullable EditFieldViewModel viewModel);

    @androidx.annotation.Nullable
    public EditFieldViewModel getViewModel() {
        return viewModel;
    }

    @androidx.annotation.NonNull
    public static EditFieldBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Chains to the two-argument overload, which inflates with a null parent and no attach.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    public static EditFieldBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static EditFieldBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        // When root is given, it supplies the layout params, and with attachToRoot true the new
        // tree is added to it.
        return (EditFieldBinding)ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.editField, root, attachToRoot, component);
    }

    @Deprecated
    @androidx.annotation.NonNull
    public static EditFieldBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        return (EditFieldBinding)ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.editField, null, false, component);
    }

    /**
     * Wraps a view already inflated from the edit-field layout instead of inflating a new one.
     */
    public static EditFieldBinding bind(@androidx.annotation.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static EditFieldBinding bind(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Object component) {
        return (EditFieldBinding)ViewDataBinding.bind(component, view, com.gardatix.airmediaui.AppResources.LayoutIds.editField);
    }
}
