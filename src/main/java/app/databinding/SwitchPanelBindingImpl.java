/*
 * Completes the switch panel binding by mapping the layout's views and wiring in the included
 * toolbar binding. On a full rebind it gives the toolbar a title string and an icon chosen by the
 * is_tablet boolean resource. The toolbar is observed as local field 0, so its changes arrive
 * through onFieldChange, and invalidation, pending checks and the lifecycle owner are passed down
 * to it. Each executeBindings pass ends by running the toolbar's own pending bindings, after this
 * binding has set the toolbar's values. The view model is stored but drives no view here.
 */
package app.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.BR;
import com.gardatix.airmediaui.AppResources;
import app.switchpanel.SwitchPanelViewModel;

public class SwitchPanelBindingImpl extends SwitchPanelBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    public static final SparseIntArray viewIds;

    static {
        // The root view (index 0) contains one include, toolbar_plain, whose binding goes to slot
        // 1 of the mapped array; 10 is the total slot count.
        includes = new ViewDataBinding.IncludedLayouts(10);
        includes.setIncludes(0, new String[]{"toolbar_plain"}, new int[]{1}, new int[]{AppResources.LayoutIds.toolbar_plain});
        viewIds = new SparseIntArray();
        // Slots 2 to 9 are found by id.
        viewIds.put(AppResources.Ids.switch_overlay, 2);
        viewIds.put(AppResources.Ids.switch_panel_content, 3);
        viewIds.put(AppResources.Ids.switch_title, 4);
        viewIds.put(AppResources.Ids.switch_label, 5);
        viewIds.put(AppResources.Ids.switch_toggle, 6);
        viewIds.put(AppResources.Ids.switch_container, 7);
        viewIds.put(AppResources.Ids.switch_subtitle, 8);
        viewIds.put(AppResources.Ids.switch_icon, 9);
    }

    @NonNull
    public final ConstraintLayout container2;
    /**
     * Bit 1 marks a toolbar change and bit 4 a full rebind; bits 8 and 16 record whether is_tablet
     * was false or true in a pass. The initial -1 is replaced by 4 when the constructor calls
     * invalidateAll.
     */
    public long dirtyFlags = -1L;

    public SwitchPanelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, includes, viewIds));
    }

    public SwitchPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the slot in which the toolbar binding is observed.
        super(bindingComponent, root, 1, (ToolbarPlainBinding) bindings[1], (View) bindings[2], (AppCompatTextView) bindings[4], (AppCompatImageView) bindings[9], (ConstraintLayout) bindings[3], (SwitchCompat) bindings[6], (ConstraintLayout) bindings[7], (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[5]);

        // Registers the included toolbar binding with this one.
        setContainedBinding(this.toolbar);
        this.container2 = (ConstraintLayout) bindings[0];
        this.container2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4L;
        }
        // The toolbar is invalidated too, so both bindings redo every expression on the next pass.
        this.toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0)
                return true;
        }
        // Reports pending work left in the toolbar even when this binding's own bits are clear.
        if (toolbar.hasPendingBindings())
            return true;
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((SwitchPanelViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable SwitchPanelViewModel viewModel) {
        // Only stored: no dirty bit, notify or rebind follows.
        this.mViewModel = viewModel;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the toolbar binding; any other id returns false.
        switch (localFieldId) {
            case 0:
                return onToolbarChanged((ToolbarPlainBinding) object, fieldId);
        }
        return false;
    }

    public final boolean onToolbarChanged(ToolbarPlainBinding Toolbar, int fieldId) {
        // Only a change reported as BR._all marks bit 1; any other field id returns false.
        if (fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean toolbarIsTablet = false;

        // is_tablet is read only on a full rebind, because the icon depends on resources and not
        // on any variable.
        long lDirtyFlags = dirtyFlags & 4L;
        if (lDirtyFlags != 0) {

            toolbarIsTablet = getRoot().getResources().getBoolean(AppResources.Bools.is_tablet);
            if (lDirtyFlags != 0) {
                if (toolbarIsTablet) {
                    dirtyFlags |= 16L;
                } else {
                    dirtyFlags |= 8L;
                }
            }
        }

        if ((dirtyFlags & 4L) != 0) {
            Context toolbarIconContext;
            int toolbarIconId;
            // Example: is_tablet true picks toolbar_icon_tablet and false picks toolbar_icon, both
            // loaded through AppCompatResources with the root view's context.
            if (getRoot().getResources().getBoolean(AppResources.Bools.is_tablet)) {
                toolbarIconContext = getRoot().getContext();
                toolbarIconId = AppResources.Drawables.toolbar_icon_tablet;
            } else {
                toolbarIconContext = getRoot().getContext();
                toolbarIconId = AppResources.Drawables.toolbar_icon;
            }
            this.toolbar.setIcon(AppCompatResources.getDrawable(toolbarIconContext, toolbarIconId));
            // These setters mark the toolbar's own dirty bits, which the executeBindingsOn call
            // below applies in this same pass.
            this.toolbar.setTitle(getRoot().getResources().getString(AppResources.Strings.switch_panel_title));
        }
        // Runs on every pass, outside the bit checks, so changes flagged by the toolbar's own
        // setters are applied too.
        ViewDataBinding.executeBindingsOn(this.toolbar);
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Hands the same owner to the toolbar binding so both observe under one lifecycle.
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

}
