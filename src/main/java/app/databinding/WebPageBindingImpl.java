/*
 * Binds the web-page screen: it maps the root, the included toolbar, a content view and the
 * WebView. On a full rebind it gives the toolbar an icon chosen by screen size and the
 * webPageTitle string. mDirtyFlags is locked on this, with bit 4 for a full rebind and bit 1 for a
 * change the toolbar reports under BR.toolbar. executeBindings takes and clears the flags, applies
 * icon and title only when bit 4 was set, and always runs the toolbar's own pending bindings.
 */
package app.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import binding.BR;
import androidx.core.content.ContextCompat;
import webpage.WebPageViewModel;

public class WebPageBindingImpl extends WebPageBinding {
    @androidx.annotation.Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(4);
    @androidx.annotation.Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // The toolbar is an included layout; the other views are mapped by id.
    static {
        // The toolbar_plain include sits directly under the root (index 0) and fills slot 1.
        sIncludes.setIncludes(0, new String[]{"toolbar_plain"}, new int[]{1}, new int[]{com.gardatix.airmediaui.AppResources.LayoutIds.toolbarPlain});
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.backgroundView, 2);
        sViewsWithIds.put(com.gardatix.airmediaui.AppResources.Ids.webView, 3);
    }

    @androidx.annotation.NonNull
    public final ConstraintLayout rootLayout;
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 4.
     */
    public long mDirtyFlags = -1L;

    public WebPageBindingImpl(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public WebPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes contentView, 1 the toolbar binding and 3 the WebView. The 1 is one
        // observed field, with the toolbar as field 0.
        super(bindingComponent, root, 1, (View) bindings[2], (ToolbarPlainBinding) bindings[1], (WebView) bindings[3]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Registers the toolbar as a child binding of this one.
        this.setContainedBinding(this.toolbar);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void setLifecycleOwner(@androidx.annotation.Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included toolbar gets the same lifecycle owner.
        this.toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        // Reached only when this binding's own flags are zero.
        if (this.toolbar.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 4 replaces any pending bit 1, which the full rebind covers.
            this.mDirtyFlags = 4L;
        }

        // Invalidates the toolbar too, so its bindings rerun on the next pass.
        this.toolbar.invalidateAll();
        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return this.onChangeToolbar((ToolbarPlainBinding) object, fieldId);
            default:
                return false;
        }
    }

    public final boolean onChangeToolbar(ToolbarPlainBinding Toolbar, int fieldId) {
        // Other field ids return false and leave the flags alone. Bit 1 alone does not reapply the
        // icon or title.
        if (fieldId == BR.toolbar) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0L;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Taking and clearing under one lock keeps a change made during the pass for the next
            // one.
            this.mDirtyFlags = 0L;
        }

        // Example: a copy of 4 becomes 20 on a large screen, otherwise 12. The new bits stay in
        // the local copy.
        if ((dirtyFlags & 4L) != 0L) {
            boolean largeScreen = this.getRoot().getResources().getBoolean(com.gardatix.airmediaui.AppResources.Bools.isLargeScreen);
            if ((dirtyFlags & 4L) != 0L) {
                if (largeScreen) {
                    dirtyFlags |= 16L;
                } else {
                    dirtyFlags |= 8L;
                }
            }
        }

        if ((dirtyFlags & 4L) != 0L) {
            ToolbarPlainBinding Toolbar = this.toolbar;
            Context context;
            int iconId;
            // The isLargeScreen boolean resource picks the large or small toolbar icon, loaded
            // through ContextCompat from the root's context.
            if (this.getRoot().getResources().getBoolean(com.gardatix.airmediaui.AppResources.Bools.isLargeScreen)) {
                context = this.getRoot().getContext();
                iconId = com.gardatix.airmediaui.AppResources.Drawables.toolbarIconLarge;
            } else {
                context = this.getRoot().getContext();
                iconId = com.gardatix.airmediaui.AppResources.Drawables.toolbarIconSmall;
            }
            Toolbar.setIcon(ContextCompat.getDrawable(context, iconId));
            ToolbarPlainBinding toolbarBinding = this.toolbar;
            String title = this.getRoot().getResources().getString(com.gardatix.airmediaui.AppResources.Strings.webPageTitle);
            toolbarBinding.setTitle(title);
        }

        // Runs on every pass, including one started only by bit 1.
        executeBindingsOn(this.toolbar);
    }

    @Override
    public void setViewModel(@androidx.annotation.Nullable WebPageViewModel Viewmodel) {
        // Only stores the reference; nothing is marked dirty.
        this.viewModel = Viewmodel;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        boolean variableSet = true;
        // Returns true only for BR.webPageViewModel. Other ids leave the model unchanged and
        // return false.
        if (BR.webPageViewModel == variableId) {
            this.setViewModel((WebPageViewModel) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }
}
