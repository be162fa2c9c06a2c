/*
 * Concrete binding for the radio options screen, and the only one of these bindings that writes to
 * views when it runs. The constructor maps the root, the included toolbar binding and 16
 * id-bearing views into 18 slots. It then registers the toolbar as a contained binding and marks
 * everything dirty. On the next executeBindings it picks a phone or tablet toolbar icon from the
 * is_tablet boolean resource, sets the toolbar title from a string resource, and then runs the
 * toolbar's own pending bindings. invalidateAll, hasPendingBindings and setLifecycleOwner all
 * forward to the toolbar so parent and child stay in step.
 */
package app.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.BR;
import com.gardatix.airmediaui.AppResources;
import app.approval.RadioOptionsViewModel;
import compat.DrawableLoader;

public class RadioOptionsBindingImpl extends RadioOptionsBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Size 18 matches the slot count; the include sits inside the root view (slot 0), takes
        // slot 1 and is inflated from toolbar_plain.
        sIncludes = new ViewDataBinding.IncludedLayouts(18);
        sIncludes.setIncludes(0, new String[] {"toolbar_plain"}, new int[] {1}, new int[] {AppResources.LayoutIds.toolbar_plain});
        sViewsWithIds = new SparseIntArray();
        // Fills slots 2 to 17; slot 3 is description_text, which the constructor passes on as
        // footerText.
        sViewsWithIds.put(AppResources.Ids.divider_one, 2);
        sViewsWithIds.put(AppResources.Ids.description_text, 3);
        sViewsWithIds.put(AppResources.Ids.option_two_layout, 4);
        sViewsWithIds.put(AppResources.Ids.option_two_radio, 5);
        sViewsWithIds.put(AppResources.Ids.option_two_subtitle, 6);
        sViewsWithIds.put(AppResources.Ids.option_two_title, 7);
        sViewsWithIds.put(AppResources.Ids.divider_two, 8);
        sViewsWithIds.put(AppResources.Ids.option_one_layout, 9);
        sViewsWithIds.put(AppResources.Ids.option_one_radio, 10);
        sViewsWithIds.put(AppResources.Ids.option_one_subtitle, 11);
        sViewsWithIds.put(AppResources.Ids.option_one_title, 12);
        sViewsWithIds.put(AppResources.Ids.divider_three, 13);
        sViewsWithIds.put(AppResources.Ids.option_three_layout, 14);
        sViewsWithIds.put(AppResources.Ids.option_three_radio, 15);
        sViewsWithIds.put(AppResources.Ids.option_three_subtitle, 16);
        sViewsWithIds.put(AppResources.Ids.option_three_title, 17);
    }
    // views
    @NonNull
    public final ConstraintLayout mboundView0;

    public RadioOptionsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    public RadioOptionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1: the toolbar is the single observed field, with local id 0 in
        // onFieldChange.
        super(bindingComponent, root, 1
            , (ConstraintLayout) bindings[9]
            , (AppCompatRadioButton) bindings[10]
            , (AppCompatTextView) bindings[12]
            , (AppCompatTextView) bindings[11]
            , (ConstraintLayout) bindings[4]
            , (AppCompatRadioButton) bindings[5]
            , (AppCompatTextView) bindings[7]
            , (AppCompatTextView) bindings[6]
            , (ConstraintLayout) bindings[14]
            , (AppCompatRadioButton) bindings[15]
            , (AppCompatTextView) bindings[17]
            , (AppCompatTextView) bindings[16]
            , (View) bindings[2]
            , (View) bindings[8]
            , (View) bindings[13]
            , (ToolbarPlainBinding) bindings[1]
            , (AppCompatTextView) bindings[3]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Lets the toolbar binding report changes to this one through onFieldChange.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        // Field initialisers have set mDirtyFlags to -1; invalidateAll replaces it with 0x4 and
        // requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the bit executeBindings treats as a full invalidation, so this ensures
                // the icon and title are applied on the next pass.
                mDirtyFlags = 0x4L;
        }
        // Invalidates the child too, so a full rebind also reapplies whatever the toolbar binds
        // itself.
        this.toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the toolbar counts as pending here even when this binding's own flags
        // are zero.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only radioOptionsViewModel is accepted; any other id returns false and changes nothing.
        if (BR.radioOptionsViewModel == variableId) {
            setViewModel((RadioOptionsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable RadioOptionsViewModel ViewModel) {
        this.viewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the included toolbar observes with the same lifecycle.
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbar((ToolbarPlainBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeToolbar(ToolbarPlainBinding Toolbar, int fieldId) {
        // Only a whole-binding change (BR._all) sets bit 0x1; a change to a single toolbar field
        // returns false and sets nothing.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes a snapshot and clears the shared word under the lock, so the rest works on the
            // copy and flags raised meanwhile wait for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        long invalidatedAll = dirtyFlags & 0x4L;
        // Example: right after construction dirtyFlags is 0x4; if is_tablet is true it becomes
        // 0x14, otherwise 0xC.
        if (invalidatedAll != 0) {
            boolean isTablet = getRoot().getResources().getBoolean(AppResources.Bools.is_tablet);
            if (invalidatedAll != 0) {
                // records which icon variant the bool resource selects
                dirtyFlags |= isTablet ? 0x10L : 0x8L;
            }
        }
        // Icon and title are written only on a full invalidation, not when the toolbar alone set
        // bit 0x1.
        if ((dirtyFlags & 0x4L) != 0) {
            ToolbarPlainBinding toolbarBinding = this.toolbar;
            Context context;
            int iconId;
            // Both branches use the root's context; only the resource id differs between tablet
            // and phone.
            if (getRoot().getResources().getBoolean(AppResources.Bools.is_tablet)) {
                context = getRoot().getContext();
                iconId = AppResources.Dimens.toolbar_icon_tablet;
            } else {
                context = getRoot().getContext();
                iconId = AppResources.Dimens.toolbar_icon_phone;
            }
            toolbarBinding.setIcon(DrawableLoader.getDrawable(context, iconId));
            // The title comes from a fixed string resource, not from the view model.
            this.toolbar.setTitle(getRoot().getResources().getString(AppResources.Strings.toolbar_title));
        }
        // Runs on every pass whatever the flags, so the toolbar applies its own pending changes,
        // including the icon and title just set.
        executeBindingsOn(this.toolbar);
    }
    // dirty flag
    public long mDirtyFlags = -1L;
}
