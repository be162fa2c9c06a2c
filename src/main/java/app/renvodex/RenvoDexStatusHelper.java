/*
 * Turns the state of the injected RenvoDex sender into readable text and yes/no answers. Each
 * query reads the sender's current states at call time and caches nothing, so two calls can
 * disagree if the sender changes in between. The three name methods map enum values to labels, and
 * describeStatus joins them into one log line. isPaused, isStopped and isPlaying also log that
 * line as a side effect before they answer.
 */
package app.renvodex;

import com.gardatix.renvodex.sender.RenvoDexSender;
import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexInitializationState;
import com.gardatix.renvodex.sender.messages.RenvoDexLoadedState;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermission;
import com.gardatix.renvodex.sender.messages.RenvoDexStreamingState;

import org.koin.java.KoinJavaComponent;
import kotlin.Lazy;
import logging.Logger2;

public class RenvoDexStatusHelper {
    /**
     * Resolved through Koin on first use; every query below goes through this one Lazy.
     */
    public final Lazy<RenvoDexSender> senderProvider = KoinJavaComponent.inject(RenvoDexSender.class);

    /**
     * Maps a connection state to its label; null and any value outside the four listed ones both
     * give an empty string, so the result can be concatenated without a null check.
     */
    public final String connectionStateName(RenvoDexConnectionState renvoDexConnectionState) {
        if (renvoDexConnectionState == null) {
            return "";
        }
        if (renvoDexConnectionState == RenvoDexConnectionState.Disconnected) {
            return "Disconnected";
        }
        if (renvoDexConnectionState == RenvoDexConnectionState.Connecting) {
            return "Connecting";
        }
        if (renvoDexConnectionState == RenvoDexConnectionState.Connected) {
            return "Connected";
        }
        return renvoDexConnectionState == RenvoDexConnectionState.Disconnecting ? "Disconnecting" : "";
    }

    /**
     * Example: a sender that is connected, loaded and playing gives "Sender Status - Connected:
     * Connected, Loaded: Loaded, Steaming: Playing". A null state shows as an empty label after
     * its colon.
     */
    public String describeStatus() {
        RenvoDexSender value = this.senderProvider.getValue();
        return "Sender Status - Connected: " + connectionStateName(value.getConnectionState()) + ", Loaded: " + loadedStateName(value.getLoadedState()) + ", Steaming: " + streamingStateName(value.getStreamingState());
    }

    /**
     * Returns the same label it logs, so callers can reuse it; a null state logs and returns an
     * empty string.
     */
    public String logStreamingState() {
        String streamingStateName = streamingStateName(this.senderProvider.getValue().getStreamingState());
        Logger2.debug("ContentValues", "StreamingState..." + streamingStateName);
        return streamingStateName;
    }

    /**
     * The == result is autoboxed, so this Boolean is never null; any permission state other than
     * Acquired gives false.
     */
    public Boolean hasScreenCapturePermission() {
        return this.senderProvider.getValue().getScreenCapturePermissionState() == RenvoDexScreenCapturePermission.Acquired;
    }

    /**
     * Checks only the loaded state, without the initialization and connection conditions that
     * isReadyToConnect adds.
     */
    public Boolean isLoaded() {
        return this.senderProvider.getValue().getLoadedState() == RenvoDexLoadedState.Loaded;
    }

    /**
     * Pausing already counts as paused, so this is true as soon as a pause begins. The streaming
     * state is read twice, once per comparison.
     */
    public boolean isPaused() {
        RenvoDexSender renvoDexSender = this.senderProvider.getValue();
        Logger2.info("ContentValues", describeStatus());
        return renvoDexSender.getStreamingState() == RenvoDexStreamingState.Paused || renvoDexSender.getStreamingState() == RenvoDexStreamingState.Pausing;
    }

    /**
     * Stopping counts as stopped, in the same way as Pausing in isPaused.
     */
    public boolean isStopped() {
        RenvoDexSender renvoDexSender = this.senderProvider.getValue();
        Logger2.info("ContentValues", describeStatus());
        return renvoDexSender.getStreamingState() == RenvoDexStreamingState.Stopped || renvoDexSender.getStreamingState() == RenvoDexStreamingState.Stopping;
    }

