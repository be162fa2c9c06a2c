/*
 * Declares one method that returns an object's non-null root view.
 */
package app.views;

import android.view.View;

import androidx.annotation.NonNull;

public interface RootHolder {
    @NonNull
    View getRoot();
}
