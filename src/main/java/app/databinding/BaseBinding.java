package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import connect.ToolbarPlainScreenViewModel;

/** Binding of a screen with a toolbar and two exclusive toggles (layout fragment_session_request). */
public abstract class BaseBinding extends ViewDataBinding {
    @Nullable
    public ToolbarPlainScreenViewModel mViewModel;
    @NonNull
    public final ConstraintLayout codeLayout;
    @NonNull
    public final View optionsDivider;
    @NonNull
    public final View kioskDivider;
    @NonNull
    public final AppCompatRadioButton firstToggle;
    @NonNull
    public final AppCompatRadioButton secondToggle;
    @NonNull
    public final ToolbarPlainBinding toolbar;
    @NonNull
    public final AppCompatTextView qrCodeText;
    @NonNull
    public final AppCompatTextView manualText;
    @NonNull
    public final AppCompatTextView codeText;
    @NonNull
    public final AppCompatTextView optionsText;

    protected BaseBinding(Object bindingComponent, View root, int localFieldCount, ConstraintLayout codeLayout,
                          View optionsDivider, View kioskDivider, AppCompatRadioButton firstToggle,
                          AppCompatRadioButton secondToggle, ToolbarPlainBinding toolbar, AppCompatTextView qrCodeText,
                          AppCompatTextView manualText, AppCompatTextView codeText, AppCompatTextView optionsText) {
        super(bindingComponent, root, localFieldCount);
        this.codeLayout = codeLayout;
        this.optionsDivider = optionsDivider;
        this.kioskDivider = kioskDivider;
        this.firstToggle = firstToggle;
        this.secondToggle = secondToggle;
        this.toolbar = toolbar;
        this.qrCodeText = qrCodeText;
        this.manualText = manualText;
        this.codeText = codeText;
        this.optionsText = optionsText;
    }

    public abstract void setViewModel(@Nullable ToolbarPlainScreenViewModel viewModel);
}
