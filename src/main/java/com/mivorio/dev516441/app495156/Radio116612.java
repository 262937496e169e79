package com.mivorio.dev516441.app495156;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio116612 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugEnabled = true;

	private static final ThemeHelper THEME_PROVIDER = new ThemeHelper();

	/**
	 * Age limit passed to the playlist manager on a normal load; 86400000 ms is 24 hours. onCreate
	 * passes 0 instead when track info was showing or being fetched, and onRestart uses this limit
	 * when the saved status is SAVED.
	 */
	private static final long MAX_PLAYLIST_AGE = 86400000L;

	/**
	 * The same file name goes with LOAD, SAVE and EXPAND requests so the manager reads and writes
	 * one file; the folder string is used as the playlist name in both builder paths.
	 */
	private static final String PLAYLIST_FILENAME = "Radio116612_playlist.json";
	private static final String PLAYLIST_FOLDER = "Radio116612/radio_playlist_495156_516441_116612";

	/**
	 * Shared preferences file holding the shuffle and repeat modes; it is separate from
	 * getPreferences(MODE_PRIVATE), which holds the list scroll position and player state.
	 */
	private static final String PREFERENCES_NAME = "com.mivorio.dev516441.app495156.AudioActivity";

	private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate so the track info
	 * dialog, pending fetch and refresh spinner survive recreation.
	 */
	private static final String EXTRA_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String EXTRA_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String EXTRA_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String EXTRA_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String EXTRA_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String EXTRA_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String EXTRA_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String EXTRA_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String EXTRA_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String EXTRA_LAST_BAD7_HTML = "LastBad7Html";

	private static final String EXTRA_STATUS_TEXT = "StatusText";
	private static final String EXTRA_LIST_STATE = "listState";
	private static final String EXTRA_START_PROGRESS_WHEN_ACTIONS_READY = "StartProgressWhenActionReady";
	private static final String EXTRA_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String EXTRA_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Keys under PREFERENCES_NAME that store enum names; onClick reads SP_REPEAT_MODE back with
	 * RepeatMode.valueOf to pick the next repeat mode.
	 */
	private static final String SP_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String SP_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; id 2 fills the track
	 * info view and id 3 starts the metadata fetch.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;

	/**
	 * Menu item id that makes onContextItemSelected hand the item straight to the superclass
	 * instead of treating it as a row position.
	 */
	private static final int CM_NA = -1;

	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Radio116612CacheSyncTask pendingTask;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched; set before showDialog(DIALOG_PROGRESS), cleared by
	 * onTrackInfoReady or a failed asset open, and saved in the Bundle only while non-null so a
	 * recreated activity knows a fetch was in progress.
	 */
	AudioItem pendingInfoItem;
	/**
	 * Running metadata fetch; onDestroy cancels it so it does not outlive the activity.
	 */
	MetadataTask infoTask;
	/**
	 * Last metadata page seen; isNewMetadata compares against it and onSaveInstanceState carries
	 * it across recreation.
	 */
	volatile String lastPageHtml;
	private boolean playlistExpandable;
	/**
	 * One-shot flag consumed by refreshList, which may start track 0 and then clears it; onCreate
	 * resets it to false.
	 */
	boolean pendingAutoPlay;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean configChanging;
	private Parcelable listState;
	private MenuItem refreshItem;
	/**
	 * Records that the refresh spinner was requested before the options menu existed, so
	 * onCreateOptionsMenu can start it once refreshItem is found.
	 */
	private boolean refreshSpinning;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; true only when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list row positions to turn them into playlist indexes in the click, context menu
	 * and context item handlers.
	 */
	private int listOffset;
	Playlist playlist;
	AudioCacheStore pendingLoad;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	String statusText;
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	boolean cacheBound;
	AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means the theme is not resolved yet; onCreate looks it up only in that case.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * isServiceBound tracks a live binding, while bindRequested stops onStart and playTrack from
	 * issuing a second bindService before the connection callback arrives; onStop clears both
	 * after unbinding.
	 */
	boolean isServiceBound = false;
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	// Whether the share action is shown through a ShareActionProvider
	private boolean shareMenuEnabled = false;
	boolean pendingStart = false;
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;

	private ServiceConnection audioConnection = new Radio116612AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new Radio116612CacheConnection(this);

	/**
	 * Drives the blinking time display while paused; startTimeBlink and stopTimeBlink call start
	 * and stop on it.
	 */
	ProgressController positionUpdater = new ProgressController(new Radio116612BlinkRunnable(this));

	/**
	 * Posted one second ahead by updateNowPlayingUi to refresh the elapsed time while playing.
	 */
	Runnable positionTicker = new Radio116612ProgressUpdater(this);

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Builds the share text for one item: the title followed by whichever of artist, album and
	 * year are non-empty in parentheses, then the URI when the item shows it. For title "Song",
	 * artist "A", no album and year "1999" the text is "Song (A, 1999)". With an empty title only
	 * the URI is used, and showsUri is ignored in that case. A null item gives an empty text, and
	 * the result is always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(final AudioItem currentItem) {
		String trackText;
		if (currentItem != null) {
			trackText = currentItem.getTitle();
			if (trackText != null && trackText.length() > 0) {
				String artist = currentItem.getArtist();
				String album = currentItem.getAlbum();
				String year = currentItem.getYear();

				// Add artist, album and year
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					String withDetails = trackText + " (";
					if (hasArtist) {
						withDetails += artist;
						if (hasAlbum) {
							withDetails += ", " + album;
						}
						if (hasYear) {
							withDetails += ", " + year;
						}
					} else if (hasAlbum) {
						withDetails += album;
						if (hasYear) {
							withDetails += ", " + year;
						}
					} else if (hasYear) {
						withDetails += year;
					}
					trackText = withDetails + ")";
				}

				if (currentItem.showsUri()) {
					if (trackText.length() > 0) {
						trackText += " ";
					}
					trackText += currentItem.getUri();
				}
			} else {
				String trackName = currentItem.getUri();

				if (trackName != null && trackName.length() > 0) {
					trackText = currentItem.getUri();
				} else {
					trackText = "";
				}
			}
		} else {
			trackText = "";
		}

		return getString(R.string.listening_to, trackText);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the position is valid,
	 * the item is not a live stream and, for TYPE_RINGTONE only, that the device has telephony;
	 * each failure shows its own toast. Only when all checks pass is SetRingtoneService started
	 * with the item, the playlist folder and the ringtone type.
	 */
	private void setRingtone(final int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem bufItem;
				if (this.playlist.isValidIndex(position)) {
					bufItem = this.playlist.getItem(position);
				} else {
					bufItem = null;
				}

				if (bufItem != null) {
					if (bufItem.getType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM", bufItem);
						intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER",
								this.playlist.getFolder());
						intent.putExtra("com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE",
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
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Load the playlist managed by the playlist manager
	 * 
	 * @param maxPlaylistAgeMillis - How old we'll accept the playlist to be in milliseconds
	 */
	private void loadPlaylist(long maxPlaylistAgeMillis) {
		// The manager replies by broadcast: PLAYLIST_LOADED replaces the playlist, while
		// PLAYLIST_NOT_LOADED makes PlaylistManagerReceiver fall back to expandPlaylist.
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.action.LOAD", null,
				this, Radio116612_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxPlaylistAgeMillis);

		startService(intent);
	}

	/**
	 * Put the data into the list adapter and restore a previously saved
	 * listview position.
	 */
	void refreshList(ListView lv) {
		// The first call creates the adapter; later calls only swap the playlist into the existing
		// one so the list keeps its adapter instance.
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116612));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position stored by saveListPosition, using row 0 and offset 0
			// when nothing was saved.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);

			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			// Autoplay starts track 0 only when the service is stopped, or when it is paused on a
			// different playlist, so a paused track of this same playlist is not restarted; the
			// flag is cleared either way so this runs once.
			if (pendingAutoPlay && playlist != null && audioService != null) {
				boolean loadedPlaylistIsPlaying = playlist.matches(audioService.getPlaylist());

				if (audioService.isStopped() || (audioService.isPaused() && !loadedPlaylistIsPlaying)) {
					playTrack(0);
				}

				pendingAutoPlay = false;
			}
		}
	}

	/**
	 * Clears the fetch fields before posting the result, so a save that happens before the posted
	 * task runs no longer records a fetch in progress.
	 */
	void onTrackInfoReady(AudioItem track, LoadedTrack loadedTrack) {
		this.infoTask = null;
		this.pendingInfoItem = null;

		if (uiHandler != null) {
			uiHandler.post(new Radio116612PlayTrackTask(this, track, loadedTrack));
		}
	}

	/**
	 * With real metadata the title gains the stream's song title on a new paragraph, and a
	 * five-line status block is built: online or offline from a non-zero status, then current and
	 * unique listeners, peak, maximum and bitrate. With null or the shared empty result the status
	 * block is blank. Artist, album and year are always cleared, so onPrepareDialog hides those
	 * three sections.
	 */
	void fillTrackInfo(AudioItem track, LoadedTrack loadedTrack) {
		if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (loadedTrack.getSongTitle().length() > 0) {
				this.trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
			} else {
				this.trackInfoTitle = track.getTitle();
			}
			this.trackInfoShoutcast = new StringBuilder()
					.append(loadedTrack.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(loadedTrack.getCurrentListeners()),
							Integer.valueOf(loadedTrack.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(loadedTrack.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(loadedTrack.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(loadedTrack.getBitrate())))
					.toString();
		} else {
			this.trackInfoTitle = track.getTitle();
			this.trackInfoShoutcast = "";
		}
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = track.getDescription();
	}

	/**
	 * Applies the mode to both this activity's playlist and the service's current playlist, then
	 * stores its name so a later session can read it back.
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String toast) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist pl;
		if (audioService != null) {
			pl = audioService.getPlaylist();
		} else {
			pl = null;
		}
		if (pl != null) {
			pl.setPlaylistMode(mode);
		}

		SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(SP_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}

		// A null or empty message skips the toast, which is how the options menu items change
		// modes silently.
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Updates the service, the local playlist and the stored preference; onClick cycles repeat
	 * modes from this stored value, so it must be written here for the next tap to advance.
	 */
	private void setRepeatMode(final RepeatMode mode, final String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(SP_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	void updatePlayPauseButtons(final boolean isPlaying) {
		// The pause button shows only when playing and the service is playing this activity's
		// playlist; otherwise the play button shows, so exactly one of the two is visible.
		final boolean reallyPlaying = isPlaying && this.isPlaylistPlaying();

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}

		if (this.playButton != null) {
			if (reallyPlaying) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			if (reallyPlaying) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the path the
	 * cache service maps it to exists.
	 */
	boolean isCached(String uri) {
		return this.cacheService != null && uri != null && uri.length() > 0
				&& new File(this.cacheService.getPath(uri)).exists();
	}

	/**
	 * A null value is never new; any other value is new unless it equals lastPageHtml.
	 */
	boolean isNewMetadata(String html) {
		return html != null && !html.equals(lastPageHtml);
	}

	/**
	 * Makes the chosen row current, hands the whole playlist to the service and sends a play
	 * intent carrying the index. Clearing trackTitleView makes the next updateNowPlayingUi look
	 * the view up again and rewrite the title. If not yet bound, it binds with the same intent;
	 * otherwise it refreshes the now-playing UI at once.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX", position);

			startService(intent);

			trackTitleView = null;

			if (!this.isServiceBound) {
				this.bindRequested = true;
				bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlayingUi();
			}
		}
	}

	/**
	 * Hands newPlaylist to the audio service while keeping its place. If the service holds a
	 * different playlist that does not match newPlaylist, it returns early and the service keeps
	 * what it is playing. If the service holds this activity's own playlist object, no index
	 * matching is done.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (this.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this very playlist object, no index matching is
				// needed and only the player state is copied.
				if (!servicePlaylist.equals(this.playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is trusted only if it still points at the item being
					// played; otherwise the item is looked up in the new playlist, first as an
					// item and then by URI, and -1 results when neither finds it.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's player state so the list shows the right playing or paused
				// marker after the swap.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refreshPlaylist();
		}
	}

	/**
	 * One Toast instance is reused, so a new message replaces the one on screen instead of queuing
	 * behind it.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return name;
	}

	void setTimeText(String timeText) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
		}

		if (this.currentTimeView != null) {
			this.currentTimeView.setText(timeText);
		}
	}

	/**
	 * Stores the text in statusText as well as showing it, because onSaveInstanceState saves
	 * statusText and onCreate restores the title from it.
	 */
	final void setTrackTitle(String statusText) {
		this.statusText = statusText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Builds an empty playlist with the current shuffle mode and repeat off, passes it to the
	 * manager through its static setter, and asks the manager to expand it from the four track
	 * resource arrays and save the result. The spinner runs until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING broadcast hides it. If the builder returns null, a toast is shown and the
	 * list is redrawn with the playlist already held.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio116612_PlaylistManager.class);

		Playlist uninitializedPlaylist = new PlaylistExpander(this)
				.setName(PLAYLIST_FOLDER).setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();

		if (uninitializedPlaylist != null) {
			Radio116612_PlaylistManager.setCurrentPlaylist(uninitializedPlaylist);

			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio116612_track_files);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio116612_track_titles);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio116612_track_descriptions);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio116612_track_types);

			// We also need a filename so that we can save the playlist
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			refreshList(getListView());
		}
	}

	/**
	 * Takes the mode from this activity's playlist first, then from the service, and falls back to
	 * SEQUENTIAL when neither is available.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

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
	 * Saves the first visible row and its top offset so refreshList can restore the exact scroll,
	 * plus the player state name and current track index when a playlist exists.
	 */
	private void saveListPosition() {
		// Remember the scroll position in the list
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only while the service is bound and its playlist matches this one. This gates
	 * player broadcasts and how prev and next behave.
	 */
	final boolean isPlaylistPlaying() {
		return this.audioService != null && this.playlist != null
				&& this.playlist.matches(this.audioService.getPlaylist());
	}

	/**
	 * Does nothing unless both the blinker and the time view exist; after stopping, the time view
	 * is made visible.
	 */
	void stopTimeBlink() {
		if (this.positionUpdater != null && this.currentTimeView != null) {
			this.positionUpdater.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager is treated as having telephony; only PHONE_TYPE_NONE counts as a
	 * device without it.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text when it has a track, skipping it when it equals the
	 * no_track string, and adds the URI when the item shows it. Without a service track it uses
	 * the playlist's current item, and when both give nothing it shares the station title from the
	 * action bar.
	 */
	private Intent createShareIntent() {
		String trackText = "";

		// Try to get the current audio item, if any
		if (this.audioService != null && this.audioService.hasTrack()) {
			String trackTitle = this.audioService.getNowPlayingText();

			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(this.getString(R.string.no_track))) {
				trackText = this.getString(R.string.listening_to, trackTitle);
			}

			AudioItem audioItem = this.audioService.getCurrentItem();

			if (audioItem != null && audioItem.showsUri()) {
				if (trackText.length() > 0) {
					trackText += " ";
				}

				trackText += audioItem.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			// Fall back to the selected track in the playlist
			trackText = buildNowPlayingText(this.playlist.getCurrentItem());
		}

		// No audio item was found. Show the radio station name
		String shareText = trackText.length() == 0
				? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId))
				: trackText;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

		return shareIntent;
	}

	/**
	 * If the menu has not been created yet there is no item to attach the spinner to, so the
	 * request is recorded and onCreateOptionsMenu applies it.
	 */
	private void showRefreshSpinner() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshSpinning = false;
		} else {
			// Start the spinner once the refresh item is available
			this.refreshSpinning = true;
		}
	}

	void resetProgress() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Clears the pending flag too, so a later menu creation does not restart the spinner.
	 */
	final void hideRefreshSpinner() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}

		this.refreshSpinning = false;
	}

	/**
	 * Acts only when the service is bound and holding this activity's playlist. The title is
	 * written only if trackTitleView was cleared, a position of -1 shows "0:00", and the
	 * one-second ticker is posted only while playing.
	 */
	final void updateNowPlayingUi() {
		if (this.audioService != null && this.isPlaylistPlaying()) {
			if (this.audioService.hasTrack()) {
				// Show the track title if it's not already visible
				if (this.trackTitleView == null) {
					setTrackTitle(this.audioService.getNowPlayingText());
				}

				int millis = this.audioService.getPosition();

				if (millis != -1) {
					this.setTimeText(TimeFormatter.format(millis));
				} else {
					this.setTimeText("0:00");
				}

				// Start time refresher
				if (this.audioService.isPlaying() && this.currentTimeView != null) {
					this.currentTimeView.postDelayed(this.positionTicker, 1000L);
				}
			} else {
				this.setTimeText("0:00");
			}

			this.updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}

	/**
	 * The playlist reaches the manager through its static setter, so it must be set before the
	 * SAVE intent is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.action.SAVE", null,
				this, Radio116612_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

		Radio116612_PlaylistManager.setCurrentPlaylist(this.playlist);

		startService(intent);
	}

	void startTimeBlink() {
		if (this.positionUpdater != null) {
			this.positionUpdater.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Play sends the current index, or 0 without a playlist. Prev and next go through the service
	 * only when it is playing this playlist; otherwise they just move the local selection and
	 * redraw the list. Shuffle toggles between the two modes.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev516441.app495156.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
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
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the
				// current value from preferences with OFF as the default.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE)
						.getString(SP_REPEAT_MODE, RepeatMode.OFF.name()));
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Item ids are list row positions, so listOffset is added to get the playlist index, and
		// the group id selects the action.
		final int id = item.getItemId();
		boolean handled;
		if (id != CM_NA) {
			final int absPosition = listOffset + id;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(absPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setRingtone(absPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setRingtone(absPosition, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareEnabled) {
					// Shares text for the chosen row rather than the current track, falling back
					// to the station title when the row's text is empty.
					Intent intent;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(absPosition);

						if (audioItem != null) {
							final String trackText = buildNowPlayingText(audioItem);
							final String shareText = trackText.length() == 0
									? getString(R.string.listening_to,
											ActionBarHelper.getTitle(this, this.themeId))
									: trackText;

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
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
					AudioItem audioItem = playlist.getItem(absPosition);
					if (audioItem != null) {
						// Stores the item and opens the progress dialog; onPrepareDialog then
						// starts the fetch for pendingInfoItem.
						audioItem.getType().isLiveStream();
						pendingInfoItem = audioItem;
						showDialog(DIALOG_PROGRESS);
					}
				}
				break;

			case 11:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(absPosition);

					// Only cacheable, non-live items are downloaded. With the cache service bound
					// the download is requested directly and the break leaves the switch;
					// otherwise a DOWNLOAD intent with autoplay true is started. Group 12 is the
					// same with autoplay false.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (this.cacheService != null) {
							this.cacheService.download(audioItem.getUri(), false, true);
							break;
						}
						Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
				break;

			case 12:
				if (this.playlist != null) {
					AudioItem audioItem = playlist.getItem(absPosition);

					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
							break;
						}
						Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.mivorio.dev516441.app495156.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
				break;

			case 13:
				if (playlist != null && cacheService != null) {
					final AudioItem audioItem = playlist.getItem(absPosition);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case 14:
				playTrack(absPosition);
				break;

			case 15:
				playTrack(absPosition);
				break;

			case 16:
				if (audioService != null && playlist != null) {
					// Groups 16, 17 and 18 act on the service only when the row is the current
					// track of the playlist the service is playing.
					boolean resetCurrentTrack = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(absPosition);

					if (resetCurrentTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);

						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null) {
					boolean resetCurrentTrack = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(absPosition);

					if (resetCurrentTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);

						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 18:
				if (audioService != null && playlist != null) {
					boolean resetCurrentTrack = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(absPosition);

					boolean updateAdapter;

					if (resetCurrentTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.reset();

						// Resetting also sets the item's stored progress to 0 when the cache
						// service is bound; for any other row only that progress reset happens,
						// and the list is redrawn whenever something changed.
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItem(absPosition).getUri(), 0);
						}
						updateAdapter = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItem(absPosition).getUri(), 0);
						updateAdapter = true;
					} else {
						updateAdapter = false;
					}

					if (updateAdapter) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(absPosition);

					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
							break;
						}
						Intent intent = new Intent("com.mivorio.dev516441.app495156.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev516441.app495156.extra.FROM_URI", audioItem.getUri());
						startService(intent);
					}
				}
				break;

			default:
				// Unknown groups return the superclass result directly, bypassing the handled flag
				// below.
				return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedState) {
		// Inflates the radio controls into the stub, wires the three buttons to onClick, sets up
		// the action bar and context menu, then restores saved state and obtains a playlist.
		super.onCreate(savedState);

		setContentView(R.layout.audio_list);

		final ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
		if (vs != null) {
			// Clearing the inflated id keeps the layout's own view ids, so later findViewById
			// calls for play, pause and the title still match.
			vs.setLayoutResource(R.layout.radio_controls);
			vs.setInflatedId(View.NO_ID);
			final View root = vs.inflate();

			if (root == null) {
				vs.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) root.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						tv.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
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

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}

		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, THEME_PROVIDER.resolve(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();

		registerForContextMenu(lv);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// 0xAARRGGBB
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean gettingInfo;

		if (savedState != null) {
			showingTrackInfo = savedState.getBoolean(EXTRA_SHOWING_TRACK_INFO);

			lastPageHtml = savedState.getString(EXTRA_LAST_BAD7_HTML);
			pendingInfoItem = (AudioItem) savedState.getParcelable(EXTRA_GETTING_TRACK_INFO);

			// A fetch counts as in progress if an item was pending or the info dialog was showing.
			gettingInfo = pendingInfoItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedState.getString(EXTRA_TRACK_INFO_TITLE);
			trackInfoAlbum = savedState.getString(EXTRA_TRACK_INFO_ALBUM);
			trackInfoArtist = savedState.getString(EXTRA_TRACK_INFO_ARTIST);
			trackInfoYear = savedState.getString(EXTRA_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedState.getString(EXTRA_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedState.getString(EXTRA_TRACK_INFO_DESCRIPTION);

			trackInfoScrollY = savedState.getInt(EXTRA_TRACK_INFO_SCROLL_Y, 0);

			statusText = savedState.getString(EXTRA_STATUS_TEXT);

			if (statusText != null) {
				this.setTrackTitle(statusText);
			}

			refreshSpinning = savedState.getBoolean(EXTRA_START_PROGRESS_WHEN_ACTIONS_READY);
			needRefreshAction = savedState.getBoolean(EXTRA_NEED_REFRESH_ACTION);

			playlistExpandable = savedState.getBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE);
		} else {
			gettingInfo = false;
		}

		this.pendingAutoPlay = false;

		// When the manager is not already busy, an expandable playlist is loaded through it and a
		// fixed one is built here from the resource arrays and shown at once.
		if (!Radio116612_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio116612_track_types,
					R.array.Radio116612_track_files);

			if (playlistExpandable) {
				this.needRefreshAction = true;

				// Passes 0 instead of the one-day limit when track info was showing or being
				// fetched.
				loadPlaylist(!this.showingTrackInfo && !gettingInfo ? MAX_PLAYLIST_AGE : 0L);
			} else {
				this.playlist = new PlaylistExpander(this)
						.setName(PLAYLIST_FOLDER)
						.setTracks(this,
								R.array.Radio116612_track_files,
								R.array.Radio116612_track_titles,
								R.array.Radio116612_track_descriptions,
								R.array.Radio116612_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

				this.refreshList(lv);
			}
		} else {
			// While the manager is still loading or expanding, no new request is sent; on a fresh
			// start only the expandable and refresh flags are worked out, and the spinner is
			// resumed if an expansion is running.
			if (savedState == null) {
				// Determine whether playlist should be refreshable
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio116612_track_types,
						R.array.Radio116612_track_files);

				this.needRefreshAction = this.playlistExpandable;
			}

			if (Radio116612_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		WindowHelper.apply(this);

		// The display rotation is recorded once at creation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int absPosition = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(absPosition)) {
			AudioItem audioItem = playlist.getItem(absPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// The item id is the row position without listOffset; onContextItemSelected adds
				// the offset back.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_ERROR:
			dialog = DialogFactory.create(this);
			break;

		case DIALOG_TRACK_INFO:
			// The view is kept in a field so onPrepareDialog can fill it and onSaveInstanceState
			// can read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio116612ClickListener(this))
					.setOnCancelListener(new Radio116612CancelListener(this))
					.create();

			break;

		case DIALOG_PROGRESS: {
			ProgressDialog progressDialog = new ProgressDialog(this);

			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog is handled by a separate listener so the running
			// fetch can be dealt with.
			progressDialog.setOnCancelListener(new Radio116612TaskCancelListener(this));
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Called so that this activity can show options in the action bar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean created;

		MenuInflater inflater = this.getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// When shareMenuEnabled is false the share item is removed; otherwise its provider gets a
		// history file and a share intent built from the current state.
		if (this.shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Keeps the refresh item so the spinner can be attached, and starts a spinner that was
		// requested before the menu existed.
		if (this.needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				showRefreshSpinner();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		created = super.onCreateOptionsMenu(menu);

		return created;
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		// Cancels any metadata fetch and drops the service and album art references; the service
		// binding itself is released earlier in onStop.
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}

		this.pendingInfoItem = null;

		this.audioService = null;

		if (this.albumArtView != null) {
			this.albumArtView.setImageDrawable(null);
			this.albumArtView.setBackgroundDrawable(null);
			this.albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A negative index after adding listOffset is ignored.
		int absPosition = listOffset + position;
		if (absPosition >= 0) {
			playTrack(absPosition);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Called when an item is chosen in the action bar.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass()));
				}

				handled = true;
				break;

			case R.id.refresh:
				saveListPosition();
				expandPlaylist();

				handled = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());

				handled = true;
				break;

			// The shuffle items leave handled false, so after changing the mode they still pass to
			// ActionBarHelper and then the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);

				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);

				break;

			// The repeat items count as handled only when a playlist exists; otherwise they fall
			// through to the helpers.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}

				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}

				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}

				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				handled = true;
				break;

			default:
				break;
		}

		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Called when current activity is being suspended.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		// Saves scroll position and player state each time the screen pauses, so refreshList can
		// restore it on the next load.
		saveListPosition();

		this.configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Each section of the info view, with its heading, divider line and text, is shown
			// only when its field is non-empty and hidden otherwise; an empty title shows the
			// track_has_no_title string instead.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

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
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Restore the saved scroll position once laid out
							sv.post(new Radio116612ScrollRunnable(this, sv));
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
		} else if (id == DIALOG_PROGRESS) {
			// Chooses the fetch by item type: live streams fetch a page from the URI, assets read
			// the file from the playlist folder, and other items read from the URI. Each task
			// reports back through a callback bound to the item.
			AudioItem audioItem = pendingInfoItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					// When the value is not new, empty data is reported at once instead of
					// starting an HtmlFetchTask.
					if (isNewMetadata(audioItem.getUri())) {
						pendingInfoItem = audioItem;
						HtmlFetchTask task = new HtmlFetchTask(
								new Radio116612TrackCallback(this, audioItem));
						infoTask = task;
						task.execute(new String[] { audioItem.getUri() });
					} else {
						onTrackInfoReady(audioItem, LoadedTrack.empty());
					}
				} else {
					pendingInfoItem = audioItem;
					Radio116612LoadCallback callback = new Radio116612LoadCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetFetchTask task = new AssetFetchTask(callback);
						infoTask = task;
						try {
							String fileName = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// The asset path is the folder followed by "/" and the file name, or
							// the file name alone when the folder is null or empty.
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and a
							// runnable for the item is posted so the dialog does not wait on a
							// task that never started.
							e.printStackTrace();
							infoTask = null;
							pendingInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio116612LoadRunnable(this, audioItem));
							}
						}
					} else {
						StreamFetchTask task = new StreamFetchTask(callback);
						infoTask = task;
						task.execute(new String[] { audioItem.getUri() });
					}
				}
			} else if (uiHandler != null) {
				// With no pending item, an error runnable is posted instead.
				uiHandler.post(new Radio116612TrackInfoErrorRunnable(this));
			}
		}
	}

	/**
	 * Called right before the menu is shown, every time it is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only an expandable playlist is refreshed here: an EXPANDED status expands again, SAVED
		// reloads with the one-day limit, and other statuses do nothing.
		if (this.playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus playlistStatus = Radio116612_PlaylistManager.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(MAX_PLAYLIST_AGE);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The list state is only stored here and applied in onResume, then cleared so it is used
		// once.
		this.listState = savedInstanceState.getParcelable(EXTRA_LIST_STATE);
	}

	/**
	 * Called when current activity is being resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable(EXTRA_LIST_STATE, listState);

		if (this.pendingInfoItem != null) {
			outState.putParcelable(EXTRA_GETTING_TRACK_INFO, this.pendingInfoItem);
		}

		outState.putString(EXTRA_LAST_BAD7_HTML, this.lastPageHtml);

		outState.putBoolean(EXTRA_SHOWING_TRACK_INFO, this.showingTrackInfo);

		// The scroll position is taken from the live dialog view only while the info dialog is
		// showing; otherwise the earlier value is not written.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View sv = this.trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt(EXTRA_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		outState.putString(EXTRA_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(EXTRA_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(EXTRA_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(EXTRA_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(EXTRA_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(EXTRA_TRACK_INFO_DESCRIPTION, trackInfoDescription);

		outState.putBoolean(EXTRA_START_PROGRESS_WHEN_ACTIONS_READY, refreshSpinning);
		outState.putBoolean(EXTRA_NEED_REFRESH_ACTION, needRefreshAction);

		outState.putBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);

		outState.putString(EXTRA_STATUS_TEXT, statusText);
	}

	/**
	 * Called when activity becomes visible to the user.
	 */
	@Override
	protected void onStart() {
		// Binds to the service once per start, registers the three receivers only when their
		// fields are null, then refreshes the now-playing UI from whatever service is already
		// bound.
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.loadPlayMode(this);

		// The bind intent uses the START action and player type 3.
		if (!this.isServiceBound && !this.bindRequested) {
			this.bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev516441.app495156.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev516441.app495156.extra.PLAYER_TYPE", 3);
			bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateNowPlayingUi();
	}

	/**
	 * Called when activity is no longer visible to the user.
	 */
	@Override
	protected void onStop() {
		// Saves an expandable playlist unless the manager is already saving or expanding, cancels
		// the pending task, unbinds, unregisters every receiver and forgets cached views, so
		// onStart can set all of it up again.
		super.onStop();

		if (this.playlistExpandable && !Radio116612_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (this.pendingTask != null) {
			this.pendingTask.cancel(true);
			this.pendingTask = null;
		}

		if (this.isServiceBound) {
			unbindService(this.audioConnection);
			this.isServiceBound = false;
			this.bindRequested = false;
		}

		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// Forgetting these views makes the next setTrackTitle and resetProgress look them up
		// again.
		trackTitleView = null;
		this.seekBar = null;

		this.hideRefreshSpinner();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio116612 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Reacts to player broadcasts only while the service is playing this activity's playlist, so
	 * another screen's playback does not change this one.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (isPlaylistPlaying()) {
				if ("com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.STATE");
					// Preparing shows the new title and clears the time; Stopped resets progress
					// and blanks the title unless it reads no_track; Playing refreshes the UI;
					// Paused starts the blinking time. The list is redrawn after every state
					// change.
					switch (PlayerState.valueOf(state)) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopTimeBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					case Stopped:
						resetProgress();
						updatePlayPauseButtons(false);
						stopTimeBlink();
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						updateNowPlayingUi();
						updatePlayPauseButtons(true);
						stopTimeBlink();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						startTimeBlink();
						break;
					default:
						break;
					}
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						setTimeText(formatTime(position));
					} else {
						int position = intent.getIntExtra("com.mivorio.dev516441.app495156.extra.SEEK_POSITION", 0);
						setTimeText(formatTime(position));
					}
				} else if ("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.NOW_PLAYING_TEXT");
					// An empty text becomes the no_track string; a non-empty text is blanked when
					// the service is stopped and the title is not already no_track, matching what
					// the Stopped state sets.
					if (text != null && text.length() != 0) {
						if (audioService != null && audioService.getState() == PlayerState.Stopped
								&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
							text = "";
						}
					} else {
						text = getString(R.string.no_track);
					}
					setTrackTitle(text);
				} else if ("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED".equals(action)) {
					// Nothing to update here
				} else if ("com.mivorio.dev516441.app495156.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev516441.app495156.extra.ERROR_MESSAGE");
					if (message != null) {
						setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Replaces the playlist when the manager finishes loading or expanding, falls back to
	 * expanding when nothing could be loaded, and stops the spinner on an expansion error.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean updateService = true;
			String action = intent.getAction();
			if ("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// The new playlist is pushed to the service only if it is bound and holds no
				// playlist or one matching the current one, so another screen's playback is left
				// alone.
				if (audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
					updateService = false;
				}
				RepeatMode repeatMode = RepeatMode.OFF;
				// The mode is read before the playlist is replaced, so the previous shuffle
				// setting carries over while repeat is reset to OFF.
				PlaylistMode playlistMode = getPlaylistMode();
				Playlist loadedPlaylist = Radio116612_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);
					syncServicePlaylist(playlist);
					refreshList(getListView());
					// A freshly loaded playlist is saved again right after being applied.
					savePlaylist();
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
					}
					updateNowPlayingUi();
					// If the service is paused on this playlist, the time starts blinking at once
					// instead of waiting for the next state broadcast.
					if (audioService != null && isPlaylistPlaying() && audioService.getState() == PlayerState.Paused) {
						startTimeBlink();
					}
				}
			} else if ("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				expandPlaylist();
			} else if ("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				if (audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
					updateService = false;
				}
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = getPlaylistMode();
				Playlist expandedPlaylist = Radio116612_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);
					syncServicePlaylist(playlist);
					refreshList(getListView());
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
					}
				}
				// The spinner is hidden even when the manager returned no playlist.
				hideRefreshSpinner();
			} else if ("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				// Nothing to update here
			} else if ("com.mivorio.dev516441.app495156.Radio116612.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev516441.app495156.PlaylistManager.extra.STATUS");
				if (status != null) {
					switch (PlaylistStatus.valueOf(status)) {
					case ERROR_EXPANDING:
						hideRefreshSpinner();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
