/*
 * Maps the views of a swipe-to-refresh list screen into its RefreshListBinding superclass and
 * accepts a DeviceViewModel, but no view depends on any variable. executeBindings only clears the
 * dirty bits, and setting the view model stores it without marking anything dirty or requesting a
 * rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.BR;

public class RecyclerScreenBindingImpl extends RefreshListBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(com.gardatix.airmediaui.AppResources.Ids.content_layout, 1);
        viewIds.put(com.gardatix.airmediaui.AppResources.Ids.guideline_top, 2);
        viewIds.put(com.gardatix.airmediaui.AppResources.Ids.guideline_bottom, 3);
        viewIds.put(com.gardatix.airmediaui.AppResources.Ids.list_message, 4);
        viewIds.put(com.gardatix.airmediaui.AppResources.Ids.swipe_refresh, 5);
        viewIds.put(com.gardatix.airmediaui.AppResources.Ids.recycler_view, 6);
    }

    @NonNull
    public final ConstraintLayout container;
    public long dirtyFlags = -1L;

    public RecyclerScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: 0 is the root ConstraintLayout, and 1 to 6 come from the ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includes, viewIds));
    }

    public RecyclerScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass receives slot 3 (guideline_bottom) before slot 2 (guideline_top).
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[1], (SwipeRefreshLayout) bindings[5], (Guideline) bindings[3], (Guideline) bindings[2], (RecyclerView) bindings[6], (AppCompatTextView) bindings[4]);
        this.container = (ConstraintLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Marks a full rebind; since executeBindings touches no views, this only makes
            // hasPendingBindings report true until the next pass.
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0)
                return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The cast throws ClassCastException for a value that is not a DeviceViewModel; any other
        // id returns false.
        if (BR.listViewModel == variableId) {
            setListViewModel((app.connect.DeviceViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // A pass just clears the bits, because no view is bound to a variable.
            dirtyFlags = 0;
        }
    }

    @Override
    public void setListViewModel(@Nullable app.connect.DeviceViewModel listViewModel) {
        // No dirty bit and no notifyPropertyChanged, so a change here never schedules a pass.
        this.listViewModel = listViewModel;
    }
}
