/*
 * Drives a list screen that plays a playlist through a bound AudioService and handles downloads
 * through AudioCacheService. Playback commands go to the service as start-service intents built
 * from its action getters, and state comes back through the receiver classes registered in onStart
 * and unregistered in onStop. Loading, expanding and saving the playlist are delegated to
 * Audio128231_PlaylistManager, whose replies arrive as broadcasts and end in bindListAdapter.
 * Shuffle and repeat modes persist in the OLD_PREFS_NAME preferences and the scroll position in
 * the activity's own preferences. The activity's playlist and the service's can differ, and
 * isPlayingCurrentPlaylist decides whether the controls act on the service.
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

public class Audio128231 extends SherlockListActivity implements View.OnClickListener {

	static boolean sAutoStartOnConnect = true;
	/**
	 * Shared by all instances; onCreate passes its answer for the "classic" style to
	 * UiHelper.configureHomeButton.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	/**
	 * Managed dialog ids. onCreateDialog builds each dialog once, and onPrepareDialog either fills
	 * the track-info view or starts the info lookup every time a dialog is shown.
	 */
	private static final int DIALOG_ABOUT         = 0;
	static final int DIALOG_TRACK_INFO    = 2;
	static final int DIALOG_GETTING_INFO  = 3;

	/**
	 * Context menu group ids. onContextItemSelected dispatches on the group and reads the item id
	 * as a list position; onCreateContextMenu adds entries only for track info, ringtone,
	 * notification, alarm and share.
	 */
	private static final int MENU_GROUP_RINGTONE            = 1;
	private static final int MENU_GROUP_NOTIFICATION_SOUND  = 2;
	private static final int MENU_GROUP_ALARM_SOUND         = 3;
	private static final int MENU_GROUP_SHARE               = 4;
	private static final int MENU_GROUP_TRACK_INFO          = 6;
	private static final int MENU_GROUP_DOWNLOAD_PLAY       = 11;
	private static final int MENU_GROUP_DOWNLOAD            = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD     = 13;
	private static final int MENU_GROUP_PLAY_TRACK          = 14;
	private static final int MENU_GROUP_RESUME              = 15;
	private static final int MENU_GROUP_PAUSE               = 16;
	private static final int MENU_GROUP_STOP                = 17;
	private static final int MENU_GROUP_REWIND              = 18;
	private static final int MENU_GROUP_DELETE_DOWNLOAD     = 19;

	/**
	 * Asset path given to PlaylistExpander, both when onCreate builds a fixed playlist and when
	 * expandPlaylist expands one.
	 */
	private static final String PLAYLIST_ASSET_PATH = "Audio128231/playlist_587432_568430_128231";

	/**
	 * Name of the saved playlist file, passed to the manager for load, save and expand.
	 */
	private static final String PLAYLIST_FILENAME = "Audio128231_playlist.json";

	/**
	 * Keys in the activity's private preferences, all written together by saveListPosition;
	 * bindListAdapter reads the index and top back.
	 */
	private static final String PLAYER_STATE_PREF = "playerState";

	private static final String CURRENT_TRACK_PREF = "currentTrack";

	private static final String LIST_INDEX_PREF = "listIndex";

	private static final String LIST_TOP_PREF = "listTop";

	/**
	 * Decided in onCreate from the track resource arrays unless the manager is already busy, and
	 * kept across recreation. It enables the refresh item, the save in onStop and the status check
	 * in onRestart.
	 */
	private boolean playlistIsExpandable;
	private boolean retainingInstance;

	// Dialog support.
	boolean showingTrackInfo;
	/**
	 * Text for the track-info dialog, filled by setTrackInfo and saved with instance state.
	 * onPrepareDialog hides each section whose text is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. While it is set it is saved as GettingTrackInfo, and
	 * onCreate then loads the playlist with max age 0; showTrackInfo clears it.
	 */
	AudioItem gettingTrackItem;
	TrackInfoTask trackInfoLoader;
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Declared volatile, so a write from any thread is seen by the next read. hasNewHtml treats a
	 * live-stream source equal to it as already tried, and onPrepareDialog then shows empty info
	 * instead of fetching.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Added to list positions to get playlist indices and subtracted for the reverse. It is never
	 * assigned in this class, so it stays 0.
	 */
	private int listOffset;
	/**
	 * List view state saved in onSaveInstanceState, taken back in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;

	// Views and widgets.
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundView;

	/**
	 * -1 means not yet looked up; onCreate fills it from UiHelper.getTitleIndex. It selects the
	 * action bar title and the share fallback text.
	 */
	int themeId = -1;

	// Menu items.
	private MenuItem refreshMenuItem;

	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Set when refresh progress is requested before the refresh menu item exists;
	 * onCreateOptionsMenu shows the progress once it creates the item. Saved with instance state.
	 */
	private boolean progressWhenActionReady;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; onCreate sets it from
	 * playlistIsExpandable.
	 */
	private boolean needRefreshAction;
	/**
	 * These flags gate both the context-menu entries and the matching actions.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;

	// Seek bar, progress indicator, and text views.
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle, saved with instance state; the receivers compare it
	 * against the no-track string.
	 */
	String statusText;
	private boolean shareActionVisible = true;

	// Playlist and audio service.
	Playlist playlist;
	PendingAction pendingTask;
	/**
	 * Not assigned in this class apart from being cleared in onDestroy. Code here checks it for
	 * null, either directly or through isPlayingCurrentPlaylist.
	 */
	AudioService audioService;
	private Audio128231$AudioServiceReceiver audioServiceReceiver;
	/**
	 * onStart binds the cache service whenever this is false. onStop unbinds only when it is true,
	 * then clears it and audioCacheService. Without a service, the download and delete items fall
	 * back to start-service intents.
	 */
	boolean audioCacheBound;
	AudioCacheService audioCacheService;
	private Audio128231$SetRingtoneReceiver setRingtoneReceiver;
	private Audio128231$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private Audio128231$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Together with bindRequested, this keeps onStart and playTrack from binding twice. onStop
	 * unbinds when either flag is set, so a bind that is still pending is released too.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;

	/**
	 * One toast reused by showToast, so a new message replaces the text on screen instead of
	 * queuing another toast.
	 */
	private Toast toast = null;

	boolean showTimeOnBlink = false;
	/**
	 * True only for a launch without saved state; bindListAdapter uses it once to decide on
	 * autoplay.
	 */
	boolean restoreScrollPending;

	/**
	 * Preferences file holding PLAYLIST_MODE and REPEAT_MODE; getPlaylistMode and getRepeatMode
	 * read it first.
	 */
	private static final String OLD_PREFS_NAME = "com.zenvolor.kicau.burung.kenari.mania.AudioActivity";

	/**
	 * Created on the main thread together with the activity, so runnables posted to it run there.
	 */
	private final Handler uiHandler = new Handler();

	private CheckCacheTask cacheSyncTask;
	private int lastRotation = -1;

	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection(this);

	ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable(this));

	/**
	 * updateSeekBar posts this one second later while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable(this);

	/**
	 * Builds share text for an item: the title, then the non-empty artist, album and year in
	 * parentheses joined by commas, then the source when isShowSource is set, all wrapped by the
	 * listening_to string. An item without a title uses its source alone, without the details or
	 * the extra source. Example: title Song, no artist, album B and year 2001 give Song (B, 2001).
	 */
	private String buildNowPlayingText(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title == null || title.length() <= 0) {
				String source = item.getSource();
				if (source != null && source.length() > 0) {
					title = item.getSource();
				} else {
					title = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum =  album != null  && album.length()  > 0;
				boolean haveYear =   year != null   && year.length()   > 0;
				if (haveArtist || haveAlbum || haveYear) {
					title += " (";
					if (haveArtist) {
						title += artist;
						if (haveAlbum) {
							title += ", " + album;
						}
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveAlbum) {
						title += album;
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveYear) {
						title += year;
					}
					title += ")";
				}
				if (item.isShowSource()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getSource();
				}
			}
		}
		// A null item still yields the listening_to string around an empty title.
		return getString(R.string.listening_to, title);
	}

	/**
	 * menuItemId is a playlist index here. The checks run in order: external storage mounted,
	 * playlist present, valid index, not a live stream, and a phone radio for ringtones. Each
	 * failure shows a long toast. On success SetRingtoneService does the work and reports back
	 * through SetRingtoneReceiver.
	 */
	private void setAsRingtone(int menuItemId, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(menuItemId)) {
					item = playlist.getItem(menuItemId);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 
								Toast.LENGTH_LONG)
								.show();
					} else {
						// Notification and alarm sounds are allowed without a radio; only the
						// ringtone type needs one.
						if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG)
									.show();

						} else {

							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 
					Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, with maxAgeMillis as the allowed
	 * age. Callers pass DateUtils.DAY_IN_MILLIS or 0. The reply is PLAYLIST_LOADED, or
	 * PLAYLIST_NOT_LOADED, which makes the receiver expand instead.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// Only sends the LOAD request to the manager service; the answer arrives later in
		// Audio128231$PlaylistManagerReceiver.
		Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.Audio128231.PlaylistManager.action.LOAD", 
				null, 
				this, 
				Audio128231_PlaylistManager.class);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the saved scroll position. On a fresh launch with nothing loaded in the service it also
	 * starts track 0 when autoplay is on or the service holds a different playlist.
	 */
	void bindListAdapter(ListView listView) {
		// A null list view skips everything, including the autoplay check, and leaves
		// restoreScrollPending set.
		if (listView != null) {
			// The first call creates the adapter with the row layout. Later calls, after loading
			// or expanding, swap the playlist into the existing adapter.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, 
						playlist, 
						R.layout.audio_list_row_audio128231);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt(LIST_INDEX_PREF, 0);
				int listTop = preferences.getInt(LIST_TOP_PREF, 0);
				// Restores what saveListPosition stored: index 12 and top -30 put row 12 with 30
				// pixels above the list's top edge. With nothing saved both values are 0, which is
				// the start of the list.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (restoreScrollPending) {
				if (playlist != null && audioService != null) {
					Playlist otherPlaylist = audioService.getPlaylist();
					boolean sameList = playlist.isSamePlaylist(otherPlaylist);
					// Only an idle service is started. Example: idle, autoplay off and the same
					// playlist give no playback, while idle with a different playlist starts track
					// 0 of this one.
					if (audioService.isIdle() && (audioService.isAutoplayEnabled() || !sameList)) {
						playTrack( 0 );
					}
					// Cleared only once both the playlist and the service exist, so a later call
					// from the playlist receiver can still make the decision.
					restoreScrollPending = false;
				}
			}
		}
	}

	/**
	 * item must be non-null. The title gets the stream's song title two line breaks below it when
	 * one is known. A loaded stream also gets five status lines: online or offline by a non-zero
	 * status, listeners, peak, maximum and bitrate.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
		// A reference comparison: only the object that LoadedTrack.empty() returns counts as no
		// data.
		if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (loadedTrack.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(loadedTrack.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							loadedTrack.getCurrentListeners(), loadedTrack.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, loadedTrack.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, loadedTrack.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, loadedTrack.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank here, so onPrepareDialog hides those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the lookup state first, so a recreation after this point no longer restarts the
	 * fetch. It then posts a PlayTrackRunnable with the result to the main thread.
	 */
	void showTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
		trackInfoLoader = null;
		gettingTrackItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PlayTrackRunnable(this, item, loadedTrack));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;

				case SHUFFLE:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;

				default:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist, stores it and toasts a
	 * non-empty message. SHUFFLE shuffles the activity's list. It shuffles the service's list only
	 * when hasSameOrder says that list does not already match, so a list already in the same order
	 * is not shuffled a second time.
	 */
	private void setPlaylistMode(PlaylistMode mode, String notificationMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist otherPlaylist = null;
		if (audioService != null) {
			otherPlaylist = audioService.getPlaylist();
		}
		if (otherPlaylist != null) {
			otherPlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				boolean sameList = playlist != null ? otherPlaylist.hasSameOrder(playlist) : false;
				if (!sameList) {
					otherPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// commit writes synchronously, so a getPlaylistMode call right after this sees the new
		// value.
		SharedPreferences preferences = getSharedPreferences(OLD_PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (notificationMessage != null && notificationMessage.length() > 0) {
			showToast(notificationMessage);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (mode) {
				case OFF:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;

				case ONE_TRACK:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;

				case ALL_TRACKS:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;

				default:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Sets the mode on the service and on the activity's playlist, updates the icon, stores
	 * REPEAT_MODE for getRepeatMode and toasts a non-empty message.
	 */
	private void setRepeatMode(RepeatMode mode, String notificationMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences(OLD_PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (notificationMessage != null && notificationMessage.length() > 0) {
			showToast(notificationMessage);
		}
	}

	/**
	 * When both buttons exist, exactly one is visible: pause only when playing and the service
	 * holds this playlist, play otherwise. Buttons are looked up lazily, and a missing one is
	 * skipped.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty source and an existing file at the path
	 * the service gives for that source.
	 */
	boolean isCached(String source) {
		return audioCacheService != null && source != null && source.length() > 0
				&& new File(audioCacheService.getCacheFilePath(source)).exists();
	}

	/**
	 * False for null html or for html equal to lastBadHtml, which makes onPrepareDialog skip the
	 * stream fetch.
	 */
	boolean hasNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Needs a list adapter and a trackIndex that is valid for it. The service gets this playlist
	 * and reloads, and autostart is turned off, before the play intent carries TRACK_INDEX. When
	 * not yet connected, the same intent also binds, and bindRequested then keeps onStart from
	 * binding again.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reloadPlaylist();
				audioService.setAutoStart(false);
				// First, start playing.
				Intent playIntent = new Intent(audioService.getPlayAction(), 
						null, 
						this, 
						audioService.getClass());
				playIntent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TRACK_INDEX", trackIndex);
				startService(playIntent);

				// With the cached view dropped, updateSeekBar takes its trackTitleView == null
				// branch and sets the title from the service again.
				trackTitleView = null; // force new lookup
				// Second, bind to the service.  
				if (!serviceConnected) {
					bindRequested = true;
					bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Installs newPlaylist in the service and carries over the service's current track. It returns
	 * without changes when the service's playlist is neither identical to the activity's playlist
	 * nor the same playlist as newPlaylist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist otherPlaylist = audioService.getPlaylist();
			if (otherPlaylist != null) {
				if (!otherPlaylist.isIdentical(playlist)) {
					if (!otherPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept when its item is the service's current item.
					// Otherwise the current item is searched in newPlaylist, first by item and
					// then by source. Example: index -1 and a current item whose source sits at
					// position 5 give index 5. An invalid result leaves newPlaylist's own index.
					int index = otherPlaylist.getCurrentIndex();
					if (index == -1 
							|| !AudioItem.isSameItem(otherPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						index = -1;
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getSource());
							}
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's player state is copied whenever the service has a playlist.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reloadPlaylist();
		}
	}

	/**
	 * Null or empty messages are ignored; the single toast is created on first use.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText( message );
				toast.show();
			}
		}
	}

	/**
	 * Throws IllegalArgumentException for any type other than alarm, notification or ringtone;
	 * setAsRingtone receives only those three from the context menu.
	 */
	private String getRingtoneTypeName(int type) {
		String result = null;
		switch (type) {
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;

			default:
				throw new IllegalArgumentException( "Invalid type: " + type );
		}
		return result;
	}

	private void setTimeTotal(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * Caches the view on first lookup; startProgressIndicator works only after this cache is
	 * filled.
	 */
	final void setTimeCurrent(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Builds a fresh playlist from the asset path with the current modes and hands it to the
	 * manager through setCurrentPlaylist before starting the EXPAND action. The resource arrays
	 * and the file name go along, and SAVE_AFTER_EXPANDING asks the manager to save the result.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.Audio128231.PlaylistManager.action.EXPAND", 
				null, 
				this.getApplicationContext(), 
				Audio128231_PlaylistManager.class);
		
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander.setAssetPath(PLAYLIST_ASSET_PATH)
				.setExpandPolicy(ExpandPolicy.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(this.getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio128231_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILES_RES_ID", 	   R.array.Audio128231_track_files);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TITLES_RES_ID", 	   R.array.Audio128231_track_titles);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio128231_track_descriptions);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TRACK_TYPES_RES_ID",  R.array.Audio128231_track_types);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME",            PLAYLIST_FILENAME);
			intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// The spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it,
			// or onStop does.
			showRefreshProgress();
		} else {
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG)
					.show();
			// When the build fails, the list is rebound with whatever playlist is already held.
			bindListAdapter(getListView());
		}
	}

	final void setTrackTitle(String text) {
		// statusText is stored even when the view is missing, so it still reaches
		// onSaveInstanceState.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Preferences win: the stored REPEAT_MODE, default OFF, is returned whenever
	 * getSharedPreferences gives a file. The playlist and then the service are asked only when it
	 * returns null. The stored name must be a RepeatMode constant, and setRepeatMode writes it
	 * with mode.name().
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences preferences = getSharedPreferences(OLD_PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			String name = preferences.getString(
					"REPEAT_MODE", 
					RepeatMode.OFF.name());
			result = RepeatMode.valueOf(name);
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}

	/**
	 * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		SharedPreferences preferences = getSharedPreferences(OLD_PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			String name = preferences.getString(
					"PLAYLIST_MODE", 
					PlaylistMode.SEQUENTIAL.name());
			result = PlaylistMode.valueOf(name);
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top edge, which is negative when
	 * the row is partly scrolled off. It also stores the playlist's player state and current
	 * index. Runs on every pause and before a refresh.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int listTop = topView == null ? 0 : topView.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX_PREF, listIndex);
				editor.putInt(LIST_TOP_PREF, listTop);
				if (playlist != null) {
					PlayerState state = playlist.getPlayerState();
					editor.putString(PLAYER_STATE_PREF, state.name());
					editor.putInt(CURRENT_TRACK_PREF, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False without a service or a playlist; otherwise isSamePlaylist decides, against the
	 * service's playlist, which may be null.
	 */
	final boolean isPlayingCurrentPlaylist() {
		boolean result = false;
		if (audioService != null) {
			if (playlist != null) {
				Playlist otherPlaylist = audioService.getPlaylist();
				result = playlist.isSamePlaylist(otherPlaylist);
			}
		}
		return result;
	}

	/**
	 * Shows the running time steadily: the blink stops and the time stays visible. Does nothing
	 * until timeCurrentView has been looked up, for example by setTimeCurrent.
	 */
	void startProgressIndicator() {
		if (progressIndicator != null && timeCurrentView != null) {
			progressIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The time no longer runs (paused), so it blinks until startProgressIndicator.
	 */
	void stopProgressIndicator() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}

	/**
	 * Rewinds the bar and the time to zero, looking up the bar again if onStop dropped it.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * A missing TelephonyManager counts as having a radio. Only PHONE_TYPE_NONE hides the ringtone
	 * entry and blocks setting a ringtone.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hook runs before super, which may finish the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play hands this playlist to the service and plays its current index, or index 0
			// without a playlist, with player type 0.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reloadPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
					intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), 
							null, 
							this, 
							audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), 
							null, 
							this, 
							audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// With this playlist in the service, the service moves to the previous track.
				// Otherwise only the activity's cursor moves and the rows are redrawn; next below
				// works the same way.
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), 
							null, 
							this, 
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), 
							null, 
							this, 
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(TrackAdvance.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// SEQUENTIAL goes to SHUFFLE, and any other mode goes back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode current = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting each new mode.
				switch (current) {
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Item ids are list positions from onCreateContextMenu, and adding listOffset gives the
		// playlist index. Id -1 goes straight to super. Each group here reports itself handled
		// even when its flag or a null service skips the action.
		boolean result = false;
		int itemId = item.getItemId();

		if (itemId != -1) {
			itemId += listOffset;
			switch (item.getGroupId()) {
				case MENU_GROUP_RINGTONE:
					if (ringtoneAllowed) {
						setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
					}
					result = true;
					break;

				case MENU_GROUP_NOTIFICATION_SOUND:
					if (notificationAllowed) {
						setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
					}
					result = true;
					break;

				case MENU_GROUP_ALARM_SOUND:
					if (alarmAllowed) {
						setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
					}
					result = true;
					break;

				case MENU_GROUP_SHARE:
					if (shareAllowed) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(itemId);
							if (audioItem != null) {
								String nowPlayingText = buildNowPlayingText(audioItem);
								// Falls back to the screen title when the built text is empty.
								if (nowPlayingText.length() == 0) {
									nowPlayingText = getString(R.string.listening_to, UiHelper.getTitle(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast.makeText(this,
									R.string.error_no_playlist, 
									Toast.LENGTH_LONG)
									.show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					result = true;
					break;

				// Only records the item and shows the progress dialog; onPrepareDialog starts the
				// actual lookup.
				case MENU_GROUP_TRACK_INFO:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(itemId);
						if (trackItem != null) {
							gettingTrackItem = trackItem;
							showDialog(DIALOG_GETTING_INFO);
						}
					}
					result = true;
					break;

				case MENU_GROUP_STOP:
					if (audioService != null) {
						// Stop and pause act only on the row the service is currently playing from
						// this playlist. isPlayingCurrentPlaylist also guarantees that playlist is
						// non-null.
						if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(itemId)) {
							audioService.reloadPlaylist();
							audioService.setAutoStart(false);
							Intent intent = new Intent(audioService.getStopAction(), 
									null, 
									this, 
									audioService.getClass());
							startService(intent);
						}
					}
					result = true;
					break;

				case MENU_GROUP_PAUSE:
					if (audioService != null) {
						if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(itemId)) {
							audioService.reloadPlaylist();
							audioService.setAutoStart(false);
							Intent intent = new Intent(audioService.getPauseAction(), 
									null, 
									this, 
									audioService.getClass());
							startService(intent);
						}
					}
					result = true;
					break;

				// Resume and play both go through playTrack.
				case MENU_GROUP_RESUME:
					result = true;
					playTrack(itemId);
					break;

				case MENU_GROUP_PLAY_TRACK:
					result = true;
					playTrack(itemId);
					break;

				// Live streams and items that cannot be downloaded are skipped. The bound cache
				// service is called directly; without it, an intent starts AudioCacheService with
				// AUTOPLAY true. The DOWNLOAD group below is the same except for AUTOPLAY false.
				case MENU_GROUP_DOWNLOAD_PLAY:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getSource(), false, true);
							} else {
								Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DOWNLOAD", 
										null, 
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", audioItem.getSource());
								intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					result = true;
					break;

				case MENU_GROUP_DOWNLOAD:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getSource(), false, false);
							} else {
								Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DOWNLOAD", 
										null, 
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", audioItem.getSource());
								intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					result = true;
					break;

				// Cancelling needs the bound cache service; without it, nothing happens.
				case MENU_GROUP_CANCEL_DOWNLOAD:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getSource());
						}
					}
					result = true;
					break;

				// Deletes the cached copy directly, or through a DELETE intent when the cache
				// service is not bound.
				case MENU_GROUP_DELETE_DOWNLOAD:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getSource());
							} else {
								Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.AudioCache.action.DELETE", 
										null, 
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.FROM_URI", audioItem.getSource());
								startService(intent);
							}
						}
					}
					result = true;
					break;

				case MENU_GROUP_REWIND:
					// playing ends up meaning that something changed. For the current row of this
					// playlist the service seeks to 0 and the saved progress resets. For another
					// row only the saved progress resets, which needs the cache service. Example:
					// another row with no cache service changes nothing, and the list is not
					// redrawn.
					boolean playing = false;
					if (audioService != null && playlist != null) {
						Playlist otherPlaylist = audioService.getPlaylist();
						playing = playlist.isSamePlaylist(otherPlaylist) && playlist.isCurrentIndex(itemId);
						if (playing) {
							audioService.reloadPlaylist();
							audioService.setAutoStart(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getTrackId(itemId), 0);
							}
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getTrackId(itemId), 0);
							playing = true; // Really, saved it.
						}
						if (playing) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					result = true;
					break;

				default:
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// NO_ID leaves the inflated root's own id unchanged.
			musicControls.setInflatedId(View.NO_ID);
			View inflated = musicControls.inflate();
			if (inflated == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// parseColor throws IllegalArgumentException on a bad string, and the
						// default color then stays.
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// ignore
					}
				}
			}
		}

		// The controls are wired to onClick; missing views are skipped.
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
		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		if (this.themeId == -1) {
			this.themeId = UiHelper.getTitleIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.configureHomeButton(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
			UiHelper.setupActionBar(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Context menus on rows arrive with AdapterContextMenuInfo, which onCreateContextMenu
		// casts to.
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		// Restores dialog and refresh state after recreation. A pending GettingTrackInfo item sets
		// justStarted, so the playlist is loaded fresh.
		boolean justStarted = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			gettingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackItem != null) {
				justStarted = true;
			}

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

			progressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Fresh launches only, and bindListAdapter may then autoplay.
		restoreScrollPending = savedInstanceState == null;

		// While the manager is not already loading or expanding, an expandable playlist is
		// requested asynchronously and arrives through the receiver. A fixed playlist is built
		// here from the track resource arrays and bound at once.
		if (!Audio128231_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio128231_track_types, R.array.Audio128231_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// An open info dialog or a pending lookup passes max age 0. Otherwise a saved file
				// up to a day old is accepted.
				loadPlaylist(showingTrackInfo || justStarted ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setAssetPath(PLAYLIST_ASSET_PATH)
						.setTrackSources(this, 
								R.array.Audio128231_track_files, 
								R.array.Audio128231_track_titles, 
								R.array.Audio128231_track_descriptions, 
								R.array.Audio128231_track_types)
						.setExpandPolicy(ExpandPolicy.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(this.getClass().getName())
						.build();
				bindListAdapter(listView);

			}
		} else {
			// A busy manager will broadcast its result. Only on a fresh launch are the expand
			// flags recomputed, and an ongoing expansion shows its spinner.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio128231_track_types, R.array.Audio128231_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Audio128231_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();				
			}
		}

		// The volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityHooks.setupContentLayout(this, contentLayout);
		AppSetup.setup(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterMenuInfo = 
				(AdapterView.AdapterContextMenuInfo)menuInfo;

		// Positions are offset into playlist indices. The menu items below carry the raw position,
		// and onContextItemSelected adds listOffset back.
		int itemIndex = adapterMenuInfo.position + listOffset;

		if (playlist != null && playlist.isValidIndex(itemIndex)) {

			AudioItem item = playlist.getItem(itemIndex);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info appears only when the item exists. The other entries depend on their
				// flags, and the ringtone entry also needs a phone radio.
				menu.add(MENU_GROUP_TRACK_INFO, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed) {
				if (hasPhoneRadio()) {
					menu.add(MENU_GROUP_RINGTONE, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationAllowed) {
				menu.add(MENU_GROUP_NOTIFICATION_SOUND, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(MENU_GROUP_ALARM_SOUND, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(MENU_GROUP_SHARE, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		AlertDialog.Builder builder = null;
		
		switch (id) {
			case DIALOG_ABOUT:
				result = AboutDialogs.createAboutDialog(this);
				break;

			// Built once; trackInfoView is kept so onPrepareDialog can fill it on every show.
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new ResetFlagOnClick(this))
						.setOnCancelListener(new ResetFlagOnCancel(this));
				result = builder.create();
				break;

			// Indeterminate progress while the info loads; cancelling the dialog runs
			// CancelTaskOnCancel.
			case DIALOG_GETTING_INFO:
				ProgressDialog progress = new ProgressDialog(this);
				result = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelTaskOnCancel(this));
				break;

			default:
				result = super.onCreateDialog(id);
				break;
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets its intent now, built from the track that is current when the
		// menu is created.
		if (shareActionVisible) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item stays only when needed, and a spinner requested before this point is
		// shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenActionReady) {
				showRefreshProgress();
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
		// Cancels any running info lookup before dropping the references.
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

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative indices are ignored.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), 
							null, 
							this, 
							audioService.getClass());
					startService(intent);
				}
				result = true;
				break;

			// The position is saved first, so the rebind after expansion returns to the same row.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				result = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			// The repeat entries act only when a playlist exists; otherwise the item falls through
			// to UiHelper and then super.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
					// Index of the service's current item in this playlist, or -1. A hit scrolls
					// to the index minus listOffset; anything else shows the no-current-track
					// toast.
					int index = service != null && service.hasCurrentTrack() ? playlist.indexOf(service.getCurrentItem()) : -1;
					if (index != -1) {
						getListView().setSelection(index - listOffset);
						result = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
		}

		if (!result) {
			result = UiHelper.handleOptionsItem(this, item);
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// The list position is saved on every pause.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Fills the dialog from the trackInfo fields each time it is shown. The title falls back
		// to the no-title string. Each other section shows its heading, line and text only when
		// its text is non-empty.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackInfoTitleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (trackInfoTitleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackInfoTitleText.setText(trackInfoTitle);
					} else {
						trackInfoTitleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView trackInfoArtistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoArtistText != null) {
						trackInfoArtistText.setText(trackInfoArtist);
						trackInfoArtistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (trackInfoArtistText != null) {
						trackInfoArtistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView trackInfoAlbumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoAlbumText != null) {
						trackInfoAlbumText.setText(trackInfoAlbum);
						trackInfoAlbumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (trackInfoAlbumText != null) {
						trackInfoAlbumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView trackInfoYearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoYearText != null) {
						trackInfoYearText.setText(trackInfoYear);
						trackInfoYearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (trackInfoYearText != null) {
						trackInfoYearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView trackInfoShoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoShoutcastText != null) {
						trackInfoShoutcastText.setText(trackInfoShoutcast);
						trackInfoShoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (trackInfoShoutcastText != null) {
						trackInfoShoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView trackInfoDescriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoDescriptionText != null) {
						trackInfoDescriptionText.setText(trackInfoDescription);
						trackInfoDescriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the view's queue, so it runs after this method returns.
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (trackInfoDescriptionText != null) {
						trackInfoDescriptionText.setVisibility(View.GONE);
					}
				}				
			}
		} else if (id == DIALOG_GETTING_INFO) {
			AudioItem item = gettingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (hasNewHtml(item.getSource())) {
						gettingTrackItem = item;
						TrackLoadCallback processor = new TrackLoadCallback(this, item);
						ShoutcastInfoTask task = new ShoutcastInfoTask(processor);
						trackInfoLoader = task;
						task.execute(item.getSource());
					} else {
						showTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					gettingTrackItem = item;
					TrackInfoCallback processor = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(processor);
						trackInfoLoader = task;
						try {
							String filename = item.getSource();
							String folder = playlist.getFolder();
							// The playlist folder prefixes asset names: folder songs and source
							// a.mp3 open songs/a.mp3. A null or empty folder uses the source as it
							// is.
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(filename);
							task.execute(afd);
						} catch (IOException ex) {
							// IOException - if the file can not be opened
							ex.printStackTrace();
							// On failure the state is cleared and an empty result is posted
							// instead.
							trackInfoLoader = null;
							gettingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowEmptyTrackRunnable(this, item));
							}
						}
					} else {
						StreamTrackLoadTask task = new StreamTrackLoadTask(processor);
						trackInfoLoader = task;
						task.execute(item.getSource());
					}
				}
			} else {
				// With no item to look up, an error toast is posted.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the current modes; any mode but SEQUENTIAL checks
		// shuffle on.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				PlaylistMode playlistMode = getPlaylistMode();
				int menuItemId = playlistMode == PlaylistMode.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem modeItem = shuffleMenu.findItem(menuItemId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int menuItemId;
				switch (repeatMode) {
					case OFF:
						menuItemId = R.id.repeat_mode_off;
						break;
						
					case ONE_TRACK:
						menuItemId = R.id.repeat_mode_single;
						break;
						
					case ALL_TRACKS:
						menuItemId = R.id.repeat_mode_all;
						break;
						
					default:
						menuItemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem modeItem = repeatMenu.findItem(menuItemId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, it re-expands when the manager reports EXPANDED and reloads the
	 * file (max age DateUtils.DAY_IN_MILLIS) when it reports SAVED. Other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			// The hook runs only for expandable playlists.
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio128231_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			} 
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and cleared, so a later resume does not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause resets the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones onCreate reads back.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is captured only while the info dialog is showing. Otherwise no
		// TrackInfoScrollY is written, and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		UiHelper.applyTitle(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		// Binds with the START action and player type 0 unless already connected or a bind is
		// pending; BIND_AUTO_CREATE creates the service if needed.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.zenvolor.kicau.burung.kenari.mania.audio.action.START", 
					null, 
					this, 
					AudioService.class);
			serviceIntent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!audioCacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when null. onStop unregisters and nulls
		// each one, so every start registers a fresh set.
		if (audioCacheServiceReceiver == null) {
			audioCacheServiceReceiver = new Audio128231$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, AudioCacheService.broadcastFilter());
		}

		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.zenvolor.kicau.burung.kenari.mania.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio128231$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio128231$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.zenvolor.kicau.burung.kenari.mania.Audio128231.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.Audio128231.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.Audio128231.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.Audio128231.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.zenvolor.kicau.burung.kenari.mania.Audio128231.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio128231$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}

		// Refreshes the seek bar for a service that may already be playing.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Expandable playlists are saved on stop unless the manager is already saving or
		// expanding.
		if (playlistIsExpandable) {
			if (!Audio128231_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinds when connected or when a requested bind has not connected yet.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (audioCacheBound) {
			unbindService(cacheConnection);
			audioCacheBound = false;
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
		// The views are dropped, so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	/**
	 * Publishes this activity's playlist through Audio128231_PlaylistManager.setCurrentPlaylist
	 * and starts the SAVE action for PLAYLIST_FILENAME. The PLAYLIST_SAVED reply is not acted on.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.zenvolor.kicau.burung.kenari.mania.Audio128231.PlaylistManager.action.SAVE", 
				null, 
				this, 
				Audio128231_PlaylistManager.class);
		intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio128231_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Action Bar share support.
	 * 
	 * @return A suitable Intent for the Share action.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
		// With a current track in the service, its now-playing text is used unless it is empty or
		// the no-track string, followed by the source when isShowSource is set. Otherwise the
		// activity's current item, if any, goes through buildNowPlayingText.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 
					&& !trackName.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, trackName);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.isShowSource()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += currentItem.getSource();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, UiHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return intent;
	}


	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Replaces the refresh item's view with an indeterminate progress layout.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenActionReady = false;
		} else {
			// Show the progress once the refresh action exists.
			progressWhenActionReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenActionReady = false;
	}

	/**
	 * Looks the bar up again on every call, since onStop drops it. The bar is enabled only when
	 * the service holds this playlist. Its maximum is then the duration, a position or duration of
	 * -1 shows 0:00, and while playing seekUpdater runs again one second later. The listener and
	 * the button state are reapplied on each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					// A dropped title view is taken as the cue to refresh the title from the
					// service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.formatTime(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					position = audioService.getDuration();
					if (position != -1) {
						setTimeTotal(TimeFormatter.formatTime(position));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, DateUtils.SECOND_IN_MILLIS);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
}
