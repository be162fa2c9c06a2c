/*
 * Builds the concrete screen_two binding from a nine-slot array that mapBindings fills using the
 * id table, with slot 0 as the root. The layout has no includes and no observed fields, and
 * executeBindings only clears the dirty flags. As a result, the views are assigned once at
 * construction and nothing in them is updated from the model.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;

import binding.BR;
import com.gardatix.airmediaui.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import terms.TermsViewModel;

public class ScreenTwoBindingImpl extends ScreenTwoBinding {

    @Nullable
    public static final IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Ids fill slots 1 to 8, and the constructor's casts depend on these numbers:
        // guideline_end in slot 1 becomes guidelineEnd and label_three in slot 5 becomes textOne.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guideline_end, 1);
        sViewsWithIds.put(R.id.guideline_start, 2);
        sViewsWithIds.put(R.id.label_one, 3);
        sViewsWithIds.put(R.id.label_two, 4);
        sViewsWithIds.put(R.id.label_three, 5);
        sViewsWithIds.put(R.id.button, 6);
        sViewsWithIds.put(R.id.text_three, 7);
        sViewsWithIds.put(R.id.text_four, 8);
    }
    @NonNull
    public final ConstraintLayout root;
    public long mDirtyFlags = -1L;

    public ScreenTwoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    public ScreenTwoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passing 0 as the local field count means there is nothing to observe, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0, (AppCompatButton) bindings[6], (AppCompatTextView) bindings[5],
                (Guideline) bindings[2], (Guideline) bindings[1], (AppCompatTextView) bindings[8],
                (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[3]);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // hasPendingBindings reports true while this bit is set, until executeBindings resets
            // the flags to 0.
            mDirtyFlags = 0x2;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object _variable, int fieldId) {
        return false;
    }

    @Override
    public void setViewModel(@Nullable TermsViewModel ViewModel) {
        // Stores the model only; no bit is set and no rebind is requested.
        this.mViewModel = ViewModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.termsViewModel == variableId) {
            setViewModel((TermsViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
