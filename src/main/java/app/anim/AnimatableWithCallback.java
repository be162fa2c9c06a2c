/*
 * Extends Animatable with registration of AnimationCallbackHost objects that receive start and end
 * events. From API 23 a host hands out a single cached platform Animatable2.AnimationCallback that
 * forwards both events to the host's overridable methods.
 */
package app.anim;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * {@link Animatable} that accepts animation callbacks.
 */
public interface AnimatableWithCallback extends Animatable {
    void registerCallback(@NonNull AnimationCallbackHost callback);

    void clearCallbacks();

    boolean unregisterCallback(@NonNull AnimationCallbackHost callback);

    public abstract static class AnimationCallbackHost {
        /**
         * Null until getAnimationCallback first runs, then reused for the life of the host.
         */
        public Animatable2.AnimationCallback animationCallback;

        /** Lazily creates a platform callback that forwards to this host */
        @RequiresApi(23)
        public Animatable2.AnimationCallback getAnimationCallback() {
            // Because the callback is built only once, the same host always gives the same object,
            // so a later unregister on an Animatable2 matches the callback that was registered.
            if( animationCallback == null ) {
                animationCallback = new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd( Drawable drawable ) {
                        onAnimationEnd2(drawable);
                    }

                    @Override
                    public void onAnimationStart( Drawable drawable ) {
                        onAnimationStart2(drawable);
                    }
                };
            }
            return animationCallback;
        }

        /** Event fired on animation end */
        public void onAnimationEnd2( Drawable drawable ) {
        }

        /** Event fired on animation start */
        public void onAnimationStart2( Drawable drawable ) {
        }
    }
}
