/*
 * Shows the room categories passed in by the caller as a single-choice list and returns the chosen
 * one. The categories arrive as a JSON string array, and the current choice as a plain string
 * extra. initView turns each category into a TypeModel for MySearchTypeAdapter and, when a choice
 * was passed, marks its position. The chosen category is kept only as the text of mSelectedItem,
 * which updateSelection sets and onBackPressed reads back for the result.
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

import com.gardatix.pinpoint.adapters.MySearchTypeAdapter;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.TypeModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SpaceTypeActivity extends AppCompatActivity {

    private static final String TAG = SpaceTypeActivity.class.getSimpleName();

    ArrayList<String> availableRoomCategoriesArray;
    /**
     * Result key under which onBackPressed returns the chosen category.
     */
    public static final String SELECTED_TYPE_ITEM="SelectedTypeItem";
    private TextView mSelectedItem;
    private ImageButton mSearchTypeBackbtn;
    private List<TypeModel> mTypeList;
    private MySearchTypeAdapter mySearchTypeAdapter;
    private ListView mTypeListView;
    String selectedRoomCategory;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_type_activity);

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        Intent intent = getIntent();
        // Parsed as a JSON array of strings. On a syntax error the failure is logged and the array
        // stays null.
        String assetsArrayAsString = intent.getStringExtra("availableRoomCategoriesArray");
        try {
             availableRoomCategoriesArray = gson.fromJson(assetsArrayAsString, type);
        } catch (JsonSyntaxException e) {
            FileLog.i(TAG, "fromJson: "+ e.getLocalizedMessage());
        }
        selectedRoomCategory = intent.getStringExtra("selectedCategory");

        setupSearchNameActionBar();
        initView();
    }
    private void initView() {
        mSearchTypeBackbtn = (ImageButton)findViewById(R.id.search_type_back_button);
        mTypeListView = (ListView) findViewById(R.id.type_list);
        mSelectedItem = (TextView)findViewById(R.id.selected_space_type_txt);
        mSearchTypeBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTypeList = new ArrayList<TypeModel>();

        // Builds one model per category in the order received, so adapter positions match indexes
        // in availableRoomCategoriesArray.
        for (String category : availableRoomCategoriesArray) {
            TypeModel typeModel = new TypeModel();
            typeModel.setmTypeName(category);
            mTypeList.add(typeModel);
        }

        mySearchTypeAdapter=new MySearchTypeAdapter(this,mTypeList);
        mTypeListView.setAdapter(mySearchTypeAdapter);
        // The position is found by exact string match with indexOf, which gives -1 when the passed
        // category is not in the list. The adapter's selectedPos and the ListView's checked item
        // are both set before the redraw.
        if(selectedRoomCategory!=null){
            updateSelection(selectedRoomCategory);
            int mSelectedPos=availableRoomCategoriesArray.indexOf(selectedRoomCategory);
             mySearchTypeAdapter.selectedPos = mSelectedPos;
            mTypeListView.setItemChecked(mSelectedPos,true);
            mySearchTypeAdapter.notifyDataSetChanged();
        }
    }
    private void setupSearchNameActionBar() {
        ActionBar actionBar = (ActionBar) getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.search_type_action_bar, null);
            actionBar.setCustomView(v);
        }
    }


    @Override
    public void onBackPressed(){
        Intent intent = new Intent() ;
        // Returns whatever the summary text holds, which is the last category passed to
        // updateSelection, or the view's initial text if none was.
        intent.putExtra(SELECTED_TYPE_ITEM,mSelectedItem.getText().toString());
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
     * Stores the choice only in the text view; no field is updated.
     */
    public void updateSelection(String category){
        mSelectedItem.setText(category);
    }
}
