/*
 * Maps the inflated device card into the base fields. On each rebind it writes the device's IP
 * address and host name into the text views and tints the icon by the favorite flag. setDevice
 * sets dirty bit 1 and invalidateAll sets bit 2. executeBindings takes and clears the bits under
 * the lock before reading the device.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.gardatix.airmediaui.AppResources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.BR;
import receiver.DeviceInfo2;

public class DeviceCardBindingImpl extends DeviceCardBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the action button is looked up by id, at slot 4. Slot 0 is the card, and slots 1 to
        // 3 are the tagged icon, host name and IP views.
        sViewsWithIds.put(AppResources.Ids.actionButton, 4);
    }

    @NonNull
    public final CardView cardView;

    public long dirtyFlags = -1;

    public DeviceCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the bindings array size, slots 0 to 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    public DeviceCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (AppCompatTextView) bindings[3], (AppCompatButton) bindings[4], (AppCompatImageView) bindings[1], (AppCompatTextView) bindings[2]);

        // The action button is not untagged here because it was found by id rather than by a
        // binding tag.
        ipText.setTag(null);
        iconView.setTag(null);
        hostNameText.setTag(null);

        cardView = (CardView) bindings[0];
        cardView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        DeviceInfo2 device;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        device = this.device;
        // Starts at 0, so a null device resolves to the non-favorite color with both texts null.
        int favorite = 0;

        long dirtyFlagsCondition = dirtyFlags & 3;

        String ipAddress = null;
        String hostName = null;
        if (dirtyFlagsCondition != 0) {
            if (device != null) {
                favorite = device.isFavorite() ? 1 : 0;
                ipAddress = device.getIpAddress();
                hostName = device.getHostName();
            }

            if (dirtyFlagsCondition != 0) {
                // Records the branch in bit 8 for favorite or bit 4 for non-favorite before the
                // color is resolved.
                if (favorite != 0) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }

            // From here on favorite holds the resolved icon tint color
            favorite = ViewDataBinding.getColorFromResource(this.iconView, favorite != 0
                    ? AppResources.ColorIds.favoriteColor
                    : AppResources.ColorIds.nonFavoriteColor);

        }

        // Equal to dirtyFlagsCondition, so the views change only when bit 1 or bit 2 was set.
        long dirtyFlags2 = dirtyFlags & 3;

        if ((dirtyFlags2 & 3) != 0) {
            // When no device is set, null strings are passed to the adapter.
            adapters.TextBindingAdapters.setText(this.ipText, ipAddress);
            adapters.TextBindingAdapters.setText(this.hostNameText, hostName);

            // setImageTintList requires API 21; on older builds the icon keeps its layout color.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                this.iconView.setImageTintList(adapters.ColorBindingAdapters.toColorStateList(favorite));
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object object) {
        if (BR.device == variableId) {
            // A non-DeviceInfo2 value under BR.device fails this cast with ClassCastException.
            setDevice((DeviceInfo2) object);
            return true;
        }
        return false;
    }

    @Override
    public void setDevice(@Nullable DeviceInfo2 device) {
        this.device = device;

        synchronized(this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.device);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces pending bits with the full-refresh bit, which executeBindings handles like
            // bit 1.
            dirtyFlags = 2;
        }
        requestRebind();
    }

}
