/*
 * Holds the inflated device card views, namely an IP text, an action button, an icon and a
 * host-name text, plus the bindable DeviceInfo2 shown in them. Inflate and bind overloads go
 * through ViewDataBinding with the device card layout id. Overloads without a component argument
 * use DataBindingUtil.getDefaultComponent(). The subclass implements setDevice, which stores the
 * device and schedules a rebind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gardatix.airmediaui.AppResources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import receiver.DeviceInfo2;

public abstract class DeviceCardBinding extends ViewDataBinding {

    /**
     * Read through getDevice. Writes should go through setDevice, because direct assignment marks
     * nothing dirty and leaves the card stale.
     */
    @Bindable
    public DeviceInfo2 device;

    @NonNull
    public final AppCompatTextView ipText;
    @NonNull
    public final AppCompatButton actionButton;
    @NonNull
    public final AppCompatImageView iconView;
    @NonNull
    public final AppCompatTextView hostNameText;

    /**
     * Arguments map to fields by position; two AppCompatTextView parameters mean a swap compiles
     * and silently exchanges the IP and host-name views.
     */
    public DeviceCardBinding(Object object, View view, int i, AppCompatTextView appCompatTextView, AppCompatButton appCompatButton, AppCompatImageView appCompatImageView, AppCompatTextView appCompatTextView2) {
        super(object, view, i);
        this.ipText = appCompatTextView;
        this.actionButton = appCompatButton;
        this.iconView = appCompatImageView;
        this.hostNameText = appCompatTextView2;
    }

    @NonNull
    public static DeviceCardBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DeviceCardBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DeviceCardBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable Object obj) {
        // With a non-null viewGroup and z true the card is attached to that parent; the cast
        // relies on the layout id belonging to this binding.
        return (DeviceCardBinding) ViewDataBinding.inflateInternal(layoutInflater, AppResources.LayoutIds.deviceCard, viewGroup, z, obj);
    }

    @Deprecated
    @NonNull
    public static DeviceCardBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object obj) {
        return (DeviceCardBinding) ViewDataBinding.inflateInternal(layoutInflater, AppResources.LayoutIds.deviceCard, null, false, obj);
    }

    public static DeviceCardBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DeviceCardBinding bind(@NonNull View view, @Nullable Object obj) {
        // Wraps a view already inflated from the device card layout.
        return (DeviceCardBinding) ViewDataBinding.bind(obj, view, AppResources.LayoutIds.deviceCard);
    }

    @Nullable
    public DeviceInfo2 getDevice() {
        return this.device;
    }

    public abstract void setDevice(@Nullable DeviceInfo2 deviceInfo2);
}
