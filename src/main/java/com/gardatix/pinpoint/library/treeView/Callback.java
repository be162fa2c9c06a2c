package com.gardatix.pinpoint.library.treeView;

/**
 * Told by the tree when a row is tapped (before the node's click listener) and when a node has
 * been expanded or collapsed.
 */
public interface Callback {
    void onClickOnPlusIcon();

    void onClickOnTreeRow();
}
