/*
 * Drives the app under Robolectric as a user would open it. start() first gives MediaPlayer's
 * shadow the audio assets and binds the services, then passes the launcher intent to show().
 * show() builds the activity, runs the services it started, prints its texts and saves a PNG. When
 * a screen name is given, start() taps the matching row of the start screen's first ListView and
 * passes the intent that tap started to show() in turn. The static audioService is set in start()
 * before the first show(), which hands it on each time it runs started services.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start command, the host's part (not a test; surefire runs it only when named):
 *
 *     mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dscreen=Audio128231]
 *
 * Runs the app in Robolectric: launches the manifest's launcher activity, prints its title and rows
 * and saves target/start-&lt;Activity&gt;.png. With -Dscreen=NAME it taps the row of that name and shows
 * the activity the tap started the same way. MediaPlayer's shadow gets media info for the app's
 * audio assets. The app's services run as Android would run them: a bind gets AudioService's
 * binder, and each service a screen starts gets its intent (onHandleIntent for an IntentService).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** Duration given to every audio asset, in ms; the shadow player does not decode the files. */
    private static final int AUDIO_DURATION = 60000;
    /**
     * Written once in start() before any show() call; a show() run before that would pass null on
     * to runStartedServices.
     */
    private static AudioService audioService;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Runs before any activity is built, so the media info is already registered when a screen
        // opens an asset in a MediaPlayer during setup.
        registerAudioAssets(context);
        audioService = ScreenTestHost.bindAudioService(RuntimeEnvironment.getApplication());
        ScreenTestHost.bindCacheService(RuntimeEnvironment.getApplication());
        // getLaunchIntentForPackage resolves the activity with the MAIN/LAUNCHER filter; without
        // one it returns null and show() fails on getComponent().
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity start = show(launch);
        // The default "" means only the start screen is shown and nothing is tapped.
        String screen = System.getProperty("screen", "");
        if (screen.isEmpty()) {
            return;
        }
        ListView list = findList(start.getWindow().getDecorView());
        // Rows match by String.valueOf of the adapter item, not by the row's drawn text; the loop
        // never breaks, so with duplicate names the last match wins, and a missing list leaves row
        // at -1.
        int row = -1;
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (screen.equals(String.valueOf(list.getItemAtPosition(i)))) {
                row = i;
            }
        }
        if (row < 0) {
            System.out.println("The start screen has no row '" + screen + "'.");
            return;
        }
        System.out.println("Tapping '" + screen + "'");
        // ListView holds child views only for laid-out rows, so the child index is the row minus
        // the first visible position; for a row off screen getChildAt gives null and the click is
        // delivered with a null view.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        // Robolectric records started intents instead of launching them; this pops the first, so
        // only the first activity the tap started is shown.
        Intent next = shadowOf(start).getNextStartedActivity();
        if (next == null) {
            System.out.println("Screen " + screen + " is not built yet: tapping its row started nothing.");
            return;
        }
        show(next);
    }

    /** Starts the intent's activity, prints what it shows and saves it as a PNG. */
    private static Activity show(Intent intent) throws Exception {
        // The intent must name its component explicitly; asSubclass throws ClassCastException when
        // the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() carries the activity through create, start, resume and visible, so its layout,
        // menu and adapter exist before anything is read.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Comes after setup so that services started during the activity's lifecycle get their
        // intents before the screen is printed.
        ScreenTestHost.runStartedServices(RuntimeEnvironment.getApplication(), audioService);
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName() + " ==");
        System.out.println("Title: " + activity.getTitle());
        ListView list = findList(decor);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            // Each row is built afresh from the adapter with no convertView, so every item is
            // printed, including rows that were never laid out.
            collectText(list.getAdapter().getView(i, null, list), texts);
            System.out.println("Row " + i + ": " + String.join(" | ", texts));
        }
        List<String> texts = new ArrayList<String>();
        collectText(decor, texts);
        System.out.println("Text on screen: " + String.join(" | ", texts));
        System.out.println("Saved " + savePng(activity, decor).getPath());
        return activity;
    }

    private static File savePng(Activity activity, View decor) throws Exception {
        // An activity that was never laid out has a 0 size, and createBitmap rejects a 0 width or
        // height, so the decor is measured and laid out exactly to the display size first.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory; a second run for the same activity class overwrites
        // the file.
        File file = new File("target", "start-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Depth-first in child order, the view itself first, so the first ListView found wins.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The text of the shown TextViews, list rows left out (they are printed row by row). */
    private static void collectText(View view, List<String> texts) {
        // INVISIBLE and GONE views end the walk for their whole subtree; skipping every
        // AdapterView keeps list rows out, since show() prints them one by one.
        if (view.getVisibility() != View.VISIBLE || view instanceof AdapterView) {
            return;
        }
        // Buttons and other TextView subclasses count too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), texts);
            }
        }
    }

    /** Gives MediaPlayer's shadow media info for every audio file under the app's assets. */
    private static void registerAudioAssets(Context context) throws Exception {
        Properties config = new Properties();
        // The resource must be on the classpath: without it the stream is null and load() throws,
        // ending the run.
        try (InputStream in = StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // When the key is absent, the path falls back to src/main/assets relative to the working
        // directory.
        File assets = new File(config.getProperty("android_merged_assets", "src/main/assets"));
        register(context, assets, "");
    }

    /**
     * prefix is the asset path from the assets root, with "/" separators as openFd expects; for
     * example assets/A/b.wav is registered as "A/b.wav". listFiles gives null for a missing
     * directory, and then nothing is registered.
     */
    private static void register(Context context, File dir, String prefix) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String path = prefix + file.getName();
            if (file.isDirectory()) {
                register(context, file, path + "/");
            } else if (path.matches("(?i).*\\.(mp3|ogg|wav|m4a|aac|mid|amr|3gp|flac)")) {
                try (AssetFileDescriptor fd = context.getAssets().openFd(path)) {
                    // MediaInfo's second argument is the preparation delay, so prepare() on one of
                    // these assets completes at once with a duration of AUDIO_DURATION.
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd), new ShadowMediaPlayer.MediaInfo(AUDIO_DURATION, 0));
                }
            }
        }
    }
}
