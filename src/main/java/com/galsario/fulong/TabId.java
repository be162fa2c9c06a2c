package com.galsario.fulong;

/**
 * The platform a client reports to the activation server, by its label.
 */
public enum TabId {
    ANDROID("Android");

    public final String label;

    TabId(String label) {
        this.label = label;
    }
}
