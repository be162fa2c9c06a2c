/*
 * Declares the binding for the toolbar_plain layout: a logo image, a title text and a container,
 * plus two bindable variables, a title string and an icon drawable. The getters return the stored
 * variables while the setters are abstract, so the concrete subclass decides when a change reaches
 * the views. The static inflate and bind overloads resolve the toolbar_plain layout through
 * ViewDataBinding with the default binding component unless one is passed, and cast the result to
 * this type.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarPlainBinding extends ViewDataBinding {
    @androidx.databinding.Bindable
    public String mTitle;
    @androidx.databinding.Bindable
    public Drawable mIcon;
    @NonNull
    public final AppCompatImageView logo;
    @NonNull
    public final AppCompatTextView titleText;

    /**
     * The views are stored in the fields of the same name; container comes last in the parameter
     * list.
     */
    public ToolbarPlainBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatImageView logo
            , AppCompatTextView titleText
            , ConstraintLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.logo = logo;
        this.titleText = titleText;
        this.container = container;
    }

    @NonNull
    public final ConstraintLayout container;

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    /**
     * Abstract: the subclass decides how a new title reaches titleText.
     */
    public abstract void setTitle(@Nullable String title);

    @Nullable
    public Drawable getIcon() {
        return mIcon;
    }

    public abstract void setIcon(@Nullable Drawable icon);

    @NonNull
    public static ToolbarPlainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent container, through the overload that passes null and false.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ToolbarPlainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ToolbarPlainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ToolbarPlainBinding) ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.toolbar_plain, root, attachToRoot, bindingComponent);
    }

    @Deprecated
    @NonNull
    public static ToolbarPlainBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (ToolbarPlainBinding) ViewDataBinding.inflateInternal(inflater, com.gardatix.airmediaui.AppResources.LayoutIds.toolbar_plain, null, false, bindingComponent);
    }

    public static ToolbarPlainBinding bind(@NonNull View view) {
        // For a view already inflated from toolbar_plain; the cast throws ClassCastException if
        // the binding returned is another type.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ToolbarPlainBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (ToolbarPlainBinding) ViewDataBinding.bind(bindingComponent, view, com.gardatix.airmediaui.AppResources.LayoutIds.toolbar_plain);
    }

}
