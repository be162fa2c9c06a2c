/*
 * Shows a list of saved searches with tags, received as JSON in the "availableTaggedSearches"
 * intent extra, and returns the user's choice to the caller. onCreate parses the list and
 * URL-decodes each tag, then initView hands the list to MySearchTagAdapter. Every exit goes
 * through onBackPressed, which serializes the shared selectedSearch field into the "selectedTag"
 * result extra. The value of that field at that moment decides the outcome: null for the back
 * button, an empty SavedSearchesWithTag for reset, or a list entry chosen through updateSelection.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.gardatix.pinpoint.adapters.MySearchTagAdapter;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.SavedSearchesWithTag;
import com.gardatix.pinpoint.model.TagModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity used to allow to give the user a list of suggestions of tags already
 * in use
 */

public class TaggedSearchesActivity extends AppCompatActivity {

    public static final String TAG = "TaggedSearchesActivity";
    private List<TagModel> mTagModelList;
    private ImageButton mTagSearchBackbtn;

    private MySearchTagAdapter mySearchTagAdapter;
    private ListView mTagListView;
    /**
     * Filled from the intent JSON in onCreate and handed to the adapter; updateSelection indexes
     * into it by position.
     */
    List<SavedSearchesWithTag> availableTaggedSearches;
    private LinearLayout mResetLayout;

    /**
     * Selection reported back to the caller; null means the result carries no "selectedTag" extra.
     */
    SavedSearchesWithTag selectedSearch;
    private TextView mTagSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagged_searches_layout);
        setupSearchNameActionBar();

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // SavedSearchesWithTag objects rather than generic maps.
        Type type = new TypeToken<List<SavedSearchesWithTag>>() {
        }.getType();
        String tagListe = getIntent().getStringExtra("availableTaggedSearches");
        try {
            availableTaggedSearches = gson.fromJson(tagListe, type);
        } catch (JsonSyntaxException jse) {
            // On malformed JSON the error is only logged and the list keeps its previous value.
            FileLog.i(TAG, "fromJson: " + jse.getLocalizedMessage());
        }

        // Apply decoding if needed!
        for (SavedSearchesWithTag search : availableTaggedSearches) {
            try {
                // Tags may be stored percent-encoded, so "Meeting%20Room" becomes "Meeting Room"
                // and "+" becomes a space; a malformed escape such as "50%" raises
                // IllegalArgumentException and the tag is shown unchanged.
                String decodedValue = URLDecoder.decode(search.getTag(), "UTF-8");
                search.setTag(decodedValue);
            } catch(UnsupportedEncodingException e){
                //do nothing, could be a symbol, just show the as char.
            } catch(IllegalArgumentException e){
                //current string isn't a hexadecimal string, just show as char.
            }
        }

        initView();
    }

    private void initView() {
        mTagSearchBackbtn = (ImageButton) findViewById(R.id.tagged_search_back_button);
        mTagListView = (ListView) findViewById(R.id.tag_listView);
        mTagSelected = (TextView) findViewById(R.id.selected_space_type_txt);
        mResetLayout = (LinearLayout) findViewById(R.id.reset_selection_layout);

        mTagSearchBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the selection makes onBackPressed return RESULT_OK with no
                // "selectedTag" extra.
                selectedSearch =null;
                TaggedSearchesActivity.this.onBackPressed();
            }
        });
        mTagModelList = new ArrayList<>();
        mySearchTagAdapter = new MySearchTagAdapter(this, availableTaggedSearches);
        mTagListView.setAdapter(mySearchTagAdapter);

        mResetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty search object, not null, is serialized, so the caller receives a
                // "selectedTag" extra that differs from plain cancellation.
                selectedSearch = new SavedSearchesWithTag();
                TaggedSearchesActivity.this.onBackPressed();
            }
        });

    }

    private void setupSearchNameActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.tagged_searches_action_bar, null);
            actionBar.setCustomView(customView);
        }
    }

    @Override
    public void onBackPressed() {
        // The result code is always RESULT_OK, so cancel, reset and pick differ only in whether
        // the extra is present and what it holds.
        Intent data = new Intent();
        if (selectedSearch != null) {
            Type type = new TypeToken<SavedSearchesWithTag>() {
            }.getType();
            Gson gson = new Gson();
            data.putExtra("selectedTag", gson.toJson(selectedSearch, type));
        }
        setResult(RESULT_OK, data);
        super.onBackPressed();
        // Called after super.onBackPressed() has finished the activity, so this fade and slide
        // animation replaces the default exit transition.
        slideOutTransition();
    }

    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Takes the entry at list position pos and returns it right away as the result; for example,
     * pos 2 picks the third search.
     */
    public void updateSelection(int pos) {
        selectedSearch = availableTaggedSearches.get(pos);
        onBackPressed();
    }
}
