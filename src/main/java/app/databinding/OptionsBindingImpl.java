/*
 * Concrete binding for the options layout. The constructor maps the root and 22 id-bearing views
 * into a 23-slot array, casts each slot into the parent's fields, tags the root and marks
 * everything dirty. State is a single dirty-flag word read and written under the instance lock.
 * invalidateAll sets it and requests a rebind, hasPendingBindings tests it, and executeBindings
 * resets it without touching any view. The OptionsViewModel arrives through setVariable or
 * setViewModel and is only stored.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.BR;
import com.gardatix.airmediaui.AppResources;
import app.approval.OptionsViewModel;

public class OptionsBindingImpl extends OptionsBinding  {

    /**
     * No included layouts, so mapBindings gets null for them.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot numbers here must match the indices the constructor reads; for example
        // option_one_layout goes to slot 11, which the constructor casts to ConstraintLayout and
        // passes as rootLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(AppResources.Ids.guideline_end, 1);
        sViewsWithIds.put(AppResources.Ids.guideline_start, 2);
        sViewsWithIds.put(AppResources.Ids.note_text, 3);
        sViewsWithIds.put(AppResources.Ids.hint_text, 4);
        sViewsWithIds.put(AppResources.Ids.footer_layout, 5);
        sViewsWithIds.put(AppResources.Ids.option_two_layout, 6);
        sViewsWithIds.put(AppResources.Ids.option_two_radio, 7);
        sViewsWithIds.put(AppResources.Ids.option_two_subtitle, 8);
        sViewsWithIds.put(AppResources.Ids.option_two_title, 9);
        sViewsWithIds.put(AppResources.Ids.divider_two, 10);
        sViewsWithIds.put(AppResources.Ids.option_one_layout, 11);
        sViewsWithIds.put(AppResources.Ids.option_one_radio, 12);
        sViewsWithIds.put(AppResources.Ids.option_one_subtitle, 13);
        sViewsWithIds.put(AppResources.Ids.option_one_title, 14);
        sViewsWithIds.put(AppResources.Ids.divider_three, 15);
        sViewsWithIds.put(AppResources.Ids.option_three_layout, 16);
        sViewsWithIds.put(AppResources.Ids.option_three_radio, 17);
        sViewsWithIds.put(AppResources.Ids.option_three_subtitle, 18);
        sViewsWithIds.put(AppResources.Ids.option_three_title, 19);
        sViewsWithIds.put(AppResources.Ids.options_guideline, 20);
        sViewsWithIds.put(AppResources.Ids.action_button, 21);
        sViewsWithIds.put(AppResources.Ids.footer_text, 22);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public OptionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 slots: the root at 0 and the 22 ids above at 1 to 22; a new id needs both a new slot
        // here and a higher count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    public OptionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow OptionsBinding's constructor order, not slot order: slots 11, 12, 14
        // and 13 are option one's row, radio, title and subtitle, then 6, 7, 9 and 8 for option
        // two and 16, 17, 19 and 18 for option three.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (androidx.appcompat.widget.AppCompatButton) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            );
        // Slot 0 is the ConstraintLayout at the layout root; its tag is cleared once mapBindings
        // has used it, and setRootTag then links the root to this binding.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Field initialisers have already set mDirtyFlags to -1; this lowers it to 0x2 and
        // requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, so earlier bits are replaced by 0x2, which is enough
                // for hasPendingBindings to return true.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only the optionsViewModel id; any other id returns false and changes nothing.
        if (BR.optionsViewModel == variableId) {
            setViewModel((OptionsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable OptionsViewModel ViewModel) {
        // Stores the reference without setting a dirty flag or requesting a rebind.
        this.viewModel = ViewModel;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field count is 0, so no observed field exists to report a change.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Reset under the lock, so a flag another thread sets after this point survives for
            // the next pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = -1L;
}
