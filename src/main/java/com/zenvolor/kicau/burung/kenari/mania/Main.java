/*
 * Builds the list labels from string resources in onCreate. On a tap, the row position picks both
 * the screen's class name and its label, and both are passed to ActivityLauncher.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: lists the five playlist screens by name and opens the tapped one.
 */
public class Main extends SherlockListActivity {
    /**
     * The screens' class names, resolved by ActivityLauncher against the app package.
     */
    private static final String[] SCREENS = {"Audio128231", "Audio128235", "Audio128249", "Audio128250", "Audio128251"};
    /**
     * The screens' names, in the order of SCREENS.
     */
    private static final int[] SCREEN_NAMES = {R.string.start_audio128231, R.string.start_audio128235,
            R.string.start_audio128249, R.string.start_audio128250, R.string.start_audio128251};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Labels are looked up at run time, so they follow the device's language resources.
        String[] names = new String[SCREEN_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(SCREEN_NAMES[i]);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The position indexes both arrays, so SCREENS and SCREEN_NAMES must have the same length
        // and order; the list has exactly SCREEN_NAMES.length rows.
        ActivityLauncher.launchActivityByName(this, SCREENS[position], getString(SCREEN_NAMES[position]));
    }
}
