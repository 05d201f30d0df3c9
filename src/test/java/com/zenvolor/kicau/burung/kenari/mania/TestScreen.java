/*
 * Gives the UI tests a screen without the app's own behaviour. onCreate sets the shared list
 * layout and inflates the music controls stub. The options menu is filled from two menu files and
 * kept in optionsMenu, so tests can look up items such as about and stop. Dialog id 0 yields the
 * About dialog.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewStub;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;

/**
 * A bare screen for the UI tests: the screens' layout with the music controls stub, their two
 * options menus and their About dialog (id 0), as the five screens set them up.
 */
public class TestScreen extends SherlockListActivity {

    /**
     * Null until the options menu is first created, then replaced on each re-creation.
     */
    Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        musicControls.setLayoutResource(R.layout.music_controls);
        // -1 is View.NO_ID, so the inflated controls keep the id set in the music_controls layout.
        musicControls.setInflatedId(-1);
        musicControls.inflate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
        getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return id == 0 ? AboutDialogs.createAboutDialog(this) : null;
    }
}
