/*
 * Stand-in for the Play Services places picker screen (not served; README, "Stand-ins"): a text
 * field, a search button and the addresses the platform Geocoder finds for the text; picking one
 * returns it to the caller (PlaceAutocomplete.getPlace reads it).
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaceAutocompleteActivity extends Activity {
    private final List<Address> mAddresses = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText query = new EditText(this);
        query.setHint("Search a place");
        Button search = new Button(this);
        search.setText("Search");
        ListView results = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        results.setAdapter(mAdapter);
        layout.addView(query);
        layout.addView(search);
        layout.addView(results);
        setContentView(layout);

        search.setOnClickListener(v -> lookUp(query.getText().toString()));
        results.setOnItemClickListener((parent, view, position, id) -> {
            Address address = mAddresses.get(position);
            String name = address.getFeatureName() != null ? address.getFeatureName() : line(address);
            setResult(RESULT_OK, new Intent()
                    .putExtra(PlaceAutocomplete.EXTRA_NAME, name)
                    .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, line(address))
                    .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, address.getLatitude())
                    .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, address.getLongitude()));
            finish();
        });
    }

    private void lookUp(final String text) {
        new Thread(() -> {
            try {
                final List<Address> found = new Geocoder(this).getFromLocationName(text, 10);
                runOnUiThread(() -> {
                    mAddresses.clear();
                    mAdapter.clear();
                    if (found != null) {
                        for (Address address : found) {
                            mAddresses.add(address);
                            mAdapter.add(line(address));
                        }
                    }
                });
            } catch (IOException | IllegalArgumentException e) {
                runOnUiThread(() -> {
                    setResult(PlaceAutocomplete.RESULT_ERROR, new Intent().putExtra(PlaceAutocomplete.EXTRA_ERROR, e.getMessage()));
                    finish();
                });
            }
        }).start();
    }

    private static String line(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
        }
        return text.toString();
    }
}
