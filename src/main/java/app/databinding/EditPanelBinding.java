/*
 * Concrete binding for the edit layout: the id table maps six view ids to slots 1 to 6 of a
 * seven-slot array, slot 0 being the root ConstraintLayout, and the constructor passes them to
 * EditBinding in its own argument order. The dirty flags only track invalidation; executeBindings
 * updates no view and setViewModel just stores the model.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.searchreceiver.SearchReceiverViewModel;
import com.gardatix.airmediaui.AppResources;
import binding.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EditPanelBinding extends EditBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // These numbers decide which array index the constructor reads, e.g. button is slot 5 and
    // becomes EditBinding.button.
    sViewsWithIds.put(AppResources.Ids.editContainer, 1);
    sViewsWithIds.put(AppResources.Ids.clear, 2);
    sViewsWithIds.put(AppResources.Ids.input, 3);
    sViewsWithIds.put(AppResources.Ids.icon, 4);
    sViewsWithIds.put(AppResources.Ids.button, 5);
    sViewsWithIds.put(AppResources.Ids.divider, 6);
  }

  /**
   * All bits set until the constructor's invalidateAll narrows it to 0x2; executeBindings then
   * resets it to 0.
   */
  public long mDirtyFlags = -1L;
  public EditPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  public EditPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatButton) bindings[5]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (android.view.View) bindings[6]
        , (androidx.appcompat.widget.AppCompatEditText) bindings[3]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        );
    // root is the inherited field, already set from slot 0 by the super call.
    this.root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }
  @Override
  public boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    return false;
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
    // Only BR.viewModel is accepted; for any other id the value is ignored and false is returned.
    if (BR.viewModel == variableId) {
      setViewModel((SearchReceiverViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable SearchReceiverViewModel ViewModel) {
    // Writes the inherited @Bindable field without setting a dirty bit or requesting a rebind.
    this.viewModel = ViewModel;
  }
}
