/*
 * Shows a radio playlist as a list with play, pause and stop controls and keeps it in step with a
 * separately running audio service. onStart binds that service and registers three broadcast
 * receivers, and onStop unbinds and unregisters them. Commands go to the service as startService
 * intents, and its state comes back through the receivers into setTitleText, setTimeText, the seek
 * bar and updatePlayPauseButtons. The playlist is built from resource arrays or, when expandable,
 * loaded or expanded by Radio116613_PlaylistManager, whose answer arrives as a broadcast. Track
 * info flows from the context menu through DIALOG_PROGRESS, a fetch task and showMetadata into the
 * track info dialog.
 */
package com.mivorio.dev516441.app495156;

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

public class Radio116613 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog;
	 * DIALOG_LOAD_PROGRESS builds its dialog through DialogFactory.
	 */
	private static final int DIALOG_LOAD_PROGRESS = 0;

	private static final int DIALOG_TRACK_INFO = 2;

	/**
	 * Progress dialog shown while track info is fetched; preparing it is what starts the fetch.
	 */
	private static final int DIALOG_PROGRESS = 3;

	private static boolean debugFlag = true;

	/**
	 * Shared by all instances; resolves the action bar style that onCreate passes to
	 * ActionBarHelper.
	 */
	private static ThemeHelper styler = new ThemeHelper();

	/**
	 * Last text given to setTitleText, kept even when the title view is missing; the audio
	 * receiver compares it with the no_track string and onSaveInstanceState keeps it.
	 */
	String statusText;

	/**
	 * Found lazily by setTimeText; until then stopTimeBlink and updatePlaybackUi skip the work
	 * that needs it.
	 */
	TextView timeCurrentView;

	/**
	 * Looked up only by resetPosition; the audio receiver moves it only once it is set, and onStop
	 * clears it.
	 */
	SeekBar seekBar;

	private View trackInfoView;

	/**
	 * Vertical scroll of the track info text, saved across recreation and reset by
	 * resetTrackInfoScroll.
	 */
	int trackInfoScrollY;

	/**
	 * Track info dialog fields, filled by applyTrackInfo and read by onPrepareDialog; a null or
	 * empty value hides that row.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * The activity's own playlist object; the service may hold another one, and isPlayingPlaylist
	 * compares the two with matches.
	 */
	Playlist playlist;

	AudioCacheStore loadRequest;

	private PlaylistCacheSyncTask loadTask;

	/**
	 * Added to list positions to get playlist indices. It is private and never assigned in this
	 * class, so it stays 0 and positions equal indices.
	 */
	private int listOffset;

	private MenuItem refreshItem;

	/**
	 * True when the track arrays need expansion; then the playlist comes from
	 * Radio116613_PlaylistManager, is saved in onStop and is reloaded or re-expanded in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * Keeps the refresh item in the options menu; otherwise onCreateOptionsMenu removes it.
	 */
	private boolean needRefreshAction;

	/**
	 * Set when the refresh spinner was requested before the menu item existed; onCreateOptionsMenu
	 * replays it, and it is saved across recreation.
	 */
	private boolean refreshPending;

	/**
	 * Cached title view; playTrack and onStop reset it to null, which also lets updatePlaybackUi
	 * set the title once on its next run.
	 */
	private TextView trackTitleView;

	/**
	 * This class only ever clears it, in onDestroy, so it is null until set from outside; prev and
	 * next reach it only through isPlayingPlaylist, which checks for null.
	 */
	AudioService audioService;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Whether the track info dialog is up; when restored true, or with a restored pendingItem,
	 * onCreate loads the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;

	/**
	 * Item whose info is being fetched; saved as GettingTrackInfo and cleared by showMetadata,
	 * clearPendingItem, onDestroy and a failed asset open.
	 */
	AudioItem pendingItem;
	/**
	 * Compared by hasNewHtml to decide whether a live stream's info must be fetched again;
	 * volatile so writes made on any thread are visible to the UI thread, and saved as
	 * LastBad7Html.
	 */
	volatile String lastHtml;
	/**
	 * Running fetch task; onDestroy cancels it with interruption.
	 */
	MetadataTask infoTask;

	/**
	 * When null, the context menu falls back to sending intents to AudioCacheService, except for
	 * cancel and reset, which then do nothing with the cache.
	 */
	AudioCacheService cacheService;

	private ImageView albumArtView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * When set, the next updateList may restart playback at track 0; onCreate clears it and
	 * updateList clears it after checking.
	 */
	boolean needsReload;

	/**
	 * Used by both bindService calls and by unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new Radio116613PlaybackConnection(
			this);

	private ServiceConnection cacheConnection = new Radio116613CacheConnection(
			this);

	/**
	 * Created with the activity, so runnables posted to it run on the thread that created the
	 * activity.
	 */
	private final Handler handler = new Handler();

	/**
	 * List scroll state held from onRestoreInstanceState until onResume applies it once.
	 */
	private Parcelable listState;

	/**
	 * This class only clears it; onStop unbinds only while it is true.
	 */
	boolean serviceBound = false;

	private Radio116613$AudioServiceReceiver audioServiceReceiver;

	private Radio116613$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Stops onStart and playTrack from binding twice before the connection completes; onStop
	 * clears it only when the service was bound.
	 */
	private boolean bindRequested = false;

	/**
	 * These switches are private and fixed within this class: ringtone, notification and alarm
	 * entries are neither offered nor acted on, sharing from the context menu is, and shareVisible
	 * keeps the share action out of the options menu.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	private boolean shareVisible = false;

	boolean initialized = false;

	/**
	 * Set by onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;

	private Radio116613$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * -1 until onCreate asks ActionBarHelper for the theme.
	 */
	int themeId = -1;

	/**
	 * Drives the blinking of the time view while paused; startTimeBlink starts it and
	 * stopTimeBlink stops it.
	 */
	ProgressController progressUpdater = new ProgressController(
			new Radio116613BlinkRunnable(this));

	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int rotation = -1;

	/**
	 * Posted on the time view one second after updatePlaybackUi runs while the service is playing.
	 */
	Runnable positionUpdater = new Radio116613ProgressUpdater(this);

	/**
	 * Created on first use and then reused by showToast.
	 */
	private Toast toast = null;

	boolean unusedFlag;

	/**
	 * Delegates to TimeFormatter, the same formatter updatePlaybackUi uses, so receiver and
	 * activity show times alike.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds share text for one item. A titled item gets a parenthesised suffix of whichever of
	 * artist, album and year are non-empty, joined by commas; an untitled item uses its URI alone.
	 * Example: title Song, artist Band, no album, year 1999 gives Song (Band, 1999). The result is
	 * always wrapped by the listening_to string, even for a null item.
	 */
	private String describeTrack(AudioItem item) {
		String description;
		if (item != null) {
			description = item.getTitle();
			if (description == null || description.length() <= 0) {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if ((hasArtist || hasAlbum || hasYear)) {
					String suffix = " (";
					if (hasArtist) {
						suffix += artist;
						if (hasAlbum) {
							suffix += ", " + album;
						}
						if (hasYear) {
							suffix += ", " + year;
						}
					} else if (hasAlbum) {
						suffix += album;
						if (hasYear) {
							suffix += ", " + year;
						}
					} else if (hasYear) {
						suffix += year;
					}
					suffix += ")";
					description += suffix;
				}
				// The URI is appended only on the titled branch, after a space when text precedes
				// it.
				if (item.showsUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			}
		} else {
			description = "";
		}
		description = getString(R.string.listening_to, description);
		return description;
	}

	/**
	 * Checks run in order: mounted external storage, a playlist, a valid index, a non-live item,
	 * and phone support when the type is ringtone; the first failure shows a long toast. Success
	 * starts SetRingtoneService with the item, the playlist folder and the type. The type must be
	 * one of the three RingtoneManager types, or getRingtoneTypeName throws on the failure
	 * branches.
	 */
	private void setRingtone(int position, int type) {
		String extStorage = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorage)) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						String typeName = getRingtoneTypeName(type);
						String message = getString(
								R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!isPhoneSupported()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra(
								"com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						i.putExtra(
								"com.mivorio.dev516441.app495156.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						i.putExtra(
								"com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(i);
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
			String typeName = getRingtoneTypeName(type);
			String message = getString(
					R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks Radio116613_PlaylistManager to load the stored playlist file, passing maxAge in
	 * milliseconds; the answer arrives at the playlist receiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.mivorio.dev516441.app495156.Radio116613.PlaylistManager.action.LOAD",
				null, this, Radio116613_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
				"Radio116613_playlist.json");
		intent.putExtra(
				"com.mivorio.dev516441.app495156.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Installs the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the scroll saved by saveListPosition; a null list view makes it do nothing.
	 */
	private void updateList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio116613));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				// Uses the saved first visible row and its top offset in pixels; both default to
				// 0.
				getListView().setSelectionFromTop(index, top);
			}
			// Restarts from track 0 when the service is stopped, or when it is paused on a
			// different playlist. The flag is cleared either way.
			if (needsReload && playlist != null && audioService != null) {
				Playlist current = audioService.getPlaylist();
				boolean isCurrentPlaylist = playlist.matches(current);
				if (audioService.isStopped()
						|| (audioService.isPaused() && !isCurrentPlaylist)) {
					playTrack(0);
				}
				needsReload = false;
			}
		}
	}

	/**
	 * Clears the task and pending item first so a new info request can start, then posts the
	 * result so the dialog work runs on the handler's thread.
	 */
	private void showMetadata(AudioItem item, LoadedTrack metadata) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Radio116613TrackStartRunnable(this, item, metadata));
		}
	}

	static void refreshList(Radio116613 radio, ListView view) {
		radio.updateList(view);
	}

	// Fills the track info fields from the item and its stream metadata
	static void applyTrackInfo(Radio116613 radio, AudioItem item,
			LoadedTrack metadata) {
		// Stream metadata counts only when it is not the empty instance, compared by identity.
		// Example: item title Station with song title Tune gives Station, a blank line, then Tune.
		// A status of 0 reads offline and any other value online. Artist, album and year are
		// always cleared, so those dialog rows stay hidden.
		if (metadata != null && metadata != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newline + newline
						+ metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			radio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(newline)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to the activity's and the service's playlists, persists its name under
	 * PLAYLIST_MODE with a synchronous commit, and toasts only for a non-empty message; the menu
	 * items pass null to skip the toast.
	 */
	private void setPlaylistMode(PlaylistMode value, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(value);
		}
		Playlist current;
		if (audioService != null) {
			current = audioService.getPlaylist();
		} else {
			current = null;
		}
		if (current != null) {
			current.setPlaylistMode(value);
		}

		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", value.name());
				ed.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern for repeat mode, except the service is told directly; the stored REPEAT_MODE is
	 * what the repeat box in onClick reads to choose the next mode.
	 */
	private void setRepeatMode(RepeatMode value, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(value);
		}
		if (playlist != null) {
			playlist.setRepeatMode(value);
		}
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", value.name());
				ed.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Pause shows only when playing is true and the service plays this playlist; in every other
	 * case play shows. Buttons are looked up lazily and skipped if absent.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean isPlayingPlaylist = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean showsTrackImage() {
		return false;
	}

	/**
	 * True only with a cache service, a non-empty URI and an existing file at the cache path for
	 * that URI.
	 */
	static boolean isCached(Radio116613 radio, String uri) {
		return radio.cacheService != null && uri != null && uri.length() > 0
				&& new File(radio.cacheService.getPath(uri)).exists();
	}

	/**
	 * A null value is never new; otherwise new means different from lastHtml, so a null lastHtml
	 * makes every non-null value new.
	 */
	private boolean hasNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Order matters here. The local selection moves first, then the service gets the playlist and
	 * is refreshed before the play intent carries the index. Without a bound service, nothing plays,
	 * although the selection still changes.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Needs the list adapter that updateList installs; without a set service only the
		// selection moves.
		AudioItem selected = (AudioItem) getListAdapter().getItem(index);
		if (selected != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);
				Intent i = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				i.putExtra(
						"com.mivorio.dev516441.app495156.extra.TRACK_INDEX",
						index);
				startService(i);
				// Forces setTitleText and updatePlaybackUi to look the title view up again.
				trackTitleView = null;
				// Without a binding the same play intent is also used to bind; otherwise the UI is
				// refreshed right away.
				if (!serviceBound) {
					bindRequested = true;
					bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Static route into the private showMetadata for code outside this class.
	 */
	static void deliverMetadata(Radio116613 radio, AudioItem item,
			LoadedTrack metadata) {
		radio.showMetadata(item, metadata);
	}

	// Hands the new playlist to the service, keeping the current track selected
	static void syncServicePlaylist(Radio116613 radio, Playlist playlist) {
		// Does nothing without a set service or a playlist.
		if (radio.audioService != null && playlist != null) {
			Playlist current = radio.audioService.getPlaylist();
			if (current != null) {
				// Index repair is skipped when the service holds this very object. A service
				// playlist that does not match the new one is left in place, and the method
				// returns before handing anything over.
				if (!current.equals(radio.playlist)) {
					if (!current.matches(playlist)) {
						return;
					}
					int index = current.getCurrentIndex();
					// The service's current index is kept when its item is the one the service
					// reports as current; otherwise that item is searched in the new playlist by
					// item, then by URI. Example: service index -1 and current item at position 5
					// of the new playlist gives 5. An invalid result leaves the new playlist's
					// index unchanged.
					if (index == -1
							|| !AudioItem.isSame(current.getItem(index),
									radio.audioService.getCurrentItem())) {
						AudioItem item = radio.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's player state whenever the service already
				// had a playlist.
				playlist.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(playlist);
			radio.audioService.refreshPlaylist();
		}
	}

	static void showPlaying(Radio116613 radio, boolean playing) {
		radio.updatePlayPauseButtons(playing);
	}

	/**
	 * Reuses one Toast so a new message replaces the previous text; null or empty messages show
	 * nothing.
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

	static boolean showsTimeText() {
		return true;
	}

	static boolean checkNewHtml(Radio116613 radio, String html) {
		return radio.hasNewHtml(html);
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Looks the time view up on first use; a layout without it makes this a no-op.
	 */
	private void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	/**
	 * Resets the stored scroll and returns the new value to the caller.
	 */
	static int resetTrackInfoScroll(Radio116613 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * statusText is updated even when the title view is absent, so comparisons and saved state
	 * still see the latest title.
	 */
	final void setTitleText(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static boolean usesAudioCache() {
		return false;
	}

	static AudioItem clearPendingItem(Radio116613 radio) {
		radio.pendingItem = null;
		return null;
	}

	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static MetadataTask clearInfoTask(Radio116613 radio) {
		radio.infoTask = null;
		return null;
	}

	/**
	 * Publishes a playlist built without setTracks as the manager's current playlist, then sends
	 * EXPAND with the resource ids of the track arrays and a request to save afterwards, and shows
	 * the refresh spinner; the reply is PLAYLIST_EXPANDED or ERROR. If the builder returns null, a
	 * toast appears and the list is redrawn from the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev516441.app495156.Radio116613.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio116613_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this)
				.setName("Radio116613/radio_playlist_495156_516441_116613")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName());
		Playlist playlist = expander.build();
		if (playlist != null) {
			Radio116613_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(
					"com.mivorio.dev516441.app495156.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio116613_track_files);
			intent.putExtra(
					"com.mivorio.dev516441.app495156.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio116613_track_titles);
			intent.putExtra(
					"com.mivorio.dev516441.app495156.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio116613_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev516441.app495156.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio116613_track_types);
			intent.putExtra(
					"com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
					"Radio116613_playlist.json");
			intent.putExtra(
					"com.mivorio.dev516441.app495156.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Precedence: the activity's playlist, then the service, then SEQUENTIAL.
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
	 * Stores the first visible row and its top in pixels, which updateList reads back, plus the
	 * playlist's player state and current index. Example: row 7 first with its top 12 pixels above
	 * the list gives listIndex 7 and listTop -12.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View first = getListView().getChildAt(0);
		int top = (first == null) ? 0 : first.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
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
	 * Compares with matches, so an equivalent playlist held by the service counts as this one.
	 */
	final boolean isPlayingPlaylist() {
		boolean playingPlaylist = audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
		return playingPlaylist;
	}

	/**
	 * Playback runs: the time view stops blinking and is left visible.
	 */
	static void stopTimeBlink(Radio116613 radio) {
		// Does nothing until setTimeText has found the time view.
		if (radio.progressUpdater != null && radio.timeCurrentView != null) {
			radio.progressUpdater.stop();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as supported; otherwise any phone type except NONE does.
	 */
	private boolean isPhoneSupported() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null
				|| telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text comes first from the service's track: its now-playing text unless it equals no_track,
	 * plus the item URI when showsUri is set. Without a service track it describes the playlist's
	 * current item, and if the text is still empty the action bar title is used.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeTrack(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0 ? getString(
				R.string.listening_to, ActionBarHelper.getTitle(this, themeId))
				: text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	static void showTime(Radio116613 radio, String text) {
		radio.setTimeText(text);
	}

	/**
	 * When the menu item does not exist yet, the request is remembered in refreshPending and
	 * replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Unlike the audio receiver, this looks the seek bar up if needed before setting it to 0.
	 */
	static void resetPosition(Radio116613 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * Also drops any request waiting to be replayed.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Runs only while the set service plays this playlist. The title is set only when the title
	 * view is not cached, as after playTrack or onStop; a position of -1 shows 0:00; while
	 * playing, positionUpdater is posted one second later. The buttons then follow the service's
	 * playing state.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTitleText(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The intent carries only the file name, so the playlist is published through the manager's
	 * static setter before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev516441.app495156.Radio116613.PlaylistManager.action.SAVE",
				null, this, Radio116613_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev516441.app495156.PlaylistManager.extra.FILENAME",
				"Radio116613_playlist.json");
		Radio116613_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Playback is paused: the time view blinks until stopTimeBlink.
	 */
	static void startTimeBlink(Radio116613 radio) {
		if (radio.progressUpdater != null) {
			radio.progressUpdater.start();
		}
	}

	/**
	 * Static entry to playTrack for the first track.
	 */
	static void playFirstTrack(Radio116613 radio) {
		radio.playTrack(0);
	}

	static boolean clearNeedsReload(Radio116613 radio) {
		radio.needsReload = false;
		return false;
	}

	static AudioCacheStore clearLoadRequest(Radio116613 radio) {
		radio.loadRequest = null;
		return null;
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

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				// Play hands the activity's playlist to the service and plays its current index,
				// or 0 without a playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					int index;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					} else {
						index = 0;
					}
					i.putExtra(
							"com.mivorio.dev516441.app495156.extra.TRACK_INDEX",
							index);
					i.putExtra(
							"com.mivorio.dev516441.app495156.extra.PLAYER_TYPE",
							3);
					startService(i);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(i);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(i);
				}
				break;
			case R.id.prev:
				// When the service plays this playlist, it moves the track; otherwise only the
				// local selection moves and the list is redrawn.
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(i);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(i);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.indicator_shuffle_box:
				// Toggles between SEQUENTIAL and SHUFFLE with a toast.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF, starting from the persisted value
				// (OFF if none) rather than the playlist's; a stored name that is not a RepeatMode
				// constant makes valueOf throw.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev516441.app495156.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	/**
	 * The menu item id is the row position set by onCreateContextMenu and the group id picks the
	 * action; an id of -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int index = item.getItemId();
		if (index != -1) {
			index = listOffset + index;
			switch (item.getGroupId()) {
			// Track info: storing the item and showing DIALOG_PROGRESS makes onPrepareDialog start
			// the fetch.
			case 6:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);
					if (selected != null) {
						selected.getType().isLiveStream();
						pendingItem = selected;
						showDialog(DIALOG_PROGRESS);
					}
				}
				result = true;
				break;
			case 16:
				// Pause and stop act only when this playlist is the service's playlist and the
				// index is its current track.
				if (audioService != null && playlist != null) {
					Playlist current = audioService.getPlaylist();
					boolean isCurrentPlaylist = playlist
							.matches(current);
					boolean isCurrentTrack = isCurrentPlaylist
							&& playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent i = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(i);
					}
				}
				result = true;
				break;
			// Like group 16, but sends the stop action.
			case 17:
				if (audioService != null && playlist != null) {
					Playlist current = audioService.getPlaylist();
					boolean isCurrentPlaylist = playlist
							.matches(current);
					boolean isCurrentTrack = isCurrentPlaylist
							&& playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent i = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(i);
					}
				}
				result = true;
				break;
			// Groups 14 and 15 both play the chosen track.
			case 14:
				playTrack(index);
				result = true;
				break;
			case 15:
				playTrack(index);
				result = true;
				break;
			// Caches a cacheable, non-live item through the cache service or, without one, a
			// DOWNLOAD intent with AUTOPLAY false. Group 11 differs only in passing true in both
			// places.
			case 12:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isCacheable()
							&& !item2.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(item2.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev516441.app495156.extra.FROM_URI",
									item2.getUri());
							intent.putExtra(
									"com.mivorio.dev516441.app495156.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			// Deletes the item's cached copy, directly or through a DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						if (cacheService != null) {
							cacheService.deleteItem(item2.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev516441.app495156.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev516441.app495156.extra.FROM_URI",
									item2.getUri());
							startService(intent);
						}
					}
				}
				result = true;
				break;
			case 11:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isCacheable()
							&& !item2.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(item2.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev516441.app495156.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev516441.app495156.extra.FROM_URI",
									item2.getUri());
							intent.putExtra(
									"com.mivorio.dev516441.app495156.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			// Ringtone, notification and alarm entries act only while their switch is on.
			case 1:
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				result = true;
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;
			// Shares the chosen item's description, or the listening_to text with the action bar
			// title when that description is empty.
			case 4:
				if (shareEnabled) {
					Intent intent;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String description = describeTrack(audioItem);
							if (description.length() == 0) {
								String title = ActionBarHelper.getTitle(this,
										themeId);
								description = getString(R.string.listening_to,
										title);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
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
				result = true;
				break;
			// For the current track the service is reset first; for any track the cache progress
			// is set to 0 when a cache service exists. The list is redrawn only if one of these
			// happened.
			case 18:
				if (audioService != null) {
					if (playlist != null) {
						Playlist current = audioService.getPlaylist();
						boolean isCurrentPlaylist = playlist
								.matches(current);
						boolean isCurrentTrack = isCurrentPlaylist
								&& playlist.isCurrentIndex(index);
						boolean isCacheable = false;
						if (isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.reset();
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItem(index).getUri(),
										0);
							}
							isCacheable = true;
						} else {
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItem(index).getUri(),
										0);
								isCacheable = true;
							}
						}
						if (isCacheable) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				result = true;
				break;
			// Cancels a download only through a cache service; there is no intent fallback.
			case 13:
				if (playlist != null) {
					if (cacheService != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							cacheService.cancelDownload(item2.getUri());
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

		// The controls stub is inflated from radio_controls and the title colour set, ignoring a
		// colour that fails to parse; a stub that yields no view is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated != null) {
				TextView view = (TextView) inflated
						.findViewById(R.id.track_title);
				if (view != null) {
					try {
						view.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				stub.setVisibility(View.GONE);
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

		// Resolved only while still -1.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false,
					styler.resolve(this, "list"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean restoredDialog = false;
		// Restores what onSaveInstanceState wrote; a restored pendingItem means an info fetch was
		// under way.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;

			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			restoredDialog = pendingItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTitleText(statusText);
			}

			refreshPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// If the manager is busy, no new request is made: the flags are set only on a fresh start,
		// and the spinner shows while expanding. Otherwise an expandable playlist is requested
		// from the manager, and any other is built from the arrays and shown at once.
		needsReload = false;
		if (!Radio116613_PlaylistManager.isLoadingOrExpanding(this)) {
			int trackTypesId = R.array.Radio116613_track_types;
			int trackFilesId = R.array.Radio116613_track_files;
			playlistExpandable = Playlist.isExpandable(this, trackTypesId,
					trackFilesId);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Max age 0 while track info is shown or being fetched, otherwise 24 * 60 * 60 *
				// 1000 = 86,400,000 ms, one day.
				long max = (showingTrackInfo || restoredDialog) ? 0 : (24 * 60 * 60 * 1000);
				loadPlaylist(max);
			} else {
				int titlesId = R.array.Radio116613_track_titles;
				int descriptionsId = R.array.Radio116613_track_descriptions;
				PlaylistExpander expander = new PlaylistExpander(this)
						.setName("Radio116613/radio_playlist_495156_516441_116613")
						.setTracks(this, trackFilesId, titlesId,
								descriptionsId, trackTypesId)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName());
				playlist = expander.build();
				updateList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio116613_track_types,
						R.array.Radio116613_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio116613_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		WindowHelper.apply(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Offers entries only for a valid playlist index. Each entry uses the row position as its item
	 * id, to which onContextItemSelected adds listOffset; the ringtone entry also needs phone
	 * support.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfoArg) {
		super.onCreateContextMenu(menu, view, menuInfoArg);
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoArg;
		int index = menuInfo.position;
		index = listOffset + index;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, menuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isPhoneSupported()) {
				menu.add(1, menuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, menuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, menuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, menuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The track info view is kept in trackInfoView for onPrepareDialog to fill; the indeterminate
	 * progress dialog gets Radio116613TaskCancelListener for cancellation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Radio116613ClickListener(this))
					.setOnCancelListener(new Radio116613CancelListener(this))
					.create();
			break;
		case DIALOG_PROGRESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			String message = getString(R.string.getting_track_info);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new Radio116613TaskCancelListener(this));
			break;
		case DIALOG_LOAD_PROGRESS:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Share appears only when shareVisible, with an intent built from the current track; the
	 * refresh item is kept only when needRefreshAction, and a pending spinner request is replayed
	 * on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareVisible) {
			MenuItem item2 = menu.findItem(R.id.share);
			if (item2 != null) {
				ShareActionProvider provider = (ShareActionProvider) item2
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					provider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info fetch and drops the service and album art references; unbinding
	 * happens in onStop.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Negative indices are ignored; any other row plays its track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items, and repeat items without a playlist, return false so ActionBarHelper and the
	 * superclass still see them. goto_current_track shows the no_current_track toast in every
	 * case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(i);
			}
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			} else {
				result = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saved on every pause so updateList can restore the scroll.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For track info, each of the artist, album, year, shoutcast and description rows shows its
	 * heading, line and text only when the value is non-empty; the title falls back to
	 * track_has_no_title.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		AudioItem item;
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo && trackInfoView != null) {
				View heading;
				View lineView;
				TextView titleTextView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				heading = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				TextView textView;
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// The scroll position is restored after layout by a posted runnable.
						ScrollView view = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (view != null) {
							view.post(new Radio116613ScrollRunnable(this, view));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DIALOG_PROGRESS:
			item = pendingItem;
			if (item != null) {
				// A live stream is fetched only when its URI differs from lastHtml; otherwise
				// empty metadata is shown at once.
				if (item.getType().isLiveStream()) {
					String html = item.getUri();
					if (hasNewHtml(html)) {
						pendingItem = item;
						Radio116613TrackCallback callback = new Radio116613TrackCallback(
								this, item);
						HtmlFetchTask htmlTask = new HtmlFetchTask(callback);
						infoTask = htmlTask;
						htmlTask.execute(new String[] { item.getUri() });
					} else {
						showMetadata(item, LoadedTrack.empty());
					}
				} else {
					pendingItem = item;
					Radio116613LoadCallback callback = new Radio116613LoadCallback(
							this, item);
					if (item.isAsset()) {
						AssetFetchTask assetTask = new AssetFetchTask(callback);
						infoTask = assetTask;
						try {
							// Example: folder tracks and URI a.mp3 open tracks/a.mp3; a null or
							// empty folder opens the URI as it is.
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							AssetFileDescriptor fd = getAssets().openFd(
									fileName);
							assetTask.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							// If the asset cannot be opened, the request is dropped and
							// Radio116613LoadRunnable is posted with the item.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Radio116613LoadRunnable(this, item));
							}
						}
					} else {
						StreamFetchTask streamTask = new StreamFetchTask(callback);
						infoTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no pending item there is nothing to fetch, so an error runnable is posted
				// instead.
				if (handler != null) {
					handler.post(new Radio116613TrackInfoErrorRunnable(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists refresh here: an EXPANDED status triggers another expansion
		// and SAVED a load with a one-day max age; other statuses do nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio116613_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		// Kept until onResume applies it to the list.
		super.onRestoreInstanceState(inState);
		listState = inState.getParcelable("listState");
	}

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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys mirror the reads in onCreate. The scroll offset is refreshed from the dialog only
		// while track info is showing; otherwise the last stored value is saved.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.loadPlayMode(this);
		// Binds with the START action and player type 3 unless a binding exists or is already
		// requested.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
					"com.mivorio.dev516441.app495156.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra(
					"com.mivorio.dev516441.app495156.extra.PLAYER_TYPE",
					3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while its field is null; onStop unregisters
		// and nulls it, keeping registration balanced across start and stop.
		if (audioServiceReceiver == null) {
			IntentFilter itf = new IntentFilter(
					"com.mivorio.dev516441.app495156.broadcast.STATE_CHANGED");
			itf.addAction("com.mivorio.dev516441.app495156.broadcast.NOW_PLAYING_TEXT_CHANGED");
			itf.addAction("com.mivorio.dev516441.app495156.broadcast.POSITION_CHANGED");
			itf.addAction("com.mivorio.dev516441.app495156.broadcast.TRACK_CHANGED");
			itf.addAction("com.mivorio.dev516441.app495156.broadcast.ERROR");
			itf.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio116613$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, itf);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter itf = new IntentFilter(
					"com.mivorio.dev516441.app495156.SetRingtoneService.RINGTONE_SET");
			itf.addAction("com.mivorio.dev516441.app495156.SetRingtoneService.ERROR");
			itf.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio116613$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, itf);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter itf = new IntentFilter(
					"com.mivorio.dev516441.app495156.Radio116613.PlaylistManager.broadcast.PLAYLIST_LOADED");
			itf.addAction("com.mivorio.dev516441.app495156.Radio116613.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			itf.addAction("com.mivorio.dev516441.app495156.Radio116613.PlaylistManager.broadcast.PLAYLIST_SAVED");
			itf.addAction("com.mivorio.dev516441.app495156.Radio116613.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			itf.addAction("com.mivorio.dev516441.app495156.Radio116613.PlaylistManager.broadcast.ERROR");
			itf.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio116613$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, itf);
			}
		}

		// Syncs title, time and buttons now; it does nothing until the service is set.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is saving or expanding.
		if (playlistExpandable
				&& !Radio116613_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Clearing bindRequested together with serviceBound lets the next onStart bind again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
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
		// Cached views are dropped so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
