/*
 * Builds the concrete screen_one binding. A static table maps the included toolbar and ten view
 * ids to slots in a twelve-element array, which mapBindings fills from the inflated tree and the
 * constructor passes to the superclass. Pending work is kept in mDirtyFlags, guarded by
 * synchronizing on the binding: invalidateAll and toolbar change callbacks set bits, and
 * executeBindings takes and clears them. When 0x4 was set, executeBindings loads the toolbar icon
 * chosen by a bool resource and then runs the included toolbar's bindings. Lifecycle owner,
 * invalidation and pending checks are forwarded to the toolbar so the nested layout stays in step.
 */
package app.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import ui.about.AboutViewModel;
import binding.BR;
import com.gardatix.airmediaui.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

public class ScreenOneBindingImpl extends ScreenOneBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(12);
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes.setIncludes(
                0,
                new String[] { "toolbar_without_title" },
                new int[] { 1 },
                new int[] { R.layout.toolbar_without_title });
        // Ids fill slots 2 to 11, and the constructor's casts rely on this numbering: slot 2
        // (connect_options) becomes divider and slot 10 becomes textOne, so renumbering here needs
        // the same change below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.connect_options, 2);
        sViewsWithIds.put(R.id.icon, 3);
        sViewsWithIds.put(R.id.label_one, 4);
        sViewsWithIds.put(R.id.label_two, 5);
        sViewsWithIds.put(R.id.label_three, 6);
        sViewsWithIds.put(R.id.label_four, 7);
        sViewsWithIds.put(R.id.label_five, 8);
        sViewsWithIds.put(R.id.label_six, 9);
        sViewsWithIds.put(R.id.text_one, 10);
        sViewsWithIds.put(R.id.text_two, 11);
    }
    @NonNull
    public final ConstraintLayout root;

    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x4 right away.
     */
    public long mDirtyFlags = -1L;

    public ScreenOneBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    public ScreenOneBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (ToolbarBinding) bindings[1], (AppCompatTextView) bindings[10],
                (AppCompatTextView) bindings[11], (View) bindings[2], (AppCompatImageView) bindings[3],
                (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[5], (AppCompatTextView) bindings[6],
                (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[9]);
        // Registers the toolbar as a nested binding; it must follow super, which is what assigns
        // the toolbar field.
        setContainedBinding(toolbar);
        this.root = (ConstraintLayout) bindings[0];
        // Clears the root's layout tag before setRootTag stores this binding on it.
        this.root.setTag(null);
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
            // 0x4 is the bit executeBindings tests, so setting it forces the icon to be reloaded
            // on the next pass.
            mDirtyFlags = 0x4;
        }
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
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object _variable, int fieldId) {
        switch (localFieldId) {
            // Local field 0 is the toolbar, the single observed field declared by the 1 passed to
            // super.
            case 0: return onChangeToolbar((ToolbarBinding) _variable, fieldId);
        }
        return false;
    }

    public final boolean onChangeToolbar(ToolbarBinding viewModel, int fieldId) {
        // Only a change to all of the toolbar's properties counts; returning true lets
        // ViewDataBinding schedule a rebind.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable AboutViewModel ViewModel) {
        // Only stores the reference; no dirty bit is set, so this call alone does not schedule a
        // rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns true only for the aboutViewModel id; any other id is ignored and reported as
        // false.
        if (BR.aboutViewModel == variableId) {
            setViewModel((AboutViewModel) variable);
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
            // Copy and clear under the lock, so bits set during this pass are kept for the next
            // one.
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
        }
        if ((dirtyFlags & 0x4) != 0) {
            toolbar.setIcon(toolbarIcon);
        }
        // Runs the toolbar's own pending bindings on every pass, even when this binding had no
        // dirty bits.
        ViewDataBinding.executeBindingsOn(toolbar);
    }
}
