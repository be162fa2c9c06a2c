package com.gardatix.pinpoint.library.treeView.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.gardatix.pinpoint.library.treeView.Callback;
import com.gardatix.pinpoint.library.treeView.model.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the children of a root node as an indented tree. Tapping a row tells the callback, opens or
 * closes the node's children and then calls the click listener.
 */
public class AndroidTreeView {
    private static final String STATE_SEPARATOR = ";";

    private final Callback mCallback;
    private final Context mContext;
    private final TreeNode mRoot;
    private boolean mAnimation;
    private int mContainerStyle;
    private Class<? extends TreeNode.BaseNodeViewHolder> mViewHolderClass;
    private TreeNode.TreeNodeClickListener mClickListener;
    private boolean mSelectionModeEnabled;
    private final Map<TreeNode, View> mChildContainers = new HashMap<>();

    public AndroidTreeView(Callback callback, Context context, TreeNode root) {
        mCallback = callback;
        mContext = context;
        mRoot = root;
    }

    public void setDefaultAnimation(boolean animation) {
        mAnimation = animation;
    }

    public void setDefaultContainerStyle(int style) {
        mContainerStyle = style;
    }

    public void setDefaultViewHolder(Class<? extends TreeNode.BaseNodeViewHolder> viewHolderClass) {
        mViewHolderClass = viewHolderClass;
    }

    public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
        mClickListener = listener;
    }

    public void setSelectionModeEnabled(boolean enabled) {
        mSelectionModeEnabled = enabled;
    }

    /**
     * Marks the node selected or not and highlights its row (while selection mode is on).
     */
    public void selectNode(TreeNode node, boolean selected) {
        if (node == null || !mSelectionModeEnabled) {
            return;
        }
        node.setSelected(selected);
        if (node.getViewHolder() != null) {
            node.getViewHolder().highlightNode(selected);
        }
    }

    public View getView() {
        LinearLayout view = newContainer(0);
        for (TreeNode child : mRoot.getChildren()) {
            view.addView(nodeView(child));
        }
        return view;
    }

    private LinearLayout newContainer(int style) {
        LinearLayout container = new LinearLayout(mContext, null, 0, style);
        container.setOrientation(LinearLayout.VERTICAL);
        if (mAnimation) {
            container.setLayoutTransition(new LayoutTransition());
        }
        return container;
    }

    private View nodeView(final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = newViewHolder();
        node.setViewHolder(holder);
        LinearLayout nodeLayout = (LinearLayout) holder.getView(node);
        if (mAnimation) {
            nodeLayout.setLayoutTransition(new LayoutTransition());
        }
        View row = holder.getNodeView();
        final LinearLayout children = newContainer(mContainerStyle);
        for (TreeNode child : node.getChildren()) {
            children.addView(nodeView(child));
        }
        children.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
        mChildContainers.put(node, children);
        nodeLayout.addView(children);
        holder.toggle(node.isExpanded());
        holder.highlightNode(node.isSelected());
        row.setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onClickOnTreeRow();
            }
            if (!node.getChildren().isEmpty()) {
                node.setExpanded(!node.isExpanded());
                children.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
                node.getViewHolder().toggle(node.isExpanded());
                if (mCallback != null) {
                    mCallback.onClickOnPlusIcon();
                }
            }
            if (mClickListener != null) {
                mClickListener.onClick(node, node.getValue());
            }
        });
        return nodeLayout;
    }

    private TreeNode.BaseNodeViewHolder newViewHolder() {
        try {
            return mViewHolderClass.getConstructor(Context.class).newInstance(mContext);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + mViewHolderClass, e);
        }
    }

    /** The paths of the expanded nodes. */
    public String getSaveState() {
        List<String> expanded = new ArrayList<>();
        collectExpanded(mRoot, expanded);
        return TextUtils.join(STATE_SEPARATOR, expanded);
    }

    public void restoreState(String state) {
        List<String> expanded = Arrays.asList(state.split(STATE_SEPARATOR));
        restoreExpanded(mRoot, expanded);
    }

    private void collectExpanded(TreeNode node, List<String> expanded) {
        for (TreeNode child : node.getChildren()) {
            if (child.isExpanded()) {
                expanded.add(child.getPathStr());
            }
            collectExpanded(child, expanded);
        }
    }

    private void restoreExpanded(TreeNode node, List<String> expanded) {
        for (TreeNode child : node.getChildren()) {
            child.setExpanded(expanded.contains(child.getPathStr()));
            View children = mChildContainers.get(child);
            if (children != null) {
                children.setVisibility(child.isExpanded() ? View.VISIBLE : View.GONE);
                child.getViewHolder().toggle(child.isExpanded());
            }
            restoreExpanded(child, expanded);
        }
    }
}
