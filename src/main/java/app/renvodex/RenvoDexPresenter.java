/*
 * Drives a RenvoDex sender: it starts and stops streaming and tears the connection down on
 * dispose. Every call goes through the lazily injected sender and passes an Observer whose
 * callbacks only log the outcome. Each call is wrapped in a try/catch, so failures are logged
 * rather than thrown to the caller. Play takes its screen position from the injected session
 * manager at the moment of the call.
 */
package app.renvodex;

import com.gardatix.renvodex.sender.RenvoDexSender;
import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexLoadedState;
import com.gardatix.renvodex.utilities.delegates.Observer;

import org.koin.java.KoinJavaComponent;
import kotlin.Lazy;
import logging.Logger2;

public class RenvoDexPresenter {
    /**
     * Used here only to log a one-line snapshot of sender state before teardown.
     */
    public final RenvoDexStatusHelper statusHelper = new RenvoDexStatusHelper();
    /**
     * Koin resolves each Lazy on its first getValue call, so a lookup failure shows up inside the
     * try blocks below and is logged, not thrown.
     */
    public final Lazy<RenvoDexManager> sessionProvider = KoinJavaComponent.inject(RenvoDexManager.class);
    public final Lazy<RenvoDexSender> senderProvider = KoinJavaComponent.inject(RenvoDexSender.class);

    /**
     * Only a Connected sender is asked to disconnect; a sender that is just Loaded gets a log line
     * and nothing else, and any other state is left as it is. The disconnect result arrives later
     * through the Observer, so this method returns before the outcome is known.
     */
    public final void dispose(boolean shouldCrash) {
        try {
            Logger2.info("ContentValues", this.statusHelper.describeStatus());
            if (this.senderProvider.getValue().getConnectionState() == RenvoDexConnectionState.Connected) {
                Logger2.info("ContentValues", "Disconnecting...");
                this.senderProvider.getValue().disconnect(new Observer<RenvoDexSender>() {
                    @Override
                    public void onComplete(RenvoDexSender renvoDexSender) {
                        Logger2.info("ContentValues", "Disconnecting RenvoDex Succeeded");
                    }

                    @Override
                    public void onError(RenvoDexSender renvoDexSender, String module, int errorCode, String errorMessage) {
                        Logger2.error("ContentValues", "Disconnecting RenvoDex  ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                    }
                });
            } else if (this.senderProvider.getValue().getLoadedState() == RenvoDexLoadedState.Loaded) {
                Logger2.info("ContentValues", "Unloading RenvoDex Sender...");
            }
        } catch (Exception ex) {
            Logger2.error("ContentValues", "disposeProxy  EXCEPTION  " + ex);
        }
    }

    public void play() {
        try {
            Logger2.info("ContentValues", "Playing...");
            // The screen position is read again on every call, so a change in the session manager
            // takes effect on the next play.
            this.senderProvider.getValue().play(this.sessionProvider.getValue().getScreenPosition(), new Observer<RenvoDexSender>() {
                @Override
                public void onComplete(RenvoDexSender renvoDexSender) {
                    Logger2.debug("ContentValues", "Play SUCCEEDED");
                }

                @Override
                public void onError(RenvoDexSender renvoDexSender, String module, int errorCode, String errorMessage) {
                    Logger2.error("ContentValues", "Play ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                }
            });
        } catch (Exception ex) {
            Logger2.error("ContentValues", "playRenvoDex  EXCEPTION  " + ex);
        }
    }

    public void stop() {
        try {
            this.senderProvider.getValue().stop(new Observer<RenvoDexSender>() {
                @Override
                public void onComplete(RenvoDexSender renvoDexSender) {
                    Logger2.debug("ContentValues", "pausePresentationFromActivity - Stopping RenvoDex SUCCESS");
                }

                @Override
                public void onError(RenvoDexSender renvoDexSender, String module, int errorCode, String errorMessage) {
                    Logger2.error("ContentValues", "pausePresentationFromActivity - Stopping RenvoDex ERROR  module= " + module + "  code= " + errorCode + "  message= " + errorMessage);
                }
            });
        } catch (Exception ex) {
            Logger2.error("ContentValues", "disposeProxy  EXCEPTION  " + ex);
        }
    }

    /**
     * Same as stop(); both names send one stop request.
     */
    public void stopPresentation() {
        stop();
    }

    /**
     * Same as play(); both names send one play request with the current screen position.
     */
    public void startPlayback() {
        play();
    }

}
