/*
 * Tests the Main list screen and ActivityLauncher with Robolectric activities, reading what was
 * started from the activity's shadow. One test taps every row and works out the expected result
 * from whether a class of that screen's name can be loaded; the other calls launchActivityByName
 * with an unknown name, an activity and a plain class, and sees the plain class run through
 * LaunchHook, which records its activity in the static ranWith.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Row labels in list order; each is also the simple class name a tap should start.
     */
    private static final String[] SCREENS = {"Audio128231", "Audio128235", "Audio128249", "Audio128250", "Audio128251"};

    /** Set by runIntent when ActivityLauncher is given this class. */
    static Activity ranWith;

    /**
     * Every row names its screen; a tap starts that screen once it is built, and nothing before.
     */
    @Test
    public void listsTheFiveScreensAndTapOpensTheScreen() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = main.getListView();
        assertEquals(SCREENS.length, list.getCount());
        for (int i = 0; i < SCREENS.length; i++) {
            assertEquals(SCREENS[i], list.getItemAtPosition(i));
            // Row i is clicked with position and id both i.
            list.performItemClick(null, i, i);
            Intent started = shadowOf(main).getNextStartedActivity();
            String className = main.getPackageName() + "." + SCREENS[i];
            // Whether the class loads decides the expected outcome: an intent naming it, or no
            // intent at all.
            try {
                Class.forName(className);
                assertEquals(className, started.getComponent().getClassName());
            } catch (ClassNotFoundException notBuiltYet) {
                assertNull(started);
            }
        }
    }

    @Test
    public void launchByNameStartsActivitiesRunsOtherClassesAndSkipsUnknownNames() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // An unknown name starts nothing and throws nothing.
        ActivityLauncher.launchActivityByName(main, "NoSuchScreen", "None");
        assertNull(shadowOf(main).getNextStartedActivity());

        ActivityLauncher.launchActivityByName(main, "Main", "Start");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
        // The started intent carries the FLAG_ACTIVITY_CLEAR_TOP bit.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The nested class goes by its binary name with $, resolved in the app's package, and is
        // run rather than started.
        ActivityLauncher.launchActivityByName(main, "MainTest$LaunchHook", "Hook");
        assertSame(main, ranWith);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Not an Activity: ActivityLauncher builds it and calls runIntent. */
    public static class LaunchHook {
        public void runIntent(Activity activity) {
            ranWith = activity;
        }
    }
}
