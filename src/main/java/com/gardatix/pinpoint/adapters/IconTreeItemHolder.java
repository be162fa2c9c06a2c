/*
 * Builds the view for one tree node: it inflates a row holding a text label and an arrow icon,
 * fills the label from the node's IconTreeItem, and hides the icon for nodes with no children.
 * toggle later swaps the icon between the plus and minus drawables, so it depends on
 * createNodeView having run first to set mImageView.
 */
package com.gardatix.pinpoint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.treeView.model.TreeNode;

public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {


    private final static String TAG = IconTreeItemHolder.class.getSimpleName();

    private TextView tvValue;
    Context mContext;
    public ImageView mImageView;

    public IconTreeItemHolder(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.current_location_layout, null, false);
        tvValue = (TextView) view.findViewById(R.id.node_value_txt);
        mImageView = (ImageView) view.findViewById(R.id.arrow_icon_img);
        tvValue.setText(value.text);
        mImageView.setImageResource(R.drawable.current_location_plus);
        // INVISIBLE rather than GONE keeps the icon's space, so leaf labels line up with the
        // labels of expandable nodes.
        if (node.getChildren().size() == 0) {
            mImageView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void toggle(boolean active) {
        if (active) {
            mImageView.setImageResource(R.drawable.current_location_minus);
        } else {
            mImageView.setImageResource(R.drawable.current_location_plus);
        }

    }

    /**
     * Label payload for a node; toString returns text unchanged.
     */
    public static class IconTreeItem {
        public String text;

        public IconTreeItem(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
