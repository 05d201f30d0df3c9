/*
 * Runs UiHelper against a TestScreen carried through Robolectric's setup, so its options menu and
 * action bar exist. Outcomes are read from the shadow's started intents, the latest dialog and the
 * action bar's title and display options.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UiHelperTest {

    /** Up (home) goes back to the start screen through ActivityLauncher. */
    @Test
    public void upOpensTheStartScreen() {
        TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
        // The item is built by hand with android.R.id.home as its id, the id the action bar's home
        // button reports.
        ActionMenuItem home = new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, "Home");

        assertTrue(UiHelper.handleOptionsItem(screen, home));

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
    }

    /** About shows the screen's dialog 0; other items are left to the screen. */
    @Test
    public void aboutShowsTheScreensAboutDialogAndOthersAreNotHandled() {
        TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();

        // The About item comes from the screen's own inflated menu, so UiHelper is handed the real
        // item and id.
        assertTrue(UiHelper.handleOptionsItem(screen, screen.optionsMenu.findItem(R.id.about)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.app_version) instanceof TextView);

        // stop is not handled here: false is returned and no activity is started.
        assertFalse(UiHelper.handleOptionsItem(screen, screen.optionsMenu.findItem(R.id.stop)));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** A screen without a label of its own takes the app's name as its title, also on its action bar. */
    @Test
    public void titleFallsBackToTheAppNameOnTheActionBar() {
        TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
        ActionBar actionBar = screen.getSupportActionBar();
        int titleIndex = UiHelper.getTitleIndex(screen);

        // The home button is configured before setupActionBar, as the screens do it.
        UiHelper.configureHomeButton(actionBar, false, new HomeAsUpChecker().shouldUseHomeAsUp(screen, "classic"));
        UiHelper.setupActionBar(screen, actionBar, titleIndex);

        String appName = screen.getString(R.string.app_name);
        assertEquals(appName, UiHelper.getTitle(screen, titleIndex));
        // A title index of -1 also yields the app's name.
        assertEquals(appName, UiHelper.getTitle(screen, -1));
        assertEquals(appName, actionBar.getTitle().toString());
        // The home-as-up bit must be set in the action bar's display options.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }
}
