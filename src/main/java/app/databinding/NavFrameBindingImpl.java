/*
 * Binds a smaller variant layout with a root ConstraintLayout, a scrim view and a side frame in a
 * three-slot array. It passes null for the base class's content frame, drawer layout and
 * navigation view, so code using this binding must handle those fields being null. Dirty-flag
 * handling matches the drawer implementation, with an executeBindings that only clears the bits.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.gardatix.airmediaui.AppResources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.BR;
import app.ui.container.TitleViewModel;

public class NavFrameBindingImpl extends NavDrawerBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    @NonNull
    public final ConstraintLayout rootLayout;
    public long dirtyFlags = -1;

    // Maps view ids to their index in the bindings array
    static {
        // Slot 0 is the tagged root; the scrim and side frame are found by id in slots 1 and 2.
        sViewsWithIds.put(AppResources.Ids.scrimView, 1);
        sViewsWithIds.put(AppResources.Ids.sideFrame, 2);
    }

    public NavFrameBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the bindings array size, slots 0 to 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    public NavFrameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The nulls fill the content frame, drawer layout and navigation view fields, which this
        // layout variant does not contain.
        super(bindingComponent, root, 0, null, (View) bindings[1], null,
                (FrameLayout) bindings[2], null);

        rootLayout = (ConstraintLayout) bindings[0];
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
            // No view reads the view model, so a pass only clears the pending bits.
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
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void setViewModel(@Nullable TitleViewModel viewModel) {
        // Stores the reference only; nothing is marked dirty or notified.
        this.viewModel = viewModel;
    }
}
