package com.gardatix.pinpoint.library.treeView.model;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree: a value, its children and whether they are shown.
 */
public class TreeNode {
    private final Object mValue;
    private final List<TreeNode> mChildren = new ArrayList<>();
    private TreeNode mParent;
    private boolean mExpanded;
    private boolean mSelected;
    private BaseNodeViewHolder mViewHolder;

    public TreeNode(Object value) {
        mValue = value;
    }

    public Object getValue() {
        return mValue;
    }

    public List<TreeNode> getChildren() {
        return mChildren;
    }

    public TreeNode getParent() {
        return mParent;
    }

    public void addChild(TreeNode child) {
        child.mParent = this;
        mChildren.add(child);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public BaseNodeViewHolder getViewHolder() {
        return mViewHolder;
    }

    public void setViewHolder(BaseNodeViewHolder viewHolder) {
        mViewHolder = viewHolder;
    }

    /**
     * The values from the top level down to this node, joined by "/" (the root is left out).
     */
    public String getPathStr() {
        if (mParent == null) {
            return "";
        }
        String parentPath = mParent.getPathStr();
        return parentPath.isEmpty() ? String.valueOf(mValue) : parentPath + "/" + mValue;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    /**
     * Makes the view of one node.
     */
    public abstract static class BaseNodeViewHolder<E> {
        private static final int HIGHLIGHT_COLOR = Color.rgb(0xD6, 0xEA, 0xF8);

        protected Context context;
        private View mView;
        private LinearLayout mWrapper;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /** The node's children were shown (true) or hidden. */
        public void toggle(boolean active) {
        }

        public void highlightNode(boolean highlight) {
            if (mView != null) {
                mView.setBackgroundColor(highlight ? HIGHLIGHT_COLOR : Color.TRANSPARENT);
            }
        }

        /**
         * The node as the tree shows it: its row in a container of its own, then (added by the tree)
         * the container of its children.
         */
        public View getView(TreeNode node) {
            if (mWrapper == null) {
                mView = createNodeView(node, (E) node.getValue());
                FrameLayout rowContainer = new FrameLayout(context);
                rowContainer.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mWrapper = new LinearLayout(context);
                mWrapper.setOrientation(LinearLayout.VERTICAL);
                mWrapper.addView(rowContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return mWrapper;
        }

        /** The node's own row. */
        public View getNodeView() {
            return mView;
        }
    }
}
