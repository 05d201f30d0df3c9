/*
 * Helpers the screen tests use to stand in for Android around a screen. They register media info
 * and metadata for the tracks, bind running service instances, deliver started-service intents,
 * and drive menus and read views. A test tags the tracks and binds the services before the screen
 * starts. It then passes the intents the screen queued through runAudioService or
 * runStartedServices and reads the outcome with the small view helpers. All this state lives in
 * Robolectric's shadows of the application, media player, retriever and main looper, so it lasts
 * for the rest of the test.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The screen tests' host for a screen: the media info, service binds and service runs Android
 * would give it, and the menus and views a user drives.
 */
class ScreenTestHost {

    /**
     * Gives the folder's two tracks 5 s of media info and one tag; one data source key per asset,
     * however often it is opened (DataSource.reset() undoes it).
     */
    static void tagTracks(Application app, String folder, int key, String tag) throws Exception {
        // The transform builds an asset's data source key from its start offset alone. Every
        // reopening of the same asset then yields the same key, so the info registered here
        // matches what the player opens later.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        for (String file : new String[] { "kenari_1.wav", "kenari_2.wav" }) {
            // try-with-resources closes each descriptor once its info is registered.
            try (AssetFileDescriptor fd = app.getAssets().openFd(folder + "/" + file)) {
                // The second MediaInfo value is the player's preparation delay, 10 ms, which the
                // 20 ms idle in runAudioService outlasts.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd), new ShadowMediaPlayer.MediaInfo(5000, 10));
                // The retriever's key is built from the descriptor, start offset and length, and
                // it returns the tag under the given metadata key.
                ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(fd.getFileDescriptor(),
                        fd.getStartOffset(), fd.getLength()), key, tag);
            }
        }
    }

    /**
     * Tags the folder's tracks, binds running AudioService and AudioCacheService, mounts external
     * storage, and returns the AudioService.
     */
    static AudioService bindServicesFor(Application app, String folder, int key, String tag) throws Exception {
        // The tracks are tagged before either service is bound, and external storage is reported
        // as mounted last.
        tagTracks(app, folder, key, tag);
        AudioService service = bindAudioService(app);
        bindCacheService(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return service;
    }

    /** Binds a running AudioService for the screens' binds and returns it. */
    static AudioService bindAudioService(Application app) {
        // The service is created but not started. onBind(null) supplies the binder handed to any
        // bind to AudioService's component.
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        return service;
    }

    /** Binds a running AudioCacheService for the screens' binds and returns it. */
    static AudioCacheService bindCacheService(Application app) {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Registered against the intent as well as the component, so binds made with an Intent to
        // AudioCacheService receive this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        return cache;
    }

    /**
     * Hands the intents the screen started for AudioService to it, as Android would, past its
     * preparation. The cache service's bind (Robolectric lists it with the started services) and
     * map load are dropped.
     */
    static void runAudioService(Application app, AudioService service) {
        Intent intent;
        // Peeking first makes the loop stop at the first intent for any other service, leaving it
        // queued for the test. Intents for the three listed classes are removed, but only
        // AudioService's are run, on the given instance.
        while ((intent = shadowOf(app).peekNextStartedService()) != null
                && Arrays.asList(AudioService.class.getName(), AudioCacheService.class.getName(),
                        AudioCacheLoader.class.getName()).contains(intent.getComponent().getClassName())) {
            shadowOf(app).getNextStartedService();
            if (AudioService.class.getName().equals(intent.getComponent().getClassName()))
                service.onStartCommand(intent, 0, 1);
        }
        // 20 ms of main-looper time lets the 10 ms preparation set in tagTracks complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Hands each started service its intent until none is left, running what they post between:
     * AudioService's go to the given one, an IntentService's to onHandleIntent, and the cache
     * service's bind (Robolectric lists it with the started services, without an action) is dropped.
     */
    static void runStartedServices(Application app, AudioService audioService) throws Exception {
        // Pending main-looper work runs first, and again after each intent through the for's
        // update step. Work a service posts can therefore queue more starts, which the loop then
        // picks up. It ends only when the queue is empty.
        ShadowLooper.idleMainLooper();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
            // asSubclass throws if a started component is not a Service.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // The cache service's bind appears as an intent with no action and is skipped. Intents
            // to it that carry an action are still run.
            if (type == AudioCacheService.class && intent.getAction() == null) {
                continue;
            }
            // AudioService intents go to the bound instance, so the screen and the test share its
            // state. Any other type gets a fresh instance built with the intent.
            Service service = type == AudioService.class ? audioService : Robolectric.buildService(type, intent).create().get();
            if (service instanceof IntentService) {
                // onHandleIntent is protected, so it is reached by reflection on IntentService's
                // declared method. It runs synchronously, with no worker thread.
                Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                onHandleIntent.setAccessible(true);
                onHandleIntent.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    /** The next started intent for that service, dropping the others before it. */
    static Intent startedService(Application app, Class<?> type) {
        Intent intent;
        // This consumes the queue: intents for other services that come before the match are
        // dropped for good. Returns null when none match.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName()))
                return intent;
        }
        return null;
    }

    /** Runs the SetRingtoneService intent the screen started and delivers its broadcast. */
    static void runRingtoneService(Intent intent) {
        // The service runs synchronously, then the main looper is idled so the broadcast it sent
        // reaches registered receivers.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the row and picks the entry with that title from the screen's context menu. */
    static void contextItem(SherlockListActivity screen, int position, int title) {
        // Builds the menu a long-press would, using position as both the position and the id. The
        // row view is the list's child at that index, which matches the row only while the list
        // shows its first row at the top.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ListView list = screen.getListView();
        screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position));
        for (int i = 0; i < menu.size(); i++) {
            // Entries are picked by their title text. If none matches, the test fails, naming the
            // missing title.
            if (screen.getString(title).equals(menu.getItem(i).getTitle().toString())) {
                screen.onContextItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no context menu entry " + screen.getString(title));
    }

    /** The options menu as the screen creates and prepares it. */
    static MenuBuilder optionsMenu(SherlockListActivity screen) {
        // The menu is created and then prepared, as Android does before showing it, so items that
        // depend on the screen's state are set.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    static String text(SherlockListActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String dialogText(int id) {
        // Reads from the most recently shown dialog, so a dialog must already be open.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The drawable resource the image view shows. */
    static int image(SherlockListActivity screen, int id) {
        // The resource id is known only for drawables created from a resource.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static boolean shown(SherlockListActivity screen, int id) {
        // Only VISIBLE counts; both INVISIBLE and GONE give false.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