    /**
     * Starting counts as playing, so this is true from the moment playback starts starting.
     */
    public boolean isPlaying() {
        RenvoDexSender renvoDexSender = this.senderProvider.getValue();
        Logger2.info("ContentValues", describeStatus());
        return renvoDexSender.getStreamingState() == RenvoDexStreamingState.Playing || renvoDexSender.getStreamingState() == RenvoDexStreamingState.Starting;
    }

    /**
     * True when the sender is Loaded and neither Connected nor Connecting; Disconnected,
     * Disconnecting and a null connection state all pass. Initialization is not checked.
     */
    public boolean isLoadedAndIdle() {
        RenvoDexSender renvoDexSender = this.senderProvider.getValue();
        return renvoDexSender.getConnectionState() != RenvoDexConnectionState.Connected && renvoDexSender.getConnectionState() != RenvoDexConnectionState.Connecting && renvoDexSender.getLoadedState() == RenvoDexLoadedState.Loaded;
    }

    /**
     * All three must hold: Initialized, Loaded and exactly Disconnected; unlike isLoadedAndIdle, a
     * sender that is still Disconnecting gives false.
     */
    public boolean isReadyToConnect() {
        RenvoDexSender renvoDexSender = this.senderProvider.getValue();
        return renvoDexSender.getInitializationState() == RenvoDexInitializationState.Initialized && renvoDexSender.getLoadedState() == RenvoDexLoadedState.Loaded && renvoDexSender.getConnectionState() == RenvoDexConnectionState.Disconnected;
    }

    /**
     * Differs from isReadyToConnect only in requiring Connected instead of Disconnected.
     */
    public boolean isConnected() {
        RenvoDexSender renvoDexSender = this.senderProvider.getValue();
        return renvoDexSender.getInitializationState() == RenvoDexInitializationState.Initialized && renvoDexSender.getLoadedState() == RenvoDexLoadedState.Loaded && renvoDexSender.getConnectionState() == RenvoDexConnectionState.Connected;
    }

    /**
     * Leaves the loaded state out, so an Initialized, Disconnected sender passes even while
     * Unloaded or Loading.
     */
    public boolean isInitializedAndDisconnected() {
        RenvoDexSender renvoDexSender = this.senderProvider.getValue();
        return renvoDexSender.getInitializationState() == RenvoDexInitializationState.Initialized && renvoDexSender.getConnectionState() == RenvoDexConnectionState.Disconnected;
    }

    /**
     * Same pattern as connectionStateName: null or an unlisted value gives an empty string.
     */
    public final String loadedStateName(RenvoDexLoadedState renvoDexLoadedState) {
        if (renvoDexLoadedState == null) {
            return "";
        }
        if (renvoDexLoadedState == RenvoDexLoadedState.Unloaded) {
            return "Unloaded";
        }
        if (renvoDexLoadedState == RenvoDexLoadedState.Loading) {
            return "Loading";
        }
        if (renvoDexLoadedState == RenvoDexLoadedState.Loaded) {
            return "Loaded";
        }
        return renvoDexLoadedState == RenvoDexLoadedState.Unloading ? "Unloading" : "";
    }

    /**
     * Six streaming states have labels; null or any other value gives an empty string.
     */
    public final String streamingStateName(RenvoDexStreamingState renvoDexStreamingState) {
        if (renvoDexStreamingState == null) {
            return "";
        }
        if (renvoDexStreamingState == RenvoDexStreamingState.Stopped) {
            return "Stopped";
        }
        if (renvoDexStreamingState == RenvoDexStreamingState.Starting) {
            return "Starting";
        }
        if (renvoDexStreamingState == RenvoDexStreamingState.Playing) {
            return "Playing";
        }
        if (renvoDexStreamingState == RenvoDexStreamingState.Pausing) {
            return "Pausing";
        }
        if (renvoDexStreamingState == RenvoDexStreamingState.Paused) {
            return "Paused";
        }
        return renvoDexStreamingState == RenvoDexStreamingState.Stopping ? "Stopping" : "";
    }
}
