/*
 * Lets the user choose a default location, either the live GPS address or a node in a tree built
 * from region path strings, and returns the choice as the "SelectedLocation" result extra.
 * onCreate builds the tree from CardsManager's region paths through createTreeStructure,
 * fillNodesArray and addRegionPath, restores saved tree state, then preselects the user's
 * preferred location. Clicking a tree node stores its path in mSelectedLocation. Tapping the GPS
 * row clears it, and the done button then sends "Current_Location". tView, parentNode and
 * selectedNode are shared by the click handlers and the Callback methods.
 */
package com.gardatix.pinpoint;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.adapters.IconTreeItemHolder;
import com.gardatix.pinpoint.cards.CardsManager;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.location.PinPointLocation;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.treeView.Callback;
import com.gardatix.pinpoint.library.treeView.model.TreeNode;
import com.gardatix.pinpoint.library.treeView.view.AndroidTreeView;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.APIUser;

import java.util.ArrayList;
import java.util.List;

public class CurrentLocation extends AppCompatActivity implements Callback {

    /**
     * Bundle key under which the tree view's saved state string is stored in onSaveInstanceState
     * and read back in onCreate.
     */
    public static final String STATE = "tState";
    private static final String TAG = CurrentLocation.class.getSimpleName();
    public AppCompatActivity ctx;
    public APIUser mUser;
    String defaultLocation;
    ArrayList<String> fusionRegionPaths;
    TreeNode parentNode;
    TreeNode selectedNode;
    RelativeLayout mSpecificLocationLayout;
    /**
     * Slash-joined path of the chosen tree node; empty or null at done time means the GPS location
     * was chosen.
     */
    private String mSelectedLocation = "";
    private AndroidTreeView tView;
    private ScrollView containerView;
    private PinPointLocation mGPSLocation;
    private String mCurrentLocation;
    private TextView mCurrentSelectionTxt;
    private RelativeLayout mGPSLocationLayout;
    private Button mDoneBtn;
    /**
     * Default tree click handler: moves the highlight from the old node to the clicked one,
     * enables and recolours the done button, and shows the node's path as the current selection.
     */
    private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {

        @Override
        public void onClick(TreeNode clickedNode, Object value) {
            // The previous node's view holder can be null, so the un-highlight is guarded.
            if (selectedNode != null && selectedNode.getViewHolder() != null)
                selectedNode.getViewHolder().highlightNode(false);

            selectedNode = clickedNode;
            mDoneBtn.setEnabled(true);
            mDoneBtn.setTextColor(ContextCompat.getColor(CurrentLocation.this, R.color.BluePinPoint));
            mSelectedLocation = selectedNode.getPathStr();
            mCurrentSelectionTxt.setText(mSelectedLocation);

            tView.selectNode(selectedNode, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.current_location_acivity_layout);
        setupSettingsDefaultLocationActionBar();
        // ctx must be set before initView, because createTreeStructure hands ctx to the
        // AndroidTreeView constructor and the done handler finishes through it.
        ctx = this;

        // Check if there was an intent to populate the cached user.
        final Bundle extras = getIntent().getExtras();
        // The "user" extra acts only as a flag; the user object itself comes from FusionManager's
        // cache.
        if (extras != null && extras.containsKey("user"))
            mUser = FusionManager.getInstance().getCachedUserResource();

        // initView creates tView, so the state restore and node selection below must come after
        // it.
        initView();

        // Restore the tree view state from a saved instance
        if (savedInstanceState != null) {
            final String state = savedInstanceState.getString(STATE);
            if (!TextUtils.isEmpty(state))
                tView.restoreState(state);
        }

        // Set selection mode enabled
        tView.setSelectionModeEnabled(true);

        // Select the currently selected node
        if (mUser != null) {
            // getTreeNodeAtPath falls back to the root node when the path is null or nothing
            // matches, so selectedNode is not null here and getPathStr can be called.
            selectedNode = getTreeNodeAtPath(mUser.getPreferredLocation());
            mSelectedLocation = selectedNode.getPathStr();
            FileLog.d(TAG, "*****" + selectedNode);
        }
    }

    private void initView() {

        containerView = (ScrollView) findViewById(R.id.city_name_container);
        mSpecificLocationLayout = (RelativeLayout) findViewById(R.id.specific_location_layout);

        mCurrentSelectionTxt = (TextView) findViewById(R.id.current_selection_txt);
        // A stored "Current_Location" value means the live GPS text is shown. Any other stored
        // value is shown as is, including null when nothing was saved.
        SharedPreferences mPreferences = getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        String settingsLocation = mPreferences.getString("Default_Location", null);

        if (settingsLocation != null && settingsLocation.equals("Current_Location")) {
            String currentLocation = getCurrentLocation();
            mCurrentSelectionTxt.setText(currentLocation);
        } else {
            mCurrentSelectionTxt.setText(settingsLocation);
        }

        mDoneBtn = (Button) findViewById(R.id.settings_done_button);
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.executeOn(3, new ICBlock() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        // After a GPS tap mSelectedLocation is null, so this falls back to the
                        // "Current_Location" value that initView checks when it reads the
                        // preference.
                        if (mSelectedLocation != null && mSelectedLocation.length() > 0) {
                            intent.putExtra("SelectedLocation", mSelectedLocation);
                        } else {
                            intent.putExtra("SelectedLocation", "Current_Location");
                        }
                        ctx.setResult(RESULT_OK, intent);
                        ctx.finish();
                    }
                });

            }
        });
        mGPSLocationLayout = (RelativeLayout) findViewById(R.id.GPS_location_layout);
        mGPSLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.executeOn(3, new ICBlock() {
                    @Override
                    public void run() {
                        mDoneBtn.setEnabled(true);
                        mDoneBtn.setTextColor(ContextCompat.getColor(CurrentLocation.this, R.color.BluePinPoint));
                        // Hiding the tree and nulling the selection makes the GPS choice replace
                        // any node choice, so done will report "Current_Location".
                        containerView.setVisibility(View.INVISIBLE);
                        mSelectedLocation = null;

                        PinPointLocation gpsLoc = CardsManager.getInstance().getCurrentAddress();

                        if (gpsLoc != null) {
                            mGPSLocation = gpsLoc;
                            mCurrentLocation = stringFromLocation(mGPSLocation);
                            // stringFromLocation returns an empty string only when the stored
                            // address is empty; that case is shown as the generic GPS_LOCATION
                            // label.
                            if (mCurrentLocation == null || mCurrentLocation.length() == 0) {
                                mCurrentLocation = getResources().getString(R.string.GPS_LOCATION);
                            }
                            FileLog.d(TAG, "gpsLocation :::::" + mGPSLocation.getmLocationAddress());
                            mCurrentSelectionTxt.setText(mCurrentLocation);

                        } else {
                            // The done button was already enabled and the selection cleared above,
                            // so pressing done after this alert still returns "Current_Location".
                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                            builder.setMessage(getResources().getString(R.string.CURRENT_LOCATION_UNAVAILABLE));
                            builder.setNeutralButton(v.getContext().getResources().getString(R.string.OK), null);
                            builder.show();
                            return;
                        }
                    }
                });
            }
        });

        // Shows the tree again after a GPS tap has hidden it.
        mSpecificLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                containerView.setVisibility(View.VISIBLE);
            }
        });

        // Passing a null listener makes the activity's own nodeClickListener the handler for every
        // node.
        createTreeStructure(this, containerView, null);
    }

    private void setupSettingsDefaultLocationActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);

            LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.settings_default_location_action_bar, null);
            actionBar.setCustomView(v);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the tree's saved state across recreation; onCreate restores it only when the
        // string is non-empty.
        outState.putString(STATE, tView.getSaveState());
    }

    /**
     * Builds a title-less rounded dialog that outside touches cannot cancel; only its OK button
     * dismisses it.
     */
    private void currentLocationDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //set the content of the dialog
        dialog.setContentView(R.layout.current_location_dialog);
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));

        final Button okButton = (Button) dialog.findViewById(R.id.current_locaion_ok_btn);

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop showing the dialog
                dialog.dismiss();
            }
        });
    }

    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    /**
     * Reads region paths from CardsManager, merges them into parentNode, wraps that tree in an
     * AndroidTreeView and adds its view to the given ScrollView. The tView it creates is what
     * onCreate, onSaveInstanceState and the click handlers all use.
     */
    public void createTreeStructure(Context context, ScrollView containerView, TreeNode.TreeNodeClickListener listener) {
        SharedPreferences mPreferences = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        defaultLocation = mPreferences.getString("Default_Location", "");

        fusionRegionPaths = CardsManager.getInstance().regionPaths;

        FileLog.i(TAG, "Region Paths ordered: " + fusionRegionPaths);
        fillNodesArray();

        tView = new AndroidTreeView(this, ctx, parentNode);
        tView.setDefaultAnimation(true);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setDefaultViewHolder(IconTreeItemHolder.class);

        if (listener != null)
            tView.setDefaultNodeClickListener(listener);
        else
            tView.setDefaultNodeClickListener(nodeClickListener);

        containerView.addView(tView.getView());
        containerView.setScrollbarFadingEnabled(false);
    }

    /**
     * Walks the path one segment at a time, e.g. "Europe/France/Paris" goes root, Europe, France,
     * Paris. A segment with no match leaves the current node unchanged, so the result is the
     * deepest node matched, or the root if none match.
     */
    TreeNode getTreeNodeAtPath(String path) {
        TreeNode tempNode = parentNode;
        if (path != null) {
            String[] pathArray = path.split("/");
            for (int i = 0; i < pathArray.length; i++) {
                List<TreeNode> children = tempNode.getChildren();

                for (TreeNode child : children) {
                    IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) child.getValue();
                    if (item.text.equals(pathArray[i])) {
                        tempNode = child;
                    }
                }
            }
        }
        return tempNode;
    }

    /**
     * The root holds an empty label and is never shown as a region. addRegionPath returns the same
     * root, so the reassignment keeps parentNode unchanged.
     */
    public void fillNodesArray() {   //create node that region strings will be placed under
        parentNode = new TreeNode(new IconTreeItemHolder.IconTreeItem(""));
        if (fusionRegionPaths != null) {
            for (String string : fusionRegionPaths)
                parentNode = addRegionPath(parentNode, string);

        }
    }

    /**
     * Merges one path into the tree, creating only the missing segments: "A/B" then "A/C" gives
     * one A node with children B and C. The second index lookup on the same children list finds
     * the new node only if getChildren returns the node's own list rather than a copy. An empty
     * segment, as in "A//B", becomes a node with empty text.
     */
    public TreeNode addRegionPath(TreeNode rootNode, String regionPath) {

        String[] stringArray = regionPath.split("/");
        TreeNode parent = rootNode;
        for (String region : stringArray) {
            List<TreeNode> children = parent.getChildren();
            int index = ItemIndexInChildren(children, region);
            if (index != -1)
                parent = children.get(index);
            else {
                addChildRegion(parent, region);
                index = ItemIndexInChildren(children, region);
                parent = children.get(index);
            }
        }
        return rootNode;
    }

    /**
     * A null parent or a name already present among the siblings adds nothing, so siblings keep
     * unique names. New nodes start collapsed.
     */
    public void addChildRegion(TreeNode rootNode, String region) {
        if (rootNode == null)
            return;
        TreeNode tempNode;
        List<TreeNode> children = rootNode.getChildren();
        if (ItemIndexInChildren(children, region) == -1) {
            tempNode = new TreeNode(new IconTreeItemHolder.IconTreeItem(region));
            tempNode.setExpanded(false);
            rootNode.addChild(tempNode);
        }
    }

    /**
     * Linear search by exact, case-sensitive text; returns the first matching index, or -1 when
     * nothing matches or the list is empty.
     */
    public int ItemIndexInChildren(List<TreeNode> items, String value) {
        for (int i = 0; i < items.size(); i++) {
            IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) items.get(i).getValue();
            if (item.text.equals(value))
                return i;
        }
        return -1;
    }

    public void expandAll() {
        setChildrenExpanded(parentNode, true);
    }

    public void collapseAll() {
        setChildrenExpanded(parentNode, false);
    }

    /**
     * Recursively sets the expanded flag on the node and every descendant.
     */
    public void setChildrenExpanded(TreeNode parent, boolean expand) {
        parent.setExpanded(expand);
        List<TreeNode> children = parent.getChildren();
        for (TreeNode child : children)
            setChildrenExpanded(child, expand);
    }

    /**
     * Uses the street address first, then the raw location's toString, and otherwise the
     * "unavailable" string, so it never returns null.
     */
    protected String stringFromLocation(PinPointLocation location) {
        if (location != null) {
            if (location.getmLocationAddress() != null) {
                return location.getmLocationAddress();
            } else if (location.getmLocation() != null) {
                return location.getmLocation().toString();
            }
        }
        return getResources().getString(R.string.CURRENT_LOCATION_UNAVAILABLE);
    }

    /**
     * With no address from CardsManager this returns the CURRENT_LOCATION label, not the
     * "unavailable" text that stringFromLocation would give.
     */
    public String getCurrentLocation() {
        PinPointLocation gpsLoc = CardsManager.getInstance().getCurrentAddress();

        if (gpsLoc != null) {
            gpsLoc.getmLocationAddress();
            String currentLocation = stringFromLocation(gpsLoc);
            FileLog.d(TAG, "gpsLocation :::::" + gpsLoc.getmLocationAddress());
            return currentLocation;
        } else {
            return getResources().getString(R.string.CURRENT_LOCATION);
        }
    }

    /**
     * Tree callback: reselects the stored node with the flag set to true, so the selection
     * survives plus-icon taps.
     */
    @Override
    public void onClickOnPlusIcon() {
        tView.selectNode(selectedNode, true);
    }

    /**
     * Same as above but with the flag set to false when a row itself is tapped.
     */
    @Override
    public void onClickOnTreeRow() {
        tView.selectNode(selectedNode, false);
    }
}
