/*
 * Wires the tabbed-page views found by id into TabbedPageBinding and keeps a MirrorViewModel
 * reference. With no includes and no observed fields, the binding state is a single flag.
 * invalidateAll sets bit 2 and requests a rebind. executeBindings clears that bit without changing
 * any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import binding.BR;
import app.connect.MirrorViewModel;

public class TabbedPageBindingImpl extends TabbedPageBinding {
    @androidx.annotation.Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // Maps each view id to its slot in the bindings array.
    static {
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.tabLayout, 1);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.tabDivider, 2);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.endGuideline, 3);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.startGuideline, 4);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.tabHeaderLayout, 5);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.tabHeaderIcon, 6);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.tabHeaderText, 7);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.backgroundView, 8);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.viewPager, 9);
    }

    @androidx.annotation.NonNull
    public final ConstraintLayout rootLayout;
    public long mDirtyFlags = -1L;

    public TabbedPageBindingImpl(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // Ten slots: the root plus the nine ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    public TabbedPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to the superclass parameters: 8 (backgroundView) becomes view, 4 and
        // 3 the start and end guidelines, 1 the TabLayout and 9 the ViewPager. The 0 means no
        // observed fields.
        super(bindingComponent, root, 0, (View) bindings[8], (Guideline) bindings[4], (Guideline) bindings[3], (AppCompatTextView) bindings[7], (ConstraintLayout) bindings[5], (AppCompatImageView) bindings[6], (View) bindings[2], (TabLayout) bindings[1], (ViewPager) bindings[9]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets bit 2 so a first pass is scheduled.
        this.invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays true until the next executeBindings clears bit 2.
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
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change marks this binding dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // No view reads a variable, so a pass only clears the flags.
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public void setViewModel(@androidx.annotation.Nullable MirrorViewModel Viewmodel) {
        this.viewModel = Viewmodel;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Returns true only for BR.tabbedPageViewModel. A value that is not a MirrorViewModel
        // under that id throws ClassCastException.
        if (BR.tabbedPageViewModel == variableId) {
            this.setViewModel((MirrorViewModel) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }
}
