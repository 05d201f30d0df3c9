/*
 * Plays one bundled playlist through a bound player service and a bound cache service. An
 * expandable playlist is loaded or expanded by a separate playlist manager service whose
 * broadcasts return through the playlist receiver; otherwise it is built here from resource
 * arrays. Receivers registered in onStart and removed in onStop keep the title, seek bar and
 * buttons in step with the player. Shuffle and repeat modes are stored in shared preferences and
 * copied into both playlists. Playback is driven by starting the service with action intents, and
 * track info is fetched by background tasks behind dialogs.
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

/**
 * Implements OnClickListener so the transport buttons and both indicator boxes share one onClick.
 */
public class Audio128235 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * onCreateDialog also handles id 0 for the about dialog, so these ids must stay distinct from
	 * it and from each other.
	 */
	static final int TRACK_INFO_DIALOG_ID = 2;

	static final int PLEASE_WAIT_DIALOG_ID = 3;

	private static boolean sharingEnabled = true;

	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	private Audio128235$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private Audio128235$CacheSyncTask cacheSyncTask;

	/**
	 * Content of the track info dialog, inflated in onCreateDialog and filled in onPrepareDialog;
	 * null until that dialog has been created.
	 */
	private View trackInfoView;

	/**
	 * Vertical scroll of the track info dialog, captured in onSaveInstanceState and restored with
	 * the rest of the saved state in onCreate.
	 */
	int scrollY;

	/**
	 * Texts of the track info dialog. In onPrepareDialog a null or empty field hides its heading,
	 * divider and text. All of them survive restarts through the saved state.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;

	/**
	 * Item whose info is being fetched. The context menu sets it, onPrepareDialog starts the fetch
	 * for it, postTrackInfo clears it, and onSaveInstanceState saves it so a restart can resume
	 * the request.
	 */
	AudioItem pendingItem;

	/**
	 * Running fetch task; onDestroy cancels it, postTrackInfo drops it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Source whose stream lookup is skipped; isNewHtml compares against it, and it is saved and
	 * restored with the instance state.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the resource arrays describe a playlist that must go through the playlist manager.
	 * It decides how onCreate loads, whether onRestart reloads and whether onStop saves.
	 */
	private boolean playlistExpandable;

	/**
	 * Set only on a fresh start with no saved state; setupListAdapter clears it after running its
	 * autoplay check once.
	 */
	boolean initialLoad;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean lastRotation;

	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	/**
	 * Refresh action that carries the progress wheel; null before the menu is built or when the
	 * menu has no refresh item.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records a wheel request made before the menu existed; onCreateOptionsMenu shows the wheel
	 * then, and hideExpandingProgress clears it.
	 */
	private boolean progressWhenReady;

	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it from playlistExpandable.
	 */
	private boolean needRefreshAction;

	/**
	 * Read when preparing the track info dialog and when choosing the playlist load age in
	 * onCreate.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to list positions to get playlist indices, and subtracted when scrolling the list to a
	 * playlist index.
	 */
	private int listOffset;

	/**
	 * Playlist shown in the list. It may be null until built or loaded, and the playlist receiver
	 * replaces it.
	 */
	Playlist playlist;

	TrackInfoTask trackInfoRequest;

	/**
	 * Looked up lazily. onStop clears it and updateSeekBar looks it up again on every call.
	 */
	SeekBar seekBar;

	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;

	private ImageView backgroundView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Last title text set through setTrackTitle. It is compared with the no-track placeholder and
	 * saved across restarts.
	 */
	String statusText;

	/**
	 * Bound player service. It is null before the connection and is nulled in onDestroy; most uses
	 * check it first.
	 */
	AudioService audioService;

	private Audio128235$AudioServiceReceiver audioReceiver;

	/**
	 * True while bound to the cache service. onStart binds only when it is false; onStop unbinds,
	 * clears it and nulls cacheService.
	 */
	boolean cacheServiceBound;

	AudioCacheService cacheService;

	private Audio128235$SetRingtoneReceiver ringtoneReceiver;

	private Audio128235$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * -1 means the title index is not resolved yet; onCreate fills it in.
	 */
	int themeId = -1;

	/**
	 * Re-read from the podcast preferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;

	/**
	 * bindRequested records a bind in flight, so onStart does not bind again before a connection
	 * exists. onStop unbinds when either flag is set and clears both.
	 */
	boolean serviceConnected = false;

	private boolean bindRequested = false;

	// If false, disable all ringtone-related features.
	private boolean ringtoneEnabled = true;

	// If false, disable all notification-related features.
	private boolean notificationEnabled = true;

	// If false, disable all alarm-related features.
	private boolean alarmEnabled = true;

	// If false, disable all share-related features.
	private boolean shareEnabled = true;

	// If false, disable sharing in the share action menu item.
	private boolean shareMenuEnabled = true;

	boolean showTimeOnBlink = false;

	/**
	 * Posts track info results and fallbacks to the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation recorded in onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	private ServiceConnection playerConnection = new PlayerServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new Audio128235$CacheServiceConnection(this);

	/**
	 * Blinks the time while paused: hideProgress starts it and showProgress stops it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new Audio128235$BlinkRunnable(this));

	/**
	 * Posted by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdater(this);

	// Build a pretty label for Share Via and the context menu's Share menu option.
	private String buildTrackLabel(AudioItem audioItem)
	{
		String trackTitle = "";
		if (audioItem != null) {
			trackTitle = audioItem.getTitle();
			// With no title, the source stands in, and the artist, album and year are not
			// appended.
			if (trackTitle == null || trackTitle.length() == 0) {
				String url = audioItem.getSource();
				if (url != null && url.length() != 0) {
					trackTitle = audioItem.getSource();
				} else {
					trackTitle = "";
				}
			} else {
				String trackArtist = audioItem.getArtist();
				String trackAlbum = audioItem.getAlbum();
				String trackYear = audioItem.getYear();
				boolean gotArtist = (trackArtist != null && trackArtist.length() != 0);
				boolean gotAlbum = (trackAlbum != null && trackAlbum.length() != 0);
				boolean gotYear = (trackYear != null && trackYear.length() != 0);
				// Example: title "Song", artist "A", album "B" and no year give "Song (A, B)".
				// With isShowSource and source "x" the label becomes "Song (A, B) x".
				if (gotArtist || gotAlbum || gotYear) {
					trackTitle += " (";
					if (gotArtist) {
						trackTitle += trackArtist;
						if (gotAlbum) {
							trackTitle += ", " + trackAlbum;
						}
						if (gotYear) {
							trackTitle += ", " + trackYear;
						}
					} else if (gotAlbum) {
						trackTitle += trackAlbum;
						if (gotYear) {
							trackTitle += ", " + trackYear;
						}
					} else if (gotYear) {
						trackTitle += trackYear;
					}
					trackTitle += ")";
				}
				// Append the URL if the item asks for it.
				if (audioItem.isShowSource()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += audioItem.getSource();
				}
			}
		}

		// The label is wrapped in the listening_to string even when it is empty.
		return getString(R.string.listening_to, trackTitle);
	}

	// Ask SetRingtoneService to use the track at the given position as a ringtone, 
	// notification or alarm sound.
	private void setAsRingtone(int position, int ringtoneType)
	{
		// Refuses with a toast unless external storage is mounted. The refusal, and each failure
		// below, names the requested sound type through ringtoneTypeName.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem;
				// An out-of-range position gives a null item and the could-not-get-item toast
				// rather than an exception.
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					// Live streams cannot become sounds, and a ringtone also needs a device that
					// reports a phone.
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), 
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// Item, folder and type go to the ringtone service as extras; the outcome
						// arrives later as a broadcast to SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.AUDIO_FOLDER", 
								playlist.getFolder());
						intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_TYPE", 
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), 
					Toast.LENGTH_LONG).show();
		}
	}

	// Start to load the saved playlist.
	private void loadPlaylist(final long maxAge)
	{
		// maxAge is in milliseconds: onCreate passes a day, or 0 while track info is pending. The
		// result arrives in the playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.Audio128235.PlaylistManager.action.LOAD", null, 
				this, Audio128235_PlaylistManager.class);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME", 
				"Audio128235_playlist.json");
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	// Create or update the list adapter and restore the list position.
	void setupListAdapter(final ListView listView)
	{
		if (listView != null) {
			// The first call creates the adapter; later calls swap its playlist so the list view
			// is kept.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = 
						new PlaylistAdapter(this, playlist, 
								R.layout.audio_list_row_audio128235);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter playlistAdapter = 
						(PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Scroll position written by savePlaybackPosition; 0 and 0, the top of the list,
				// when nothing was saved.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Runs once on a fresh start. If the service asks for autostart, or is idle with another
			// playlist, our first track is played. The flag is cleared only after this check runs
			// with both the playlist and the service present.
			if (initialLoad && playlist != null && audioService != null) {
				// Example: on a fresh start, a service that is idle but holds another playlist
				// gives samePlaylist false, so track 0 starts. A missing playlist or service
				// leaves initialLoad set so a later call can run the check.
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isAutoplayEnabled() || (audioService.isIdle() && !samePlaylist)) {
					playTrackAt(0);
				}
				initialLoad = false;
			}
		}
	}

	// Fill the track info fields from the item and, for streams, its loaded metadata.
	static void setTrackInfo(Audio128235 activity, AudioItem audioItem, LoadedTrack loadedTrack)
	{
		// Stream statistics are shown only for a loaded track other than the shared empty
		// instance, compared by reference.
		if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
			String lineSeparator = 
					System.getProperty("line.separator");
			// A song title reported by the stream goes after a blank line below the item's title.
			if (loadedTrack.getSongTitle().length() > 0) {
				activity.infoTitle = audioItem.getTitle() + lineSeparator + lineSeparator 
						+ loadedTrack.getSongTitle();
			} else {
				activity.infoTitle = audioItem.getTitle();
			}

			StringBuilder statusString = new StringBuilder();
			statusString.append(
					loadedTrack.getStreamStatus() != 0 ? 
							activity.getString(R.string.metadata_status_online) : 
								activity.getString(R.string.metadata_status_offline)
					);
			statusString.append(lineSeparator);

			statusString.append(
					activity.getString(R.string.metadata_current_listeners, 
							loadedTrack.getCurrentListeners(), 
							loadedTrack.getUniqueListeners())
					);
			statusString.append(lineSeparator);

			statusString.append(
					activity.getString(R.string.metadata_peak_listeners, 
							loadedTrack.getPeakListeners())
					);
			statusString.append(lineSeparator);

			statusString.append(
					activity.getString(R.string.metadata_max_listeners, 
							loadedTrack.getMaxListeners())
					);
			statusString.append(lineSeparator);

			statusString.append(
					activity.getString(R.string.metadata_bitrate, 
							loadedTrack.getBitrate())
					);
			activity.infoShoutcast = statusString.toString();
		} else {
			// Without loaded stream data the statistics text is empty, so onPrepareDialog hides
			// that section.
			activity.infoTitle = 
					audioItem.getTitle();

			activity.infoShoutcast = "";
		}

		// Artist, album and year are cleared here, so onPrepareDialog hides those sections for
		// results that go through this method.
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoDescription = audioItem.getDescription();
	}

	// Hand the loaded track info to the UI thread.
	void postTrackInfo(final AudioItem audioItem, LoadedTrack loadedTrack)
	{
		// Dropping the task and pending item means onSaveInstanceState no longer saves the item,
		// so a restart after this point does not fetch again.
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackLoadRunnable(this, audioItem, loadedTrack));
		}
	}

	// Update the shuffle status indicator with the correct image.
	private void updatePlaylistModeIndicator(final PlaylistMode playlistMode)
	{
		// An indicator missing from the layout is skipped; any mode other than SHUFFLE gets the
		// off image.
		ImageView playlistModeView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (playlistModeView != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				playlistModeView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				playlistModeView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				playlistModeView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	// Set the playlist mode on our playlist and the service's, and save it in the preferences.
	private void setPlaylistMode(PlaylistMode playlistMode, String message)
	{
		// Our playlist is reshuffled whenever SHUFFLE is chosen. The service's playlist is
		// shuffled separately only when isIdentical says it is not ours.
		if (playlist != null) {
			// Our playlist takes the mode first and is reshuffled on every switch to SHUFFLE.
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
			if (playlistMode == PlaylistMode.SHUFFLE && 
					(playlist == null || !servicePlaylist.isIdentical(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		updatePlaylistModeIndicator(playlistMode);
		// getPlaylistMode reads these preferences first, so this write is what makes the change
		// hold across restarts and menu checks.
		SharedPreferences preferences = 
				getSharedPreferences("com.zenvolor.kicau.burung.kenari.mania.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		// The options menu passes null, which changes the mode without a toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	// Update the repeat status indicator with the correct image.
	private void updateRepeatIndicator(final RepeatMode repeatMode)
	{
		// An indicator missing from the layout is skipped; an unlisted mode shows as off.
		ImageView repeatModeView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatModeView != null) {
			switch (repeatMode) {
			case OFF:
				repeatModeView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatModeView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatModeView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatModeView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	// Set or clear the repeat mode, and save it in the preferences.
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		// The service gets the repeat mode directly, while shuffle goes through the service's
		// playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		// getRepeatMode reads these preferences first, so this write makes the new mode stick.
		SharedPreferences preferences = 
				getSharedPreferences("com.zenvolor.kicau.burung.kenari.mania.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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
	 * When both buttons are found, exactly one of them is visible: pause only when show is true
	 * and the service plays our playlist, play otherwise. The buttons are looked up lazily.
	 */
	void updatePlayPauseButtons(boolean show)
	{
		// if show is true, we should show the pause button
		boolean showPause = show && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	// True if the cache service has a cached file for the given URL.
	static boolean isCached(Audio128235 activity, String url)
	{
		// Checks for the file at the path the cache service maps the URL to; false while the cache
		// service is unbound or the URL is empty.
		return activity.cacheService != null && url != null && url.length() > 0 
				&& new File(activity.cacheService.getCacheFilePath(url)).exists();
	}

	boolean isNewHtml(String html)
	{
		// True for a non-null string that differs from lastBadHtml; onPrepareDialog uses it to
		// skip a stream lookup for that source.
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Marks the track current, hands our playlist to the service and starts playback with an
	 * intent carrying the track index. The list adapter must already be set, since its item is
	 * read without a null check.
	 */
	void playTrackAt(int position)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		if ((AudioItem)getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reloadPlaylist();
			audioService.setAutoStart(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, 
					audioService.getClass());
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TRACK_INDEX", position);
			startService(intent);

			// Cleared so the next updateSeekBar looks the view up again and resets the title from
			// the service.
			trackTitleView = null;

			// Binds with the same play intent when no connection exists; otherwise the seek bar is
			// refreshed at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hand the new playlist to the service, keeping the service's current track if it 
	// plays the same playlist.
	static void syncServicePlaylist(Audio128235 activity, Playlist newPlaylist)
	{
		// Nothing happens without a service or a new playlist. A service with no playlist gets the
		// new one directly.
		if (activity.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Index recovery runs only when the service's playlist is not our current object.
				// If it is a different playlist altogether, the method returns without touching
				// the service.
				if (!servicePlaylist.isIdentical(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if it points at the item actually playing.
					// Otherwise the playing item is looked up in the new playlist, first as an
					// item and then by its source. Example: service index 3 while the playing item
					// sits at new index 5, so 5 is used.
					if (currentIndex == -1 || 
							!AudioItem.isSameItem(servicePlaylist.getItem(currentIndex), 
									activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOf(currentItem.getSource());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own index.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The player state is copied whenever the service had a playlist, including the
				// identical case.
				newPlaylist.setPlayerState(activity.audioService.getPlayerState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.reloadPlaylist();
		}
	}

	// Show the given message in a toast.
	private void showToast(String message)
	{
		// A single toast is reused, so rapid changes replace its text instead of queueing new
		// toasts.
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

	// Return a pretty name for the given ringtone type.  Used in toasts, etc.
	private String ringtoneTypeName(int ringtoneType)
	{
		String ringtoneTypeName;
		// Any other type throws IllegalArgumentException; callers pass only the three
		// RingtoneManager constants.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	private void setTotalTime(String timeText)
	{
		// Looks the view up lazily and does nothing if the layout lacks it.
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	final void setCurrentTime(String timeText)
	{
		// Looks the view up lazily and does nothing if the layout lacks it.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	// Start to expand the playlist.
	final void expandPlaylist()
	{
		// Builds a playlist from the asset path and the current modes and places it in the
		// manager's static slot. The intent then asks the manager to fill it from the four
		// resource arrays and save it afterwards. Completion returns as PLAYLIST_EXPANDED and
		// failure as an ERROR broadcast.
		Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.Audio128235.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio128235_PlaylistManager.class);
		Playlist playlist = 
				new PlaylistExpander(this)
		.setAssetPath("Audio128235/playlist_587432_568430_128235")
		.setExpandPolicy(ExpandPolicy.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwnerClass(getClass().getName())
		.build();
		if (playlist != null) {
			Audio128235_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio128235_track_files);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio128235_track_titles);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio128235_track_descriptions);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio128235_track_types);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME", 
					"Audio128235_playlist.json");
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// Shows the wheel now, or parks the request until the menu exists.
			showExpandingProgress();
		} else {
			// When the builder returns null, the list is still set up with whatever playlist is
			// already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupListAdapter(getListView());
		}
	}

	final void setTrackTitle(String statusText)
	{
		// statusText is stored even when the view is missing, so the placeholder comparisons and
		// the saved state stay current.
		this.statusText = statusText;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	// Get the repeat mode.  If shared preferences exist, prefer what's saved there.
	// If shared preferences are not available for some reason, prefer the playlist's 
	// value.  If the playlist is not available, prefer the service's value.
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		SharedPreferences preferences = 
				getSharedPreferences("com.zenvolor.kicau.burung.kenari.mania.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// valueOf throws for a stored name that is not a RepeatMode, so the fallbacks below
			// apply only when the preferences object is null.
			repeatMode = 
					RepeatMode.valueOf(preferences.getString("REPEAT_MODE", 
							RepeatMode.OFF.name()));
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

	// Get the playlist mode.  If shared preferences exist, prefer what's saved there.
	// If shared preferences are not available for some reason, prefer the playlist's 
	// value.  If the playlist is not available, prefer the service's value.
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		SharedPreferences preferences = 
				getSharedPreferences("com.zenvolor.kicau.burung.kenari.mania.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// Same pattern as getRepeatMode: an unknown stored name throws, and the fallbacks run
			// only without preferences.
			playlistMode = 
					PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", 
							PlaylistMode.SEQUENTIAL.name()));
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

	// Save the list position and the playlist state in the preferences.
	private void savePlaybackPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View listItemView = getListView().getChildAt(0);
		// top is the pixel offset of the first visible row, so setSelectionFromTop in
		// setupListAdapter returns to the same scroll.
		int top = (listItemView == null ? 0 : listItemView.getTop());

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state and current index are written only when a playlist exists;
					// the list position is written either way.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist()
	{
		// Gate for the receivers and controls: true only while a service is present and
		// isSamePlaylist treats its playlist as ours.
		return audioService != null && playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	static void showProgress(Audio128235 activity)
	{
		// Stops the blinking indicator and leaves the time visible; it does nothing until the time
		// view has been looked up.
		if (activity.progressIndicator != null && activity.currentTimeView != null) {
			activity.progressIndicator.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// True unless the device reports that it has no phone.
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means no
		// phone.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent()
	{
		String labelText = "";
		// The service's now-playing text is preferred, with the source appended when the item asks
		// for it. Without a service track, our playlist's current item is labelled. With no label
		// at all, the app title is shared.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			// The no-track placeholder is left out of shared text.
			if (trackName != null && trackName.length() > 0 && 
					!trackName.equals(getString(R.string.no_track))) {
				labelText = getString(R.string.listening_to, trackName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isShowSource()) {
				if (labelText.length() > 0) {
					labelText += " ";
				}
				labelText += audioItem.getSource();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			labelText = buildTrackLabel(playlist.getCurrentItem());
		}

		String shareText = labelText.length() == 0 
				? getString(R.string.listening_to, UiHelper.getTitle(this, themeId)) : labelText;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	private void showExpandingProgress()
	{
		// Before the menu is built, the request is parked in progressWhenReady for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	static void resetSeekBar(Audio128235 activity)
	{
		// Looks the seek bar up if needed, then zeroes both the bar and the time text.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	final void hideExpandingProgress()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also clears a parked request, so a later menu build does not show the wheel.
		progressWhenReady = false;
	}

	final void updateSeekBar()
	{
		// Re-found on every call, since onStop clears the cached reference. The bar is enabled and
		// filled only while the service plays our playlist, and disabled otherwise.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getCurrentPosition();
					// A position of -1 is treated as unknown and shown as 0:00; a duration of -1
					// likewise shows a total of 0:00.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.formatTime(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.formatTime(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// The first seekUpdater tick runs one second later, and only while the
						// service reports playing.
						seekBar.postDelayed(seekUpdater, DateUtils.SECOND_IN_MILLIS);
					}
				} else {
					seekBar.setProgress(0);
				}
				// Attach the seek listener
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				// Buttons follow the service's real playing state, not the state in the last
				// broadcast.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist()
	{
		Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.Audio128235.PlaylistManager.action.SAVE", null, 
				this, Audio128235_PlaylistManager.class);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME", 
				"Audio128235_playlist.json");
		// The playlist goes through the manager's static slot, since the intent carries only the
		// file name.
		Audio128235_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void hideProgress(Audio128235 activity)
	{
		if (activity.progressIndicator != null) {
			// Starts the blinking time indicator used while paused.
			activity.progressIndicator.start();
		}
	}

	static void updateIndicators(Audio128235 activity)
	{
		// Both icons are taken from the preference-backed modes, not from the playlist.
		activity.updatePlaylistModeIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Play hands our playlist to the service and plays its current index, or 0 without a
		// playlist. Prev and next go to the service only when it plays our playlist; otherwise
		// they move our playlist's cursor and redraw the list.
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reloadPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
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
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter audioAdapter = (BaseAdapter)getListAdapter();
					if (audioAdapter != null) {
						audioAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(TrackAdvance.MANUAL);
					BaseAdapter audioAdapter = (BaseAdapter)getListAdapter();
					if (audioAdapter != null) {
						audioAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between the two modes; the repeat box cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				switch (getRepeatMode()) {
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

	// Context menu groups: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info, 
	// 11-19 cache and playback actions.
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		// Item ids are list positions set in onCreateContextMenu; -1 is passed on to the
		// superclass.
		if (itemId != -1) {
			int position = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					// Each sound action also checks its feature flag, since the menu item may come
					// from another source.
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String labelText = buildTrackLabel(audioItem);
							String shareText = labelText.length() == 0 
									? getString(R.string.listening_to, UiHelper.getTitle(this, themeId)) 
									: labelText;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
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
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						pendingItem = audioItem;
						showDialog(PLEASE_WAIT_DIALOG_ID);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// With the cache service bound it downloads directly; otherwise an intent
					// starts the service with the same request. Group 11 asks for autoplay and
					// group 12 does not, both in the call's last argument and in the AUTOPLAY
					// extra.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getSource(), false, true);
							break;
						}
						Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DOWNLOAD", 
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", audioItem.getSource());
						intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getSource(), false, false);
							break;
						}
						Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DOWNLOAD", 
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", audioItem.getSource());
						intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; there is no intent fallback here.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getSource());
					}
				}
				break;
			case 14:
				playTrackAt(position);
				break;
			case 15:
				playTrackAt(position);
				break;
			case 16:
				// Pause and stop apply only when the service plays our playlist and the chosen row
				// is its current track.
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
					// For the current track, the service seeks to 0 and the cache's saved progress
					// for the track id is zeroed. For other tracks only the cached progress is
					// zeroed. The list redraws only if something changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.reloadPlaylist();
						audioService.setAutoStart(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getTrackId(position), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getTrackId(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter audioAdapter = (BaseAdapter)getListAdapter();
						if (audioAdapter != null) {
							audioAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							// A bound cache service deletes directly; otherwise a DELETE intent
							// starts the service.
							cacheService.deleteItem(audioItem.getSource());
							break;
						}
						Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DELETE", 
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", audioItem.getSource());
						startService(intent);
					}
				}
				break;
			default:
				// Unknown groups return the superclass result directly and skip setting handled.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own view ids, so play, pause and the other
			// controls are found below.
			viewStub.setInflatedId(View.NO_ID);
			View inflatedView = viewStub.inflate();
			if (inflatedView == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleText = 
						(TextView)inflatedView.findViewById(R.id.track_title);
				if (trackTitleText != null) {
					try {
						// A malformed colour string is ignored and the default colour stays.
						trackTitleText.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleBoxView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBoxView != null) {
			shuffleBoxView.setOnClickListener(this);
		}
		View repeatBoxView = findViewById(R.id.indicator_repeat_box);
		if (repeatBoxView != null) {
			repeatBoxView.setOnClickListener(this);
		}

		// -1 marks an unresolved theme, so this lookup happens once per instance.
		if (themeId == -1) {
			themeId = UiHelper.getTitleIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.configureHomeButton(actionBar, false, 
					homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
			UiHelper.setupActionBar(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		// True if the track info was showing or being fetched before the restart.
		boolean trackInfoPending;
		// Restores the track info, title and progress flags written by onSaveInstanceState; the
		// keys must match there.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means a fetch was in flight, which counts as pending even if
			// the dialog was not showing.
			trackInfoPending = pendingItem != null ? true : showingTrackInfo;
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");

			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		// Only a fresh start may autoplay through setupListAdapter.
		initialLoad = (savedInstanceState == null);

		// When the manager is idle, an expandable playlist is loaded through it and arrives later
		// in the receiver; any other playlist is built here from the resource arrays and shown at
		// once.
		if (!Audio128235_PlaylistManager.isLoading(this)) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Audio128235_track_types, 
					R.array.Audio128235_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// While track info is pending, 0 is passed instead.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {
				playlist = new PlaylistExpander(this)
				.setAssetPath("Audio128235/playlist_587432_568430_128235")
				.setTrackSources(this, R.array.Audio128235_track_files,
						R.array.Audio128235_track_titles,
						R.array.Audio128235_track_descriptions,
						R.array.Audio128235_track_types)
						.setExpandPolicy(ExpandPolicy.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();
				setupListAdapter(listView);
			}
		} else {
			// PlaylistManager is busy -- see if we need to show progress
			if (savedInstanceState == null) {
				// The manager is busy and will broadcast its result; only the refresh action and
				// the wheel are prepared. After a restart the saved flags are kept instead.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio128235_track_types, 
						R.array.Audio128235_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio128235_PlaylistManager.isExpanding(this)) {
				showExpandingProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityHooks.setupContentLayout(this, linearLayout);

		AppSetup.setup(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Rotation at creation time, stored in displayRotation.
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Item ids are the raw list positions; onContextItemSelected adds listOffset back. The
		// track info entry needs an existing item, and the ringtone entry also needs a
		// phone-capable device.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, ContextMenu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG_ID:
			// The inflated view is kept, so onPrepareDialog can fill it on each showing.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this))
					.create();
			break;
		case PLEASE_WAIT_DIALOG_ID:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the wait dialog goes to CancelTaskListener.
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
				break;
			}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// With sharing enabled, the provider gets its share intent when the menu is built;
		// otherwise the share item is removed.
		if (shareMenuEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider shareProvider = 
						(ShareActionProvider)menuItem.getActionProvider();
				if (shareProvider != null) {
					// Set file with share history to the provider and set the share Intent.
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only when needRefreshAction is set. A wheel requested before the
		// menu existed is shown now.
		if (needRefreshAction) {
			// Save the refresh menu item, so we can show a progress wheel there
			// while the playlist is being expanded.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showExpandingProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);

		super.onDestroy();

		// Cancels any info fetch and drops the service reference; unbinding itself happens in
		// onStop.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;

		this.audioService = null;

		if (backgroundView != null) {
			// Release the drawables.
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View listItemView, int position, long id) {
		// The playlist index is listOffset plus the row position; negative indices are ignored.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}
		super.onListItemClick(listView, listItemView, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled;

		// Shuffle items return false so the chain continues to UiHelper and the superclass. Repeat
		// items return false only when there is no playlist.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, 
						this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so setupListAdapter can restore it after the
			// re-expansion.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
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
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
				// Scrolls to the service's current item when it is in our playlist; otherwise
				// shows the no-current-track toast.
				int index = audioService != null && audioService.hasCurrentTrack() ? playlist.indexOf(audioService.getCurrentItem()) : -1;
				if (index != -1) {
					getListView().setSelection(index - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}

		return handled || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);

		super.onPause();

		// Saves the scroll position whenever the screen leaves the foreground, and clears the flag
		// that onRetainNonConfigurationInstance sets.
		savePlaybackPosition();

		lastRotation = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For the track info dialog, each section (artist, album, year, stream stats, description)
		// shows its heading, divider and text only when its string is non-empty. For the wait
		// dialog, the fetch for pendingItem starts: stream stats for live streams, embedded
		// metadata for assets and stream metadata otherwise, with results arriving through
		// callbacks.
		if (id == TRACK_INFO_DIALOG_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					// An empty title shows the track-has-no-title string instead.
					if (infoTitle != null && infoTitle.length() > 0) {
						titleView.setText(infoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (infoArtist != null && infoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(infoArtist);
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
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(infoAlbum);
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
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (infoYear != null && infoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(infoYear);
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
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (infoShoutcast != null && infoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(infoShoutcast);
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
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (infoDescription != null && infoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(infoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Restore the saved scroll position once laid out.
							scrollView.post(new ScrollRunnable(this, scrollView));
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
		} else if (id == PLEASE_WAIT_DIALOG_ID) {
			AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					// A source equal to lastBadHtml skips the lookup and posts an empty result,
					// which clears the stream section.
					if (isNewHtml(audioItem.getSource())) {
						pendingItem = audioItem;
						Audio128235$TrackLoadCallback callback = new Audio128235$TrackLoadCallback(this, audioItem);
						ShoutcastInfoTask task = new ShoutcastInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { audioItem.getSource() });
					} else {
						postTrackInfo(audioItem, LoadedTrack.empty());
					}
				} else {
					pendingItem = audioItem;
					Audio128235$TrackInfoCallback callback = new Audio128235$TrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						trackInfoTask = task;
						try {
							String url = audioItem.getSource();
							String folder = playlist.getFolder();
							// Assets inside a folder open at folder/source; a null or empty folder
							// uses the source alone. Example: folder "a" and source "b.mp3" open
							// "a/b.mp3".
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + url : url;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException e) {
							// An open failure clears the request and posts the fallback runnable
							// for the item.
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFallbackRunnable(this, audioItem));
							}
						}
					} else {
						StreamTrackLoadTask task = new StreamTrackLoadTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { audioItem.getSource() });
					}
				}
			} else if (handler != null) {
				// Without a pending item, the error runnable is posted instead.
				handler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}

	// Check the current shuffle and repeat modes in their submenus.
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleSubItem = shuffleItem.getSubMenu();
			if (shuffleSubItem != null) {
				// The checked items follow the preference-backed modes, the same source the
				// indicators use.
				MenuItem playlistMenuItem = shuffleSubItem.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL 
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (playlistMenuItem != null) {
					playlistMenuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatSubItem = repeatItem.getSubMenu();
			if (repeatSubItem != null) {
				int repeatModeId;
				switch (getRepeatMode()) {
				case OFF:
					repeatModeId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatModeId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatModeId = R.id.repeat_mode_all;
					break;
				default:
					repeatModeId = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatMenuItem = repeatSubItem.findItem(repeatModeId);
				if (repeatMenuItem != null) {
					repeatMenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists, this repeats whatever the manager last finished: a
		// re-expansion after an expansion, a reload after a save. Other statuses do nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus playlistStatus = Audio128235_PlaylistManager.getStoredStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume, when the list view applies it.
		listState = savedInstanceState.getParcelable("listState");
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
		// Sets lastRotation; onPause clears it again.
		lastRotation = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys written here must match the ones read in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll of an open track info dialog is captured now, so it can be restored
				// when the dialog is prepared again.
				scrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	// Bind to the service and register the receivers.
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		UiHelper.applyTitle(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// Binds with a START intent and player type 0. bindRequested blocks a second bind until
		// onStop clears it.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.audio.action.START", null, 
					this, AudioService.class);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when null, and onStop unregisters and nulls
		// it, so registrations stay balanced across start and stop.
		if (audioCacheServiceReceiver == null) {
			audioCacheServiceReceiver = new Audio128235$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, AudioCacheService.broadcastFilter());
		}

		if (audioReceiver == null) {
			IntentFilter intentFilter = 
					new IntentFilter("com.zenvolor.kicau.burung.kenari.mania.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio128235$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = 
					new IntentFilter("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio128235$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = 
					new IntentFilter("com.zenvolor.kicau.burung.kenari.mania.Audio128235.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.Audio128235.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.Audio128235.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.Audio128235.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.Audio128235.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio128235$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// Refreshes the seek bar from whatever service reference is present.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is busy, so a running load or
		// expansion is not interrupted.
		if (playlistExpandable && !Audio128235_PlaylistManager.isBusy(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// bindRequested counts too, so a bind that is still pending is undone.
		if (serviceConnected || bindRequested) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheService = null;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are dropped; updateSeekBar and setTrackTitle look them up again.
		trackTitleView = null;
		seekBar = null;

		hideExpandingProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
