/*
 * Holds the inflated action panel views and the bindable SessionControl that drives them: four
 * buttons, a title, a progress bar and two text views. Every static inflate and bind overload ends
 * in ViewDataBinding.inflateInternal or ViewDataBinding.bind with the action panel layout id.
 * Overloads without a component argument pass DataBindingUtil.getDefaultComponent(). Updating the
 * views is left to the subclass's setActionState, so callers set state through it rather than the
 * field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gardatix.airmediaui.AppResources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import session.SessionControl;

public abstract class ActionPanelBinding extends ViewDataBinding {

    /**
     * Read back through getActionState. Assigning the field directly sets no dirty bit, so the
     * views keep showing the old state.
     */
    @Bindable
    public SessionControl panelState;

    @NonNull
    public final AppCompatButton firstButton;
    @NonNull
    public final AppCompatButton secondButton;
    @NonNull
    public final AppCompatButton thirdButton;
    @NonNull
    public final AppCompatButton fourthButton;
    @NonNull
    public final AppCompatTextView titleView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final AppCompatTextView messageView;
    @NonNull
    public final AppCompatTextView detailView;

    /**
     * The int is handed to ViewDataBinding as the count of observed local fields. The views map to
     * fields purely by position, so swapping two arguments of the same type compiles and silently
     * binds the wrong view.
     */
    public ActionPanelBinding(Object object, View view, int i, AppCompatButton appCompatButton, AppCompatButton appCompatButton2, AppCompatButton appCompatButton3, AppCompatButton appCompatButton4, AppCompatTextView appCompatTextView, ProgressBar progressBar, AppCompatTextView appCompatTextView2, AppCompatTextView appCompatTextView3) {
        super(object, view, i);
        this.firstButton = appCompatButton;
        this.secondButton = appCompatButton2;
        this.thirdButton = appCompatButton3;
        this.fourthButton = appCompatButton4;
        this.titleView = appCompatTextView;
        this.progressBar = progressBar;
        this.messageView = appCompatTextView2;
        this.detailView = appCompatTextView3;
    }

    @NonNull
    public static ActionPanelBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActionPanelBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActionPanelBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable Object obj) {
        // The cast holds only because the layout id maps to this binding type. With a non-null
        // viewGroup and z true, the inflated root is attached to that parent.
        return (ActionPanelBinding) ViewDataBinding.inflateInternal(layoutInflater, AppResources.LayoutIds.actionPanel, viewGroup, z, obj);
    }

    @Deprecated
    @NonNull
    public static ActionPanelBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object obj) {
        return (ActionPanelBinding) ViewDataBinding.inflateInternal(layoutInflater, AppResources.LayoutIds.actionPanel, null, false, obj);
    }

    public static ActionPanelBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActionPanelBinding bind(@NonNull View view, @Nullable Object obj) {
        // Binds an already inflated view of the action panel layout instead of inflating a new
        // one.
        return (ActionPanelBinding) ViewDataBinding.bind(obj, view, AppResources.LayoutIds.actionPanel);
    }

    @Nullable
    public SessionControl getActionState() {
        return this.panelState;
    }

    public abstract void setActionState(@Nullable SessionControl sessionControl);
}
