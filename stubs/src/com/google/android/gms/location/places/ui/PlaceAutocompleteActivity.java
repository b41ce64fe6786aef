/*
 * Stand-in for the Places API's autocomplete screen (the activity behind PlaceAutocomplete's intent), which is not
 * served. A search box and the places of stubs/data/places/places.tsv whose address holds every typed word; tapping
 * one returns it with RESULT_OK in PlaceAutocomplete's extras, going back returns RESULT_CANCELED.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.server.StubServers;

public class PlaceAutocompleteActivity extends Activity {

    private final List<String[]> matches = new ArrayList<String[]>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        layout.addView(search);
        layout.addView(list);
        setContentView(layout);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] place = matches.get(position);
                setResult(RESULT_OK, new Intent()
                        .putExtra(PlaceAutocomplete.EXTRA_PLACE_ID, place[0])
                        .putExtra(PlaceAutocomplete.EXTRA_PLACE_ADDRESS, place[1])
                        .putExtra(PlaceAutocomplete.EXTRA_PLACE_LATITUDE, Double.parseDouble(place[2]))
                        .putExtra(PlaceAutocomplete.EXTRA_PLACE_LONGITUDE, Double.parseDouble(place[3])));
                finish();
            }
        });
    }

    private void search(String query) {
        String[] words = query.toLowerCase(Locale.US).trim().split("[\\s,]+");
        matches.clear();
        adapter.clear();
        // Each keystroke filters the local places.tsv instead of asking the Places service for
        // predictions, as the real screen does. The filter skips the file's first line and any
        // line without four tab-separated fields, and an empty query lists nothing.
        String[] lines = StubServers.data("places/places.tsv").split("\n");
        for (int i = 1; i < lines.length && !query.trim().isEmpty(); i++) {
            String[] place = lines[i].trim().split("\t");
            boolean all = place.length == 4;
            for (String word : words) {
                all = all && place[1].toLowerCase(Locale.US).contains(word);
            }
            if (all) {
                matches.add(place);
                adapter.add(place[1]);
            }
        }
    }
}
