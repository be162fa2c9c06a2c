/*
 * Connects an inflated panel layout to its binding object. The id table tells the data binding
 * library which views go into which of 14 slots; the constructor hands slots 1 to 13 to the parent
 * binding and keeps slot 0 as the root. The dirty flags only record whether a pass is pending:
 * executeBindings updates no view, and setting the view model just stores it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import renvodex.presenting.PresentingViewModel;
import com.gardatix.airmediaui.AppResources;
import binding.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ButtonPanelBinding extends ActionPanelBinding2 {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    // Keys are view ids and values are slot indexes in the array mapBindings fills. Slot 0 holds
    // the root, so numbering starts at 1, and the highest value, 13, has to stay below the size of
    // 14 passed in the constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(AppResources.Ids.headerDivider, 1);
    sViewsWithIds.put(AppResources.Ids.divider, 2);
    sViewsWithIds.put(AppResources.Ids.guidelineStart, 3);
    sViewsWithIds.put(AppResources.Ids.guidelineEnd, 4);
    sViewsWithIds.put(AppResources.Ids.messageText, 5);
    sViewsWithIds.put(AppResources.Ids.actionButton, 6);
    sViewsWithIds.put(AppResources.Ids.detailsContainer, 7);
    sViewsWithIds.put(AppResources.Ids.detailsText, 8);
    sViewsWithIds.put(AppResources.Ids.statusContainer, 9);
    sViewsWithIds.put(AppResources.Ids.statusText, 10);
    sViewsWithIds.put(AppResources.Ids.statusIcon, 11);
    sViewsWithIds.put(AppResources.Ids.statusTitle, 12);
    sViewsWithIds.put(AppResources.Ids.bottomDivider, 13);
  }
  @NonNull
  public final ConstraintLayout root;

  /**
   * Starts with every bit set so a new binding counts as pending; the constructor then narrows it
   * to 0x2 through invalidateAll.
   */
  public long mDirtyFlags = -1L;
  public ButtonPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }
  public ButtonPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order differs from argument order: the button is slot 6 but the first view argument.
    // Each cast has to match the view type in the layout, or construction throws
    // ClassCastException.
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatButton) bindings[6]
        , (android.view.View) bindings[2]
        , (android.view.View) bindings[13]
        , (android.view.View) bindings[1]
        , (androidx.constraintlayout.widget.Guideline) bindings[4]
        , (androidx.constraintlayout.widget.Guideline) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
        );
    this.root = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the root's layout tag, then setRootTag stores this binding on the root so the view
    // can be mapped back to it. invalidateAll then schedules the first pass.
    this.root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void executeBindings() {
    synchronized(this) {
      // Nothing is bound from the view model, so a pass only resets the flags, and
      // hasPendingBindings stays false until the next invalidateAll.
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
    // Returns true only for BR.viewModel. A non-null value of another type fails the cast.
    boolean variableSet = true;
    if (BR.viewModel == variableId) {
      setViewModel((PresentingViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable PresentingViewModel ViewModel) {
    // Only stores the reference: no dirty bit is set and no rebind is requested.
    this.mViewModel = ViewModel;
  }
}
