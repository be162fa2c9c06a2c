/*
 * Pulls the drawer, a root ConstraintLayout, the scrim, side frame, navigation view and content
 * frame out of a six-slot bindings array into the base fields. No view depends on the view model.
 * executeBindings only clears the dirty bits, and setViewModel just stores the reference without
 * marking anything dirty.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.gardatix.airmediaui.AppResources;
import com.google.android.material.navigation.NavigationView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.BR;
import app.ui.container.TitleViewModel;

public class NavDrawerBindingImpl extends NavDrawerBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    @NonNull
    public final ConstraintLayout rootLayout;
    public long dirtyFlags = -1;

    // Maps view ids to their index in the bindings array
    static {
        // Slots 2 to 5 are found by id; slot 0 is the drawer and slot 1 the root ConstraintLayout,
        // both tagged views.
        sViewsWithIds.put(AppResources.Ids.scrimView, 2);
        sViewsWithIds.put(AppResources.Ids.sideFrame, 3);
        sViewsWithIds.put(AppResources.Ids.navigationView, 4);
        sViewsWithIds.put(AppResources.Ids.contentFrame, 5);
    }

    public NavDrawerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the bindings array size, slots 0 to 5.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public NavDrawerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (FrameLayout) bindings[5], (View) bindings[2], (DrawerLayout) bindings[0],
                (FrameLayout) bindings[3], (NavigationView) bindings[4]);

        // Clears the binding tags that mapBindings left on the tagged views.
        drawerLayout.setTag(null);
        rootLayout = (ConstraintLayout) bindings[1];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the bits makes hasPendingBindings report false after a pass; no view is
            // written.
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object object) {
        if (BR.viewModel == variableId) {
            setViewModel((TitleViewModel) object);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces any pending bits so the next pass runs.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void setViewModel(@Nullable TitleViewModel viewModel) {
        // No dirty bit, notifyPropertyChanged or rebind follows, so observers of BR.viewModel are
        // not told of the change.
        this.viewModel = viewModel;
    }
}
