/*
 * Builds the binding for a screen that includes the toolbar_plain layout. Eleven slots are filled
 * by mapBindings from the include and id tables and passed by index to the BaseBinding
 * constructor. A synchronized mDirtyFlags tracks pending work: invalidateAll sets 0x4, toolbar
 * change callbacks set 0x1, and executeBindings clears the flags. When 0x4 was set,
 * executeBindings loads the toolbar icon chosen by a bool resource and the title string, then
 * pushes both into the included toolbar. Lifecycle owner, invalidation and pending checks are
 * forwarded to the toolbar binding.
 */
package app.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import binding.BR;
import com.gardatix.airmediaui.R;
import connect.ToolbarPlainScreenViewModel;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

public class ToolbarPlainScreenBinding extends BaseBinding {

    @Nullable
    public static final IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Index 0 is the root; its toolbar_plain include fills slot 1, which becomes the toolbar
        // argument of the superclass constructor.
        sIncludes = new IncludedLayouts(11);
        sIncludes.setIncludes(
                0,
                new String[] { "toolbar_plain" },
                new int[] { 1 },
                new int[] { R.layout.toolbar_plain });
        // Ids fill slots 2 to 10, and the casts below depend on these numbers: connect_code in
        // slot 3 is passed as the first, ConstraintLayout, argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.connect_options, 2);
        sViewsWithIds.put(R.id.connect_code, 3);
        sViewsWithIds.put(R.id.connect_code_manual, 4);
        sViewsWithIds.put(R.id.connect_code_manual_text, 5);
        sViewsWithIds.put(R.id.connect_code_text, 6);
        sViewsWithIds.put(R.id.connect_kiosk, 7);
        sViewsWithIds.put(R.id.connect_kiosk_text, 8);
        sViewsWithIds.put(R.id.connect_options_text, 9);
        sViewsWithIds.put(R.id.connect_qr_code_text, 10);
    }
    @NonNull
    public final ConstraintLayout root;
    /**
     * Starts fully set, then the constructor's invalidateAll narrows it to 0x4.
     */
    public long mDirtyFlags = -1L;

    public ToolbarPlainScreenBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    public ToolbarPlainScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are taken out of slot order, so changing either this list or the id table
        // needs a matching change in the other.
        super(bindingComponent, root, 1, (ConstraintLayout) bindings[3], (View) bindings[2],
                (View) bindings[7], (AppCompatRadioButton) bindings[4], (AppCompatRadioButton) bindings[8],
                (ToolbarPlainBinding) bindings[1], (AppCompatTextView) bindings[10], (AppCompatTextView) bindings[5],
                (AppCompatTextView) bindings[6], (AppCompatTextView) bindings[9]);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        // Uses the toolbar field assigned by the superclass, so this call has to stay after super.
        setContainedBinding(toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4;
        }
        // Also invalidates the nested toolbar so both layouts rebind on the next pass.
        toolbar.invalidateAll();
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending toolbar rebind counts too, even when this binding's own flags are clear.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object _variable, int fieldId) {
        switch (localFieldId) {
            case 0: return onChangeToolbar((ToolbarPlainBinding) _variable, fieldId);
        }
        return false;
    }

    public final boolean onChangeToolbar(ToolbarPlainBinding viewModel, int fieldId) {
        // Only a change to all of the toolbar's properties sets 0x1; other field ids return false
        // and schedule nothing.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable ToolbarPlainScreenViewModel ViewModel) {
        // Only stores the model; it neither sets a dirty bit nor requests a rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.toolbarPlainScreenViewModel == variableId) {
            setViewModel((ToolbarPlainScreenViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so bits set by another thread during this pass
            // are kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Drawable toolbarIcon = null;
        final boolean viewsViewConfiguration = (dirtyFlags & 0x4) != 0 ?
                getRoot().getResources().getBoolean(R.bool.use_primary_toolbar_icon) : false;
        if ((dirtyFlags & 0x4) != 0) {
            if (viewsViewConfiguration) {
                dirtyFlags |= 0x10;
            } else {
                dirtyFlags |= 0x8;
            }
        }
        String toolbarTitle = null;
        if ((dirtyFlags & 0x4) != 0) {
            Context context;
            int iconRes;
            // the bool resource picks which of the two toolbar icons is shown
            if (viewsViewConfiguration) {
                context = getRoot().getContext();
                iconRes = R.drawable.toolbar_icon_primary;
            } else {
                context = getRoot().getContext();
                iconRes = R.drawable.toolbar_icon_secondary;
            }
            toolbarIcon = AppCompatResources.getDrawable(context, iconRes);
            // The title is read from its string resource in the same pass as the icon, so both
            // change together.
            toolbarTitle = getRoot().getResources().getString(R.string.toolbar_plain_title);
        }
        if ((dirtyFlags & 0x4) != 0) {
            toolbar.setIcon(toolbarIcon);
            toolbar.setTitle(toolbarTitle);
        }
        // Always runs the toolbar's pending bindings, even when no flag here was set.
        ViewDataBinding.executeBindingsOn(toolbar);
    }
}
