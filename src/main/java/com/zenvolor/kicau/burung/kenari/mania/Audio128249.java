/*
 * Runs a list screen of audio tracks whose controls play them through a bound audio service.
 * onCreate builds the views and either asks a playlist manager service to load or expand the list,
 * or builds the list directly from resource arrays. onStart binds the audio and cache services and
 * registers four receivers that call back into this class, and onStop undoes all of that. The
 * activity keeps its own playlist and pushes it into the service before playback. Shuffle and
 * repeat modes live in shared preferences, so both lists follow the same choice.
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
import android.text.format.DateUtils;
import android.telephony.TelephonyManager;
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

public class Audio128249 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * -1 until onCreate asks UiHelper for it; used for the action bar title and as the fallback
	 * share text.
	 */
	int titleIndex = -1;

	private static boolean firstLaunch = true;

	/**
	 * Static, so every instance shares it; onCreate uses it to decide whether home acts as up.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	/**
	 * The activity's own playlist. It may differ from the service's list, and isPlaylistPlaying
	 * compares the two with isSamePlaylist.
	 */
	Playlist playlist;

	/**
	 * Null until the service connection supplies it and again after onDestroy, which is why nearly
	 * every caller checks it first.
	 */
	AudioService audioService;

	/**
	 * Posted one second after updateSeekBar whenever the service is playing.
	 */
	Runnable seekUpdater = new Audio128249$ProgressUpdateRunnable(this);

	PendingAction pendingTask;

	/**
	 * Background task fetching data for the track-info dialog; cancelled in onDestroy and cleared
	 * once results are handed over.
	 */
	TrackInfoTask trackInfoLoader;

	/**
	 * Item whose info is being fetched. It is saved across recreation so that dialog 3 can restart
	 * the fetch.
	 */
	AudioItem gettingTrackItem;

	/**
	 * Drives the blink of the time label while paused; startProgressBlink and stopProgressBlink
	 * start and stop it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new Audio128249$BlinkRunnable(this));

	/**
	 * Set when the instance is retained for a configuration change and cleared in onPause.
	 */
	private boolean isDeviceRotating;

	/**
	 * Its drawables are released in onDestroy.
	 */
	private ImageView backgroundView;

	/**
	 * Looked up lazily by setTimeCurrent; stopProgressBlink does nothing while this is still null.
	 */
	TextView timeCurrentView;

	private TextView timeTotalView;

	/**
	 * Cached once found; updatePlayPauseButtons keeps exactly one of play and pause visible.
	 */
	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Reloaded from preferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * Null whenever the cache service isn't bound; menu actions then fall back to starting that
	 * service with an intent.
	 */
	AudioCacheService audioCacheService;

	/**
	 * True from the moment bindService is called until onStop unbinds, so onStart can't bind twice
	 * before the connection reports back.
	 */
	private boolean bindRequested = false;

	/**
	 * Together with bindRequested, this decides whether onStop has to unbind the player
	 * connection.
	 */
	boolean isBound = false;

	/**
	 * These four flags gate the ringtone, notification, alarm and share entries of the context
	 * menu.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	/**
	 * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * honours it, and it survives recreation.
	 */
	private boolean startProgressWhenActionReady;

	/**
	 * The trackInfo strings are the texts of the track-info dialog. setTrackInfo fills them and
	 * onSaveInstanceState keeps them.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;
	/**
	 * Last text given to setTrackTitle; compared with the no-track string to decide whether a stop
	 * blanks the title.
	 */
	String statusText;

	/**
	 * Each receiver exists only between onStart and onStop, and null means it isn't registered.
	 */
	private Audio128249$AudioServiceReceiver audioServiceReceiver;

	private Audio128249$SetRingtoneReceiver setRingtoneReceiver;

	private Audio128249$AudioCacheServiceReceiver audioCacheServiceReceiver;

	private Audio128249$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * Content view of dialog 2, kept so onPrepareDialog and onSaveInstanceState can reach its
	 * fields and scroll view.
	 */
	private View dialogView;

	/**
	 * Looked up again by every updateSeekBar call and cleared in onStop.
	 */
	SeekBar seekBar;

	/**
	 * True for expandable playlists; onCreateOptionsMenu keeps the refresh item only when it is
	 * set.
	 */
	private boolean needRefreshAction;

	/**
	 * Whether the track arrays need expanding. It decides the reload in onRestart and the save in
	 * onStop, and it is kept across recreation.
	 */
	private boolean playlistExpandable;

	/**
	 * True only after a launch without saved state; it lets populateList autoplay once.
	 */
	boolean initialLoad;

	/**
	 * Added to list and menu positions to turn them into playlist indexes.
	 */
	private int listOffset;
	/**
	 * The same connection objects must be passed to unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Audio128249$CacheServiceConnection(this);

	/**
	 * True while the track-info dialog is up; saved so that its content and scroll offset can be
	 * restored.
	 */
	boolean showingTrackInfo;

	/**
	 * Null before onCreateOptionsMenu runs or when refresh isn't offered; showProgressAction
	 * defers its request until this exists.
	 */
	private MenuItem refreshMenuItem;

	boolean showTimeOnBlink = false;

	/**
	 * Cleared in onStop after unbinding; while false, onStart binds the cache service again.
	 */
	boolean cacheServiceBound = false;

	/**
	 * Created with the activity on the UI thread, so runnables posted to it from background
	 * callbacks run there.
	 */
	private final Handler handler = new Handler();

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then dropped.
	 */
	private Parcelable listState;

	/**
	 * Scroll offset of the info dialog, saved and restored across recreation.
	 */
	int trackInfoScrollY;

	/**
	 * Source compared by isNewBadHtml. Volatile, so a write from another thread is seen by the UI
	 * thread.
	 */
	volatile String lastBadHtml;

	/**
	 * Display rotation taken at the end of onCreate; it stays -1 if no display was returned.
	 */
	private int rotation = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The hooks run before the default back handling.
	 */
	@Override
	public void onBackPressed() {

		ActivityHooks.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * One handler serves the transport buttons and the two mode boxes, chosen by view id. Play and
	 * the mode boxes act through the service and preferences. Prev and next go through the service
	 * only while it plays this playlist; otherwise they just move the local selection and redraw
	 * the rows.
	 */
	@Override
	public void onClick(View view) {
		if (view == null)
			return;
		final int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// The service is given this playlist first, so the index in the intent refers to
				// it.
				audioService.setPlaylist(playlist);
				audioService.reloadPlaylist();
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			// isPlaylistPlaying already guarantees audioService is non-null here.
			if (isPlaylistPlaying()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlaylistPlaying()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this,
						audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.moveToNext(TrackAdvance.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// The box toggles between the two modes, and anything other than SEQUENTIAL switches
			// to SEQUENTIAL.
			PlaylistMode mode = getPlaylistMode();
			if (mode == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode mode = getRepeatMode();
			// Each tap moves to the next mode in the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
			// OFF, toasting the new state.
			switch (mode) {
			case OFF: {
				setRepeatMode(RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
				break;
			}
			case ONE_TRACK: {
				setRepeatMode(RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
				break;
			}
			case ALL_TRACKS: {
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			}
			}
		}
	}

	/**
	 * Builds share text for one item in the form title (artist, album, year), dropping empty parts
	 * and dropping the brackets when all three are empty. The source is then added if the item
	 * asks for it. With no title, the source alone is used. For title T, artist A and year Y it
	 * yields listening_to applied to "T (A, Y)". A null item still gives listening_to with an
	 * empty title.
	 */
	private String buildTrackTitle(AudioItem item) {
		String trackTitle = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				boolean hasArtist = false, hasAlbum = false, hasYear = false;
				String artist = item.getArtist();
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				String album = item.getAlbum();
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				String year = item.getYear();
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				if (hasArtist || hasAlbum || hasYear) {
					trackTitle = title + " (";
					if (hasArtist) {
						trackTitle = trackTitle + artist;
						if (hasAlbum) {
							trackTitle = trackTitle + ", " + album;
						}
						if (hasYear) {
							trackTitle = trackTitle + ", " + year;
						}
					} else if (hasAlbum) {
						trackTitle = trackTitle + album;
						if (hasYear) {
							trackTitle = trackTitle + ", " + year;
						}
					} else if (hasYear) {
						trackTitle = trackTitle + year;
					}
					trackTitle = trackTitle + ")";
				} else {
					trackTitle = title;
				}
				// The source follows the title after one space.
				if (item.isShowSource()) {
					if (trackTitle.length() > 0) {
						trackTitle = trackTitle + " ";
					}
					trackTitle = trackTitle + item.getSource();
				}
			} else {
				// With no title and no source the text stays empty.
				String uri = item.getSource();
				if (uri != null && uri.length() > 0) {
					trackTitle = item.getSource();
				}
			}
		}
		return getString(R.string.listening_to, trackTitle);
	}

	/**
	 * Checks the request and hands it to SetRingtoneService, whose result comes back through
	 * SetRingtoneReceiver. The checks run in this order: external storage mounted, playlist
	 * present, valid index, not a live stream and, for ringtones only, a telephony device. Each
	 * failure shows its own toast.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem toBeRingtone = null;
				if (playlist.isValidIndex(position)) {
					toBeRingtone = playlist.getItem(position);
				}
				if (toBeRingtone != null) {
					// Live streams have no fixed file to copy, so they are refused with a toast
					// naming the sound type.
					if (toBeRingtone.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
										Toast.LENGTH_LONG).show();
					} else {
						// Notification and alarm sounds are allowed on any device; only the
						// ringtone type needs telephony.
						if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.AUDIO_ITEM",
									toBeRingtone);
							intent.putExtra(
									"com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
							.show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved JSON playlist, passing the age limit as its
	 * MAX_AGE_MILLISECS extra. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED and is
	 * handled by the playlist manager receiver.
	 */
	private void startPlaylistLoad(long maxAgeMilliSecs) {
		Intent intent = new Intent(
				"com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.action.LOAD", null, this,
				Audio128249_PlaylistManager.class);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME",
				"Audio128249_playlist.json");
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliSecs);
		startService(intent);
	}

	/**
	 * Binds the playlist to the list, creating the adapter once and later only swapping its
	 * playlist, then restores the scroll position stored by savePosition. On the first load after
	 * a fresh launch, it plays track 0 when the service autoplays, or when the service is idle and
	 * holds a different playlist.
	 */
	void populateList(ListView listView) {
		if (listView == null)
			return;
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_audio128249));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// Row index and pixel offset default to 0, the top of the list, when nothing was saved.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			int listIndex = preferences.getInt("listIndex", 0);
			int listTop = preferences.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}
		if (initialLoad && playlist != null && audioService != null) {
			boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isAutoplayEnabled()
					|| (audioService.isIdle() && !isCurrentPlaylist)) {
				playTrack(0);
			}
			// Cleared only when both playlist and service were there, so a call before binding
			// leaves the autoplay check to a later call.
			initialLoad = false;
		}
	}

	/** Fills the track info fields from a stream's item and its server statistics. */
	void setTrackInfo(AudioItem item, LoadedTrack stats) {
		// LoadedTrack.empty() is compared by identity as the "no statistics" marker; it gets the
		// same fallback as null.
		if (stats != null && stats != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			// A song title from the server goes two line breaks below the item title.
			if (stats.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + stats.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// The online or offline line comes from a non-zero stream status; listener counts,
			// peak, maximum and bitrate follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(stats.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(stats.getCurrentListeners()),
							Integer.valueOf(stats.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(stats.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(stats.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(stats.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year, so onPrepareDialog hides those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the loader and pending item before posting, so a finished fetch no longer counts as
	 * in progress and isn't saved for restart.
	 */
	void showTrackInfo(AudioItem audioItem, LoadedTrack trackInfo) {
		trackInfoLoader = null;
		gettingTrackItem = null;
		if (handler != null) {
			// The handler was created with the activity, so Audio128249$PlayTrackRunnable runs on the UI thread
			// whichever thread calls this.
			handler.post(new Audio128249$PlayTrackRunnable(this, audioItem, trackInfo));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode shuffle) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (shuffle) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, refreshes the
	 * icon, and stores the mode in preferences, which getPlaylistMode reads first. Toasts msg when
	 * it isn't empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		Playlist current = null;
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			current = audioService.getPlaylist();
		}
		// On switching to shuffle, the service's list is reshuffled only when its order differs
		// from the local list, so a list already sharing that order keeps it.
		if (current != null) {
			current.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				if (playlist != null) {
					if (!current.hasSameOrder(playlist)) {
						current.shuffle();
					}
				} else {
					current.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences preferences = getSharedPreferences(
				"com.zenvolor.kicau.burung.kenari.mania.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the next getPlaylistMode already sees the new
				// value.
				editor.commit();
			}
		}
		// Menu callers pass null so that no toast is shown.
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Follows the same steps as setPlaylistMode, with no reordering: service, playlist, icon,
	 * preference and then an optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences(
				"com.zenvolor.kicau.burung.kenari.mania.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Pause is shown only if asked for and the service is playing this playlist; otherwise play is
	 * shown. Each button is looked up once and cached.
	 */
	void updatePlayPauseButtons(boolean showPauseButton) {
		boolean showPause = showPauseButton && isPlaylistPlaying();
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

	/** Whether the given uri has already been downloaded into the audio cache. */
	boolean isCached(String uri) {
		// The path comes from the cache service's mapping, so the answer is false whenever that
		// service is unbound or the uri is empty.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * True for any non-null uri other than lastBadHtml; a null uri is never new.
	 */
	boolean isNewBadHtml(String uri) {
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * Makes position the current index, gives the playlist to the service and asks it to play that
	 * index. The item is read from the adapter by the same position. Nothing reaches the service
	 * while it is unbound.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reloadPlaylist();
			audioService.setAutoStart(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached view makes updateSeekBar refill the title from the service's
			// now-playing text.
			trackTitleView = null;
			// Before the connection exists, the play intent also serves to bind; once bound, the
			// seek bar is refreshed straight away.
			if (!isBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Moves the service to the given playlist, keeping the track that is
	 * currently playing selected in it.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldList = audioService.getPlaylist();
			if (oldList != null) {
				// If the service holds this exact object, its index is kept. Otherwise a playlist
				// that isn't the same one ends the sync and leaves the service untouched.
				if (!oldList.isIdentical(playlist)) {
					if (!oldList.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The old index is trusted only if it still points at the service's current
					// item. Otherwise the item is searched for in the new list, first as an item
					// and then by source. Example: the service is at index 4 playing X and the new
					// list has X at 2, so 2 becomes current.
					int oldIndex = oldList.getCurrentIndex();
					if (oldIndex == -1
							|| !AudioItem.isSameItem(oldList.getItem(oldIndex), audioService.getCurrentItem())) {
						AudioItem oldItem = audioService.getCurrentItem();
						if (oldItem != null) {
							oldIndex = newPlaylist.indexOf(oldItem);
							if (oldIndex == -1) {
								oldIndex = newPlaylist.indexOf(oldItem.getSource());
							}
						} else {
							oldIndex = -1;
						}
					}
					// -1 or an out-of-range index leaves the new list's own current index as it
					// was.
					if (newPlaylist.isValidIndex(oldIndex)) {
						newPlaylist.setCurrentIndex(oldIndex);
					}
				}
				// The player state is copied whenever the service had a playlist, whether or not
				// the index was carried over.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reloadPlaylist();
		}
	}

	/**
	 * Reuses a single toast, so a new message replaces the text of the last one instead of
	 * creating another toast.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private Toast toast = null;

	/**
	 * Accepts only the ringtone, notification and alarm types; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String name = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setTimeTotal(String timeStr) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeStr);
		}
	}

	final void setTimeCurrent(String timeStr) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeStr);
		}
	}

	/**
	 * Builds a provisional playlist from the asset path with the current modes, then asks the
	 * manager to expand the track arrays and save the result. The outcome returns as
	 * PLAYLIST_EXPANDED or an ERROR broadcast, and the spinner shows meanwhile. If no playlist can
	 * be built, a toast appears and the list is rebound to the activity's existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio128249_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist tempPlaylist = expander
				.setAssetPath("Audio128249/playlist_587432_568430_128249")
				.setExpandPolicy(ExpandPolicy.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
		if (tempPlaylist != null) {
			// Published before the request is sent, so the static current playlist is already this
			// one when the manager handles the request.
			Audio128249_PlaylistManager.setCurrentPlaylist(tempPlaylist);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio128249_track_files);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio128249_track_titles);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio128249_track_descriptions);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio128249_track_types);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME",
					"Audio128249_playlist.json");
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	/**
	 * statusText is updated even when the title view can't be found, so the text is still saved
	 * and compared later.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private TextView trackTitleView;

	/**
	 * Reads the mode stored by setRepeatMode, defaulting to OFF when none was stored. valueOf
	 * throws on an unknown stored name. The playlist and service are consulted only when no
	 * preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeat = null;
		SharedPreferences preferences = getSharedPreferences(
				"com.zenvolor.kicau.burung.kenari.mania.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			repeat = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (repeat == null) {
			if (playlist != null) {
				repeat = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeat = audioService.getRepeatMode();
			} else {
				repeat = RepeatMode.OFF;
			}
		}
		return repeat;
	}

	/**
	 * Reads the mode the same way as getRepeatMode, defaulting to SEQUENTIAL when nothing is
	 * stored.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode shuffle = null;
		SharedPreferences preferences = getSharedPreferences(
				"com.zenvolor.kicau.burung.kenari.mania.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			shuffle = PlaylistMode
					.valueOf(preferences.getString("PLAYLIST_MODE",
							PlaylistMode.SEQUENTIAL.name()));
		}
		if (shuffle == null) {
			if (playlist != null) {
				shuffle = playlist.getPlaylistMode();
			} else if (audioService != null) {
				shuffle = audioService.getPlaylistMode();
			} else {
				shuffle = PlaylistMode.SEQUENTIAL;
			}
		}
		return shuffle;
	}

	/**
	 * Stores the first visible row and its pixel offset for populateList, along with the
	 * playlist's player state and current index.
	 */
	private void savePosition() {
		int position = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// getTop is negative for a row scrolled partly off the top. With row 7 first and 20 px
		// hidden, it saves 7 and -20, and setSelectionFromTop later puts row 7 back at -20.
		int top = view == null ? 0 : view.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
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
	 * True when the service exists and holds the same playlist as the activity, whatever its
	 * player state. Most service-driven UI updates use it as their guard.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Makes the time label visible again in case a blink left it hidden; does nothing until the
	 * label has been looked up.
	 */
	void stopProgressBlink() {
		if (progressIndicator != null && timeCurrentView != null) {
			progressIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing telephony service counts as having telephony, so ringtone options stay on offer.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephony == null
				|| telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds plain-text share text. When the service has a current track, the now-playing text is
	 * used, ignoring empty or placeholder text, and the item's source is appended if the item asks
	 * for it. Otherwise the text comes from the activity playlist's current item. If nothing
	 * usable is found, the app title is shared instead.
	 */
	private Intent createShareIntent() {
		String trackTitle = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			trackTitle = audioService.getNowPlayingText();
			boolean valid = true;
			if (trackTitle == null || trackTitle.length() == 0) {
				valid = false;
			}
			// The no-track placeholder isn't worth sharing, so it counts as empty.
			if (valid && trackTitle.equals(getString(R.string.no_track))) {
				valid = false;
			}
			if (valid) {
				trackTitle = getString(R.string.listening_to, trackTitle);
			} else {
				trackTitle = "";
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isShowSource()) {
				if (trackTitle.length() > 0) {
					trackTitle = trackTitle + " ";
				}
				trackTitle = trackTitle + audioItem.getSource();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				trackTitle = buildTrackTitle(playlist.getCurrentItem());
			}
		}
		// An empty result falls back to listening_to with the app title.
		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to,
					UiHelper.getTitle(this, titleIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return intent;
	}

	/**
	 * Puts a progress view on the refresh item, or records the request for onCreateOptionsMenu if
	 * the menu isn't built yet.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem
			.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		} else {
			startProgressWhenActionReady = true;
		}
	}

	/**
	 * Looks the seek bar up if needed, then puts the bar and the time label back at zero.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * Also drops a deferred request, so a later menu build doesn't show the spinner.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenActionReady = false;
	}

	/**
	 * Rebuilds the seek bar from the service. The bar is enabled only while the service plays this
	 * playlist; its max is the duration, and progress and both time labels are set, with -1 from
	 * the service shown as 0:00. A fresh listener is attached on every call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					// A null view means playTrack or onStop dropped it, so the title is refilled
					// from the service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int progress = audioService.getCurrentPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setTimeCurrent(TimeFormatter.formatTime(progress));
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
						// SECOND_IN_MILLIS is 1000, so the next refresh is due one second later,
						// and only while audio is actually playing.
						seekBar.postDelayed(seekUpdater, DateUtils.SECOND_IN_MILLIS);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The play and pause buttons follow the service's real playing state rather than
				// the last broadcast.
				seekBar.setOnSeekBarChangeListener(new Audio128249$SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes the activity's playlist as the manager's current one, then asks the manager to
	 * write it to the JSON file. The playlist manager receiver takes no action on the
	 * PLAYLIST_SAVED reply.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.action.SAVE", null, this,
				Audio128249_PlaylistManager.class);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME",
				"Audio128249_playlist.json");
		Audio128249_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startProgressBlink() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}

	/**
	 * Both icons follow the preference values, not the playlist's own fields.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * The item id is the list row and the group id picks the action, so adding listOffset turns
	 * the row into a playlist index. Groups 1 to 4 and 6 come from onCreateContextMenu; groups 11
	 * to 19 download, cancel, play, pause, stop, rewind or delete the item at that position. Id -1
	 * and unknown groups go to the superclass, and everything else returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		// Example: with listOffset 0, a long press on row 3 acts on playlist item 3.
		int position = listOffset + itemId;
		switch (item.getGroupId()) {
		case 1:
			if (ringtoneEnabled) {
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
						String trackTitle = buildTrackTitle(audioItem);
						String text = trackTitle.length() == 0
								? getString(R.string.listening_to, UiHelper.getTitle(this, titleIndex))
								: trackTitle;
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, text);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						intent = null;
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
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
					gettingTrackItem = audioItem;
					// Dialog 3 is the progress dialog; its onPrepareDialog starts the info fetch
					// for gettingTrackItem.
					showDialog(3);
				}
			}
			break;
		case 11:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				// Live streams and non-downloadable items can't be cached. With the cache service
				// bound, the download is requested directly; otherwise an intent starts the
				// service with the request. Group 11 asks for autoplay after download and group 12
				// doesn't.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.download(audioItem.getSource(), false, true);
					} else {
						Intent intent = new Intent(
								"com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI",
								audioItem.getSource());
						intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
			}
			break;
		case 12:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.download(audioItem.getSource(), false, false);
					} else {
						Intent intent = new Intent(
								"com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI",
								audioItem.getSource());
						intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
			}
			break;
		case 13:
			// Cancelling needs the bound cache service; without it this group does nothing.
			if (playlist != null && audioCacheService != null) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					audioCacheService.cancelDownload(audioItem.getSource());
				}
			}
			break;
		// Groups 14 and 15 both play the item at this position.
		case 14:
			playTrack(position);
			break;
		case 15:
			playTrack(position);
			break;
		case 16:
			// Pause and stop apply only when the item is the current track of the playlist the
			// service is playing.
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
			// Resets a track's stored progress to 0. When the track is the service's current one
			// in this playlist, it also seeks to the start. The rows are redrawn only if something
			// changed.
			if (audioService != null && playlist != null) {
				boolean changed;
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
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 19:
			// Deleting goes through the bound cache service when there is one, otherwise through a
			// DELETE intent that starts it.
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					if (audioCacheService != null) {
						audioCacheService.deleteItem(audioItem.getSource());
					} else {
						Intent intent = new Intent(
								"com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI",
								audioItem.getSource());
						startService(intent);
					}
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Sets up the views, restores the dialog and title state, and then gets the playlist in one of
	 * three ways. If the manager isn't loading, an expandable track set starts a load from the
	 * saved file, while a plain one is built at once and bound. If the manager is already loading,
	 * its broadcast will deliver the result, and only the spinner is shown while expanding.
	 * Binding and receivers wait for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated controls keep the ids from their own layout, which the
			// findViewById calls below rely on.
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					// parseColor throws IllegalArgumentException on a malformed colour string.
					try {
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text colour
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
		if (titleIndex == -1) {
			titleIndex = UiHelper.getTitleIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.configureHomeButton(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
			UiHelper.setupActionBar(this, actionBar, titleIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB colour with alpha 0x7F, which is 127 of 255 or about half, over a grey of 0x33
			// per channel.
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Either a fetch or the open dialog itself is being brought back.
			restoringTrackInfo = gettingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		// Only a launch without saved state may autoplay in populateList.
		initialLoad = savedInstanceState == null;
		// While the manager is already loading, a new request isn't sent; the running one reports
		// through the receiver.
		if (!Audio128249_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio128249_track_types,
					R.array.Audio128249_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A cached playlist may be up to a day old, unless a track info dialog is being restored
				startPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {
				playlist = new PlaylistExpander(this)
						.setAssetPath("Audio128249/playlist_587432_568430_128249")
						.setTrackSources(this, R.array.Audio128249_track_files,
								R.array.Audio128249_track_titles,
								R.array.Audio128249_track_descriptions,
								R.array.Audio128249_track_types)
						.setExpandPolicy(ExpandPolicy.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();
				populateList(listView);
			}
		} else {
			// After recreation the saved flags have already been restored, so only a fresh launch
			// computes them here.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio128249_track_types, R.array.Audio128249_track_files);
			}
			// An expansion in progress needs the spinner back on the new instance.
			if (Audio128249_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.setupContentLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
		AppSetup.setup(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu for a valid row. Each entry takes the row's list position as item
	 * id and the action as group id, matching onContextItemSelected. Track info appears only when
	 * the item exists.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is offered only on devices with telephony, the same rule
			// setAsRingtone enforces.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box, 2 is the track-info view whose layout is kept in dialogView, and
	 * 3 is an indeterminate progress dialog with its own cancel listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			dialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(dialogView)
					.setPositiveButton(android.R.string.ok, new Audio128249$ResetFlagOnClick(this))
					.setOnCancelListener(new Audio128249$ResetFlagOnCancel(this))
					.create();
			break;
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Audio128249$CancelTaskOnCancel(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates two menus into one. The share provider gets its intent now, so it carries the track
	 * that was current when the menu was built. The refresh item is kept only for expandable
	 * playlists, and a spinner requested earlier is shown once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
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
		// The default items are added after the share item.
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenActionReady) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info fetch and drops the references to the service and the background
	 * images.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		gettingTrackItem = null;
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * A negative playlist index is ignored, but the superclass still sees the click.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Items not handled here fall through to UiHelper and then to the superclass. The shuffle
	 * items return false after acting, so those handlers see them too. Repeat items count as
	 * handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The position is saved first, so the list returns to the same rows once the expanded
			// playlist is bound.
			savePosition();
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
				AudioService service = audioService;
				// -1 when there is no service or no current track, or the item isn't in this
				// playlist; each of these ends in the no-current-track toast.
				int index = service != null && service.hasCurrentTrack() ? playlist.indexOf(service.getCurrentItem()) : -1;
				if (index != -1) {
					getListView().setSelection(index - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// Short-circuit evaluation means UiHelper and the superclass run only when handled is
		// false.
		return handled || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The list position is saved on every pause, so populateList can restore it however the
	 * activity comes back.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		savePosition();
		isDeviceRotating = false;
	}

	/**
	 * For dialog 2, each section (title, artist, album, year, stream stats, description) is shown
	 * only when its text is non-empty, and the title falls back to a no-title message. For dialog
	 * 3, a background loader starts for gettingTrackItem, picked by item type, and its callback
	 * delivers the result.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && dialogView != null) {
				TextView titleText = (TextView) dialogView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = dialogView.findViewById(R.id.artist_heading);
				View artistLine = dialogView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) dialogView.findViewById(R.id.artist_text);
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
				View albumHeading = dialogView.findViewById(R.id.album_heading);
				View albumLine = dialogView.findViewById(R.id.album_line);
				TextView albumText = (TextView) dialogView.findViewById(R.id.album_text);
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
				View yearHeading = dialogView.findViewById(R.id.year_heading);
				View yearLine = dialogView.findViewById(R.id.year_line);
				TextView yearText = (TextView) dialogView.findViewById(R.id.year_text);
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
				View shoutcastHeading = dialogView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = dialogView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) dialogView.findViewById(R.id.shoutcast_text);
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
				View descriptionHeading = dialogView.findViewById(R.id.description_heading);
				View descriptionLine = dialogView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) dialogView.findViewById(R.id.description_text);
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
						ScrollView scrollView = (ScrollView) dialogView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the new text has been laid out.
							scrollView.post(new Audio128249$ScrollToPositionRunnable(this, scrollView));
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
			AudioItem audioItem = gettingTrackItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					// A stream whose source equals lastBadHtml skips the network fetch and shows
					// empty statistics instead.
					if (isNewBadHtml(audioItem.getSource())) {
						gettingTrackItem = audioItem;
						Audio128249$TrackLoadCallback callback = new Audio128249$TrackLoadCallback(this, audioItem);
						ShoutcastInfoTask task = new ShoutcastInfoTask(callback);
						trackInfoLoader = task;
						task.execute(new String[]{audioItem.getSource()});
					} else {
						showTrackInfo(audioItem, LoadedTrack.empty());
					}
				} else {
					gettingTrackItem = audioItem;
					Audio128249$TrackInfoCallback callback = new Audio128249$TrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						trackInfoLoader = task;
						try {
							String uri = audioItem.getSource();
							String folder = playlist.getFolder();
							// The path is folder/uri when the playlist names a folder, else the
							// uri alone. Example: folder a and uri b.mp3 give a/b.mp3.
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							gettingTrackItem = null;
							if (handler != null) {
								handler.post(new Audio128249$ShowEmptyTrackRunnable(this, audioItem));
							}
						}
					} else {
						StreamTrackLoadTask task = new StreamTrackLoadTask(callback);
						trackInfoLoader = task;
						task.execute(new String[]{audioItem.getSource()});
					}
				}
			} else if (handler != null) {
				// With no item to fetch, an error toast is posted.
				handler.post(new Audio128249$TrackInfoErrorToast(this));
			}
		}
	}

	/**
	 * Ticks the submenu items that match the modes stored in preferences; an unknown repeat mode
	 * ticks off.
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
				RepeatMode mode = getRepeatMode();
				int checkedId;
				switch (mode) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists reload. EXPANDED triggers a new expansion; SAVED reloads the file,
	 * accepting a copy up to a day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			// The hooks run only for expandable playlists.
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio128249_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * The list state is held until onResume, when the list can take it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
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

	/**
	 * Marks this instance as going through a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		isDeviceRotating = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, the pending fetch item, the dialog's text and scroll offset, and the
	 * menu and playlist flags that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is up; otherwise the previously stored
		// value isn't written.
		if (showingTrackInfo && dialogView != null) {
			View scrollView = dialogView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with a START intent unless a bind is pending or done, binds the
	 * cache service if needed, registers each of the four receivers once, and refreshes the seek
	 * bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		UiHelper.applyTitle(getSupportActionBar(), titleIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		// bindRequested blocks a second bind while the first connection hasn't reported back yet.
		if (!isBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null) {
			// This receiver takes no constructor argument, so its activity field is set by hand
			// before it is registered.
			audioCacheServiceReceiver = new Audio128249$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, AudioCacheService.broadcastFilter());
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.zenvolor.kicau.burung.kenari.mania.broadcast.STATE_CHANGED");
			filter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.POSITION_CHANGED");
			filter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.TRACK_CHANGED");
			filter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio128249$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio128249$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio128249$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// The seek bar is refreshed even before the service connects; until then updateSeekBar
		// leaves it disabled.
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is busy, then releases what onStart
	 * acquired: both service bindings, the four receivers and the cached views. The spinner is
	 * also removed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Skipping the save while the manager is busy keeps it from writing over a load or
		// expansion still in progress.
		if (playlistExpandable && !Audio128249_PlaylistManager.isBusy(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// The player connection is unbound whenever a bind was requested, even if it never
		// connected.
		if (isBound || bindRequested) {
			unbindService(playerConnection);
			isBound = false;
			bindRequested = false;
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
		// The cached views are dropped, so the next start looks them up again and updateSeekBar
		// refills the title.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
