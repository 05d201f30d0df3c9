/*
 * Lists a playlist of audio tracks and drives playback through a bound AudioService. It offers
 * play, pause, stop, previous and next buttons, a seek bar, shuffle and repeat toggles, a
 * long-press menu per track and a share action. In onCreate the playlist is either built straight
 * from resource arrays or, when it is expandable, requested from the playlist manager service,
 * whose broadcasts PlaylistManagerReceiver applies back to this activity. onStart binds the audio
 * and cache services and registers four receivers, and onStop saves the playlist and undoes all of
 * that. The fields audioService, playlist and the cached views are shared with those receivers.
 * Shuffle and repeat modes persist in a named preference file, the list position in the activity's
 * own preferences, and the track info state in the saved bundle.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio128251 extends SherlockListActivity implements View.OnClickListener {
    /**
     * One helper shared by all instances. onCreate asks it whether the home button should act as
     * up for the classic theme.
     */
    private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();
    private static boolean enabled = true;

    /**
     * The action bar refresh item, or null when the menu has none. showRefreshProgress swaps its
     * view for a spinner and hideRefreshProgress restores it.
     */
    private MenuItem refreshItem;
    /**
     * Records that the spinner should show before the menu exists. onCreateOptionsMenu applies it
     * once refreshItem has been found, and the flag is saved in the bundle.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. It is set only when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True when the playlist comes from the manager service rather than straight from resources.
     * It controls the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    private Audio128251$PlaylistManagerReceiver playlistReceiver;
    private Audio128251$AudioServiceReceiver audioServiceReceiver;
    private Audio128251$SetRingtoneReceiver ringtoneReceiver;
    private Audio128251$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * Added to list view rows to get playlist indexes, and subtracted when a row is selected from
     * an index. For example, row 3 with offset 0 is index 3.
     */
    private int listOffset;
    /**
     * Display rotation read at the end of onCreate, or -1 when no display is returned.
     */
    private int displayRotation = -1;
    /**
     * List scroll state taken from the saved bundle. onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * Set in onRetainNonConfigurationInstance and reset in every onPause.
     */
    private boolean configRetained;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. onSaveInstanceState stores it only while the dialog
     * is showing.
     */
    int trackInfoScrollY;
    /**
     * Section texts for the track info dialog. onPrepareDialog hides any section whose text is
     * null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Whether the track info dialog is showing. onPrepareDialog fills dialog 2 only when this is
     * set.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched. It is set before dialog 3 is shown and cleared when a
     * result or error arrives, and it is saved in the bundle so a recreated activity knows a fetch
     * was under way.
     */
    AudioItem pendingItem;
    /**
     * Cancelled and cleared in onStop.
     */
    private TrackInfoTask loadTask;
    /**
     * The running info task. It is cancelled in onDestroy and cleared when its result is posted.
     */
    TrackInfoTask infoTask;
    /**
     * True only for a start without a saved bundle. refreshList uses it once to decide on autoplay
     * and then clears it.
     */
    boolean firstResume;
    /**
     * Last live stream source for which info was fetched. isNewHtml compares against it so that
     * the same source is not fetched twice, and volatile makes a write from another thread visible
     * here.
     */
    volatile String lastHtml;
    /**
     * Last text given to setTrackTitle. It is kept even when the title view is missing and is
     * saved in the bundle.
     */
    String statusText;

    /**
     * -1 until onCreate reads the title index from UiHelper.
     */
    int themeId;
    /**
     * The bound service, or null before the connection arrives. onDestroy clears it, and every use
     * checks it for null first.
     */
    AudioService audioService;
    boolean cacheServiceBound;
    /**
     * Player type read from the podcast preferences in each onStart.
     */
    private PlayerType streamMode;
    /**
     * The activity's own playlist. It may not be the one the service is playing, which
     * hasPlayingPlaylist checks.
     */
    Playlist playlist;
    /**
     * A single toast reused by showToast, so quick toggles replace the shown text instead of
     * queuing new toasts.
     */
    private Toast toast;
    boolean serviceBound = false;
    /**
     * Set as soon as bindService is called for the audio service. onStart then skips a second
     * bind, and onStop still unbinds even if the connection never arrived.
     */
    private boolean bindRequested = false;
    /**
     * Switches for the context menu entries and the share action. Each starts true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean showTimeOnBlink = false;
    /**
     * Blinks the current time label while paused. startTimeBlink starts it and resumeTimeDisplay
     * stops it and shows the label.
     */
    ProgressIndicator loadingIndicator;
    /**
     * Used to post track info results and errors back to the main thread.
     */
    private final Handler mainHandler = new Handler();
    private ServiceConnection serviceConnection;
    private ServiceConnection cacheServiceConnection;
    AudioCacheService audioCacheService;
    PendingAction playlistTask;
    /**
     * Looked up again on each updateSeekBar and cleared in onStop.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Its drawables are released and the field cleared in onDestroy.
     */
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Posted one second later by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater;

    /**
     * The two service connections, the blink indicator and the progress updater are made once per
     * instance and reused across every start and stop.
     */
    public Audio128251() {
        themeId = -1;
        streamMode = PlayerType.STREAM;
        toast = null;
        serviceConnection = new Audio128251$AudioServiceConnection(this);
        cacheServiceConnection = new Audio128251$CacheServiceConnection(this);
        loadingIndicator = new ProgressIndicator(new BlinkTask(this));
        progressUpdater = new ProgressUpdateTask(this);
    }

    /**
     * Formats a position or duration for the time labels through TimeFormatter.
     */
    static String formatTime(int i) {
        return TimeFormatter.formatTime(i);
    }

    /**
     * Builds the share text for one item. With a title, the parts that are present among artist,
     * album and year follow it in parentheses, separated by commas. For example, title T with no
     * artist, album A and year Y gives "T (A, Y)". When the item asks for it, the source is added
     * after a space. An item with no title, or a null item, gives the source or an empty string.
     * The result is always wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem audioitem) {
        String s;
        if (audioitem != null) {
            boolean hasArtist = false;
            boolean hasAlbum = false;
            boolean hasYear = false;
            s = audioitem.getTitle();
            if (s != null && s.length() > 0) {
                String artist = audioitem.getArtist();
                String album = audioitem.getAlbum();
                String year = audioitem.getYear();
                hasArtist = artist != null && artist.length() > 0;
                hasAlbum = album != null && album.length() > 0;
                hasYear = year != null && year.length() > 0;
                // The parentheses are added only when at least one of artist, album or year is
                // present, so a bare title stays as it is.
                if (hasArtist || hasAlbum || hasYear) {
                    String description = s + " (";
                    if (hasArtist) {
                        description = description + artist;
                        if (hasAlbum)
                            description = description + ", " + album;
                        if (hasYear)
                            description = description + ", " + year;
                    } else if (hasAlbum) {
                        description = description + album;
                        if (hasYear)
                            description = description + ", " + year;
                    } else if (hasYear)
                        description = description + year;
                    s = description + ")";
                }
                if (audioitem.isShowSource()) {
                    if (s.length() > 0)
                        s = s + " ";
                    s = s + audioitem.getSource();
                }
            } else {
                // With no title, the source alone names the track, or an empty string when the
                // source is missing too.
                s = audioitem.getSource();
                if (s != null && s.length() > 0)
                    s = audioitem.getSource();
                else
                    s = "";
            }
        } else {
            s = "";
        }
        return getString(R.string.listening_to, s);
    }

    /**
     * Asks SetRingtoneService to use playlist index i as the sound of RingtoneManager type j. Each
     * check that fails shows a long toast instead: storage must be mounted, there must be a
     * playlist and a valid item, the item must not be a live stream, and a ringtone needs a phone
     * radio. SetRingtoneReceiver reports the outcome.
     */
    private void setAsRingtone(int i, int j) {
        String s = Environment.getExternalStorageState();
        // Read-only or absent storage is refused.
        if (Environment.MEDIA_MOUNTED.equals(s)) {
            if (playlist != null) {
                AudioItem audioitem;
                if (playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                else
                    audioitem = null;
                if (audioitem != null) {
                    // A live stream cannot be stored as a sound, so it is refused for all three
                    // types.
                    if (audioitem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(j)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && j == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the type as extras
                        // and runs on its own.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_TYPE", j);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(j)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, with l as the maximum age in
     * milliseconds. onCreate passes 0 while track info is being restored and one day otherwise,
     * and onRestart passes one day. PlaylistManagerReceiver handles the resulting broadcasts.
     */
    private void loadPlaylist(long l) {
        Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.action.LOAD", null, this, Audio128251_PlaylistManager.class);
        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME", "Audio128251_playlist.json");
        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Shows the playlist in the list. It creates the adapter on first use and otherwise gives the
     * existing adapter the current playlist, then restores the saved scroll position. On the first
     * run without a saved bundle, once both the playlist and the service exist, it starts index 0.
     * That happens when the service has autoplay enabled, or when the service is idle and holds a
     * different playlist.
     */
    private void refreshList(ListView listview) {
        if (listview == null)
            return;
        if (getListAdapter() == null) {
            // A null playlist is passed along as it is, so the adapter is created even before
            // loading finishes.
            PlaylistAdapter playlistadapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio128251);
            setListAdapter(playlistadapter);
        } else {
            PlaylistAdapter playlistadapter2 = (PlaylistAdapter) getListAdapter();
            if (playlistadapter2 != null)
                playlistadapter2.setPlaylist(playlist);
        }
        SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
        if (sharedpreferences != null) {
            int i = sharedpreferences.getInt("listIndex", 0);
            int j = sharedpreferences.getInt("listTop", 0);
            // listIndex and listTop come from saveListPosition: the first visible row and its top
            // offset in pixels. Both default to 0.
            getListView().setSelectionFromTop(i, j);
        }
        if (firstResume && playlist != null && audioService != null) {
            boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isAutoplayEnabled() || audioService.isIdle() && !flag)
                playTrackAt(0);
            // Cleared only inside the check, so a call made before the service binds leaves the
            // autoplay decision to a later call.
            firstResume = false;
        }
    }

    /**
     * Static entry point that PlaylistManagerReceiver uses to redraw the list.
     */
    static void showPlaylist(Audio128251 audio, ListView listview) {
        audio.refreshList(listview);
    }

    // Fills the track info fields shown by the track info dialog
    static void fillTrackInfo(Audio128251 audio, AudioItem audioitem, LoadedTrack loadedtrack) {
        // A non-empty loaded result adds the stream's song title under the item title, after a
        // blank line, and builds the stream status block. Otherwise only the item title is used,
        // and the stream text stays empty so that onPrepareDialog hides that section.
        if (loadedtrack != null && loadedtrack != LoadedTrack.empty()) {
            String s = System.getProperty("line.separator");
            if (loadedtrack.getSongTitle().length() > 0)
                audio.trackInfoTitle = audioitem.getTitle() + s + s + loadedtrack.getSongTitle();
            else
                audio.trackInfoTitle = audioitem.getTitle();
            // A stream status of 0 counts as offline and any other value as online. Current and
            // unique listeners, peak, maximum and bitrate each get their own line.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(loadedtrack.getStreamStatus() != 0
                            ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline))
                    .append(s)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            loadedtrack.getCurrentListeners(), loadedtrack.getUniqueListeners())).append(s)
                    .append(audio.getString(R.string.metadata_peak_listeners, loadedtrack.getPeakListeners())).append(s)
                    .append(audio.getString(R.string.metadata_max_listeners, loadedtrack.getMaxListeners())).append(s)
                    .append(audio.getString(R.string.metadata_bitrate, loadedtrack.getBitrate())).toString();
        } else {
            audio.trackInfoTitle = audioitem.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared every time, so those dialog sections are always
        // hidden after this call.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = audioitem.getDescription();
    }

    /**
     * Ends the fetch by clearing infoTask and pendingItem, then posts a TrackStartTask with the
     * item and its result to the main thread.
     */
    private void showTrackInfo(AudioItem audioitem, LoadedTrack loadedtrack) {
        infoTask = null;
        pendingItem = null;
        if (mainHandler != null)
            mainHandler.post(new TrackStartTask(this, audioitem, loadedtrack));
    }

    /**
     * Picks the shuffle icon. Only SHUFFLE shows it as on, and any other mode shows it as off.
     */
    private void updateShuffleIndicator(PlaylistMode playlistmode) {
        ImageView imageview = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageview != null)
            switch (playlistmode) {
                case SEQUENTIAL:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, updates the
     * icon, stores the mode name under PLAYLIST_MODE, and shows s as a toast when it is non-empty.
     * Switching to SHUFFLE reshuffles the activity's playlist. The service's playlist is shuffled
     * only when its order differs from the activity's, so when both fields refer to one playlist
     * it is not shuffled twice.
     */
    private void setPlaylistMode(PlaylistMode playlistmode, String s) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistmode);
            if (playlistmode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist playlist1 = null;
        if (audioService != null)
            playlist1 = audioService.getPlaylist();
        if (playlist1 != null) {
            playlist1.setPlaylistMode(playlistmode);
            if (playlistmode == PlaylistMode.SHUFFLE) {
                boolean flag;
                if (playlist != null)
                    flag = !playlist1.hasSameOrder(playlist);
                else
                    flag = true;
                if (flag)
                    playlist1.shuffle();
            }
        }
        updateShuffleIndicator(playlistmode);
        // A named preference file shared with getPlaylistMode and getRepeatMode. It is separate
        // from the activity's own preferences, which hold the list position.
        SharedPreferences sharedpreferences = getSharedPreferences("com.zenvolor.kicau.burung.kenari.mania.AudioActivity", MODE_PRIVATE);
        if (sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                // commit writes synchronously, so the next getPlaylistMode already sees the new
                // value.
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Picks the repeat icon for OFF, ONE_TRACK or ALL_TRACKS, and shows the off icon for any other
     * value.
     */
    private void updateRepeatIndicator(RepeatMode repeatmode) {
        ImageView imageview = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageview != null)
            switch (repeatmode) {
                case OFF:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
    }

    /**
     * Sets the repeat mode on the service and on the playlist, whichever exist, updates the icon,
     * and stores the name under REPEAT_MODE. s is shown as a toast when it is non-empty.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s) {
        if (audioService != null)
            audioService.setRepeatMode(repeatmode);
        if (playlist != null)
            playlist.setRepeatMode(repeatmode);
        updateRepeatIndicator(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.zenvolor.kicau.burung.kenari.mania.AudioActivity", MODE_PRIVATE);
        if (sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when
     * _flag is set and the service is playing this activity's playlist. The buttons are looked up
     * once and cached.
     */
    private void updatePlayPauseButtons(boolean _flag) {
        boolean flag = false;
        // Showing the pause button needs both the caller's request and the service playing this
        // playlist.
        if (_flag && hasPlayingPlaylist())
            flag = true;
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            if (flag)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            if (flag)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * True when the cache service is bound, s is non-empty, and the cache file path that the
     * service gives for s exists on disk.
     */
    static boolean isCached(Audio128251 audio, String s) {
        return audio.audioCacheService != null && s != null && s.length() > 0
                && new File(audio.audioCacheService.getCacheFilePath(s)).exists();
    }

    /**
     * A null source never counts as new. Any other source counts as new unless it equals lastHtml.
     */
    private boolean isNewHtml(String s) {
        boolean flag;
        if (s == null)
            flag = false;
        else
            flag = !s.equals(lastHtml);
        return flag;
    }

    /**
     * Starts playing playlist index i. It marks i as current, hands the playlist to the service,
     * turns auto start off and sends the play action with TRACK_INDEX. If the service is not bound
     * yet, the same intent is used to bind it. Otherwise the seek bar is refreshed at once. The
     * list adapter must already exist, because the item is read through it.
     */
    private void playTrackAt(int i) {
        if (playlist != null)
            playlist.setCurrentIndex(i);
        AudioItem audioitem = (AudioItem) getListAdapter().getItem(i);
        // Without a bound service only the current index moves and nothing plays.
        if (audioitem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reloadPlaylist();
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TRACK_INDEX", i);
            startService(intent);
            // Clearing the cached title view makes updateSeekBar take the title from the service
            // on its next run.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Static entry point for track info callbacks. It forwards to showTrackInfo.
     */
    static void postTrackInfo(Audio128251 audio, AudioItem audioitem, LoadedTrack loadedtrack) {
        audio.showTrackInfo(audioitem, loadedtrack);
    }

    // Points the service at the given playlist, keeping the track it is currently on
    static void syncServicePlaylist(Audio128251 audio, Playlist playlist) {
        if (audio.audioService != null && playlist != null) {
            Playlist playlist1 = audio.audioService.getPlaylist();
            if (playlist1 != null) {
                // When the service already holds this exact playlist object, there is no index to
                // carry over. When it holds a playlist that is not the same playlist, the early
                // return leaves the service untouched.
                if (!playlist1.isIdentical(audio.playlist)) {
                    if (!playlist1.isSamePlaylist(playlist))
                        return;
                    // The service's own index is used only when it points at the item the service
                    // is actually playing. Otherwise the item is looked up in the new playlist,
                    // first as an item and then by its source. A missing item gives -1.
                    int j = playlist1.getCurrentIndex();
                    if (j == -1 || !AudioItem.isSameItem(playlist1.getItem(j), audio.audioService.getCurrentItem())) {
                        AudioItem audioitem = audio.audioService.getCurrentItem();
                        if (audioitem != null) {
                            j = playlist.indexOf(audioitem);
                            if (j == -1)
                                j = playlist.indexOf(audioitem.getSource());
                        } else {
                            j = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (playlist.isValidIndex(j))
                        playlist.setCurrentIndex(j);
                }
                // The player state is copied even when the two playlists are the same object.
                playlist.setPlayerState(audio.audioService.getPlayerState());
            }
            // Also reached when the service has no playlist, so a fresh service receives this one.
            audio.audioService.setPlaylist(playlist);
            audio.audioService.reloadPlaylist();
        }
    }

    static void showPlayPause(Audio128251 audio, boolean flag) {
        audio.updatePlayPauseButtons(flag);
    }

    /**
     * Does nothing for null or empty text. Otherwise it creates the shared toast on first use and
     * replaces its text.
     */
    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    static boolean checkNewHtml(Audio128251 audio, String s) {
        return audio.isNewHtml(s);
    }

    /**
     * The type is RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
     * Any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int i) {
        String s;
        switch (i) {
            case RingtoneManager.TYPE_NOTIFICATION:
                s = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_RINGTONE:
                s = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_ALARM:
                s = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + i);
        }
        return s;
    }

    /**
     * Finds the total time view once and caches it. A missing view is ignored.
     */
    private void setTotalTime(String s) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(s);
    }

    static int resetScrollY(Audio128251 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Same lazy lookup for the current time label. resumeTimeDisplay works only after this has
     * found the view.
     */
    final void setCurrentTime(String s) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(s);
    }

    static boolean isAutoStartOnConnect() {
        return false;
    }

    static AudioItem clearPendingItem(Audio128251 audio) {
        audio.pendingItem = null;
        return null;
    }

    /**
     * Asks the playlist manager to expand a playlist built for the asset path with the current
     * modes and owner class. That playlist becomes the manager's current one, the four resource
     * arrays are passed as extras, and the manager is asked to save to the JSON file afterwards.
     * PlaylistManagerReceiver applies the result on PLAYLIST_EXPANDED. If the builder returns
     * null, a toast is shown and the existing playlist is redrawn.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio128251_PlaylistManager.class);
        Playlist playlist1 = (new PlaylistExpander(this)).setAssetPath("Audio128251/playlist_587432_568430_128251").setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
        if (playlist1 != null) {
            // The intent carries only resource ids and a file name, so the playlist reaches the
            // manager through its static current playlist, which must be set before startService.
            Audio128251_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILES_RES_ID", R.array.Audio128251_track_files);
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio128251_track_titles);
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio128251_track_descriptions);
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio128251_track_types);
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME", "Audio128251_playlist.json");
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the spinner now, or defers it through progressPending until the menu exists.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * statusText is set even when the view is missing, so the text survives recreation through the
     * bundle and can be compared against the no-track string by the receivers.
     */
    final void setTrackTitle(String s) {
        statusText = s;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(s);
    }

    static TrackInfoTask clearInfoTask(Audio128251 audio) {
        audio.infoTask = null;
        return null;
    }

    /**
     * Reads REPEAT_MODE, with OFF as the default when the key is missing. Since valueOf never
     * returns null, the fallbacks to the playlist, the service and OFF apply only when no
     * preference store is returned. A stored name that is not a RepeatMode makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatmode;
        String s;
        SharedPreferences sharedpreferences;
        repeatmode = null;
        sharedpreferences = getSharedPreferences("com.zenvolor.kicau.burung.kenari.mania.AudioActivity", MODE_PRIVATE);
        s = null;
        if (sharedpreferences != null)
            s = sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
        if (s != null)
            repeatmode = RepeatMode.valueOf(s);
        if (repeatmode == null)
            if (playlist != null) {
                repeatmode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatmode = audioService.getRepeatMode();
            } else {
                repeatmode = RepeatMode.OFF;
            }
        return repeatmode;
    }

    /**
     * Same lookup as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.zenvolor.kicau.burung.kenari.mania.AudioActivity", MODE_PRIVATE);
        String s = null;
        if (sharedpreferences != null)
            s = sharedpreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
        if (s != null)
            playlistmode = PlaylistMode.valueOf(s);
        if (playlistmode == null)
            if (playlist != null) {
                playlistmode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistmode = audioService.getPlaylistMode();
            } else {
                playlistmode = PlaylistMode.SEQUENTIAL;
            }
        return playlistmode;
    }

    /**
     * Stores the first visible row and its top offset in pixels, which refreshList reads back,
     * together with the playlist's player state and current index. A list with no child views
     * stores offset 0.
     */
    private void saveListPosition() {
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top;
        SharedPreferences sharedpreferences;
        if (view == null)
            top = 0;
        else
            top = view.getTop();
        sharedpreferences = getPreferences(MODE_PRIVATE);
        if (sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when there is both a service and a playlist and the activity's playlist counts as
     * the same as the service's, by isSamePlaylist. The receivers and the prev and next buttons
     * use it to tell this playlist's playback apart from any other.
     */
    final boolean hasPlayingPlaylist() {
        boolean flag;
        if (audioService != null && playlist != null) {
            if (playlist != null)
                flag = playlist.isSamePlaylist(audioService.getPlaylist());
            else
                flag = false;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Does nothing until the current time view has been found, so a blink started earlier keeps
     * running until then.
     */
    static void resumeTimeDisplay(Audio128251 audio) {
        if (audio.loadingIndicator != null && audio.currentTimeView != null) {
            audio.loadingIndicator.stop();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A phone type of PHONE_TYPE_NONE means no radio. If no TelephonyManager is available, a
     * phone is assumed.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonymanager;
        boolean flag;
        telephonymanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        flag = true;
        if (telephonymanager != null)
            if (telephonymanager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                flag = false;
        return flag;
    }

    /**
     * Builds a plain text SEND intent. With a current track in the service, the text is
     * listening_to around the now-playing text, unless that text is empty or the no-track string,
     * followed by the item's source when it asks for it. Otherwise the playlist's current item
     * goes through describeTrack. If the text is still empty, listening_to around the app title is
     * used.
     */
    private Intent buildShareIntent() {
        String s;
        s = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            AudioItem audioitem;
            String s1 = audioService.getNowPlayingText();
            if (s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
                s = getString(R.string.listening_to, s1);
            if ((audioitem = audioService.getCurrentItem()) != null && audioitem.isShowSource()) {
                if (s.length() > 0)
                    s = s + " ";
                s = s + audioitem.getSource();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1)
            s = describeTrack(playlist.getCurrentItem());

        if (s.length() == 0) {
            String s2 = UiHelper.getTitle(this, themeId);
            s = getString(R.string.listening_to, s2);
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * Without the menu item yet, it only records the request, and onCreateOptionsMenu calls this
     * again.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Looks the seek bar up when the field is null, as it is after onStop.
     */
    static void resetSeekBar(Audio128251 audio) {
        if (audio.seekBar == null)
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        if (audio.seekBar != null)
            audio.seekBar.setProgress(0);
        audio.setCurrentTime("0:00");
    }

    /**
     * Also clears progressPending, so a menu created later does not bring the spinner back.
     */
    final void hideRefreshProgress() {

        if (refreshItem != null)
            refreshItem.setActionView(null);
        progressPending = false;

    }

    /**
     * Syncs the seek bar with the service. It is enabled only while the service plays this
     * playlist, its maximum is set to the duration, and the progress and both time labels come
     * from the service, with -1 shown as 0:00. While playing, progressUpdater is posted after 1000
     * ms. Each call also installs a new seek listener and updates play and pause.
     */
    final void updateSeekBar() {
        // Looked up on every call, because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            if (audioService != null && hasPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // Fills the title only when the view was not cached, which playTrackAt and
                    // onStop arrange by clearing it.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int i = audioService.getCurrentPosition();
                    if (i != -1) {
                        seekBar.setProgress(i);
                        setCurrentTime(TimeFormatter.formatTime(i));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int j = audioService.getDuration();
                    if (j != -1)
                        setTotalTime(TimeFormatter.formatTime(j));
                    else
                        setTotalTime("0:00");
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                } else {
                    // With no current track the bar stays enabled at 0, and the labels keep their
                    // old text.
                    seekBar.setProgress(0);
                }
                // A new listener is made on each call and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new Audio128251$SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
    }

    /**
     * Makes the activity's playlist the manager's current one and asks the manager to save it to
     * the JSON file. The intent carries only the file name, so the static has to be set first.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.action.SAVE", null, this, Audio128251_PlaylistManager.class);
        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME", "Audio128251_playlist.json");
        Audio128251_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startTimeBlink(Audio128251 audio) {
        if (audio.loadingIndicator != null)
            audio.loadingIndicator.start();
    }

    /**
     * Both icons follow the stored preferences, not the playlist object.
     */
    static void updateIndicators(Audio128251 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio128251 audio) {
        audio.playTrackAt(0);
    }

    static boolean clearFirstResume(Audio128251 audio) {
        audio.firstResume = false;
        return false;
    }

    static PendingAction clearPlaylistTask(Audio128251 audio) {
        audio.playlistTask = null;
        return null;
    }

    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
    }

    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control bar. Play sends the play action for the playlist's current index, or 0
     * when there is no playlist, and pause and stop only send their actions. Prev and next go
     * through the service when it plays this playlist, and otherwise only move the local index and
     * redraw the list. The shuffle box toggles SEQUENTIAL and SHUFFLE, and the repeat box cycles
     * OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    public void onClick(View view) {
        if (view != null) {
            int i = view.getId();
            if (i == R.id.play) {
                if (audioService != null) {
                    int j = 0;
                    // The service always receives this activity's playlist before the play action,
                    // so play takes over from any other playlist it was holding.
                    audioService.setPlaylist(playlist);
                    audioService.reloadPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    if (playlist != null)
                        j = playlist.getCurrentIndex();
                    intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TRACK_INDEX", j);
                    intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (i == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (i == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (i == R.id.prev) {
                if (hasPlayingPlaylist()) {
                    // hasPlayingPlaylist is true only when audioService is non-null, so it can be
                    // used here without a check.
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
                    if (baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (i == R.id.next) {
                if (hasPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(TrackAdvance.MANUAL);
                    BaseAdapter baseadapter2 = (BaseAdapter) getListAdapter();
                    if (baseadapter2 != null)
                        baseadapter2.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (i == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so the toggle turns it off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (i == R.id.indicator_repeat_box) {
                RepeatMode repeatmode = getRepeatMode();
                switch (repeatmode) {
                    // An unknown repeat mode makes the box do nothing.
                    default:
                        break;

                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Dispatches the long-press menu by group id. The item id is the list row, and adding
     * listOffset gives the playlist index. Groups 1 to 3 set sounds and 4 shares. Group 6 opens
     * the track info progress dialog. Groups 11 to 13 download or cancel through the cache, 14 and
     * 15 play, 16 to 18 pause, stop or restart the current track, and 19 deletes the cached file.
     * Any other group, or item id -1, goes to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem menuitem) {
        boolean handled = true;
        int i = menuitem.getItemId();
        if (i != -1) {
            // For example, row 2 with listOffset 0 is playlist index 2.
            final int position = listOffset + i;
            switch (menuitem.getGroupId()) {
                case 1: // '\001'
                    if (ringtoneEnabled)
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2: // '\002'
                    if (notificationEnabled)
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3: // '\003'
                    if (alarmEnabled)
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;

                case 4: // '\004'
                    // When sharing is switched off, the case falls to the outer break and the menu
                    // item still counts as handled.
                    if (shareEnabled) {
                        Intent intent = null;
                        String s3;
                        if (playlist != null) {
                            AudioItem audioitem = playlist.getItem(position);
                            if (audioitem != null) {
                                s3 = describeTrack(audioitem);
                                if (s3.length() == 0) {
                                    String s6 = UiHelper.getTitle(this, themeId);
                                    s3 = getString(R.string.listening_to, s6);
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", s3);

                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                        break;
                    }
                    break;


                case 6: // '\006'
                    if (playlist != null) {
                        final AudioItem audioitem = playlist.getItem(position);
                        if (audioitem != null) {
                            {
                                // pendingItem must be set before showDialog, because
                                // onPrepareDialog for dialog 3 starts the fetch from it.
                                pendingItem = audioitem;
                                showDialog(3);
                            }
                        }
                    }
                    break;


                case 11: // '\013'
                    if (playlist != null) {
                        AudioItem audioitem2 = playlist.getItem(position);
                        // Live streams and items not marked downloadable are skipped. The bound
                        // cache service is called directly, and without it the download is sent as
                        // an intent. Group 11 passes true where group 12 passes false, both as the
                        // third argument and as the AUTOPLAY extra.
                        if (audioitem2 != null && audioitem2.isDownloadable() && !audioitem2.getTrackType().isLiveStream()) {
                            if (audioCacheService != null)
                                audioCacheService.download(audioitem2.getSource(), false, true);
                            else {
                                Intent intent1 = new Intent("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent1.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", audioitem2.getSource());
                                intent1.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", true);
                                startService(intent1);
                            }
                        }
                    }
                    break;


                case 12: // '\f'
                    if (playlist != null) {
                        AudioItem audioitem1 = playlist.getItem(position);
                        if (audioitem1 != null && audioitem1.isDownloadable() && !audioitem1.getTrackType().isLiveStream()) {
                            if (audioCacheService != null)
                                audioCacheService.download(audioitem1.getSource(), false, false);
                            else {
                                Intent intent2 = new Intent("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", audioitem1.getSource());
                                intent2.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", false);
                                startService(intent2);
                            }
                        }
                    }
                    break;


                case 13: // '\r'
                    // Cancelling needs the bound cache service. There is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioitem3 = playlist.getItem(position);
                        if (audioitem3 != null)
                            audioCacheService.cancelDownload(audioitem3.getSource());
                    }
                    break;


                case 14: // '\016'
                    playTrackAt(position);
                    break;

                case 15: // '\017'
                    playTrackAt(position);
                    break;

                case 16: // '\020'
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        // Acts only when the service plays this playlist and the item is its
                        // current track. The playlist is reloaded and auto start turned off before
                        // the pause action is sent.
                        if (samePlaylist && playlist.isCurrentIndex(position)) {
                            audioService.reloadPlaylist();
                            audioService.setAutoStart(false);
                            Intent intent3 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent3);
                        }
                    }
                    break;

                case 17: // '\021'
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (samePlaylist && playlist.isCurrentIndex(position)) {
                            audioService.reloadPlaylist();
                            audioService.setAutoStart(false);
                            Intent intent4 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent4);
                        }
                    }
                    break;


                case 18: // '\022'
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean changed = false;
                        // On the current track the service also seeks to 0. On any other track
                        // only the cached progress is reset, which needs the cache service.
                        if (samePlaylist && playlist.isCurrentIndex(position)) {
                            changed = true;
                            audioService.reloadPlaylist();
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getTrackId(position), 0);
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getTrackId(position), 0);
                            changed = true;
                        }
                        // The list is redrawn only when something was reset.
                        if (changed) {
                            BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
                            if (baseadapter != null)
                                baseadapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19: // '\023'
                    if (playlist != null) {
                        AudioItem audioitem4 = playlist.getItem(position);
                        if (audioitem4 != null) {
                            // Delete uses the bound cache service when there is one, and otherwise
                            // sends a DELETE intent with the source.
                            if (audioCacheService != null)
                                audioCacheService.deleteItem(audioitem4.getSource());
                            else {
                                Intent intent5 = new Intent("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent5.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", audioitem4.getSource());
                                startService(intent5);
                            }
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(menuitem);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(menuitem);
        }
        return handled;
    }

    /**
     * Inflates the control bar, wires the buttons to onClick, sets up the action bar and the
     * context menu, and restores track info and title state from the bundle. Then it gets the
     * playlist. While the manager is busy, it waits for the manager's broadcast. If the resources
     * describe an expandable playlist, it asks the manager to load the saved one. Otherwise it
     * builds the playlist from the resource arrays and shows it at once.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub) findViewById(R.id.music_controls);
        if (viewstub != null) {
            viewstub.setLayoutResource(R.layout.music_controls);
            // NO_ID makes the inflated layout keep its own id.
            viewstub.setInflatedId(View.NO_ID);
            View view = viewstub.inflate();
            if (view == null) {
                viewstub.setVisibility(View.GONE);
            } else {
                TextView textview = (TextView) view.findViewById(R.id.track_title);
                if (textview != null) {
                    // parseColor throws IllegalArgumentException on a bad color string, and the
                    // default color is then kept.
                    try {
                        textview.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException illegalargumentexception) {
                    }
                }
            }
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton imagebutton = (ImageButton) findViewById(R.id.prev);
        if (imagebutton != null)
            imagebutton.setOnClickListener(this);
        ImageButton imagebutton1 = (ImageButton) findViewById(R.id.next);
        if (imagebutton1 != null)
            imagebutton1.setOnClickListener(this);
        View view1 = findViewById(R.id.indicator_shuffle_box);
        if (view1 != null)
            view1.setOnClickListener(this);
        View view2 = findViewById(R.id.indicator_repeat_box);
        if (view2 != null)
            view2.setOnClickListener(this);
        if (themeId == -1)
            themeId = UiHelper.getTitleIndex(this);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            UiHelper.configureHomeButton(actionbar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            UiHelper.setupActionBar(this, actionbar, themeId);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        View view3 = findViewById(R.id.background_frosting);
        if (view3 != null)
            view3.setBackgroundColor(0x7f333333);
        boolean restoringTrackInfo = false;
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastHtml = bundle.getString("LastBad7Html");
            pendingItem = bundle.getParcelable("GettingTrackInfo");
            // Set when a track-info fetch or dialog was in progress before recreation.
            if (pendingItem != null)
                restoringTrackInfo = true;
            else
                restoringTrackInfo = showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // A saved bundle means the activity is being recreated, so refreshList makes no new
        // autoplay decision.
        firstResume = bundle == null;
        // While the manager is still loading or expanding, no new request is sent. On a fresh
        // start the refresh flags are worked out here, and otherwise they come from the bundle.
        // The spinner shows only for an expansion.
        if (Audio128251_PlaylistManager.isLoadingOrExpanding(this)) {
            if (bundle == null) {
                boolean expandable = Playlist.isExpandable(this, R.array.Audio128251_track_types, R.array.Audio128251_track_files);
                playlistExpandable = expandable;
                needRefreshAction = expandable;
            }
            if (Audio128251_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        } else {
            boolean expandable;
            expandable = Playlist.isExpandable(this, R.array.Audio128251_track_types, R.array.Audio128251_track_files);
            playlistExpandable = expandable;
            if (expandable) {
                needRefreshAction = true;
                long maxAge;
                // A max age of 0 is used while track info is being restored. Otherwise it is one day.
                if (showingTrackInfo || restoringTrackInfo)
                    maxAge = 0L;
                else
                    maxAge = DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAge);
            } else {
                // Built straight from the resource arrays, so the list can be filled without
                // waiting for the manager.
                playlist = (new PlaylistExpander(this)).setAssetPath("Audio128251/playlist_587432_568430_128251").setTrackSources(this, R.array.Audio128251_track_files, R.array.Audio128251_track_titles, R.array.Audio128251_track_descriptions, R.array.Audio128251_track_types).setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
                refreshList(listview);
            }
        }
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        View view4 = findViewById(R.id.contentLayout);
        ActivityHooks.setupContentLayout(this, (LinearLayout) view4);
        AppSetup.setup(this);
        WindowManager windowmanager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowmanager.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Builds the long-press menu, but only for a valid playlist index. Each entry's item id is the
     * list row, which onContextItemSelected turns back into an index, and its group id selects the
     * action. The ringtone entry also needs a phone radio.
     */
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
        int position = adaptercontextmenuinfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioitem = playlist.getItem(position);
            if (audioitem != null) {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                // Track info is offered only when an item exists. The sound and share entries are
                // added either way.
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony())
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 is the about dialog. Dialog 2 is the track info dialog, whose view is kept in
     * trackInfoView for onPrepareDialog to fill. Dialog 3 is a cancelable indeterminate progress
     * dialog shown while track info loads. Other ids go to the superclass.
     */
    protected Dialog onCreateDialog(int i) {
        Object obj = null;
        switch (i) {
            default:
                obj = super.onCreateDialog(i);
                break;

            case 0: // '\0'
                obj = AboutDialogs.createAboutDialog(this);
                break;

            case 2: // '\002'
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                obj = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DismissClickListener(this)).setOnCancelListener(new PlaybackCancelListener(this)).create();
                break;

            case 3: // '\003'
                ProgressDialog progressdialog = new ProgressDialog(this);
                progressdialog.setMessage(getString(R.string.getting_track_info));
                progressdialog.setIndeterminate(true);
                progressdialog.setOnCancelListener(new LoadCancelListener(this));
                obj = progressdialog;
                break;
        }
        return ((Dialog) (obj));
    }

    /**
     * Inflates the audio menu and then the default menu. The share provider gets a fresh share
     * intent each time the menu is created. The refresh item is kept only when needRefreshAction
     * is set, and a deferred spinner is applied now that the item exists.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null) {
                ShareActionProvider shareactionprovider = (ShareActionProvider) menuitem.getActionProvider();
                if (shareactionprovider != null) {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    shareactionprovider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info task and drops references. audioService is only set to null here, because
     * unbinding happens in onStop.
     */
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Tapping a row plays it. A negative index after adding listOffset is ignored.
     */
    protected void onListItemClick(ListView listview, View view, int i, long l) {
        int position = i + listOffset;
        if (position >= 0) {
            playTrackAt(position);
        }
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * The shuffle entries return false even after setting the mode, as do the repeat entries when
     * there is no playlist, so UiHelper and the superclass also see those items.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean handled = true;
        switch (menuitem.getItemId()) {
            default:
                handled = false;
                break;

            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.share:
                Intent intent1 = buildShareIntent();
                startActivity(intent1);
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                    setRepeatMode(RepeatMode.OFF, null);
                else
                    handled = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                else
                    handled = false;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                else
                    handled = false;
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioservice = audioService;
                    // Uses the service's current item, not the playlist's index. The result is -1
                    // when nothing is playing or the item is not in this playlist.
                    int index = audioservice != null && audioservice.hasCurrentTrack() ? playlist.indexOf(audioservice.getCurrentItem()) : -1;
                    if (index != -1) {
                        // The index minus listOffset gives the list row to select.
                        getListView().setSelection(index - listOffset);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
        }
        return handled || UiHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    /**
     * Saves the list position and playlist state every time the activity leaves the front.
     */
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        saveListPosition();
        configRetained = false;
    }

    /**
     * For dialog 2, each section is filled, and its heading, line and text are hidden together
     * when its string is empty. For dialog 3, the info fetch for pendingItem starts. A live stream
     * with a new source gets a stream info task, and a repeated source shows an empty result. A
     * file gets metadata from its asset or from its source. Without pendingItem, an error task is
     * posted.
     */
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);
        if (i == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textview = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textview != null)
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textview.setText(trackInfoTitle);
                    else
                        textview.setText(getString(R.string.track_has_no_title));
                View view = trackInfoView.findViewById(R.id.artist_heading);
                View view1 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview1 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                    if (view1 != null)
                        view1.setVisibility(View.VISIBLE);
                    if (textview1 != null) {
                        textview1.setText(trackInfoArtist);
                        textview1.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null)
                        view.setVisibility(View.GONE);
                    if (view1 != null)
                        view1.setVisibility(View.GONE);
                    if (textview1 != null)
                        textview1.setVisibility(View.GONE);
                }
                View view2 = trackInfoView.findViewById(R.id.album_heading);
                View view3 = trackInfoView.findViewById(R.id.album_line);
                TextView textview2 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view2 != null)
                        view2.setVisibility(View.VISIBLE);
                    if (view3 != null)
                        view3.setVisibility(View.VISIBLE);
                    if (textview2 != null) {
                        textview2.setText(trackInfoAlbum);
                        textview2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view2 != null)
                        view2.setVisibility(View.GONE);
                    if (view3 != null)
                        view3.setVisibility(View.GONE);
                    if (textview2 != null)
                        textview2.setVisibility(View.GONE);
                }
                View view4 = trackInfoView.findViewById(R.id.year_heading);
                View view5 = trackInfoView.findViewById(R.id.year_line);
                TextView textview3 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view4 != null)
                        view4.setVisibility(View.VISIBLE);
                    if (view5 != null)
                        view5.setVisibility(View.VISIBLE);
                    if (textview3 != null) {
                        textview3.setText(trackInfoYear);
                        textview3.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view4 != null)
                        view4.setVisibility(View.GONE);
                    if (view5 != null)
                        view5.setVisibility(View.GONE);
                    if (textview3 != null)
                        textview3.setVisibility(View.GONE);
                }
                View view6 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View view7 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textview4 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view6 != null)
                        view6.setVisibility(View.VISIBLE);
                    if (view7 != null)
                        view7.setVisibility(View.VISIBLE);
                    if (textview4 != null) {
                        textview4.setText(trackInfoShoutcast);
                        textview4.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view6 != null)
                        view6.setVisibility(View.GONE);
                    if (view7 != null)
                        view7.setVisibility(View.GONE);
                    if (textview4 != null)
                        textview4.setVisibility(View.GONE);
                }
                View view8 = trackInfoView.findViewById(R.id.description_heading);
                View view9 = trackInfoView.findViewById(R.id.description_line);
                TextView textview5 = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view8 != null)
                        view8.setVisibility(View.VISIBLE);
                    if (view9 != null)
                        view9.setVisibility(View.VISIBLE);
                    if (textview5 != null) {
                        textview5.setText(trackInfoDescription);
                        textview5.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Posted so that it runs after the new description text has been laid out.
                        if (scrollview != null)
                            scrollview.post(new ScrollToEndTask(this, scrollview));
                    }
                } else {
                    if (view8 != null)
                        view8.setVisibility(View.GONE);
                    if (view9 != null)
                        view9.setVisibility(View.GONE);
                    if (textview5 != null)
                        textview5.setVisibility(View.GONE);
                }
            }
        } else if (i == 3) {
            AudioItem audioitem = pendingItem;
            if (audioitem != null) {
                boolean flag = audioitem.getTrackType().isLiveStream();
                String s = null;
                if (flag) {
                    // Asking again for the last stream source skips the network fetch and shows an
                    // empty result.
                    if (isNewHtml(audioitem.getSource())) {
                        pendingItem = audioitem;
                        PlaybackListener playbacklistener = new PlaybackListener(this, audioitem);
                        ShoutcastInfoTask streammetadatatask = new ShoutcastInfoTask(playbacklistener);
                        infoTask = streammetadatatask;
                        String as2[] = new String[1];
                        as2[0] = audioitem.getSource();
                        streammetadatatask.execute(as2);
                    } else {
                        showTrackInfo(audioitem, LoadedTrack.empty());
                    }
                } else {
                    pendingItem = audioitem;
                    Audio128251$TrackInfoCallback trackinfocallback = new Audio128251$TrackInfoCallback(this, audioitem);
                    if (audioitem.isAsset()) {
                        MetadataLoadTask metadataloadtask = new MetadataLoadTask(trackinfocallback);
                        infoTask = metadataloadtask;
                        try {
                            String s1 = audioitem.getSource();
                            String s2 = playlist.getFolder();
                            // Assets sit under the playlist folder when one is set. For example,
                            // folder F and source s.mp3 open F/s.mp3.
                            if (s2 != null && !"".equals(s2))
                                s = s2 + "/" + s1;
                            else
                                s = s1;
                            AssetFileDescriptor assetfiledescriptor = getAssets().openFd(s);
                            AssetFileDescriptor aassetfiledescriptor[] = new AssetFileDescriptor[1];
                            aassetfiledescriptor[0] = assetfiledescriptor;
                            metadataloadtask.execute(aassetfiledescriptor);
                        }
                        catch (IOException ioexception) {
                            ioexception.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (mainHandler != null)
                                mainHandler.post(new TrackPreparedTask(this, audioitem));
                        }
                    } else {
                        StreamTrackLoadTask streamtrackloadtask = new StreamTrackLoadTask(trackinfocallback);
                        infoTask = streamtrackloadtask;
                        String as[] = new String[1];
                        as[0] = audioitem.getSource();
                        streamtrackloadtask.execute(as);
                    }
                }
            } else if (mainHandler != null) {
                mainHandler.post(new TrackInfoErrorTask(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored modes. Any mode other than SEQUENTIAL
     * checks shuffle on, and an unknown repeat mode checks off.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
        if (menuitem != null) {
            SubMenu submenu = menuitem.getSubMenu();
            if (submenu != null) {
                PlaylistMode playlistmode = getPlaylistMode();
                int i;
                if (playlistmode == PlaylistMode.SEQUENTIAL)
                    i = R.id.shuffle_mode_off;
                else
                    i = R.id.shuffle_mode_on;
                MenuItem menuitem1 = submenu.findItem(i);
                if (menuitem1 != null)
                    menuitem1.setChecked(true);
            }
        }
        MenuItem menuitem2 = menu.findItem(R.id.repeat_mode);
        if (menuitem2 != null) {
            SubMenu submenu1 = menuitem2.getSubMenu();
            if (submenu1 != null) {
                MenuItem menuitem3 = null;
                RepeatMode repeatmode = getRepeatMode();
                switch (repeatmode) {
                    default:
                        menuitem3 = submenu1.findItem(R.id.repeat_mode_off);
                        break;

                    case OFF:
                        menuitem3 = submenu1.findItem(R.id.repeat_mode_off);
                        break;

                    case ONE_TRACK:
                        menuitem3 = submenu1.findItem(R.id.repeat_mode_single);
                        break;

                    case ALL_TRACKS:
                        menuitem3 = submenu1.findItem(R.id.repeat_mode_all);
                        break;
                }
                if (menuitem3 != null)
                    menuitem3.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For a manager-backed playlist, reads the manager's saved status. EXPANDED starts a new
     * expansion, SAVED starts a load with a maximum age of one day, and any other status does
     * nothing.
     */
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus playliststatus1 = Audio128251_PlaylistManager.readStatus(this);
            if (playliststatus1 == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (playliststatus1 == PlaylistStatus.SAVED)
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
        }
    }

    /**
     * Held until onResume, when it is applied to the list.
     */
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    /**
     * Records a configuration change, and onPause resets it.
     */
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the pending item, the last stream source, the track info texts
     * and scroll offset, the refresh flags and the title text. onCreate reads back all of these
     * except the list state, which onRestoreInstanceState takes.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        bundle.putString("LastBad7Html", lastHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                // The scroll offset is read only while the dialog shows. Otherwise the key is left
                // out and onCreate reads 0.
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is bound or a bind was already requested, binds the cache
     * service, and registers the four receivers, each only if not yet registered. updateSeekBar
     * then syncs the controls, and if the service has not connected yet the bar stays disabled
     * until a later call.
     */
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        UiHelper.applyTitle(getSupportActionBar(), themeId);
        streamMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // BIND_AUTO_CREATE creates the service if it is not running, and the START action goes
            // in with the bind intent.
            Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound)
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        if (audioServiceReceiver == null) {
            IntentFilter intentfilter = new IntentFilter("com.zenvolor.kicau.burung.kenari.mania.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio128251$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter);
        }
        if (audioCacheServiceReceiver == null) {
            // Built with the no-argument constructor, so the activity link is set through the
            // field afterwards.
            audioCacheServiceReceiver = new Audio128251$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, AudioCacheService.broadcastFilter());
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentfilter1 = new IntentFilter("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio128251$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentfilter1);
        }
        if (playlistReceiver == null) {
            IntentFilter intentfilter2 = new IntentFilter("com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio128251$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, intentfilter2);
        }
        updateSeekBar();
    }

    /**
     * Saves a manager-backed playlist unless the manager is already saving or expanding, cancels
     * loading, unbinds both services and unregisters every receiver. It then drops the cached
     * views, so the next start looks them up again.
     */
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio128251_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // bindRequested covers a bind whose connection never arrived, which still has to be undone
        // here.
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cleared so that updateSeekBar and setTrackTitle look up the views again after a restart.
        trackTitleView = null;
        seekBar = null;
        // Also clears progressPending, so a spinner request is not carried into the next start.
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    protected void onUserLeaveHint() {
    }

}
