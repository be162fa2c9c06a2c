/*
 * Holds the views of a screen made of a header and six item rows, all mapped by id, plus a
 * MapViewModel variable. The layout has no includes and no observed fields, so the binding only
 * records whether a pass is pending. invalidateAll sets bit 2 of mDirtyFlags and requests a
 * rebind. executeBindings clears the flags without touching any view. The view model arrives
 * through setVariable or setViewModel and is only stored.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import binding.BR;
import map.MapViewModel;

public class ScreenBindingImpl extends ScreenThreeBinding {
    @androidx.annotation.Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // Maps each view id to its slot in the bindings array.
    static {
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.headerView, 1);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.backgroundView, 2);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.headerLayout, 3);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.headerText, 4);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.headerIcon, 5);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.itemsLayout, 6);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.firstItemLayout, 7);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.firstItemText, 8);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.firstItemIcon, 9);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.firstItemDivider, 10);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.secondItemLayout, 11);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.secondItemText, 12);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.secondItemIcon, 13);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.thirdItemLayout, 14);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.thirdItemText, 15);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.thirdItemIcon, 16);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.fourthItemLayout, 17);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.fourthItemText, 18);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.fourthItemIcon, 19);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.fourthItemDivider, 20);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.fifthItemLayout, 21);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.fifthItemText, 22);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.fifthItemIcon, 23);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.fifthItemDivider, 24);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.sixthItemLayout, 25);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.sixthItemText, 26);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.sixthItemIcon, 27);
    }

    @androidx.annotation.NonNull
    public final ConstraintLayout rootLayout;
    /**
     * All bits are set until the constructor calls invalidateAll.
     */
    public long mDirtyFlags = -1L;

    public ScreenBindingImpl(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // Allocates 28 slots: the root plus the 27 mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }

    public ScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the order the superclass constructor declares, not in slot order. It
        // begins with 19 (fourthItemIcon), 17 and 18, then 1 (headerView). The 0 means no
        // observable fields.
        super(bindingComponent, root, 0, (AppCompatImageView) bindings[19], (ConstraintLayout) bindings[17], (AppCompatTextView) bindings[18], (View) bindings[1], (AppCompatImageView) bindings[16], (ConstraintLayout) bindings[14], (AppCompatTextView) bindings[15], (View) bindings[2], (View) bindings[20], (View) bindings[24], (AppCompatImageView) bindings[9], (ConstraintLayout) bindings[7], (View) bindings[10], (AppCompatTextView) bindings[8], (AppCompatImageView) bindings[27], (ConstraintLayout) bindings[25], (AppCompatTextView) bindings[26], (AppCompatImageView) bindings[13], (ConstraintLayout) bindings[11], (AppCompatTextView) bindings[12], (ConstraintLayout) bindings[6], (AppCompatImageView) bindings[23], (ConstraintLayout) bindings[21], (AppCompatTextView) bindings[22], (AppCompatImageView) bindings[5], (ConstraintLayout) bindings[3], (AppCompatTextView) bindings[4]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the layout tag used for mapping, then setRootTag links the root to this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets bit 2, so hasPendingBindings reports true until the first pass.
        this.invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 is the only flag this binding ever sets.
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change can mark this binding dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // No view depends on a variable, so a pass only clears the flags, after which
            // hasPendingBindings returns false.
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public void setViewModel(@androidx.annotation.Nullable MapViewModel Viewmodel) {
        // Stores into the superclass field without marking anything dirty.
        this.mViewModel = Viewmodel;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Returns true only for BR.mapViewModel. Other ids return false and leave the model
        // unchanged.
        if (BR.mapViewModel == variableId) {
            this.setViewModel((MapViewModel) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }
}
