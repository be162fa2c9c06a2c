package app.views;

import android.view.View;

import e.o0_2;

public interface RootHolder {
    @o0_2
    View getRoot();
}
