/*
 * Binds a plain toolbar layout whose root is a Toolbar: slot 0 is the toolbar, slot 1 the icon
 * view found by its binding tag, and slot 2 the container found through the id table. Only the
 * icon reaches a view. setIcon sets dirty bit 0x2, invalidateAll sets 0x4, and executeBindings
 * pushes the drawable to the icon view whenever either bit is pending. The title is stored, but no
 * view in this class shows it.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.gardatix.airmediaui.AppResources;
import binding.BR;
import adapters.ImageBindingAdapter;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ToolbarPlainBinding2 extends ToolbarBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Only the container needs an id entry because slots 0 and 1 are tagged views, which is why
    // mapBindings gets a size of 3.
    sViewsWithIds.put(AppResources.Ids.container, 2);
  }
  @NonNull
  public final Toolbar toolbar;

  public long mDirtyFlags = -1L;

  public ToolbarPlainBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  public ToolbarPlainBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        );
    iconView.setTag(null);
    toolbar = (androidx.appcompat.widget.Toolbar) bindings[0];
    toolbar.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;

    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    Drawable iconValue = icon;

    // 6 is 0x2 | 0x4: after setIcon the flags are 0x2, and 0x2 & 6 = 2, so the adapter runs; a
    // null icon is passed on as null.
    if ((dirtyFlags & 6L) != 0) {
      ImageBindingAdapter.setImageDrawable(iconView, iconValue);
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x4L;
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
    if (BR.title == variableId) {
      setTitle((String) variable);
    }
    else if (BR.icon == variableId) {
      setIcon((Drawable) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setTitle(@Nullable String Title) {
    // Stores the title only: no dirty bit and no rebind.
    this.title = Title;
  }

  @Override
  public void setIcon(@Nullable Drawable Icon) {
    this.icon = Icon;
    synchronized(this) {
      // Bit 0x2 is set before requestRebind so the scheduled executeBindings sees the icon as
      // changed.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.icon);
    super.requestRebind();
  }
}
