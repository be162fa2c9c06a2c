/*
 * Builds the web view screen binding from a four-slot array whose slot 1 holds the included
 * toolbar's binding rather than a view, and registers that binding as contained. On a pass with
 * dirty bit 0x4 it picks a dark or light icon from the isTablet resource, loads it through
 * DrawableLoader, and sets it and the toolbar title string on the toolbar binding. It then runs
 * the toolbar's pending bindings at once. invalidateAll, hasPendingBindings and setLifecycleOwner
 * also forward to the toolbar, so parent and child stay in step.
 */
package app.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.gardatix.airmediaui.AppResources;
import binding.BR;
import compat.DrawableLoader;
import web.WebViewModel;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WebViewPanelBinding extends WebViewBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    // The include table is sized to the four slots. setIncludes(0, ...) says the root, slot 0,
    // contains the include tagged toolbar_plain, whose binding goes into slot 1 and uses the
    // toolbarPlain layout.
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    sIncludes.setIncludes(0
      , new String[] {"toolbar_plain"}
      , new int[] {1}
      , new int[] {AppResources.LayoutIds.toolbarPlain});
    // Slots 2 and 3 are plain views found by id; with the root and the include they fill all four
    // slots.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(AppResources.Ids.divider, 2);
    sViewsWithIds.put(AppResources.Ids.webView, 3);
  }
  @NonNull
  public final ConstraintLayout root;

  public long mDirtyFlags = -1L;
  public WebViewPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  public WebViewPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The local field count of 1 reserves local field id 0, which onFieldChange treats as the
    // toolbar binding.
    super(bindingComponent, root, 1
        , (android.view.View) bindings[2]
        , (ToolbarPlainBinding) bindings[1]
        , (android.webkit.WebView) bindings[3]
        );
    this.root = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.root.setTag(null);
    // Registers the toolbar binding with the library as contained in this binding.
    setContainedBinding(toolbar);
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
    // Bit 0x4 comes from the initial -1 value and from invalidateAll, so this block runs on the
    // first pass and after each invalidateAll, but not on a pass caused only by a toolbar change
    // (0x1).
    long initialBindFlags = dirtyFlags & 0x4L;

    if (initialBindFlags != 0) {
      boolean root123Boolean = getRoot().getResources()
          .getBoolean(AppResources.Bools.isTablet);
      if (initialBindFlags != 0) {
        dirtyFlags |= root123Boolean ? 0x10L : 0x8L;
      }
    }

    if ((dirtyFlags & 0x4L) != 0) {
      ToolbarPlainBinding toolbarBinding = this.toolbar;
      Context context;
      int iconRes;
      // the toolbar icon depends on the tablet resource flag
      if (getRoot().getResources().getBoolean(AppResources.Bools.isTablet)) {
        context = getRoot().getContext();
        iconRes = AppResources.Drawables.darkIcon;
      }
      else {
        context = getRoot().getContext();
        iconRes = AppResources.Drawables.lightIcon;
      }
      // setIcon marks the toolbar's own dirty bit and requests a rebind. The values are set before
      // executeBindingsOn, so that call already applies them.
      toolbarBinding
          .setIcon(DrawableLoader.getDrawable(context, iconRes));
      this.toolbar
          .setTitle(getRoot().getResources()
              .getString(AppResources.Strings.toolbarTitle));
    }
    // Runs on every pass, so pending toolbar work, such as the icon just set, is applied in this
    // pass rather than in a separate one.
    executeBindingsOn(this.toolbar);
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x4L;
    }
    // Invalidating the child as well makes its next pass reapply its own state, not only the
    // values this binding pushes.
    toolbar.invalidateAll();
    requestRebind();
  }
  @Override
  public boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    switch (localFieldId) {
    case 0 :
      return onChangeToolbar((ToolbarPlainBinding) variable, fieldId);
    }
    return false;
  }
  public final boolean onChangeToolbar(ToolbarPlainBinding Toolbar, int fieldId) {
    // Only a BR.all change of the toolbar counts: it sets bit 0x1 and returns true, and any other
    // field id is ignored.
    if (fieldId == BR.all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the toolbar also counts, because this binding's pass is what runs the
    // toolbar's bindings.
    if (toolbar.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only BR.webViewModel is handled, and setWebViewModel stores the model without a dirty bit or
    // a rebind.
    if (BR.webViewModel == variableId) {
      setWebViewModel((WebViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Forwards the owner so the included toolbar binding uses the same lifecycle as this one.
    toolbar.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public void setWebViewModel(@Nullable WebViewModel WebViewModel) {
    this.webViewModel = WebViewModel;
  }

}
