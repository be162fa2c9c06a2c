/*
 * Hosts a SearchFragment in the activity's content area and gives it a custom action bar with a
 * back button and a tag button. The tag button opens TaggedSearchesActivity with the cached user's
 * tagged searches as JSON, and the tag picked there returns through onActivityResult and is handed
 * to the fragment. Both paths go through searchFragInterface; while it is null, neither does
 * anything, and it is set only through setSearchFragmentInterface.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gardatix.pinpoint.library.GardatixProgressHUD;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.APIUser;
import com.gardatix.pinpoint.model.SavedSearchesWithTag;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class FindASpaceActivity extends AppCompatActivity {
	private static final String TAG = FindASpaceActivity.class.getSimpleName();
	private SearchFragment fragment;
	private GardatixProgressHUD mProgressHUD;
	/**
	 * Set through setSearchFragmentInterface; the tag button and onActivityResult both skip their
	 * work while it is null.
	 */
	private ISearchFragmentInterface searchFragInterface;
	private Application mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragment = (SearchFragment) fragmentManager.findFragmentById(android.R.id.content);
		// After a recreation the fragment manager has already restored the fragment into
		// android.R.id.content, so a new one is added only when none is found; otherwise two would
		// be stacked.
		if (fragment == null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("ChangeSpace", true);
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragment = new SearchFragment();
			fragment.setArguments(bundle);
			fragmentTransaction.add(android.R.id.content, fragment);
			fragmentTransaction.commit();
		}
		setupCalEventsDetailsActionBar();

		mApplication = Application.getInstance();
		mProgressHUD = new GardatixProgressHUD();
    }


	/**
	 * Method setupCalEventsDetailsActionBar, Setup the action bar
	 */
	private void setupCalEventsDetailsActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


			View customNav = inflater.inflate(R.layout.search_action_bar, null);
			ImageButton searchBackButton = (ImageButton) customNav.findViewById(R.id.search_back_button);
			ImageButton tagButton = (ImageButton) customNav.findViewById(R.id.search_tag_button);
			tagButton.setVisibility(View.VISIBLE);

			searchBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			tagButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (searchFragInterface != null) {
						// The empty check uses the interface's user, and the tagged searches
						// screen opens only when that user has at least one tagged search.
						if (searchFragInterface.getUser() != null) {
							APIUser user = searchFragInterface.getUser();
							List<SavedSearchesWithTag> taggedSearches = user.getSavedSearchesWithTags();
							if (taggedSearches == null || taggedSearches.size() == 0) {
								showError(getString(R.string.NO_TAGGED_SEARCHES));
							} else {
								slideOutTransition();
								Intent intent = new Intent(getApplicationContext(), TaggedSearchesActivity.class);
								Gson gson = new Gson();
								Type type = new TypeToken<List<SavedSearchesWithTag>>() {}.getType();
								// The extra is built from FusionManager's cached user, not the
								// interface's user, and is left out when the cached user or its
								// tagged list is null.
								APIUser cachedUser = FusionManager.getInstance().getCachedUserResource();
								if (cachedUser != null && cachedUser.getSavedSearchesWithTags() != null) {
									String availableTaggedSearchesJson = gson.toJson(cachedUser.getSavedSearchesWithTags(), type);
									intent.putExtra("availableTaggedSearches", availableTaggedSearchesJson);
								}
								// onActivityResult matches on request code 1 to pick up the chosen
								// tag.
								startActivityForResult(intent, 1);
								slideInTransition();
							}
						}
					}
				}
			});
			actionBar.setCustomView(customNav);
		}
	}



	/**
	 * error popup show
	 */
	public void showError(String error) {

		// Any current HUD is dismissed first; for a null or empty message nothing else is shown.
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
		}
		if (error != null && error.length() > 0) {
			ImageView infoImage = new ImageView(this);
			infoImage.setImageResource(R.drawable.info);

			int color = Color.WHITE;

			infoImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);

			FileLog.w(TAG, error);
			mProgressHUD.showErrorWithStatus(error, -1, this);
			// The error HUD is dismissed again after 3000 ms.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					mProgressHUD.dismiss();
				}
			}, 3000);
		}
	}

	@Override
	public void onBackPressed() {
		// The exit transition is set and the activity finished after the default back handling.
		super.onBackPressed();
		slideOutTransition();
		finish();
	}

	protected void slideOutTransition() {
		overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
	}

	protected void slideInTransition() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.fade_black);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Acts only on request code 1, once the fragment interface is set and result data has
		// arrived.
		if (requestCode == 1 && searchFragInterface != null && intent != null) {
			Gson gson = new Gson();
			SavedSearchesWithTag tag;
			Type type = new TypeToken<SavedSearchesWithTag>() {}.getType();
			String selectedTag = intent.getStringExtra("selectedTag");
			// Both a missing extra and the literal string "null" are skipped.
			if(selectedTag != null && !selectedTag.equals("null")){
				try {
					tag = gson.fromJson(selectedTag, type);
					searchFragInterface.reloadViewFromTaggedSearch(tag);
				} catch (JsonSyntaxException e) {
					// Malformed JSON is only logged, and the fragment is not reloaded.
					FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Stores the fragment's callback for the tag button and for passing back the selected tag.
	 */
	public void setSearchFragmentInterface(ISearchFragmentInterface fragment) {
		searchFragInterface = fragment;
	}
}
