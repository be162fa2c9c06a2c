/*
 * Drives four buttons and a title text in a card from a session.SessionControl state. Setting the
 * state stores it, marks a dirty bit and requests a rebind. executeBindings later snapshots and
 * clears the dirty bits, reads the state's getters, and enables and styles each view through
 * ButtonStatesKt helpers. For the play, mute and full-screen buttons a second getter is read only
 * when the first is false, and the two results are ORed. Every read and write of the dirty bits
 * happens inside synchronized (this).
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.session.ui.ButtonStatesKt;
import app.BR;

public class CardButtonsBindingImpl extends ActionPanelBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final SparseIntArray viewIds;

    static {
        // Views found by id rather than by binding tag; each number is the slot the view takes in
        // the array that mapBindings returns.
        viewIds = new SparseIntArray();
        viewIds.put(com.gardatix.airmediaui.AppResources.Ids.card_message, 6);
        viewIds.put(com.gardatix.airmediaui.AppResources.Ids.card_status, 7);
        viewIds.put(com.gardatix.airmediaui.AppResources.Ids.card_progress, 8);
    }

    @NonNull
    public final CardView card;
    /**
     * Bit 1 means the state changed and bit 2 a full invalidation; bits 4/8, 16/32 and 64/128
     * record whether canMute, canPlay and canFullScreen were false or true during one pass. The
     * initial -1 is replaced by 2 when the constructor calls invalidateAll.
     */
    public long dirtyFlags = -1L;

    public CardButtonsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 9 slots: 0 is the card root, 1 to 5 the bound views, 6 to 8 the ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, includes, viewIds));
    }

    public CardButtonsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (AppCompatButton) bindings[5], (AppCompatButton) bindings[2], (AppCompatButton) bindings[3], (AppCompatButton) bindings[4], (AppCompatTextView) bindings[1], (ProgressBar) bindings[8], (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[6]);
        // The tags are reset to null once mapBindings has read them.
        this.firstButton.setTag(null);
        this.secondButton.setTag(null);
        this.thirdButton.setTag(null);
        this.card = (CardView) bindings[0];
        this.card.setTag(null);
        this.fourthButton.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        // Schedules the first pass, which runs with a null state and so disables every button
        // until setActionState is called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any pending bits with 2; executeBindings treats bit 2 the same as bit 1.
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True until executeBindings clears the bits.
            if (dirtyFlags != 0)
                return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the actionState variable is accepted; the cast throws ClassCastException for a
        // value of another type, and any other id returns false.
        if (BR.actionState == variableId) {
            setActionState((session.SessionControl) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setActionState(@Nullable session.SessionControl actionState) {
        // The value is stored first, then bit 1 is marked under the lock, then observers are
        // notified and a rebind requested.
        this.panelState = actionState;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.actionState);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observed field can report a change.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copy-and-clear under the lock: a setActionState call made during this pass sets bit
            // 1 again and gets its own pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        session.SessionControl actionState = this.panelState;
        boolean canPlay = false;
        boolean canMute = false;
        boolean canFullScreen = false;
        boolean playing = false;
        boolean canDisconnect = false;
        boolean muteEnabled = false;
        boolean isFullScreen = false;
        boolean streamEnabled = false;
        boolean fullScreenActive = false;

        // bit 0: state changed, bit 1: full rebind; higher bits mark which fallback getters must be read
        long lDirtyFlags = dirtyFlags & 3L;
        // The primary getters are read only when bit 1 or 2 is set; with a null state every flag
        // stays false.
        if (lDirtyFlags != 0) {

            if (actionState != null) {
                canPlay = actionState.getCanPlay();
                canFullScreen = actionState.getCanFullScreen();
                playing = actionState.isPlaying();
                canMute = actionState.getCanMute();
                canDisconnect = actionState.getCanDisconnect();
            }
            if (lDirtyFlags != 0) {
                // Example: canPlay false sets bit 16, so getCanDock is read below; canPlay true
                // sets 32 and getCanDock is skipped, since the OR is already true.
                if (canPlay) {
                    dirtyFlags |= 32L;
                } else {
                    dirtyFlags |= 16L;
                }
            }
            if ((dirtyFlags & 3L) != 0) {
                if (canFullScreen) {
                    dirtyFlags |= 128L;
                } else {
                    dirtyFlags |= 64L;
                }
            }
            if ((dirtyFlags & 3L) != 0) {
                if (canMute) {
                    dirtyFlags |= 8L;
                } else {
                    dirtyFlags |= 4L;
                }
            }
        }
        // Fallback reads: getCanUnMute when canMute was false, isFullScreen when canFullScreen was
        // false, getCanDock when canPlay was false.
        if ((dirtyFlags & 4L) != 0) {
            if (actionState != null) {

                muteEnabled = actionState.getCanUnMute();
            }
        }
        if ((dirtyFlags & 64L) != 0) {
            if (actionState != null) {

                isFullScreen = actionState.isFullScreen();
            }
        }
        if ((dirtyFlags & 16L) != 0) {
            if (actionState != null) {

                streamEnabled = actionState.getCanDock();
            }
        }

        if ((dirtyFlags & 3L) != 0) {
            fullScreenActive = canFullScreen || isFullScreen;
            // Example: canMute false and getCanUnMute true give muteEnabled true, so the fourth
            // button is enabled.
            muteEnabled = canMute || muteEnabled;
            streamEnabled = canPlay || streamEnabled;
        }
        if ((dirtyFlags & 3L) != 0) {
            this.firstButton.setEnabled(canDisconnect);
            ButtonStatesKt.applyEnabledAlpha(this.firstButton, canDisconnect);
            this.secondButton.setEnabled(streamEnabled);
            ButtonStatesKt.applyEnabledAlpha(this.secondButton, streamEnabled);
            // The state helpers receive the raw state, which may be null.
            ButtonStatesKt.applyStreamingState(this.secondButton, actionState);
            // Enabled uses canFullScreen alone while the alpha helper gets fullScreenActive, so
            // with canFullScreen false and isFullScreen true the button is disabled but the helper
            // is passed true.
            this.thirdButton.setEnabled(canFullScreen);
            ButtonStatesKt.applyEnabledAlpha(this.thirdButton, fullScreenActive);
            ButtonStatesKt.applyFullScreenState(this.thirdButton, actionState);
            this.fourthButton.setEnabled(muteEnabled);
            ButtonStatesKt.applyEnabledAlpha(this.fourthButton, muteEnabled);
            ButtonStatesKt.applyMuteState(this.fourthButton, actionState);
            ButtonStatesKt.applyPresentationState(this.titleView, playing);
        }
    }

}
