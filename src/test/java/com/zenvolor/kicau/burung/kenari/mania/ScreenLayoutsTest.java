/*
 * Checks that the layouts, menus and format strings the screens rely on exist in the form they
 * use. assertView finds a view by id, checks its class and names the id's resource entry in any
 * failure. The first test takes a whole TestScreen through setup, so its inflated controls and
 * options menu can be searched. The second inflates the track info and progress layouts on their
 * own. The third formats strings with the argument types the screens pass.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsTest {

    /**
     * Fails, naming the id's entry, when the view is missing or is not an instance of the given
     * type. Passing View.class therefore checks only that the view is present.
     */
    private static void assertView(View root, int id, Class<?> type) {
        View view = root.findViewById(id);
        assertNotNull(root.getResources().getResourceEntryName(id), view);
        assertTrue(root.getResources().getResourceEntryName(id), type.isInstance(view));
    }

    /** audio_list with music_controls inflated from its stub holds every view the screens look up, of the type they cast to. */
    @Test
    public void screenLayoutHoldsTheLookedUpViews() {
        // setup() takes the activity through its lifecycle to a visible screen, so its content
        // view and options menu exist before anything is looked up.
        TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
        // Searching from the window's decor view reaches views both in the list layout and in the
        // controls inflated from the stub.
        View root = screen.getWindow().getDecorView();
        assertNotNull(screen.getListView());
        assertView(root, R.id.contentLayout, LinearLayout.class);
        assertView(root, R.id.background_frosting, View.class);
        for (int id : new int[] {R.id.play, R.id.pause, R.id.stop, R.id.prev, R.id.next}) {
            assertView(root, id, ImageButton.class);
        }
        for (int id : new int[] {R.id.track_title, R.id.time_current, R.id.time_total}) {
            assertView(root, id, TextView.class);
        }
        assertView(root, R.id.seekbar, SeekBar.class);
        assertView(root, R.id.indicator_shuffle, ImageView.class);
        assertView(root, R.id.indicator_repeat, ImageView.class);
        assertView(root, R.id.indicator_shuffle_box, View.class);
        assertView(root, R.id.indicator_repeat_box, View.class);

        // The top-level entries must exist, and shuffle and repeat must each carry a submenu
        // holding their choices.
        Menu menu = screen.optionsMenu;
        for (int id : new int[] {R.id.refresh, R.id.stop, R.id.goto_current_track, R.id.about}) {
            assertNotNull(menu.findItem(id));
        }
        Menu shuffle = menu.findItem(R.id.shuffle_mode).getSubMenu();
        assertNotNull(shuffle.findItem(R.id.shuffle_mode_on));
        assertNotNull(shuffle.findItem(R.id.shuffle_mode_off));
        Menu repeat = menu.findItem(R.id.repeat_mode).getSubMenu();
        for (int id : new int[] {R.id.repeat_mode_off, R.id.repeat_mode_single, R.id.repeat_mode_all}) {
            assertNotNull(repeat.findItem(id));
        }
    }

    /** The track info dialog's view has a title, heading, line and text per field, inside the scroll view. */
    @Test
    public void trackInfoAndProgressLayoutsInflate() {
        Context context = RuntimeEnvironment.getApplication();
        View info = LayoutInflater.from(context).inflate(R.layout.audio_track_info, null);
        assertView(info, R.id.scrollview, ScrollView.class);
        assertView(info, R.id.title_text, TextView.class);
        // Each field needs three ids, built by name, such as "artist_heading", "artist_line" and
        // "artist_text". The heading and line only have to exist, while the text part must be a
        // TextView.
        for (String field : new String[] {"artist", "album", "year", "shoutcast", "description"}) {
            for (String part : new String[] {"_heading", "_line", "_text"}) {
                int id = context.getResources().getIdentifier(field + part, "id", context.getPackageName());
                assertView(info, id, part.equals("_text") ? TextView.class : View.class);
            }
        }
        View progress = LayoutInflater.from(context).inflate(R.layout.actionbar_indeterminate_progress, null);
        // The progress layout's root must be a view group whose first child is an indeterminate
        // ProgressBar. The casts fail the test if that structure changes.
        assertTrue(((ProgressBar) ((android.view.ViewGroup) progress).getChildAt(0)).isIndeterminate());
    }

    /** The strings the screens format take the arguments they pass: names as text, counts as numbers. */
    @Test
    public void formattedStringsTakeTheScreensArguments() {
        Context context = RuntimeEnvironment.getApplication();
        // Two exact results fix the formats: listening_to takes text, and
        // metadata_current_listeners takes two numbers in that order. The other strings only need
        // to contain the argument they are given.
        assertEquals("Listening to Birds", context.getString(R.string.listening_to, "Birds"));
        assertEquals("Listeners: 3 (2 unique)", context.getString(R.string.metadata_current_listeners, 3, 2));
        assertTrue(context.getString(R.string.metadata_peak_listeners, 7).contains("7"));
        assertTrue(context.getString(R.string.metadata_max_listeners, 9).contains("9"));
        assertTrue(context.getString(R.string.metadata_bitrate, 128).contains("128"));
        // The ringtone label is passed as text into both error strings, which must contain it.
        String ringtone = context.getString(R.string.ringtone);
        assertTrue(context.getString(R.string.unable_to_set_live_stream, ringtone).contains(ringtone));
        assertTrue(context.getString(R.string.unable_to_set_no_external_storage, ringtone).contains(ringtone));
    }
}
