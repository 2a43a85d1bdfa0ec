/*
 * Lets the user pick one SOS language from a list built from two resource string arrays, and saves
 * the choice as its row position. The position is stored as text in the default SharedPreferences.
 * On opening, the saved position is passed to the adapter as the selected index, and the list
 * scrolls to it. A tap highlights the new row, saves its position and closes the screen.
 */
package com.lanveza.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanveza.R;
import com.lanveza.settings.advance.AppsActivity;
import com.lanveza.utils.L;
import com.lanveza.utils.settings.SOSListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class SOSLanguageList extends AppsActivity{

    private ListView listView;
    /**
     * Key shared by the initial reads and the save on tap; it holds the row position as text, or
     * yields "-1" when nothing has been saved yet.
     */
    private final String PREF_SOS_LANGUAGE = "pref_sos_language";
    private SharedPreferences pref;
    private ArrayList<String> summaryList;
    private ArrayList<String> titleList;
    private LayoutInflater inflater;
    private LinearLayout layoutSettingsTopStatusBar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sos_spoken_language);

        titleList = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.pref_sos_language_entries_key)));
        summaryList = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.pref_sos_language_entries)));

        listView = findViewById(R.id.sosSpokenList);
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        final SOSListAdapter adapter = new SOSListAdapter(getApplicationContext(), R.layout.item_sos_spoken_language, titleList, summaryList, inflater);
        adapter.setSelectedIndex(Integer.parseInt(pref.getString(PREF_SOS_LANGUAGE, "-1")));
        listView.setAdapter(adapter);
        // position is the row index, the same number given to the adapter as its selected index
        // and stored in preferences.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            L.print(2, PREF_SOS_LANGUAGE, " " + position);

            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREF_SOS_LANGUAGE, String.valueOf(position));
            // commit writes synchronously, so the choice is saved before finish closes the screen.
            editor.commit();
            finish();
        });

        listView.setSelection(Integer.parseInt(pref.getString(PREF_SOS_LANGUAGE, "-1")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            layoutSettingsTopStatusBar = findViewById(R.id.layoutSettingsTopStatusBar);
            // A failure while setting up the banner is only logged, so the list stays usable.
            setBannerLayout(layoutSettingsTopStatusBar, getString(R.string.pref_preferred_language_title));
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
