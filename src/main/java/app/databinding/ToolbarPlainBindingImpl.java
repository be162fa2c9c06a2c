/*
 * Pushes the toolbar's title into the title text and its icon into the logo image. Each setter
 * stores the value, marks its own dirty bit under the lock, notifies observers and requests a
 * rebind. executeBindings then snapshots and clears the bits and updates only the views whose own
 * bit, or the full-rebind bit, is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.BR;
import com.gardatix.airmediaui.AppResources;

public class ToolbarPlainBindingImpl extends ToolbarPlainBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        // Only the container is found by id, at slot 3; the other views are found by their binding
        // tags.
        viewIds.put(AppResources.Ids.toolbar_container, 3);
    }

    @NonNull
    public final Toolbar toolbar;
    /**
     * Bit 1 marks a title change, bit 2 an icon change and bit 4 a full rebind. The initial -1 is
     * replaced by 4 when the constructor calls invalidateAll.
     */
    public long dirtyFlags = -1L;

    public ToolbarPlainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: 0 is the Toolbar root, 1 the logo, 2 the title text and 3 the container.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewIds));
    }

    public ToolbarPlainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (AppCompatImageView) bindings[1], (AppCompatTextView) bindings[2], (ConstraintLayout) bindings[3]);
        this.logo.setTag(null);
        this.toolbar = (Toolbar) bindings[0];
        this.toolbar.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // The first pass runs with title and icon still null unless a setter is called before it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites pending bits with 4, which both masks in executeBindings include, so both
            // views are refreshed.
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0)
                return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts title and icon; the casts throw ClassCastException for other types, and any
        // other id returns false.
        if (BR.title == variableId) {
            setTitle((String) variable);
            return true;
        } else if (BR.icon == variableId) {
            setIcon((android.graphics.drawable.Drawable) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        synchronized (this) {
            // Bit 1 is ORed in, so a pending icon or full-rebind bit survives.
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Override
    public void setIcon(@Nullable android.graphics.drawable.Drawable icon) {
        this.mIcon = icon;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        notifyPropertyChanged(BR.icon);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copy-and-clear under the lock: a setter called during this pass sets its bit again
            // and gets another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String title = mTitle;
        android.graphics.drawable.Drawable icon = mIcon;

        // Mask 5 means title or full rebind, mask 6 icon or full rebind. Example: after setIcon
        // alone the bits are 2, so 2 & 6 updates the logo and 2 & 5 = 0 leaves the text alone.
        long lDirtyFlags = dirtyFlags & 5L;
        long lDirtyFlags1 = dirtyFlags & 6L;

        if (lDirtyFlags1 != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.logo, icon);
        }
        if (lDirtyFlags != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }

    }

}
