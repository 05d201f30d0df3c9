/*
 * Checks SetRingtoneService the way a screen's context menu starts it. The item, folder and
 * ringtone type go in as extras, the service runs synchronously, and the action of the last
 * broadcast is the outcome. Inserts go through Robolectric's content resolver, whose registered
 * output streams capture the copied bytes. A test therefore registers a stream under each expected
 * insert URI before starting the service.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** SetRingtoneService as a screen's context menu starts it. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Asset folder of the Audio128231 screen's tracks, also sent as the folder extra.
     */
    private static final String FOLDER = "Audio128231/playlist_587432_568430_128231";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's resolver, kept to register output streams and to read the insert
     * statements.
     */
    private final ShadowContentResolver resolver = shadowOf(app.getContentResolver());

    /** Runs the service on the intent a screen sends and returns the action it broadcast. */
    private String start(AudioItem item, int type) {
        // The extra keys are prefixed with the service's class name, and the item travels as a
        // Parcelable.
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.AUDIO_FOLDER", FOLDER);
        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_TYPE", type);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Broadcasts pile up across calls within a test, so only the last one reflects this run.
        return sent.get(sent.size() - 1).getAction();
    }

    /**
     * Reads the stream to its end in 4096-byte pieces, then closes it.
     */
    private static byte[] bytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void eachTypeCopiesTheAssetIntoMediaStoreAndBecomesThatDefault() throws Exception {
        // The source asset's bytes, which each copy must match exactly.
        byte[] audio = bytes(app.getAssets().open(FOLDER + "/kenari_1.wav"));
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] flags = { MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM };
        for (int i = 0; i < types.length; i++) {
            // Robolectric's resolver numbers the inserts of a test 1, 2, 3.
            Uri expected = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + (i + 1));
            ByteArrayOutputStream copy = new ByteArrayOutputStream();
            // The stream is registered before the start because this run's insert gets this URI
            // and the copy is written to it.
            resolver.registerOutputStream(expected, copy);

            String action = start(new AudioItem("kenari_1.wav", "Kenari 1", "", TrackType.ASSET), types[i]);

            assertEquals("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_SET", action);
            // Each run must make its own insert the default for its type.
            assertEquals(expected, RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
            assertArrayEquals(audio, copy.toByteArray());
            // The i-th insert must set only its own flag to true. For example, TYPE_NOTIFICATION
            // at i = 1 needs IS_NOTIFICATION true while IS_RINGTONE and IS_ALARM are false.
            ContentValues values = resolver.getInsertStatements().get(i).getContentValues();
            for (String flag : flags) {
                assertEquals(flag, flag.equals(flags[i]), values.getAsBoolean(flag));
            }
        }
    }

    @Test
    public void remoteTrackIsSetFromItsCachedFileAndUnreadableAudioGivesError() throws Exception {
        String url = "http://127.0.0.1:1/murai.mp3";
        // Writes a 3-byte file at the path AudioCacheMap gives for the remote source, creating its
        // parent folders, so the track counts as cached.
        File cached = new File(new AudioCacheMap().createFilePath(url));
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // This is the test's first insert, so its URI ends in /1.
        resolver.registerOutputStream(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1"), copy);
        assertEquals("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_SET",
                start(new AudioItem(url, "Murai", "", TrackType.REMOTE), RingtoneManager.TYPE_ALARM));
        // The copy holds exactly the 3 cached bytes.
        assertArrayEquals(new byte[] { 1, 2, 3 }, copy.toByteArray());

        // An asset missing under the folder and a remote track not in the cache cannot be read.
        assertEquals("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.ERROR",
                start(new AudioItem("missing.wav", "Missing", "", TrackType.ASSET), RingtoneManager.TYPE_RINGTONE));
        assertEquals("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.ERROR",
                start(new AudioItem("http://127.0.0.1:1/x.mp3", "X", "", TrackType.REMOTE), RingtoneManager.TYPE_NOTIFICATION));
        // The failed ringtone attempt leaves no default ringtone set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
