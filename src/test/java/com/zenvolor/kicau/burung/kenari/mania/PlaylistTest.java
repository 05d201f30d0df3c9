/*
 * Checks the Playlist track model and the helpers around it. It covers moving through tracks under
 * the shuffle and repeat modes, matching by identity and by order, lookups by item and by source,
 * the row adapter, time formatting, parcelling an AudioItem, and the playlist that
 * PlaylistExpander builds from a screen's resource arrays. The playlist helper makes small lists
 * of asset tracks named t0.wav, t1.wav and so on. playOrder walks a list with manual moves until
 * moveToNext reports the end. Each test changes one playlist's current index and modes in place,
 * so the order of its steps matters.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * The id is passed both as the id and as the third constructor argument. Each track gets the
     * source "tN.wav", the title "Track N" and an empty description, and a size of 0 gives an
     * empty playlist.
     */
    private static Playlist playlist(String id, int size) {
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        for (int i = 0; i < size; i++) {
            tracks.add(new AudioItem("t" + i + ".wav", "Track " + i, "", TrackType.ASSET));
        }
        return new Playlist(id, "title", id, tracks);
    }

    /** The order the playlist plays from its current track on, through manual moves. */
    private static List<Integer> playOrder(Playlist playlist) {
        List<Integer> order = new ArrayList<Integer>();
        order.add(playlist.getCurrentIndex());
        // The loop stops only when moveToNext returns false. With repeat OFF that happens at the
        // last track. Under ONE_TRACK or ALL_TRACKS, the later test shows moveToNext keeps
        // returning true, so this walk would never end.
        while (playlist.moveToNext(TrackAdvance.MANUAL)) {
            order.add(playlist.getCurrentIndex());
        }
        return order;
    }

    @Test
    public void shufflePlaysEveryTrackOnceStartingWithTheCurrentOne() {
        Playlist list = playlist("p", 20);
        list.setCurrentIndex(7);
        list.setPlaylistMode(PlaylistMode.SHUFFLE);
        // Starting at index 7 in shuffle, the walk must give 20 entries, begin with 7 and hold 20
        // distinct values, so each track plays exactly once.
        List<Integer> order = playOrder(list);
        assertEquals(20, order.size());
        assertEquals(Integer.valueOf(7), order.get(0));
        assertEquals(20, new HashSet<Integer>(order).size());
        // The walk is compared with the plain order 0 to 19. A shuffle that happened to keep list
        // order would fail here, which with 20 tracks is very unlikely.
        assertFalse("20 tracks shuffled into list order", order.equals(playOrder(sequentialFrom(0, 20))));

        // Going back to SEQUENTIAL from index 0 must give 0, 1, …, 19 again, so a shuffle leaves
        // no lasting reorder once it is turned off.
        list.setCurrentIndex(0);
        list.setPlaylistMode(PlaylistMode.SEQUENTIAL);
        assertEquals(playOrder(sequentialFrom(0, 20)), playOrder(list));
    }

    /**
     * A fresh playlist with id "q", set to the given index. It serves as the reference for plain
     * sequential order.
     */
    private static Playlist sequentialFrom(int index, int size) {
        Playlist list = playlist("q", size);
        list.setCurrentIndex(index);
        return list;
    }

    @Test
    public void repeatModesDecideTheEndOfTrackAndList() {
        Playlist list = playlist("p", 3);
        // A new playlist has no current track, so a move on completion starts at index 0 and
        // reports true.
        assertTrue("no current track starts at the first", list.moveToNext(TrackAdvance.ON_COMPLETION));
        assertEquals(0, list.getCurrentIndex());

        // At the last index with repeat OFF, both kinds of move return false and the index stays
        // at 2.
        list.setCurrentIndex(2);
        assertFalse(list.moveToNext(TrackAdvance.ON_COMPLETION));
        assertFalse(list.moveToNext(TrackAdvance.MANUAL));
        assertEquals(2, list.getCurrentIndex());

        // ONE_TRACK replays the same track on completion, so the index stays at 2. A manual move
        // still advances, from 1 to 2.
        list.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(list.moveToNext(TrackAdvance.ON_COMPLETION));
        assertEquals(2, list.getCurrentIndex());
        list.setCurrentIndex(1);
        assertTrue(list.moveToNext(TrackAdvance.MANUAL));
        assertEquals(2, list.getCurrentIndex());

        // ALL_TRACKS wraps both ways: completion at index 2 goes to 0, and moveToPrevious from 0
        // goes back to 2.
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(list.moveToNext(TrackAdvance.ON_COMPLETION));
        assertEquals(0, list.getCurrentIndex());
        list.moveToPrevious();
        assertEquals(2, list.getCurrentIndex());

        // With repeat OFF, moveToPrevious at index 0 stays at 0 instead of wrapping. An empty
        // playlist cannot move at all.
        list.setRepeatMode(RepeatMode.OFF);
        list.setCurrentIndex(0);
        list.moveToPrevious();
        assertEquals(0, list.getCurrentIndex());
        assertFalse(playlist("empty", 0).moveToNext(TrackAdvance.MANUAL));
    }

    @Test
    public void matchingTellsSamePlaylistSameObjectAndSameOrderApart() {
        // Two lists built separately with the same id count as the same playlist but not as
        // identical objects. A different id, or null, is not the same playlist.
        Playlist list = playlist("Audio128231/x", 5);
        Playlist rebuilt = playlist("Audio128231/x", 5);
        assertTrue(list.isSamePlaylist(rebuilt));
        assertFalse(list.isSamePlaylist(playlist("Audio128235/x", 5)));
        assertFalse(list.isSamePlaylist(null));
        assertTrue(list.isIdentical(list));
        assertFalse(list.isIdentical(rebuilt));

        // hasSameOrder holds for two equal sequential lists. Turning on shuffle at index 4 puts
        // track 4 first, so the orders then differ. A 4-track list never matches a 5-track one.
        assertTrue(list.hasSameOrder(rebuilt));
        list.setCurrentIndex(4);
        list.setPlaylistMode(PlaylistMode.SHUFFLE);
        assertFalse("the current track moved to the front", list.hasSameOrder(rebuilt));
        assertFalse(list.hasSameOrder(playlist("Audio128231/x", 4)));
    }

    @Test
    public void lookupsFindItemsBySameItemAndBySource() {
        Playlist list = playlist("p", 3);
        // Matching an item compares its source and title but not its description. The copy with
        // another description is found at index 1, while the same source under the title "Renamed"
        // gives -1.
        AudioItem copy = new AudioItem("t1.wav", "Track 1", "other description", TrackType.ASSET);
        assertEquals(1, list.indexOf(copy));
        assertEquals(-1, list.indexOf(new AudioItem("t1.wav", "Renamed", "", TrackType.ASSET)));
        // Matching a string compares the source alone. "t3.wav" lies past the three tracks, so the
        // result is -1.
        assertEquals(2, list.indexOf("t2.wav"));
        assertEquals(-1, list.indexOf("t3.wav"));
        assertEquals("t2.wav", list.getTrackId(2));

        assertTrue(list.isValidIndex(2));
        assertFalse(list.isValidIndex(3));
        assertFalse(list.isValidIndex(-1));
        // For an index out of range, getItem returns null. setCurrentIndex(3) leaves the current
        // index at -1, meaning no current track, and -1 is not reported as current.
        assertNull(list.getItem(3));
        list.setCurrentIndex(3);
        assertEquals(-1, list.getCurrentIndex());
        assertFalse(list.isCurrentIndex(-1));

        // The static isSameItem treats two nulls as the same item and null against an item as
        // different. A real item also differs from AudioItem.empty().
        assertTrue(AudioItem.isSameItem(null, null));
        assertFalse(AudioItem.isSameItem(null, copy));
        assertFalse(list.getItem(0).isSameItem(AudioItem.empty()));
    }

    @Test
    public void adapterRowsShowTheTracksAndMarkTheCurrentOne() {
        Context context = RuntimeEnvironment.getApplication();
        Playlist list = playlist("p", 3);
        list.setCurrentIndex(1);
        // The adapter covers 3 tracks with track 1 current. Row 1 must show its title and a
        // visible current-track marker.
        PlaylistAdapter adapter = new PlaylistAdapter(context, list, R.layout.audio_list_row_audio128250);
        assertEquals(3, adapter.getCount());
        android.widget.FrameLayout parent = new android.widget.FrameLayout(context);
        android.view.View row = adapter.getView(1, null, parent);
        assertEquals("Track 1", ((android.widget.TextView) row.findViewById(R.id.track_row_title)).getText().toString());
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.track_row_current).getVisibility());
        // Row 1's view is passed back in as the convertView for position 2. The marker must be
        // reset to INVISIBLE, or recycled rows would keep the current track's mark.
        row = adapter.getView(2, row, parent);
        assertEquals(android.view.View.INVISIBLE, row.findViewById(R.id.track_row_current).getVisibility());
        // A null playlist leaves the adapter with no rows.
        adapter.setPlaylist(null);
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void timesShowAsMinutesAndSecondsOrHours() {
        // A negative time shows as 0:00. 83999 ms truncates to 83 s, which shows as 1:23. 3605000
        // ms is 1 h 0 min 5 s, which shows hours followed by two-digit minutes.
        assertEquals("0:00", TimeFormatter.formatTime(-1));
        assertEquals("1:23", TimeFormatter.formatTime(83999));
        assertEquals("1:00:05", TimeFormatter.formatTime(3605000));
    }

    @Test
    public void audioItemSurvivesParcel() {
        // A REMOTE item with every extra field filled is written through a Parcel and read back
        // with AudioItem's class loader. The copy must keep all fields and the REMOTE type, and
        // the type makes it downloadable.
        AudioItem item = new AudioItem("http://localhost/a.wav", "A", "desc", TrackType.REMOTE);
        item.artist = "artist";
        item.album = "album";
        item.year = "2013";
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // The read position is rewound first, because writing leaves it at the end of the data.
        parcel.setDataPosition(0);
        AudioItem back = parcel.readParcelable(AudioItem.class.getClassLoader());
        parcel.recycle();
        assertTrue(back.isSameItem(item));
        assertEquals("desc", back.getDescription());
        assertEquals(TrackType.REMOTE, back.getTrackType());
        assertTrue(back.isDownloadable());
        assertEquals("artist", back.getArtist());
        assertEquals("album", back.getAlbum());
        assertEquals("2013", back.getYear());
    }

    @Test
    public void screenArraysBuildTheirPlaylistAndOnlyTheRemoteOneIsExpandable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The Audio128231 screen's playlist is built from its asset path and four parallel
        // resource arrays. The result must hold one track per title and keep the repeat mode and
        // folder. Every track must be an asset that opens under that folder, and open throws if
        // one is missing.
        Playlist list = new PlaylistExpander(context)
                .setAssetPath("Audio128231/playlist_587432_568430_128231")
                .setTrackSources(context, R.array.Audio128231_track_files, R.array.Audio128231_track_titles,
                        R.array.Audio128231_track_descriptions, R.array.Audio128231_track_types)
                .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                .setPlaylistMode(PlaylistMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.ALL_TRACKS)
                .setOwnerClass("com.zenvolor.kicau.burung.kenari.mania.Audio128231")
                .build();
        String[] titles = context.getResources().getStringArray(R.array.Audio128231_track_titles);
        assertEquals(titles.length, list.size());
        assertEquals(titles[1], list.getItem(1).getTitle());
        assertEquals(RepeatMode.ALL_TRACKS, list.getRepeatMode());
        assertEquals("Audio128231/playlist_587432_568430_128231", list.getFolder());
        for (AudioItem item : list.getTracks()) {
            assertTrue(item.isAsset());
            context.getAssets().open(list.getFolder() + "/" + item.getSource()).close();
        }

        // isExpandable is checked against each listed screen's type and file arrays, looked up by
        // resource name. Only "128250" may pass.
        Set<String> expandable = new HashSet<String>();
        String[] screens = {"128231", "128235", "128249", "128250", "128251"};
        for (String screen : screens) {
            int types = context.getResources().getIdentifier("Audio" + screen + "_track_types", "array", context.getPackageName());
            int files = context.getResources().getIdentifier("Audio" + screen + "_track_files", "array", context.getPackageName());
            if (Playlist.isExpandable(context, types, files)) {
                expandable.add(screen);
            }
        }
        assertEquals(java.util.Collections.singleton("128250"), expandable);
    }
}
