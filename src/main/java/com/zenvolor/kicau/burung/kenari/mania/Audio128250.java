/*
 * Runs the playlist screen: a list of tracks with play, pause, previous and next controls, a seek
 * bar, shuffle and repeat indicators, and long-press actions for sounds, sharing, track info and
 * the download cache. onStart binds AudioService and AudioCacheService and registers four
 * receivers, and onStop undoes all of it; service and manager broadcasts come back through those
 * receivers into the static helpers here. The playlist is either built at once from resource
 * arrays or, when expandable, requested from Audio128250_PlaylistManager with LOAD and EXPAND
 * intents answered by broadcasts. Repeat and shuffle modes live in a shared preferences file and
 * are pushed to both the activity's and the service's playlist.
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

public class Audio128250 extends SherlockListActivity implements View.OnClickListener {
    private static boolean firstStart = true;
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
    private Audio128250$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio128250$CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog's scroll view, read in onSaveInstanceState and
     * restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Text for the track-info dialog's sections; onPrepareDialog shows a section only when its
     * string is non-empty, and all six survive recreation through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched: set before showDialog(3), cleared when results are posted
     * or the asset fails to open, and saved in the bundle so a fetch in flight counts as a dialog
     * to restore.
     */
    AudioItem gettingTrackInfo;
    /**
     * Running info task, kept so onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * A source compared by isNotLastBad7Html; a live stream whose source equals it gets empty
     * metadata instead of a Shoutcast fetch. volatile makes a write on one thread visible to reads
     * on others.
     */
    volatile String lastBad7Html;
    /**
     * True when the resource arrays describe a playlist that goes through the manager's load and
     * expand requests instead of being built in onCreate.
     */
    private boolean playlistIsExpandable;
    /**
     * Set only when onCreate ran without a saved bundle; bindPlaylist consumes it once the service
     * is known.
     */
    boolean autoPlayPending;
    private boolean retainingInstance;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume.
     */
    private Parcelable listState;
    /**
     * Refresh menu item, null until onCreateOptionsMenu and whenever refresh is removed;
     * startProgressWhenActionReady remembers a spinner request made while it is null.
     */
    private MenuItem refreshItem;
    private boolean startProgressWhenActionReady;
    /**
     * Whether the refresh item stays in the options menu; set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog shows results; onPrepareDialog(2) fills its views only
     * then.
     */
    boolean showingTrackInfo;
    /**
     * Offset from list row to playlist index: index = listOffset + row, and goto_current_track
     * subtracts it back.
     */
    private int listOffset;
    Playlist playlist;
    PendingAction pendingAction;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitle;
    private ImageView artwork;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setStatusText, kept even while the title view is absent so it can be
     * saved and compared with no_track.
     */
    String statusText;
    /**
     * Bound AudioService, null before binding and after onDestroy, which is why nearly every use
     * checks it first.
     */
    AudioService audioService;
    private Audio128250$AudioServiceReceiver audioServiceReceiver;
    /**
     * onStop unbinds the cache service only while this flag is set.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private Audio128250$SetRingtoneReceiver setRingtoneReceiver;
    private Audio128250$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * -1 means no title index yet; onCreate asks UiHelper for one.
     */
    int titleIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * serviceBound marks a live connection and bindingService a bind request not yet answered;
     * onStart binds only when both are false and onStop unbinds when either is true.
     */
    boolean serviceBound = false;
    private boolean bindingService = false;
    /**
     * Each flag gates its context-menu or share entry, both where the menu is built and where the
     * choice is handled.
     */
    private boolean canSetRingtone = true;
    private boolean canSetNotificationSound = true;
    private boolean canSetAlarmSound = true;
    private boolean canShareTrack = true;
    private boolean canShare = true;
    boolean showTimeOnBlink = false;
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate, left at -1 when no display is returned.
     */
    private int rotation = -1;
    private ServiceConnection audioServiceConnection = new PlayerConnection(this);
    private ServiceConnection cacheServiceConnection = new CacheConnection(this);
    /**
     * Blinks the current time while paused; startTimeBlink and stopTimeBlink drive it.
     */
    ProgressIndicator timeBlinker = new ProgressIndicator(new TimeBlinkCallback(this));
    /**
     * Posted by updateSeekBar one second ahead while the service plays.
     */
    Runnable progressUpdater = new Audio128250$ProgressUpdater(this);

    /**
     * The receivers call this to format seek positions for the time label.
     */
    static String formatTime(int millis) {
        return TimeFormatter.formatTime(millis);
    }

    /**
     * Builds share text for one item: the title, then non-empty artist, album and year in
     * parentheses separated by commas, then the source when the item asks for it, all put into the
     * listening_to string. Example: title "Song", empty artist, album "Live", year "1999" gives
     * "Song (Live, 1999)". A titleless item uses its source alone, and a null item passes an empty
     * string.
     */
    private String getListeningToText(AudioItem item) {
        String s;
        if (item != null) {
            s = item.getTitle();
            if (s != null && s.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String s4 = s + " (";
                    if (hasArtist) {
                        s4 = s4 + artist;
                        if (hasAlbum) {
                            s4 = s4 + ", " + album;
                        }
                        if (hasYear) {
                            s4 = s4 + ", " + year;
                        }
                    } else if (hasAlbum) {
                        s4 = s4 + album;
                        if (hasYear) {
                            s4 = s4 + ", " + year;
                        }
                    } else if (hasYear) {
                        s4 = s4 + year;
                    }
                    s = s4 + ")";
                }
                // The source is appended only to titled items, since a titleless one already shows
                // the source alone; s is non-empty here, so the space is always added.
                if (item.isShowSource()) {
                    if (s.length() > 0) {
                        s = s + " ";
                    }
                    s = s + item.getSource();
                }
            } else {
                String uri = item.getSource();
                if (uri != null && uri.length() > 0) {
                    s = item.getSource();
                } else {
                    s = "";
                }
            }
        } else {
            s = "";
        }
        return getString(R.string.listening_to, s);
    }

    /**
     * type must be one of RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM,
     * because getRingtoneTypeName throws for anything else, including on
     * the error paths. The checks run in this order: storage mounted, playlist present, index
     * valid, not a live stream, and for TYPE_RINGTONE a phone radio present. The copy is done by
     * SetRingtoneService, which reports back through SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                // An out-of-range position gives no item and ends in the could-not-get-item toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    // Live streams are refused for every type; the toast names the requested type.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the type; nothing
                        // waits for its outcome here.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager to load the playlist saved as Audio128250_playlist.json, passing
     * maxAgeMillis unchanged: onCreate passes a day or 0 and onRestart a day. Nothing waits here;
     * the outcome reaches PlaylistManagerReceiver as a broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.Audio128250.PlaylistManager.action.LOAD",
                null, this, Audio128250_PlaylistManager.class);
        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME",
                "Audio128250_playlist.json");
        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Shows the playlist in the list: the first call creates the PlaylistAdapter and later calls
     * swap its playlist. It then restores the row saved by saveListPosition and, once per fresh
     * start, may begin playback. Nothing happens without a list view.
     */
    private void bindPlaylist(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio128250));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                // Index and top come from saveListPosition; absent keys put row 0 flush at the
                // top.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // With the service not yet bound the flag stays set, so a later bind with the service
            // present can still auto-play; once checked it is cleared whether or not playback
            // began.
            if (autoPlayPending && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Read as isAutoplayEnabled() || (isIdle() && !samePlaylist),
                // because && binds tighter than ||.
                if (audioService.isAutoplayEnabled() || audioService.isIdle() && !samePlaylist) {
                    // Example: autoplay disabled and an idle service holding another playlist give
                    // false || (true && true), so track 0 plays; a busy service holding another
                    // playlist is left alone.
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Static wrappers like this let the receiver classes reach the activity's private methods;
     * updatePlayPause, syncServicePlaylist and the others follow the same pattern.
     */
    static void updateListView(Audio128250 audio, ListView view) {
        audio.bindPlaylist(view);
    }

    /**
     * Fills the track-info strings for a live stream. With real metadata the title gains the
     * current song after a blank line, e.g. "Radio", separator, separator, "Song", and the
     * Shoutcast text lists online status, current and unique listeners, peak, maximum and bitrate
     * one per line. LoadedTrack.empty() is compared by reference and, like null, gives the bare
     * title and no Shoutcast text. Artist, album and year are cleared so their sections hide.
     */
    static void fillStreamTrackInfo(Audio128250 audio, AudioItem item, LoadedTrack metadata) {
        if (metadata != null && metadata != LoadedTrack.empty()) {
            String property = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + property + property + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // A non-zero stream status reads as online, zero as offline.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                    ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline))
                    .append(property)
                    .append(audio.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(property)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(property)
                    .append(audio.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(property)
                    .append(audio.getString(R.string.metadata_bitrate,
                    metadata.getBitrate())).toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        // The description comes from the item itself, whatever the metadata held.
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the running task and item first, so the finished fetch no longer counts as in flight
     * for onSaveInstanceState, then queues the display on the handler, which belongs to the thread
     * that created the activity.
     */
    private void postTrackInfo(AudioItem item, LoadedTrack metadata) {
        trackInfoTask = null;
        gettingTrackInfo = null;
        if (handler != null) {
            handler.post(new Audio128250$TrackInfoPoster(this, item, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void showShuffleIndicator(PlaylistMode playlistMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and then to the service's, stores it under
     * PLAYLIST_MODE and toasts a non-empty message. Turning shuffle on reorders the activity's
     * playlist at once.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            // The service's playlist is shuffled only when its order differs from the activity's,
            // so one already in the activity's order keeps it; with no activity playlist it is
            // always shuffled.
            if (playlistMode == PlaylistMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        showShuffleIndicator(playlistMode);
        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.zenvolor.kicau.burung.kenari.mania.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes to disk before returning; the shuffle toggle in onClick reads the
                // mode back through getPlaylistMode.
                editor.commit();
            }
        }
        // Menu paths pass null and change the mode silently; taps on the indicator pass a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unknown modes fall back to the off icon.
     */
    private void showRepeatIndicator(RepeatMode repeatMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike setPlaylistMode, the repeat mode goes to the service itself rather than its playlist,
     * then to the activity's playlist; it is stored under REPEAT_MODE and a non-empty message is
     * toasted.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        showRepeatIndicator(repeatMode);
        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.zenvolor.kicau.burung.kenari.mania.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Exactly one of play or pause is visible. Pause is shown only when
     * playing and when the service holds this activity's playlist, so another playlist's playback
     * never shows pause here.
     */
    private void showPlayPause(boolean playing) {
        boolean showPause = playing && isServicePlaylist();
        // Buttons are looked up once and cached in their fields.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean debugPlayback() {
        return true;
    }

    /**
     * True only with the cache service bound, a non-empty uri and an existing file at the
     * service's cache path; any missing piece counts as not cached.
     */
    static boolean isCached(Audio128250 audio, String uri) {
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * A null url counts as bad, so a live stream with no source skips the Shoutcast fetch;
     * otherwise only an exact match with lastBad7Html does.
     */
    private boolean isNotLastBad7Html(String url) {
        return url != null && !url.equals(lastBad7Html);
    }

    /**
     * Selects position in the activity's playlist, hands the whole playlist to the service and
     * starts its play action with TRACK_INDEX. The list adapter must already exist, so this runs
     * only after bindPlaylist; with no row item or no service only the selection changes.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reloadPlaylist();
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TRACK_INDEX", position);
            startService(intent);
            // Nulling trackTitle makes the next updateSeekBar copy the service's now-playing text
            // into the title, since it sets the status only when trackTitle is null.
            trackTitle = null;
            if (!serviceBound) {
                bindingService = true;
                // Once bound, the connection callback takes over the
                // UI refresh that the else branch does directly.
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    static void requestTrackInfoDisplay(Audio128250 audio, AudioItem item, LoadedTrack metadata) {
        audio.postTrackInfo(item, metadata);
    }

    /**
     * Lets the activity's playlist take over from the service's without losing the playing track.
     * A service playlist that is a different playlist is left untouched and the method returns. A
     * same-but-not-identical one gives its current track: its index is kept when it still points
     * at the service's current item, otherwise the item is searched in the new playlist by item
     * and then by source, and a valid result becomes the current index. The player state is
     * copied, then the service gets the new playlist and reloads; with no service playlist it is
     * simply handed over.
     */
    static void syncServicePlaylist(Audio128250 audio, Playlist playlist) {
        if (audio.audioService != null && playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isIdentical(audio.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: the service playlist's index is 3 but row 3 is not its current item
                    // X; X is searched in the new playlist and found at 5, which becomes current.
                    // If X is found neither way, -1 fails isValidIndex and the current index stays
                    // as it was.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOf(item.getSource());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The player state is copied in both the identical and the matched cases.
                playlist.setPlayerState(audio.audioService.getPlayerState());
            }
            audio.audioService.setPlaylist(playlist);
            audio.audioService.reloadPlaylist();
        }
    }

    static void updatePlayPause(Audio128250 audio, boolean playing) {
        audio.showPlayPause(playing);
    }

    /**
     * One Toast is reused, so rapid taps replace its text instead of queuing several toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    static boolean debugPosition() {
        return false;
    }

    static boolean checkNotLastBad7Html(Audio128250 audio, String url) {
        return audio.isNotLastBad7Html(url);
    }

    /**
     * Any type but RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM throws.
     */
    private String getRingtoneTypeName(int type) {
        String string;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                string = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                string = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                string = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return string;
    }

    private void setTimeTotal(String text) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(text);
        }
    }

    static boolean debugNowPlaying() {
        return true;
    }

    static int resetTrackInfoScroll(Audio128250 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    final void setTimeCurrent(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    static boolean debugCache() {
        return false;
    }

    static AudioItem clearGettingTrackInfo(Audio128250 audio) {
        audio.gettingTrackInfo = null;
        return null;
    }

    /**
     * Builds a fresh playlist from the asset path with the stored modes, publishes it as the
     * manager's current playlist and sends EXPAND with the four resource array ids, the file name
     * and a request to save afterwards, then shows the refresh spinner. The intent carries ids and
     * the file name but not the playlist, so setCurrentPlaylist must come first. If the builder
     * returns null a toast appears and the current playlist, possibly null, is bound as it is.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.Audio128250.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio128250_PlaylistManager.class);
        Playlist expanded = new PlaylistExpander(this).setAssetPath("Audio128250/playlist_587432_568430_128250")
                .setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
        if (expanded != null) {
            Audio128250_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio128250_track_files);
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio128250_track_titles);
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio128250_track_descriptions);
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio128250_track_types);
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME",
                    "Audio128250_playlist.json");
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindPlaylist(getListView());
        }
    }

    /**
     * The text is stored before the view lookup so onSaveInstanceState and the no_track checks see
     * it even when the title view is missing.
     */
    final void setStatusText(String text) {
        this.statusText = text;
        if (trackTitle == null) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(text);
        }
    }

    static TrackInfoTask clearTrackInfoTask(Audio128250 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    /**
     * The stored REPEAT_MODE wins, and a missing key reads as OFF. valueOf never returns null, so
     * the playlist, service and OFF fallbacks below run only when getSharedPreferences returns
     * null; an unknown stored name throws instead.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.zenvolor.kicau.burung.kenari.mania.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same rule as getRepeatMode, using the PLAYLIST_MODE key with SEQUENTIAL as default.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.zenvolor.kicau.burung.kenari.mania.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            playlistMode = PlaylistMode.valueOf(
                    sharedPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel offset so bindPlaylist can put the list back with
     * setSelectionFromTop, plus the player state and current track when a playlist exists. These
     * go to the activity's own preferences, not the shared file holding the modes. Example: row 12
     * scrolled 30 px up saves listIndex 12 and listTop -30.
     */
    private void saveListPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View childAt = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        int top = childAt == null ? 0 : childAt.getTop();
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /** Whether the service is playing this activity's playlist. */
    final boolean isServicePlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stops blinking and forces the time visible, so stopping mid-blink never leaves it hidden;
     * before timeCurrent has been looked up nothing is stopped.
     */
    static void stopTimeBlink(Audio128250 audio) {
        if (audio.timeBlinker != null && audio.timeCurrent != null) {
            audio.timeBlinker.stop();
            audio.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the share text in priority order: the service's now-playing text, unless it is
     * no_track, plus the current item's source when shown; else the activity's current item
     * through getListeningToText; else the app title. Example: a service playing with text "Song"
     * and a hidden source shares listening_to with "Song".
     */
    private Intent createShareIntent() {
        String s = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                s = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isShowSource()) {
                if (s.length() > 0) {
                    s = s + " ";
                }
                s = s + item.getSource();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            s = getListeningToText(playlist.getCurrentItem());
        }
        // Any empty result, such as a service track reading no_track with a hidden source, falls
        // back to the app title.
        String text = s.length() == 0 ? getString(R.string.listening_to, UiHelper.getTitle(this, titleIndex)) : s;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * Before onCreateOptionsMenu has found the refresh item the request is only remembered, and
     * onCreateOptionsMenu replays it once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    /**
     * The seek bar is looked up here if needed, so a reset works even before updateSeekBar ran.
     */
    static void resetProgress(Audio128250 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setTimeCurrent("0:00");
    }

    /**
     * Clearing the deferred flag too stops a later menu build from bringing the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Refreshes the seek bar, times, title and play/pause from the service. The bar is re-found on
     * every call and is enabled only while the service holds this playlist; otherwise it is
     * disabled and nothing else changes. With a current track the max is the duration, and -1 for
     * position or duration shows 0:00. A new change listener replaces the old one on each call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isServicePlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // trackTitle is null after playTrack and onStop, which is how those paths get
                    // the service's now-playing text copied in.
                    if (trackTitle == null) {
                        setStatusText(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.formatTime(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.formatTime(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Only a playing service schedules the updater, one second ahead; a paused
                        // or stopped track keeps a still bar.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio128250$SeekChangeListener(this));
                showPlayPause(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the current playlist to the manager and asks it to save to
     * Audio128250_playlist.json. The intent names only the file, so setCurrentPlaylist has to run
     * before startService.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.Audio128250.PlaylistManager.action.SAVE",
                null, this, Audio128250_PlaylistManager.class);
        intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME",
                "Audio128250_playlist.json");
        Audio128250_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startTimeBlink(Audio128250 audio) {
        if (audio.timeBlinker != null) {
            audio.timeBlinker.start();
        }
    }

    /**
     * Both indicators are redrawn from the stored preferences, not from the playlist.
     */
    static void updateModeIndicators(Audio128250 audio) {
        audio.showShuffleIndicator(audio.getPlaylistMode());
        audio.showRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio128250 audio) {
        audio.playTrack(0);
    }

    static boolean clearAutoPlay(Audio128250 audio) {
        audio.autoPlayPending = false;
        return false;
    }

    static PendingAction clearPendingAction(Audio128250 audio) {
        audio.pendingAction = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * ActivityHooks sees the back press before the activity handles it.
     */
    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Play hands the playlist to the service and plays the current
     * index, or 0 without a playlist; pause and stop go to the service whatever playlist it holds.
     * Prev and next move the service when it holds this playlist, otherwise only the activity's
     * cursor moves and the list redraws, with no sound. The shuffle box toggles the stored mode
     * and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reloadPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // PLAYER_TYPE is sent as 0 here, as in the bind intent built in onStart.
                    intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isServicePlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(TrackAdvance.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The toggle reads the stored mode, so shuffle turns off from any mode other than
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the list row stored by onCreateContextMenu and the group id picks the action;
     * listOffset turns the row into a playlist index. Every handled group returns true even when
     * its checks fail and nothing happens; unknown groups and an id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    if (canSetRingtone) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (canSetNotificationSound) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                // Menu group 3 maps to TYPE_ALARM.
                case 3:
                    if (canSetAlarmSound) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (canShareTrack) {
                        Intent intent;
                        // Shares the chosen row rather than the playing track; empty text falls
                        // back to the app title, as in createShareIntent.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String s = getListeningToText(audioItem);
                                String text = s.length() == 0
                                        ? getString(R.string.listening_to, UiHelper.getTitle(this, this.titleIndex))
                                        : s;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // Only the item is remembered here; showDialog(3) shows the progress dialog,
                    // and onPrepareDialog starts the fetch for gettingTrackInfo.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            gettingTrackInfo = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Groups 11 and 12 download a downloadable, non-live item with AUTOPLAY
                        // true and false respectively; a bound cache service is called directly
                        // and the break skips the intent, otherwise a DOWNLOAD intent starts
                        // AudioCacheService.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getSource(), false, true);
                                break;
                            }
                            Intent intent = new Intent(
                                    "com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI",
                                    audioItem.getSource());
                            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getSource(), false, false);
                                break;
                            }
                            Intent intent = new Intent(
                                    "com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI",
                                    audioItem.getSource());
                            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing is sent.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getSource());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen row.
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    // Pause here, and stop in group 17, apply only when the row is the current
                    // track of this playlist as held by the service; otherwise the choice does
                    // nothing.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.reloadPlaylist();
                        audioService.setAutoStart(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.reloadPlaylist();
                        audioService.setAutoStart(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // Restarting the playing row seeks the service to 0 and resets the cache
                        // service's saved progress; any other row only has its saved progress
                        // reset, which needs the cache service. The list redraws only when
                        // something was reset.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.reloadPlaylist();
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getTrackId(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getTrackId(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Deletion goes through the bound service when present, else through a
                            // DELETE intent; the break skips the intent.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getSource());
                                break;
                            }
                            Intent intent = new Intent(
                                    "com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI",
                                    audioItem.getSource());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen: inflates the music controls, wires the buttons, sets up the action bar
     * and context menu, restores saved fields, then picks the playlist source. An expandable
     * playlist is requested from the manager unless it is already loading or expanding; otherwise
     * it is built from resource arrays and bound at once.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View viewInflate = viewStub.inflate();
            // If inflation yields no view the stub is hidden; a color parse failure is caught and
            // leaves the title's default color.
            if (viewInflate == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) viewInflate.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        if (this.titleIndex == -1) {
            this.titleIndex = UiHelper.getTitleIndex(this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            UiHelper.configureHomeButton(supportActionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
            UiHelper.setupActionBar(this, supportActionBar, this.titleIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        boolean restoringTrackInfo;
        if (bundle != null) {
            // restoringTrackInfo is true when a fetch was in flight or the info dialog was showing
            // at save time.
            boolean showing = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastBad7Html = bundle.getString("LastBad7Html");
            gettingTrackInfo = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            restoringTrackInfo = gettingTrackInfo != null ? true : showing;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // Restored status text is pushed straight into the title view.
            if (this.statusText != null) {
                setStatusText(this.statusText);
            }
            startProgressWhenActionReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        // A recreated activity never auto-plays.
        autoPlayPending = bundle == null;
        // When the manager is already loading or expanding no second request is sent; a running
        // expansion brings the refresh spinner back.
        if (!Audio128250_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio128250_track_types,
                    R.array.Audio128250_track_files);
            if (playlistIsExpandable) {
                this.needRefreshAction = true;
                // A restored track-info dialog passes 0 instead of a day.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                // A non-expandable playlist is built from the four resource arrays with the stored
                // modes and bound at once, without the manager.
                playlist = new PlaylistExpander(this).setAssetPath("Audio128250/playlist_587432_568430_128250")
                        .setTrackSources(this, R.array.Audio128250_track_files, R.array.Audio128250_track_titles,
                        R.array.Audio128250_track_descriptions, R.array.Audio128250_track_types)
                        .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName()).build();
                bindPlaylist(listView);
            }
        } else {
            // On recreation the bundle already restored both flags, so they are recomputed only on
            // a fresh start.
            if (bundle == null) {
                this.needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Audio128250_track_types, R.array.Audio128250_track_files);
            }
            if (Audio128250_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The hardware volume keys change media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.setupContentLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
        AppSetup.setup(this);
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            rotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a playlist row. Each entry's item id is the raw row position,
     * not the playlist index, so onContextItemSelected adds listOffset itself. Outside the
     * playlist's valid range no entries are added; a valid row with a null item gets the generic
     * header and no track-info entry. The ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int position = adapterContextMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (canSetRingtone && hasTelephony()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (canSetNotificationSound) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarmSound) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (canShareTrack) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the managed dialogs: 0 is the about dialog, 2 the track-info dialog and 3 the
     * indeterminate progress shown while info loads. Android creates each once and calls
     * onPrepareDialog before every showing, where their content is filled. trackInfoView is kept
     * for onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio128250$DismissClickListener(this))
                        .setOnCancelListener(new Audio128250$PlaybackCancelListener(this)).create();
                break;
            case 3:
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new Audio128250$LoadCancelListener(this));
                    break;
                }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the audio and default menus. The share provider gets createShareIntent as it is
     * when the menu is created. The refresh item is kept only when needRefreshAction is set, and a
     * spinner requested earlier through showRefreshProgress is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (canShare) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task with interruption allowed, drops the item and service references
     * and clears the artwork drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        this.audioService = null;
        if (artwork != null) {
            artwork.setImageDrawable(null);
            artwork.setBackgroundDrawable(null);
            artwork = null;
        }
    }

    /**
     * A negative index, possible only with a negative listOffset, is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items marked consumed return true at once; shuffle items, and repeat items without a
     * playlist, leave consumed false so UiHelper and then the superclass also see them. The result
     * is true if consumed or either later handler returns true, else false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this,
                            this.audioService.getClass()));
                }
                consumed = true;
                break;
            case R.id.refresh:
                // The list position is saved first so the rebind after expansion can restore it.
                saveListPosition();
                expandPlaylist();
                consumed = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                consumed = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                consumed = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                consumed = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;
            // Scrolls to the service's current item, mapping its playlist index back to a row by
            // subtracting listOffset; with no playlist, no current track or an item not in the
            // playlist, a toast says there is none.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = this.audioService;
                    int index = service != null && service.hasCurrentTrack() ? playlist.indexOf(service.getCurrentItem()) : -1;
                    if (index != -1) {
                        getListView().setSelection(index - listOffset);
                        consumed = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            default:
                consumed = false;
                break;
        }
        return consumed || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item) ? true : handled;
    }

    /**
     * Saves the list position on every pause so bindPlaylist can restore it.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Fills dialog 2 from the trackInfo strings and, for dialog 3, starts the fetch for
     * gettingTrackInfo. Live streams use ShoutcastInfoTask unless their source is the lastBad7Html
     * one, assets are read through their file descriptor by MetadataLoadTask, and other items go
     * to StreamTrackLoadTask; each task is stored in trackInfoTask. A null item posts the error
     * task instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows track_has_no_title; the title view is the only part
                    // never hidden.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Artist, album, year, Shoutcast and description each follow one rule: heading,
                // divider line and text are shown together for non-empty text, otherwise all three
                // are GONE.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll task is posted to the scroll view, so it runs after this
                            // method returns.
                            scrollView.post(new Audio128250$ScrollToEndTask(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = gettingTrackInfo;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    if (isNotLastBad7Html(audioItem.getSource())) {
                        gettingTrackInfo = audioItem;
                        Audio128250$PlaybackListener listener = new Audio128250$PlaybackListener(this, audioItem);
                        ShoutcastInfoTask shoutcastInfoTask = new ShoutcastInfoTask(listener);
                        trackInfoTask = shoutcastInfoTask;
                        shoutcastInfoTask.execute(new String[]{audioItem.getSource()});
                    } else {
                        // The known bad source skips the network and posts empty metadata straight
                        // away.
                        postTrackInfo(audioItem, LoadedTrack.empty());
                    }
                } else {
                    gettingTrackInfo = audioItem;
                    Audio128250$TrackInfoCallback trackInfoCallback = new Audio128250$TrackInfoCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataLoadTask loadMetadataFromAudioFile =
                                new MetadataLoadTask(trackInfoCallback);
                        trackInfoTask = loadMetadataFromAudioFile;
                        try {
                            String uri = audioItem.getSource();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Assets are opened from the playlist folder when one is set. Example:
                            // folder "tracks", uri "a.mp3" gives "tracks/a.mp3". Before a restored
                            // screen has its playlist the bare name fails, and only the item shows.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            loadMetadataFromAudioFile.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            if (handler != null) {
                                handler.post(new Audio128250$TrackPreparedTask(this, audioItem));
                            }
                        }
                    } else {
                        StreamTrackLoadTask loadMetadataFromStream =
                                new StreamTrackLoadTask(trackInfoCallback);
                        trackInfoTask = loadMetadataFromStream;
                        loadMetadataFromStream.execute(new String[]{audioItem.getSource()});
                    }
                }
            } else if (handler != null) {
                handler.post(new Audio128250$TrackInfoErrorTask(this));
            }
        }
    }

    /**
     * Checks the shuffle and repeat entries matching the stored modes each time the menu is
     * prepared; any mode other than SEQUENTIAL checks shuffle on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int itemId;
                switch (repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(itemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist the manager's last status decides: EXPANDED repeats the
     * expansion, SAVED reloads with a one-day max age, and any other status changes nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Audio128250_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * The list state is held in listState and applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back, plus listState for onRestoreInstanceState. The
     * dialog's scroll offset is read live only while the info dialog shows; otherwise it is not
     * written and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        // GettingTrackInfo is written only while a fetch is in flight; its presence makes onCreate
        // treat the dialog as restoring.
        if (gettingTrackInfo != null) {
            bundle.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        bundle.putString("LastBad7Html", lastBad7Html);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View viewFindViewById = trackInfoView.findViewById(R.id.scrollview);
            if (viewFindViewById != null) {
                trackInfoScrollY = viewFindViewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services, registers the four receivers and refreshes the seek bar.
     * Each receiver is created only while its field is null, and onStop unregisters and nulls it,
     * so starts and stops stay paired without double registration.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        UiHelper.applyTitle(getSupportActionBar(), titleIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        // bindingService is set before binding, so a second onStart before the connection answers
        // does not bind again, and onStop can unbind the pending request.
        if (!serviceBound && !bindingService) {
            bindingService = true;
            Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            // The cache receiver gets its activity through the field, since its class has no
            // constructor taking one.
            audioCacheServiceReceiver = new Audio128250$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, AudioCacheService.broadcastFilter());
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.zenvolor.kicau.burung.kenari.mania.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio128250$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Audio128250$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.zenvolor.kicau.burung.kenari.mania.Audio128250.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.zenvolor.kicau.burung.kenari.mania.Audio128250.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.zenvolor.kicau.burung.kenari.mania.Audio128250.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.zenvolor.kicau.burung.kenari.mania.Audio128250.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                    "com.zenvolor.kicau.burung.kenari.mania.Audio128250.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio128250$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // Before the service connects this finds no service and leaves the bar disabled.
        updateSeekBar();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, unbinds both services, unregisters the receivers and drops the cached title and
     * seek bar views so they are looked up again. The refresh spinner is hidden, including any
     * deferred request.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistIsExpandable && !Audio128250_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || bindingService) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingService = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // With trackTitle null, the next updateSeekBar copies the service's now-playing text into
        // the title.
        trackTitle = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
