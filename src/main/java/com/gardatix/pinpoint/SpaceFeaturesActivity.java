/*
 * Shows the features the caller offers and lets the user pick several of them, then returns the
 * picked ones to the caller. Both the available and the preselected features arrive as JSON string
 * arrays in intent extras and are parsed with Gson; a parse failure is logged and leaves that list
 * null. initView builds one FeatureModel per available feature for MySearchFeaturesAdapter.
 * Preselected entries are then shown in the summary text and added to the adapter's mSelectedList.
 * selectedAssets is the list serialized back to JSON on exit, and updateSelection replaces it.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.gardatix.pinpoint.adapters.MySearchFeaturesAdapter;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.FeatureModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SpaceFeaturesActivity extends AppCompatActivity {

    private static final String TAG = SpaceFeaturesActivity.class.getSimpleName();
    private TextView mFeatureselectedItemtxt, mResettxt;
    private ImageButton mSearchFeaturesBackbtn;
    private List<FeatureModel> mFeatureList;
    private MySearchFeaturesAdapter mySearchFeaturesAdapter;
    private ListView mSearchListView;
    private List<String> availableAssetsArray ;
    /**
     * Rebuilt on each updateSelection call to hold the summary text.
     */
    StringBuilder stringBuilder;
    private List<String> selectedAssets;
    public static final String FEATURE_LIST="featureList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_features_activity);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        Intent intent = getIntent();
        // Expected as a JSON array of strings, e.g. ["A","B"]. Gson yields null when the extra is
        // absent.
        String assetsArrayAsString = intent.getStringExtra("availableAssetsArray");
        try {
             availableAssetsArray = gson.fromJson(assetsArrayAsString, type);
        }catch (JsonSyntaxException e){
            FileLog.i(TAG, "fromJson: "+e.getLocalizedMessage());
        }
        String selectedAssetsasString = intent.getStringExtra("selectedAssets");
        try {
            selectedAssets = gson.fromJson(selectedAssetsasString, type);
        } catch (JsonSyntaxException e) {
            FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
        }
        // initView must run before the selection is applied, because it finds the summary text
        // view and creates the adapter that the following lines use.
        setupSearchFeaturesActionBar();
        initView();
        if(selectedAssets != null) {
            updateSelection(selectedAssets);
            // Entries are added to the adapter's own mSelectedList so it can mark them, and the
            // list is then redrawn.
            mySearchFeaturesAdapter.mSelectedList.addAll(selectedAssets);
            mySearchFeaturesAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        mSearchFeaturesBackbtn = (ImageButton) findViewById(R.id.search_feature_back_button);
        mSearchListView = (ListView) findViewById(R.id.feature_search_list);
        mFeatureselectedItemtxt = (TextView) findViewById(R.id.selected_space_type_txt);
        mResettxt = (TextView) findViewById(R.id.reset_selection_txt);
        mResettxt.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Reset clears the summary, empties selectedAssets in place and resets the
                // adapter. Because the list is cleared rather than replaced, onBackPressed
                // afterwards returns an empty array, "[]".
                if (mFeatureselectedItemtxt != null) {
                    mFeatureselectedItemtxt.setText("");
                }
                if (selectedAssets != null) {
                    selectedAssets.clear();
                }
                if (mySearchFeaturesAdapter != null) {
                    mySearchFeaturesAdapter.reset();
                }
            }
        });

        mSearchFeaturesBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mFeatureList = new ArrayList<FeatureModel>();

        // Builds one model per available name in the order received, so list positions follow the
        // input array.
        if (availableAssetsArray == null) {
            availableAssetsArray = new ArrayList<String>();
        }
        for (String asset: availableAssetsArray) {
            FeatureModel featureModel = new FeatureModel();
            featureModel.setmFeatureValue(asset);
            mFeatureList.add(featureModel);
        }

        mySearchFeaturesAdapter = new MySearchFeaturesAdapter(this, mFeatureList);
        mSearchListView.setAdapter(mySearchFeaturesAdapter);
    }

    private void setupSearchFeaturesActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.search_features_action_bar, null);
            actionBar.setCustomView(v);
        }
    }


    @Override
    public void onBackPressed(){
        Intent intent = new Intent();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        // The selection goes back under the same key and in the same JSON array format it came in
        // with, e.g. ["A"].
        String json = gson.toJson(selectedAssets, type);
        intent.putExtra("selectedAssets", json);
        // Set before super.onBackPressed finishes the activity, so the caller receives it.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        slideOutTransition();//custom animation when finishing activity
    }
    protected void slideOutTransition(){
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Keeps the given list itself as selectedAssets, not a copy, and writes each entry on its own
     * line in the summary. Example: ["A","B"] gives "A\nB\n", with a trailing newline. The summary
     * view must already be found, so this works only after initView.
     */
    public void updateSelection(List<String> selectedList) {
        selectedAssets = selectedList;
        stringBuilder = new StringBuilder();
        for(String selectedAsset : selectedList){

            stringBuilder.append(selectedAsset).append("\n");
        }
        mFeatureselectedItemtxt.setText(stringBuilder.toString());
    }

}
