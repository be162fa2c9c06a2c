/*
 * Binds a status layout's icon, title and text to the resource ids of a StatusViewModel.
 * setViewModel sets dirty bit 0x1 and invalidateAll sets 0x2. Each executeBindings pass takes and
 * clears the flags under the lock, reads the three ids from the model when either bit is set, and
 * pushes them to the views. With no id table, the four views are found by their binding tags,
 * which are cleared once the slots are filled.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import connect.StatusBindingAdapter;
import connect.StatusViewModel;
import binding.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StatusBinding extends StatusTextBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Null, so mapBindings finds views only through the tags the layout gives bound views; the
   * container lands in slot 0 as the root.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds = null;
  @NonNull
  public final ConstraintLayout container;

  public long mDirtyFlags = -1L;

  public StatusBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds)
    );
  }

  public StatusBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        );
    this.icon.setTag(null);
    this.container = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.container.setTag(null);
    this.text.setTag(null);
    this.title.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void executeBindings() {
    // Locals default to 0, so with no model every id pushed to the views is 0.
    long dirtyFlags = 0;
    int viewModelIconResId = 0;
    int viewModelTitleResId = 0;
    int viewModelTextResId = 0;

    synchronized(this) {
      // Copying and clearing under the lock means a setViewModel that lands mid-pass sets a fresh
      // bit and gets its own pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    StatusViewModel viewModel = this.viewModel;
    // 0x3 covers both the model bit and the invalidate bit: after construction the flags are 0x2,
    // and 0x2 & 0x3 = 0x2, so the views are filled before any model is set.
    if ((dirtyFlags & 0x3L) != 0) {


        if (viewModel != null) {
          // read viewModel.getTitleResId()
          viewModelTitleResId = viewModel.getTitleResId();
          // read viewModel.getIconResId()
          viewModelIconResId = viewModel.getIconResId();
          // read viewModel.getTextResId()
          viewModelTextResId = viewModel.getTextResId();
        }
    }

    if ((dirtyFlags & 0x3L) != 0) {

      // The icon goes through StatusBindingAdapter, while both texts use setText with a resource
      // id.
      StatusBindingAdapter
          .setIconRes(this.icon, viewModelIconResId);
      this.text.setText(viewModelTextResId);
      this.title.setText(viewModelTitleResId);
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
    // The key is BR.statusViewModel, so BR.viewModel makes this return false.
    if (BR.statusViewModel == variableId) {
      setViewModel((StatusViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable StatusViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
      // The bit is set under the lock before requestRebind so the scheduled pass sees the change;
      // notifyPropertyChanged tells observers of this binding that the model changed.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.statusViewModel);
    super.requestRebind();
  }
}
