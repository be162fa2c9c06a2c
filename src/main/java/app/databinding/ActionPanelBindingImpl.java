/*
 * Maps the inflated action panel into the base fields and pushes SessionControl capabilities onto
 * the buttons. setActionState and invalidateAll mark bits in dirtyFlags and request a rebind.
 * executeBindings then takes and clears those bits under the lock, reads the state, and applies
 * enabled flags, alpha and per-button styling through ButtonStatesKt. Bit 1 means new state and
 * bit 2 a full refresh; bits 4 to 128 record inside one pass which branch each capability took.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.gardatix.airmediaui.AppResources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.BR;
import app.session.ui.ButtonStatesKt;
import session.SessionControl;

public class ActionPanelBindingImpl extends ActionPanelBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Views with no binding expression are found by id; the numbers are their slots in the
        // bindings array, after the tagged views in slots 0 to 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(AppResources.Ids.detailView, 6);
        sViewsWithIds.put(AppResources.Ids.messageView, 7);
        sViewsWithIds.put(AppResources.Ids.progressBar, 8);
    }

    @NonNull
    public final CardView cardView;

    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with 2.
     */
    public long dirtyFlags = -1;

    public ActionPanelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the bindings array size, covering slots 0 to 8.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    public ActionPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (AppCompatButton) bindings[5], (AppCompatButton) bindings[2],
                (AppCompatButton) bindings[3], (AppCompatButton) bindings[4], (AppCompatTextView) bindings[1],
                (ProgressBar) bindings[8], (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[6]);

        // Tagged views carry binding tags from mapBindings; clearing them leaves the view tags
        // free for other use.
        firstButton.setTag(null);
        secondButton.setTag(null);
        thirdButton.setTag(null);

        cardView = (CardView) bindings[0];
        cardView.setTag(null);

        fourthButton.setTag(null);
        titleView.setTag(null);
        setRootTag(root);
        // Schedules the first executeBindings so the views reflect the initial null state.
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so changes inside SessionControl never trigger a
        // rebind; only a new setActionState call does.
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
        boolean canShutdown;
        boolean canMute;
        boolean canFullScreen;
        boolean isStreaming;
        boolean canStream;
        synchronized(this) {
            // Copying and resetting under the lock means a setActionState arriving mid-pass
            // re-marks bits for the next pass instead of being wiped.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        SessionControl st = this.panelState;
        boolean muteFlag = false;
        boolean streamingFlag = false;
        boolean fullScreenFlag = false;

        // Nonzero when bit 1 or bit 2 is set; with neither, no view is touched.
        long dirtyFlagsCondition = dirtyFlags & 3;


        if (dirtyFlagsCondition != 0) {
            if (st != null) {
                canStream = st.getCanPlay();
                canFullScreen = st.getCanFullScreen();
                isStreaming = st.isPlaying();
                canMute = st.getCanMute();
                canShutdown = st.getCanDisconnect();
            } else {
                canStream = false;
                canFullScreen = false;
                isStreaming = false;
                canMute = false;
                canShutdown = false;
            }

            // Here the condition already holds, so exactly one bit of each pair is set: 32 or 16
            // for canPlay, 128 or 64 for canFullScreen, 8 or 4 for canMute.
            if (dirtyFlagsCondition != 0) {
                if (canStream) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }

            if ((dirtyFlags & 3) != 0) {
                if (canFullScreen) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }

            if ((dirtyFlags & 3) != 0) {
                if (canMute) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }

        } else {
            canFullScreen = false;
            isStreaming = false;
            canStream = false;
            canMute = false;
            canShutdown = false;
        }

        // Fallback states are only read where the matching primary flag is off
        if ((dirtyFlags & 4) != 0) {
            if (st != null) {
                // Example: canMute false sets bit 4, so muteFlag takes st.isMute(). With canMute
                // true this read is skipped and muteFlag is forced true below.
                muteFlag = st.isMute();
            }
        }

        if ((dirtyFlags & 64) != 0) {
            if (st != null) {
                fullScreenFlag = st.isFullScreen();
            }
        }

        if ((dirtyFlags & 16) != 0) {
            if (st != null) {
                // When playing is not allowed, the second button still follows isPlaying, so a
                // session already playing keeps that button enabled.
                streamingFlag = st.isPlaying();
            }
        }

        long dirtyFlags2 = dirtyFlags & 3;

        boolean fullScreenAlphaFlag;

        if (dirtyFlags2 != 0) {
            // Net result: muteFlag = canMute || isMute, streamingFlag = canPlay || isPlaying,
            // fullScreenAlphaFlag = canFullScreen || isFullScreen.
            fullScreenAlphaFlag = true;

            if (canMute) {
                muteFlag = true;
            }
            if (canStream) {
                streamingFlag = true;
            }
            if (!canFullScreen) {
                fullScreenAlphaFlag = fullScreenFlag;
            }
        } else {
            fullScreenAlphaFlag = false;
            streamingFlag = false;
            muteFlag = false;
        }

        if (dirtyFlags2 != 0) {
            this.firstButton.setEnabled(canShutdown);

            ButtonStatesKt.applyEnabledAlpha(this.firstButton, canShutdown);

            this.secondButton.setEnabled(streamingFlag);

            ButtonStatesKt.applyEnabledAlpha(this.secondButton, streamingFlag);

            ButtonStatesKt.applyStreamingState(this.secondButton, st);

            // The third button's enabled state uses canFullScreen alone. With canFullScreen false
            // and isFullScreen true, it is disabled yet applyEnabledAlpha receives true.
            this.thirdButton.setEnabled(canFullScreen);

            ButtonStatesKt.applyEnabledAlpha(this.thirdButton, fullScreenAlphaFlag);

            ButtonStatesKt.applyFullScreenState(this.thirdButton, st);

            this.fourthButton.setEnabled(muteFlag);

            ButtonStatesKt.applyEnabledAlpha(this.fourthButton, muteFlag);

            ButtonStatesKt.applyMuteState(this.fourthButton, st);

            // The title gets plain isPlaying, without the canPlay fallback used for the second
            // button.
            ButtonStatesKt.applyPresentationState(this.titleView, isStreaming);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object object) {
        // Returning false tells the caller that the variable id does not belong to this layout.
        if (BR.actionState == variableId) {
            setActionState((SessionControl) object);
            return true;
        }
        return false;
    }

    @Override
    public void setActionState(@Nullable SessionControl actionState) {
        // The field is written before the bit is set, so the scheduled pass reads the new state.
        this.panelState = actionState;

        synchronized(this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.actionState);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment rather than OR replaces any pending bits; executeBindings treats
            // bit 2 the same as bit 1.
            dirtyFlags = 2;
        }
        requestRebind();
    }
}
